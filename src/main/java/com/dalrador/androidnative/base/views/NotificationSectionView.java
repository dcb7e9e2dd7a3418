/*
 * Shows one notification section as a tappable row whose label is the section's title. setData
 * stores the section, and that stored section is what a tap hands to the settings screen, what
 * getDataForBackend flattens into form-style keys, and what setAllPush and setAllEmail forward to.
 * setData must therefore run before any of those calls or any tap. The screen is started for
 * result through the hosting AppCompatActivity, so the section changes come back to that activity
 * rather than to this view.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.NotificationSettingsSectionActivity;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.models.NotificationSection;
import com.dalrador.androidnative.core.models.NotificationSetting;
import com.dalrador.androidnative.core.util.ContextUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationSectionView extends RelativeLayout {

    private TextView mLabel;
    /**
     * Section set by setData and read by the click handler, the bulk setters and
     * getDataForBackend.
     */
    private NotificationSection mNotificationSection;

    public NotificationSectionView(Context context) {
        super(context);
        initView();
    }

    public NotificationSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NotificationSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating into this view has to come first: the label lookup below searches the children
        // it adds.
        inflate(getContext(), R.layout.notification_section_view, this);

        mLabel = findViewById(R.id.notification_section_label);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start activity for result
                AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
                // When the context does not lead to an AppCompatActivity the tap does nothing;
                // otherwise the result arrives under the EDIT_NOTIFICATION_SETTINGS request code.
                if (activity != null) {
                    activity.startActivityForResult(NotificationSettingsSectionActivity.newIntent(getContext(), mNotificationSection), RequestCodes.EDIT_NOTIFICATION_SETTINGS.getCode());
                }
            }
        });
    }

    public void setData(NotificationSection notificationSection) {
        mNotificationSection = notificationSection;
        mLabel.setText(mNotificationSection.title);
    }

    public NotificationSection getNotificationSection() {
        return mNotificationSection;
    }

    /**
     * Adds an entry only for each enabled channel of each setting. Example: key "replies" with
     * email true and push false gives {"email_on_replies": "on"}. Null or false flags add nothing,
     * so a section with nothing enabled yields an empty map.
     */
    public Map<String, Object> getDataForBackend() {
        Map<String, Object> data = new HashMap<>();
        for (Map.Entry<String, NotificationSetting> notificationSettingEntry : mNotificationSection.notificationSettings.entrySet()) {
            // The null check comes first because unboxing a null Boolean would throw.
            if (notificationSettingEntry.getValue().email != null && notificationSettingEntry.getValue().email) {
                data.put("email_on_" + notificationSettingEntry.getKey(), "on");
            }

            if (notificationSettingEntry.getValue().push != null && notificationSettingEntry.getValue().push) {
                data.put("push_on_" + notificationSettingEntry.getKey(), "on");
            }
        }
        return data;
    }

    public void setAllPush(boolean push) {
        // Changes the stored section only; this view shows just the title, so nothing here is
        // redrawn.
        mNotificationSection.setAllPush(push);
    }

    public void setAllEmail(boolean email) {
        mNotificationSection.setAllEmail(email);
    }
}
