/*
 * Row with a title and separate push and email switches, driven by a view model. The view observes
 * LiveData from the view model for the title, both switch states, both switch visibilities and the
 * row's own visibility, and writes each user change of a switch back into the view model. setData
 * and the public setters also go through the view model, so the widgets change only through those
 * observers. Observation is tied to the hosting AppCompatActivity's lifecycle; if no such activity
 * is found nothing is observed and the widgets do not follow the model. getNotificationSetting
 * reads the current state back out of the view model.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.viewmodels.NotificationSettingToggleViewModel;
import com.dalrador.androidnative.core.models.NotificationSetting;
import com.dalrador.androidnative.core.util.ContextUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationSettingToggleView extends RelativeLayout {

    private TextView mTitle;
    private SwitchCompat mPushToggle;
    private SwitchCompat mEmailToggle;
    /**
     * Constructed directly by this view, so each row has its own instance and its state lasts as
     * long as the view object.
     */
    private NotificationSettingToggleViewModel mViewModel;

    public NotificationSettingToggleView(Context context) {
        super(context);
        initView();
    }

    public NotificationSettingToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NotificationSettingToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.notification_setting_toggle_view, this);

        mTitle = findViewById(R.id.notification_setting_toggle_text);
        mPushToggle = findViewById(R.id.notification_setting_toggle_push_toggle);
        mEmailToggle = findViewById(R.id.notification_setting_toggle_email_toggle);

        mViewModel = new NotificationSettingToggleViewModel();

        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        // LiveData delivers to these observers only while the activity is at least started and
        // drops them when it is destroyed, so no manual unregistering is needed.
        if (activity != null) {
            mViewModel.getTitleText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mTitle.setText(s);
                }
            });
            mViewModel.getPushToggleState().observe(activity, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isEnabled) {
                    // setChecked notifies the checked-change listener only when the state actually
                    // changes, so echoing the model's own value back does not fire the listener
                    // again.
                    mPushToggle.setChecked(isEnabled);
                }
            });
            mViewModel.getPushToggleVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    // The Integer is passed straight to setVisibility, so the view model must emit
                    // View.VISIBLE, INVISIBLE or GONE.
                    mPushToggle.setVisibility(visibility);
                }
            });
            mViewModel.getEmailToggleState().observe(activity, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isEnabled) {
                    mEmailToggle.setChecked(isEnabled);
                }
            });
            mViewModel.getEmailToggleVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mEmailToggle.setVisibility(visibility);
                }
            });
            mViewModel.getViewVisibility().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    // Lets the view model hide the whole row, not just a switch.
                    setVisibility(visibility);
                }
            });
        }

        // User taps flow into the view model, which remains the single source of the switch state.
        mPushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mViewModel.setPushToggleState(isChecked);
            }
        });

        mEmailToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mViewModel.setEmailToggleState(isChecked);
            }
        });
    }

    public void setData(String title, NotificationSetting notificationSetting) {
        // The title is handed to the view model along with the setting, and reaches the screen
        // through the observed title text.
        mViewModel.setData(title, notificationSetting);
    }

    public void setPushToggleState(boolean isEnabled) {
        mViewModel.setPushToggleState(isEnabled);
    }

    public void setEmailToggleState(boolean isEnabled) {
        mViewModel.setEmailToggleState(isEnabled);
    }


    /**
     * Builds a new map on each call holding one entry: the view model's key mapped to its current
     * setting.
     */
    public Map<String, NotificationSetting> getNotificationSetting() {
        Map<String, NotificationSetting> notificationSetting = new HashMap<>();
        notificationSetting.put(mViewModel.getKey(), mViewModel.getNotificationSetting());
        return notificationSetting;
    }
}
