/*
 * Builds a list row from one inflated layout: a label, an optional tinted icon and an optional
 * trailing arrow. XML attributes are read once into fields and then applied while the layout is
 * inflated, so the fields must be filled before initViews runs, and later changes to them have no
 * effect on the views.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalrador.androidnative.core.R;

public class ListItemView extends FrameLayout {

    private TextView mLabelTextView;
    private AppCompatImageView mIconImageView;
    private AppCompatImageView mArrowImageView;

    private String mLabelText = "Label";
    private int mLabelTextColor;
    private Drawable mIconDrawable;
    private int mIconTint;
    private boolean mShowArrow;

    /**
     * Created from code, no attributes are read, so mShowArrow stays false and mIconDrawable null:
     * the arrow and icon are hidden, and the label keeps "Label" with colour 0.
     */
    public ListItemView(Context context) {
        super(context);
        initViews();
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        initViews();
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initViews();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ListItemView);
        if (a != null) {
            try {
                // initialize values
                mLabelText = a.getString(R.styleable.ListItemView_listItemTitle);
                mLabelTextColor = a.getColor(R.styleable.ListItemView_listItemTitleColor, getResources().getColor(R.color.primary_black));
                mIconDrawable = a.getDrawable(R.styleable.ListItemView_listItemIcon);
                mIconTint = a.getColor(R.styleable.ListItemView_listItemIconTint, getResources().getColor(R.color.primary_black));
                // Unlike the code constructor, a view inflated from XML shows the arrow unless the
                // attribute sets it to false.
                mShowArrow = a.getBoolean(R.styleable.ListItemView_listItemShowArrow, true);
            } finally {
                a.recycle();
            }
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.list_item_view, this);

        // set label
        mLabelTextView = this.findViewById(R.id.list_item_title);
        mLabelTextView.setTextColor(mLabelTextColor);
        mLabelTextView.setText(mLabelText);

        // set icon
        mIconImageView = this.findViewById(R.id.list_item_icon);
        if (mIconDrawable != null) {
            mIconImageView.setImageDrawable(mIconDrawable);
            // SRC_IN paints the whole icon in mIconTint, keeping only the drawable's alpha shape.
            mIconImageView.setColorFilter(new PorterDuffColorFilter(mIconTint, PorterDuff.Mode.SRC_IN));
            mIconImageView.setVisibility(VISIBLE);
        } else {
            // hide icon image view if no image is available
            mIconImageView.setVisibility(GONE);
        }

        // show or hide arrow
        mArrowImageView = this.findViewById(R.id.list_item_disclosure);
        // This only hides the arrow; when mShowArrow is true, its visibility is left as the layout
        // sets it.
        if (!mShowArrow) {
            mArrowImageView.setVisibility(GONE);
        }
    }
}
