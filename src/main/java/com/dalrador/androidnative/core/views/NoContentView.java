/*
 * Shows an empty-state panel made of an image, a title, a message and an action button inside a
 * nested scroll view. Button clicks are forwarded to the listener set through setListener. All
 * setData overloads end in the four-argument version, which hides an empty title or message, while
 * the single setters adjust one part at a time. setShouldFillViewport switches between vertically
 * centred and top-aligned placement.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.models.NoContentModel;
import com.dalrador.androidnative.core.request.GlideApp;

public class NoContentView extends FrameLayout {

    private NestedScrollView mNestedScrollView;
    private ImageView mImageView;
    private TextView mTitleText;
    private TextView mMessageText;
    private AppCompatButton mButton;

    private NoContentActionButtonListener mListener;

    public NoContentView(Context context) {
        super(context);
        initView();
    }

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(this.getContext(), R.layout.no_content_view, this);
        this.setBackground(getResources().getDrawable(R.color.white));

        mNestedScrollView = this.findViewById(R.id.no_content_view_nested_scroll_view);
        mImageView = this.findViewById(R.id.no_content_image);
        mTitleText = this.findViewById(R.id.no_content_header_text);
        mMessageText = this.findViewById(R.id.no_content_message_text);
        mButton = this.findViewById(R.id.no_content_action_button);

        // set button click listener
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before a listener is set are dropped.
                if (mListener != null)
                    mListener.onButtonClicked();
            }
        });
    }

    public void setData(NoContentModel noContentModel) {
        Drawable d = null;
        // A positive image value is treated as a drawable resource id; 0 or below means no image,
        // so the current image stays.
        if (noContentModel.image > 0) {
            d = getResources().getDrawable(noContentModel.image);
        }
        setData(noContentModel.title, noContentModel.message, noContentModel.buttonText, d);
    }

    public void setData(String title, String message, String buttonTitle) {
        setData(title, message, buttonTitle, null);
    }

    /**
     * Unlike setButtonText, this never changes button visibility: a null or empty button title
     * keeps the previous text, and a null drawable keeps the previous image.
     */
    public void setData(String title, String message, String buttonTitle, Drawable drawable) {
        if (title != null && !title.isEmpty()) {
            mTitleText.setText(title);
            mTitleText.setVisibility(VISIBLE);
        } else {
            mTitleText.setVisibility(GONE);
        }
        if (message != null && !message.isEmpty()) {
            mMessageText.setText(message);
            mMessageText.setVisibility(VISIBLE);
        } else {
            mMessageText.setVisibility(GONE);
        }
        if (buttonTitle != null && !buttonTitle.isEmpty()) {
            mButton.setText(buttonTitle);
        }
        if (drawable != null) {
            GlideApp.with(this).load(drawable).into(mImageView);
        }
    }

    public void setTitle(String title) {
        if (title != null && !title.isEmpty()) {
            mTitleText.setText(title);
            mTitleText.setVisibility(VISIBLE);
        } else {
            mTitleText.setVisibility(GONE);
        }
    }

    public void setMessage(String message) {
        if (message != null && !message.isEmpty()) {
            mMessageText.setText(message);
            mMessageText.setVisibility(VISIBLE);
        } else {
            mMessageText.setVisibility(GONE);
        }
    }

    /**
     * Null or empty text hides the button entirely, whereas setData would leave it showing its old
     * text.
     */
    public void setButtonText(String buttonTitle) {
        if (buttonTitle != null && !buttonTitle.isEmpty()) {
            mButton.setText(buttonTitle);
            mButton.setVisibility(VISIBLE);
        } else {
            mButton.setVisibility(GONE);
        }
    }

    /**
     * The id is applied as a background resource, so it may name a colour or a drawable; null
     * leaves the current background.
     */
    public void setButtonColor(Integer buttonColorId) {
        if (buttonColorId != null) {
            mButton.setBackgroundResource(buttonColorId);
        }
    }

    /**
     * The id must name an existing drawable, because getDrawable throws
     * Resources.NotFoundException otherwise.
     */
    public void setImage(int imageId) {
        Drawable d = this.getResources().getDrawable(imageId);
        if (d != null) {
            GlideApp.with(this).load(d).into(mImageView);
        }
    }

    /**
     * The image is tinted with SRC_IN in the given colour resource; null removes any tint again.
     */
    public void setImageTint(Integer colorId) {
        if (colorId != null) {
            mImageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(colorId), PorterDuff.Mode.SRC_IN ));
        } else {
            mImageView.clearColorFilter();
        }
    }

    public void setListener(NoContentActionButtonListener listener) {
        this.mListener = listener;
    }

    /**
     * Showing or hiding the button only toggles its visibility and keeps its current text.
     */
    public void showActionButton() {
        mButton.setVisibility(VISIBLE);
    }

    public void hideActionButton() {
        mButton.setVisibility(GONE);
    }

    public void setShouldFillViewport(boolean fillViewport) {
        // With fillViewport set, the scroll content is stretched to at least the viewport height.
        mNestedScrollView.setFillViewport(fillViewport);
        if (fillViewport) {
            // center view vertically in the parent
            FrameLayout.LayoutParams params = (LayoutParams) mNestedScrollView.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            mNestedScrollView.setLayoutParams(params);
        } else {
            // place nested scroll view at the top of the parent
            FrameLayout.LayoutParams params = (LayoutParams) mNestedScrollView.getLayoutParams();
            params.gravity = Gravity.TOP;
            mNestedScrollView.setLayoutParams(params);
        }
    }
}
