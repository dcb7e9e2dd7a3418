/*
 * Shows a delete option for one album photo or video, confirms it in a dialog, and posts the
 * delete to an endpoint chosen from the item's album. The dialog fragment supplies the context and
 * the hosting activity. The item is parsed from params once in initView and shared by every later
 * step. Loading state is shown only when the host is an AlbumContentDetailActivity, and the sheet
 * closes as soon as the request is sent, without waiting for the reply.
 */
package com.dalrador.androidnative.base.views.contentoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.base.util.contentoptions.AlbumContentContentOptionsUtils;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.ContentOptionView;
import com.dalrador.androidnative.core.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

/**
 * Options sheet for one album item on the album detail screen. The item arrives as JSON under
 * "content", with its album attached.
 */
public class AlbumContentContentOptionsView extends ContentOptionsView {
    /**
     * Weak, so the open sheet does not keep the host activity alive; get() may return null later.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Stays null when params lack "content"; then no rows are built and no action can run.
     */
    private AlbumContent mData;
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, String> mParams;

    /**
     * Context-only constructor leaves every field unset and builds no option rows.
     */
    public AlbumContentContentOptionsView(Context context) {
        super(context);
    }

    public AlbumContentContentOptionsView(ContentOptionsDialogFragment fragment, HashMap<String, String> params) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    private void initView(ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());

        // Parsed with the app's shared Gson instance; a missing map or key leaves mData null.
        if (mParams != null && mParams.containsKey("content")) {
            mData = Dalrador.mGson.fromJson(mParams.get("content"), AlbumContent.class);
        }

        if (mData != null) {
            createOptionViews();
        }
    }

    private void createOptionViews() {
        // The utility decides which options apply to this item; an empty list leaves the sheet
        // with no rows.
        ArrayList<AlbumContentContentOptionsUtils.AlbumContentContentOptions> contentOptions =
                AlbumContentContentOptionsUtils.getContentOptions(mData);

        for (AlbumContentContentOptionsUtils.AlbumContentContentOptions option : contentOptions) {
            // Only DELETE gets a row; any other option the utility returns is skipped.
            switch (option) {
                case DELETE:
                    ContentOptionView deleteView = new ContentOptionView(mFragment.getContext());
                    // Wording follows the isVideo flag, e.g. true gives the delete-video title and
                    // false the delete-photo one.
                    deleteView.setTitle(getContext().getString(mData.isVideo
                            ? R.string.content_options_delete_video
                            : R.string.content_options_delete_photo));
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog();
                        }
                    });
                    addView(deleteView);
                    break;
            }
        }
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(mFragment.getContext())
        .setTitle(R.string.albums__album_content__delete_alert_title)
        .setMessage(R.string.albums__album_content__delete_alert_message)
        .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                deleteAlbumContent();
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The album decides the endpoint: a group album uses the group path, an album without author
     * the community path, any other the member's own. Nothing is sent while the album is unknown.
     */
    private void deleteAlbumContent() {
        // Without an album no endpoint can be built, so the user sees the error toast and the
        // sheet closes with no request sent.
        if (mData.album == null) {
            Toast.makeText(getContext(), R.string.albums__album_content__delete_error_message, Toast.LENGTH_SHORT).show();
            mFragment.dismiss();
            return;
        }

        // Marks the item busy before the request so the detail screen shows progress while it
        // runs.
        showLoadingOnAlbumContent(true);

        String url;
        // Group is tested first, so a group album that also has an author still uses the group
        // path; e.g. no group and no author gives the community endpoint.
        if (mData.album.group != null) {
            url = Endpoints.deleteGroupAlbumContent(mData.album.group.id, mData.album.id, mData.id);
        } else if (mData.album.author == null) {
            url = Endpoints.deleteCommunityAlbumContent(mData.album.id, mData.id);
        } else {
            url = Endpoints.deleteAlbumContent(mData.album.id, mData.id);
        }

        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The detail screen removes the item and tells the user when it hears this.
                Intent contentDeleted = new Intent("com.dalrador.album.content.deleted");
                contentDeleted.putExtra("data", Dalrador.mGson.toJson(mData));
                LocalBroadcastManager.getInstance(AlbumContentContentOptionsView.this.getContext()).sendBroadcast(contentDeleted);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                Toast.makeText(AlbumContentContentOptionsView.this.getContext(), R.string.albums__album_content__delete_error_message, Toast.LENGTH_SHORT).show();
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error deleting the album content."), tags);
            }

            @Override
            protected void onFailureCompletion() {
                showLoadingOnAlbumContent(false);
            }
        });

        // Runs right after the request is queued; the callbacks use this view's own context, not
        // the fragment's.
        mFragment.dismiss();
    }

    private void showLoadingOnAlbumContent(boolean show) {
        // instanceof is false for null, so a collected activity or a different host simply skips
        // the call.
        if (mActivity != null && mActivity.get() instanceof AlbumContentDetailActivity) {
            ((AlbumContentDetailActivity) mActivity.get()).showLoadingOnAlbumContent(mData.id, show);
        }
    }
}
