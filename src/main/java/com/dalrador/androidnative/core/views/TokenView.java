/*
 * Shows an Interest's name as a chip that toggles its selected state when tapped. setData stores
 * the model and repaints the chip: active styling when selected, inactive when not. The click
 * listener flips isSelected on that same model object and calls setData again, so the caller's
 * Interest sees the change. setData must run before any tap, isSelected or getValue, since these
 * read mData.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Interest;

public class TokenView extends FrameLayout {

    private LinearLayout mContainerView;
    Interest mData;
    private TextView mNameTextView;
    private ImageView mRemoveIcon;

    public TokenView(@NonNull Context context) {
        super(context);

        initView();
    }

    public TokenView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public TokenView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.token_view, this);

        mNameTextView = findViewById(R.id.token_view_name_text);
        mContainerView = findViewById(R.id.token_view_container_view);
        mRemoveIcon = findViewById(R.id.token_view_remove_icon);

        mContainerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mutates the shared model in place rather than keeping a copy.
                mData.isSelected = !mData.isSelected;
                setData(mData);
            }
        });
    }

    public void setData(Interest data) {
        mData = data;
        mNameTextView.setText(data.name);

        if (data.isSelected) {
            mContainerView.setBackgroundResource(R.drawable.token_view_active);
            mNameTextView.setTextColor(getResources().getColor(R.color.white));
            // SRC_IN keeps the icon's shape but replaces its colour with the tint.
            mRemoveIcon.setColorFilter(
                    ResourcesCompat.getColor(getResources(), R.color.white, null),
                    PorterDuff.Mode.SRC_IN
            );
        } else {
            mContainerView.setBackgroundResource(R.drawable.token_view_inactive);
            mNameTextView.setTextColor(getResources().getColor(R.color.secondary_black));
            mRemoveIcon.setColorFilter(
                    ResourcesCompat.getColor(getResources(), R.color.disabled_black, null),
                    PorterDuff.Mode.SRC_IN
            );
        }
    }

    public void setShowRemoveIcon(boolean visible) {
        if (visible) {
            mRemoveIcon.setVisibility(VISIBLE);
        } else {
            // GONE also removes the icon's space from the layout.
            mRemoveIcon.setVisibility(GONE);
        }
    }

    @Override
    public boolean isSelected() {
        return mData.isSelected;
    }

    public String getValue() {
        return mData.name;
    }
}
