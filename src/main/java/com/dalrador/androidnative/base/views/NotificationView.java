/*
 * Renders one entry of a notification list. setData reads the avatar URL, title, preview message,
 * type text and relative timestamp from the notification, hiding each of the avatar, title and
 * preview that comes back null. A tap marks the stored notification read, repaints the background
 * in the read color and starts the notification's own intent when it supplies one. The read flag
 * is written on the model object itself, so anything else holding that object sees the change.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.StringUtils;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class NotificationView extends LinearLayout {

    private RoundedImageView mImageView;
    private TextView mNotificationLabel;
    private TextView mPreviewLabel;
    private TextView mTimestampText;
    /**
     * Shows the notification's raw type string as set in setData.
     */
    private TextView mTempTypeText;

    private Notification mNotification;

    public NotificationView(Context context) {
        super(context);
        initView();
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.notification_view, this);

        // Set in code so the inflated children stack vertically regardless of the layout
        // attributes.
        setOrientation(VERTICAL);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any successful setData do nothing.
                if (mNotification != null) {
                    // Set before repainting because setBackgroundColor() chooses the color from
                    // this flag.
                    mNotification.isRead = true;
                    setBackgroundColor();

                    // getIntent is called once for the check and again for the launch.
                    if (mNotification.getIntent(getContext()) != null) {
                        getContext().startActivity(mNotification.getIntent(getContext()));
                    }
                }
            }
        });

        mImageView = findViewById(R.id.notification_avatar);
        mNotificationLabel = findViewById(R.id.notification_text);
        mPreviewLabel = findViewById(R.id.preview_text);
        mTimestampText = findViewById(R.id.notification_timestamp_text);
        mTempTypeText = findViewById(R.id.notification_temp_type_view);
    }

    /**
     * Picks the read or unread color resource from the stored flag, so mNotification must already
     * be set; the null theme resolves the color without theme attributes.
     */
    private void setBackgroundColor() {
        setBackgroundColor(mNotification.isRead ? ResourcesCompat.getColor(getResources(), R.color.read_background_color, null) : ResourcesCompat.getColor(getResources(), R.color.unread_background_color, null));
    }


    public void setData(Notification notification) {
        if (notification != null) {
            mNotification = notification;

            mTempTypeText.setText(mNotification.type);
            String imageUrl = mNotification.getAvatar();
            String message = mNotification.getMessage(getContext());
            String notificationLabel = mNotification.getTitle(getContext());

            // Recolored on every bind, so a reused view does not keep the previous notification's
            // read state.
            setBackgroundColor();

            // If image url is null don't try to set it
            if (imageUrl != null) {
                // Glide loads the avatar asynchronously at low priority, showing the default
                // avatar while loading and on failure; a NullPointerException while building the
                // request is logged and the image view stays visible.
                try {
                    mImageView.setVisibility(VISIBLE);
                    GlideApp.with(getContext()).load(imageUrl)
                            .priority(Priority.LOW)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .into(mImageView);
                } catch (NullPointerException e) {
                    DLog.e("Notification author did not exist, skipping avatar retrieval");
                }
            } else {
                mImageView.setVisibility(GONE);
            }

            if (notificationLabel != null) {
                // The title is parsed as HTML, while the preview below only has mention syntax
                // stripped.
                mNotificationLabel.setText(StringUtils.fromHtml(notificationLabel));
                mNotificationLabel.setVisibility(VISIBLE);
            } else {
                mNotificationLabel.setVisibility(GONE);
            }

            if (message != null) {
                mPreviewLabel.setText(StringUtils.removeMentionSyntax(message));
                mPreviewLabel.setVisibility(VISIBLE);
            } else {
                mPreviewLabel.setVisibility(GONE);
            }

            // The timestamp is always set; unlike the other fields it has no null branch.
            mTimestampText.setText(TimestampUtils.getRelativeTimestamp(mNotification.timestamp));

        } else {
            // A null notification leaves the previous binding on screen, and the log names the
            // type of that previous notification, or an empty string if there was none.
            DLog.e("Notification ContentData was null with type: " + (mNotification != null ? mNotification.type : ""));
        }
    }
}
