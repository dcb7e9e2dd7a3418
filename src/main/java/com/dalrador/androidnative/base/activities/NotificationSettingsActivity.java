package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.views.NotificationSectionView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.models.NotificationSection;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * Lists the notification sections read from the server. A section edited on its own screen comes
 * back here and the whole form (every section) is saved, because only enabled channels are sent.
 * Anonymous users edit the device's settings instead of a membership's.
 */
public class NotificationSettingsActivity extends BaseDalradorActivity {

    private FrameLayout mParentView;
    private LinearLayout mSectionContainer;
    private OverlayLoader mOverlayLoader;
    private List<NotificationSectionView> mSectionViews = new ArrayList<>();

    public static Intent newIntent(Context context) {
        return new Intent(context, NotificationSettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_notification_settings_activity));

        mParentView = findViewById(R.id.notification_settings_parent_view);
        mSectionContainer = findViewById(R.id.notification_settings_section_container);
        mOverlayLoader = findViewById(R.id.notification_settings_overlay_loader);

        getData();
    }

    private String getEndpoint() {
        return Dalrador.isUserAnonymous() ? Endpoints.getAnonymousNotificationSettings : Endpoints.getNotificationSettings;
    }

    private void getData() {
        mOverlayLoader.show();

        Request.get(this, getEndpoint(), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();
                renderData(response);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                showError(R.string.notification_settings_get_error);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error retrieving the notification settings"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * The body holds the sections under "data", each keyed by its name.
     */
    private void renderData(String response) {
        mSectionContainer.removeAllViews();
        mSectionViews.clear();

        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                NotificationSection section = new NotificationSection(data.getJSONObject(keys.next()));

                NotificationSectionView sectionView = new NotificationSectionView(this);
                sectionView.setData(section);
                mSectionContainer.addView(sectionView);
                mSectionViews.add(sectionView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError(R.string.notification_settings_get_error);
        }
    }

    private void saveData() {
        Map<String, Object> params = new HashMap<>();
        for (NotificationSectionView sectionView : mSectionViews) {
            params.putAll(sectionView.getDataForBackend());
        }

        mOverlayLoader.show();

        String endpoint = Dalrador.isUserAnonymous() ? Endpoints.updateAnonymousNotificationSettings : Endpoints.updateNotificationSettings;
        Request.post(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();

                new CustomSnackbarBuilder(NotificationSettingsActivity.this, mParentView)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.SUCCESS)
                        .setMessage(R.string.notification_settings_save_success)
                        .create()
                        .show();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                showError(R.string.notification_settings_save_error);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error saving the notification settings"), extra);

                // The server still holds the old values, so they are read again.
                getData();
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    private void showError(int message) {
        new CustomSnackbarBuilder(this, mParentView)
                .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
                .setMessage(message)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCodes.EDIT_NOTIFICATION_SETTINGS.getCode() && resultCode == RESULT_OK && data != null && data.hasExtra("data")) {
            NotificationSection editedSection = Dalrador.mGson.fromJson(data.getStringExtra("data"), NotificationSection.class);

            if (editedSection != null && editedSection.title != null) {
                for (NotificationSectionView sectionView : mSectionViews) {
                    if (editedSection.title.equals(sectionView.getNotificationSection().title)) {
                        sectionView.setData(editedSection);
                    }
                }
                saveData();
            }
        }
    }
}
