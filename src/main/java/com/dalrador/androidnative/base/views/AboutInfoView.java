/*
 * Settings-style row that shows a label together with either a value text or a chevron, chosen by
 * the useButtonStyle attribute. The XML constructors read attributes first and only then inflate,
 * because initView reads the label and style fields. The code-only constructor inflates with the
 * defaults. The row is clickable and has a white selector background.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;

public class AboutInfoView extends RelativeLayout {

    private String mLabelText = "Label";
    private Boolean mUseButtonStyle = false;


    public AboutInfoView(Context context) {
        super(context);
        initView();
    }

    public AboutInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public AboutInfoView(Context context, AttributeSet attrs, Integer defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AboutInfoView);
        if (a != null) {
            try {
                // getString returns null when the title attribute is absent. That null replaces
                // the "Label" default and leaves the label empty.
                mLabelText = a.getString(R.styleable.AboutInfoView_title);
                mUseButtonStyle = a.getBoolean(R.styleable.AboutInfoView_useButtonStyle, false);
            } finally {
                a.recycle();
            }
        }

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.about_info_view, this);
        setBackground(getResources().getDrawable(R.drawable.list_view_white_row_background_selector));
        setClickable(true);

        TextView label = findViewById(R.id.about_label);
        label.setText(mLabelText);
        // Only one of the chevron or the value is made visible. setValue still writes the value
        // text when the chevron style keeps it hidden.
        if(mUseButtonStyle){
            findViewById(R.id.about_chevron).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.about_value).setVisibility(VISIBLE);
        }
    }

    public void setValue(String value){
        TextView valueTextView = findViewById(R.id.about_value);
        valueTextView.setText(value);
    }

}
