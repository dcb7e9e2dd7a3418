/*
 * Restores the content, optional group, type, parent id and community flag from intent extras:
 * objects travel as Gson JSON and the type as its enum name. onCreate fills a preview of the
 * content and closes at once if the content cannot be read. The share menu item calls share, which
 * builds the endpoint from those fields, adds the trimmed message and posts it. mRequestInFlight
 * and the overlay loader bracket the request. Success toasts and finishes with RESULT_OK; failure
 * shows a snackbar and reports the server body.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.SharedContent;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Shares a piece of content to the user's timeline with an optional message. The content is
 * previewed; the share goes to the endpoint for its type, group and owner (parentId is the
 * content's parent, e.g. the album of an album item, or -1).
 */
public class ShareContentActivity extends BaseDalradorActivity {

    private SharedContent mSharedContent;
    private Group mGroup;
    private SharedContentTypes mType;
    /**
     * -1 when the extra is absent, and passed unchanged to Endpoints.shareContent.
     */
    private int mParentId;
    private boolean mIsCommunity;

    private EditText mMessageEditText;
    private FrameLayout mParentView;
    private OverlayLoader mOverlayLoader;
    /**
     * True from posting until a failure completes; success finishes the screen instead. While it
     * is set, share ignores further taps.
     */
    private boolean mRequestInFlight = false;

    /**
     * Keys must match those read in onCreate. The group is written only when non-null, so onCreate
     * can use hasExtra to leave mGroup null. type must be non-null because name() is called on it.
     */
    public static Intent newIntent(Context context, SharedContent sharedContent, Group group, SharedContentTypes type, int parentId, boolean isCommunity) {
        Intent intent = new Intent(context, ShareContentActivity.class);
        intent.putExtra("data", Dalrador.mGson.toJson(sharedContent));
        if (group != null) {
            intent.putExtra("group", Dalrador.mGson.toJson(group));
        }
        intent.putExtra("type", type.name());
        intent.putExtra("parent_id", parentId);
        intent.putExtra("is_community", isCommunity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_content);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_share_content_activity));

        mSharedContent = Dalrador.mGson.fromJson(getIntent().getStringExtra("data"), SharedContent.class);
        if (getIntent().hasExtra("group")) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra("group"), Group.class);
        }
        // valueOf throws if the extra is missing or is not a constant's name; newIntent writes a
        // valid name.
        mType = SharedContentTypes.valueOf(getIntent().getStringExtra("type"));
        mParentId = getIntent().getIntExtra("parent_id", -1);
        mIsCommunity = getIntent().getBooleanExtra("is_community", false);

        // finish does not end onCreate, so the return is needed. It stops view setup from
        // dereferencing null content when the data extra is missing or fails to parse.
        if (mSharedContent == null) {
            finish();
            return;
        }

        mParentView = findViewById(R.id.share_content_parent_view);
        mOverlayLoader = findViewById(R.id.share_content_overlay_loader);
        mMessageEditText = findViewById(R.id.share_content_message_edit_text);

        ImageView thumbnail = findViewById(R.id.share_content_thumbnail);
        TextView displayNameText = findViewById(R.id.share_content_display_name_text);
        TextView descriptionText = findViewById(R.id.share_content_description_text);

        // Without a thumbnail URL the image view is hidden rather than left as an empty frame.
        if (mSharedContent.thumbnail != null) {
            GlideApp.with(this).load(mSharedContent.thumbnail).into(thumbnail);
        } else {
            thumbnail.setVisibility(View.GONE);
        }
        displayNameText.setText(mSharedContent.displayName);
        descriptionText.setText(mSharedContent.description);
        // A null description hides its view so no blank line is left in the preview.
        descriptionText.setVisibility(mSharedContent.description != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Repeat taps while a post is pending are dropped. When Endpoints.shareContent returns null,
     * only the error snackbar appears and nothing is posted.
     */
    private void share() {
        if (mRequestInFlight) {
            return;
        }

        String endpoint = Endpoints.shareContent(mSharedContent.id, mType, mGroup, mParentId, mIsCommunity);
        if (endpoint == null) {
            showError();
            return;
        }

        // The message is trimmed, so text made only of whitespace sends no text key at all. For
        // example, "  hi  " is sent as "hi".
        HashMap<String, Object> params = new HashMap<>();
        String message = mMessageEditText.getText().toString().trim();
        if (!message.isEmpty()) {
            params.put("text", message);
        }

        // Flag and loader are set just before posting. onFailureCompletion resets both; success
        // does not reset them because the activity finishes.
        mRequestInFlight = true;
        mOverlayLoader.show();
        Request.post(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Toast.makeText(ShareContentActivity.this, R.string.share_content_success, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // The user sees a generic error, and the raw server response is sent with the
                // report under server_error.
                showError();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error sharing the content"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
                mRequestInFlight = false;
            }
        });
    }

    private void showError() {
        // Anchored to mParentView, which onCreate sets before the menu can call share.
        new CustomSnackbarBuilder(this, mParentView)
                .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
                .setMessage(R.string.share_content_error)
                .create()
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_content, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here; any other item goes to the superclass.
        if (item != null && item.getItemId() == R.id.menu_share_content_share_item) {
            share();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
