/*
 * Inflates the footer layout into itself on construction and keeps its text view, and setData
 * later writes the footer text into it. If inflation fails, the error is reported, and each later
 * setData reports the text it could not show instead of crashing.
 */
package com.dalrador.androidnative.events.temp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.events.R;

import java.util.HashMap;

public class DefaultListSectionFooterView extends ConstraintLayout {
    private TextView mTitleText;

    /**
     * All three constructors call initView, so every creation path, in code or from XML, inflates
     * the layout.
     */
    public DefaultListSectionFooterView(Context context) {
        super(context);
        initView();
    }

    public DefaultListSectionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DefaultListSectionFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView(){
        try {
            // Inflating with this as root attaches the layout as children, so findViewById below
            // searches it.
            inflate(getContext(), R.layout.view_default_list_section_footer, this);
            mTitleText = findViewById(R.id.default_list_section_footer_text);
        } catch(Exception ex) {
            RavenUtils.reportError(ex, null);
        }
    }

    public void setData(String value){
        if(mTitleText != null){
            mTitleText.setText(value);
        } else {
            // The report carries the text that could not be displayed.
            HashMap<String, String> extra = new HashMap<>();
            extra.put("displayText", value);

            RavenUtils.reportError(new Exception("Null Pointer for mTitleText when trying to set text."), extra);
        }
    }
}
