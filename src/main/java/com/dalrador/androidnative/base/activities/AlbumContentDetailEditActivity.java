package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Edits an album item's description. A group id other than -1 picks the group endpoint; an album
 * without an owner (userId -1) is the community's. The saved text is returned under "data".
 */
public class AlbumContentDetailEditActivity extends BaseDalradorActivity {

    private int mGroupId;
    private int mAlbumId;
    private int mContentId;
    private int mUserId;

    private EditText mDescriptionEditText;
    private FrameLayout mParentView;
    private OverlayLoader mOverlayLoader;

    public static Intent newIntent(Context context, int groupId, int albumId, int contentId, int userId, String description) {
        Intent intent = new Intent(context, AlbumContentDetailEditActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("parent_id", albumId);
        intent.putExtra("id", contentId);
        intent.putExtra("user_id", userId);
        intent.putExtra("data", description);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_content_detail_edit);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_album_content_detail_edit_activity));

        mGroupId = getIntent().getIntExtra("group_id", -1);
        mAlbumId = getIntent().getIntExtra("parent_id", -1);
        mContentId = getIntent().getIntExtra("id", -1);
        mUserId = getIntent().getIntExtra("user_id", -1);

        mParentView = findViewById(R.id.album_content_detail_edit_parent_view);
        mOverlayLoader = findViewById(R.id.album_content_detail_edit_overlay_loader);
        mDescriptionEditText = findViewById(R.id.album_content_detail_edit_description_edit_text);
        mDescriptionEditText.setText(getIntent().getStringExtra("data"));
    }

    private String getEndpoint() {
        if (mGroupId != -1) {
            return Endpoints.editGroupAlbumDetailContentDescription(mGroupId, mAlbumId, mContentId);
        } else if (mUserId == -1) {
            return Endpoints.editCommunityAlbumDetailContentDescription(mAlbumId, mContentId);
        }
        return Endpoints.editAlbumDetailContentDescription(mAlbumId, mContentId);
    }

    private void save() {
        final String description = mDescriptionEditText.getText().toString().trim();

        HashMap<String, Object> params = new HashMap<>();
        params.put("description", description);

        mOverlayLoader.show();
        Request.post(this, getEndpoint(), params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Intent data = new Intent();
                data.putExtra("data", description);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                new CustomSnackbarBuilder(AlbumContentDetailEditActivity.this, mParentView)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
                        .setMessage(R.string.album_content_description_update_error)
                        .create()
                        .show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error updating the album content description"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.menu_save_menu_item) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
