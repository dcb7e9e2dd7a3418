package com.dalrador.androidnative.base.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.views.AnnouncementView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Announcement;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * One announcement. Opened with the announcement itself, or with its id and group id (-1 for the
 * community), in which case it is loaded. Closes when the announcement is deleted.
 */
public class AnnouncementDetailActivity extends BaseDalradorActivity {

    private AnnouncementView mAnnouncementView;
    private TextView mErrorText;
    private OverlayLoader mOverlayLoader;
    private int mAnnouncementId = -1;
    private BroadcastReceiver mAnnouncementDeletedReceiver;

    public static Intent newIntent(Context context, Announcement announcement) {
        Intent intent = new Intent(context, AnnouncementDetailActivity.class);
        intent.putExtra("data", Dalrador.mGson.toJson(announcement));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_announcement_detail_activity));

        mAnnouncementView = findViewById(R.id.announcement_detail_announcement_view);
        mErrorText = findViewById(R.id.announcement_detail_error_text);
        mOverlayLoader = findViewById(R.id.announcement_detail_overlay_loader);

        Announcement announcement = null;
        if (getIntent().hasExtra("data")) {
            announcement = Dalrador.mGson.fromJson(getIntent().getStringExtra("data"), Announcement.class);
        }

        if (announcement != null) {
            mAnnouncementId = announcement.id;
            mAnnouncementView.setData(announcement);
        } else {
            mAnnouncementId = getIntent().getIntExtra("id", -1);
            getData(getIntent().getIntExtra("group_id", -1));
        }

        mAnnouncementDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Announcement deleted = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                if (deleted != null && deleted.id == mAnnouncementId) {
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAnnouncementDeletedReceiver, new IntentFilter("com.dalrador.announcement.deleted"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAnnouncementDeletedReceiver);
        super.onDestroy();
    }

    private void getData(int groupId) {
        String endpoint = groupId != -1
                ? Endpoints.getGroupAnnouncement(groupId, mAnnouncementId)
                : Endpoints.getCommunityAnnouncement(mAnnouncementId);

        mOverlayLoader.show();
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();
                mAnnouncementView.setData(Dalrador.mGson.fromJson(response, Announcement.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                mAnnouncementView.setVisibility(View.GONE);
                mErrorText.setVisibility(View.VISIBLE);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error retrieving the announcement"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }
}
