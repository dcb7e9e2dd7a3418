package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.views.NotificationSettingToggleView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.NotificationSection;
import com.dalrador.androidnative.core.models.NotificationSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One push/email toggle row per setting of a section. Save hands the edited section back as JSON
 * under "data"; the list screen stores it.
 */
public class NotificationSettingsSectionActivity extends BaseDalradorActivity {

    private NotificationSection mNotificationSection;
    private List<NotificationSettingToggleView> mToggleViews = new ArrayList<>();

    public static Intent newIntent(Context context, NotificationSection notificationSection) {
        Intent intent = new Intent(context, NotificationSettingsSectionActivity.class);
        intent.putExtra("data", Dalrador.mGson.toJson(notificationSection));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings_section);
        Toolbar toolbar = findViewById(R.id.toolbar_notification_settings_section_activity);
        setSupportActionBar(toolbar);

        mNotificationSection = Dalrador.mGson.fromJson(getIntent().getStringExtra("data"), NotificationSection.class);

        if (mNotificationSection == null) {
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mNotificationSection.title);
        }

        LinearLayout container = findViewById(R.id.notification_settings_section_toggle_container);
        for (Map.Entry<String, NotificationSetting> entry : mNotificationSection.notificationSettings.entrySet()) {
            NotificationSettingToggleView toggleView = new NotificationSettingToggleView(this);
            toggleView.setData(entry.getKey(), entry.getValue());
            container.addView(toggleView);
            mToggleViews.add(toggleView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.menu_save_menu_item) {
            Map<String, Object> settings = new HashMap<>();
            for (NotificationSettingToggleView toggleView : mToggleViews) {
                settings.putAll(toggleView.getNotificationSetting());
            }

            NotificationSection editedSection = new NotificationSection(settings, mNotificationSection.title);

            Intent data = new Intent();
            data.putExtra("data", Dalrador.mGson.toJson(editedSection));
            setResult(RESULT_OK, data);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
