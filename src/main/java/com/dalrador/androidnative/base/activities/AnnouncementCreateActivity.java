package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.util.AnnouncementCreateUtils;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Form for a new announcement (title and message), for the community or, when a group is given,
 * for that group. The created announcement is broadcast so open lists add it.
 */
public class AnnouncementCreateActivity extends BaseDalradorActivity {

    private Group mGroup;
    private EditText mTitleEditText;
    private EditText mMessageEditText;
    private FrameLayout mParentView;
    private OverlayLoader mOverlayLoader;
    private boolean mRequestInFlight = false;

    public static Intent newIntent(Context context, Group group) {
        Intent intent = new Intent(context, AnnouncementCreateActivity.class);
        if (group != null) {
            intent.putExtra("group", Dalrador.mGson.toJson(group));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_create);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_announcement_create_activity));

        if (getIntent().hasExtra("group")) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra("group"), Group.class);
        }

        mParentView = findViewById(R.id.announcement_create_parent_view);
        mOverlayLoader = findViewById(R.id.announcement_create_overlay_loader);
        mTitleEditText = findViewById(R.id.announcement_create_title_edit_text);
        mMessageEditText = findViewById(R.id.announcement_create_message_edit_text);
    }

    private void createAnnouncement() {
        String title = mTitleEditText.getText().toString();
        String message = mMessageEditText.getText().toString();

        if (!AnnouncementCreateUtils.isTitleValid(title)) {
            showError(R.string.announcement_create_title_required);
            return;
        }

        if (!AnnouncementCreateUtils.isMessageValid(message)) {
            showError(R.string.announcement_create_message_required);
            return;
        }

        if (mRequestInFlight) {
            return;
        }
        mRequestInFlight = true;
        mOverlayLoader.show();

        Request.post(this, AnnouncementCreateUtils.getEndpoint(mGroup), AnnouncementCreateUtils.createRequestParamsMap(title, message), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Intent intent = new Intent("com.dalrador.announcement.created");
                intent.putExtra("data", response);
                LocalBroadcastManager.getInstance(AnnouncementCreateActivity.this).sendBroadcast(intent);

                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                showError(R.string.announcement_create_error);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error creating the announcement"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
                mRequestInFlight = false;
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_announcement_create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.menu_announcement_create_post_item) {
            createAnnouncement();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
