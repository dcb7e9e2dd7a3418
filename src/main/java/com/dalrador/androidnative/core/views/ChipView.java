/*
 * A chip view inflated from its layout that shows a name, an avatar that can be hidden, and a
 * remove icon whose taps are forwarded to one listener.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.core.R;

/**
 * A token chip with an optional avatar, a name and a remove icon. Tapping the remove icon calls
 * the listener with the chip itself.
 */
public class ChipView extends FrameLayout {

    private ImageView mAvatarImage;
    private TextView mNameText;
    private ImageView mRemoveIcon;

    /**
     * May stay null, in which case taps on the remove icon do nothing.
     */
    private View.OnClickListener mListener;

    public ChipView(Context context) {
        super(context);
        initView();
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.chip_view, this);

        mAvatarImage = findViewById(R.id.chip_view_avatar);
        mNameText = findViewById(R.id.chip_view_name_text);
        mRemoveIcon = findViewById(R.id.chip_view_remove_icon);

        mRemoveIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the chip rather than the tapped icon so the listener can tell which
                    // chip to remove, e.g. by calling getText on it.
                    mListener.onClick(ChipView.this);
                }
            }
        });
    }

    public void setData(String text) {
        mNameText.setText(text);
    }

    public String getText() {
        // Reads back the shown text, so it matches the last setData value as displayed.
        return mNameText.getText().toString();
    }

    public void setDisplayAvatar(boolean displayAvatar) {
        // GONE rather than INVISIBLE, so a hidden avatar takes no space.
        mAvatarImage.setVisibility(displayAvatar ? VISIBLE : GONE);
    }

    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
