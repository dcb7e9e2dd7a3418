/*
 * Builds share and delete rows for one album from the options its utility returns, then runs the
 * chosen action as a POST request. The album is parsed from params once and shared by all steps.
 * Its performing-action flag is set and broadcast as com.dalrador.album.updated around each
 * request so listening screens can show progress. Sharing asks anonymous users to register
 * instead, and deleting first asks for confirmation. The sheet closes right after sending, without
 * waiting for the reply.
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
import com.dalrador.androidnative.base.util.contentoptions.AlbumContentOptionsUtils;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.models.Album;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.LoginUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.ContentOptionView;
import com.dalrador.androidnative.core.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

/**
 * Options sheet for a single album. One row is added for each option the album utility returns.
 * Actions report progress to other screens through local broadcasts carrying the album as JSON.
 */
public class AlbumContentOptionsView extends ContentOptionsView {
    /**
     * Weak, so the sheet does not hold the host activity. The broadcast code checks only that this
     * wrapper is non-null, which holds whenever the fragment constructor ran.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Stays null if params lack "content"; then no rows are made and showLoadingOnAlbum does
     * nothing.
     */
    private Album mData;
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, String> mParams;

    /**
     * Leaves every field null, so no rows are built and every broadcast is skipped.
     */
    public AlbumContentOptionsView(Context context) {
        super(context);
    }

    /**
     * params hold the album as a JSON string under "content", read once before any option row is
     * built.
     */
    public AlbumContentOptionsView(ContentOptionsDialogFragment fragment, HashMap<String, String> params) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    private void initView(ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());

        // Parsed with the app's shared Gson instance; a missing map or key leaves mData null.
        if (mParams != null && mParams.containsKey("content")) {
            mData = Dalrador.mGson.fromJson(mParams.get("content"), Album.class);
        }

        if (mData != null) {
            createOptionViews();
        }
    }

    private void createOptionViews() {
        ArrayList<AlbumContentOptionsUtils.AlbumContentOptions> contentOptions =
                AlbumContentOptionsUtils.getContentOptions(mData);

        for (AlbumContentOptionsUtils.AlbumContentOptions option : contentOptions) {
            // Any option without a case here is skipped and gets no row.
            switch (option) {
                case SHARE:
                    ContentOptionView shareView = new ContentOptionView(mFragment.getContext());
                    shareView.setTitle(getContext().getString(R.string.content_options_share_album));
                    shareView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareAlbum();
                        }
                    });
                    addView(shareView);
                    break;
                case DELETE:
                    ContentOptionView deleteView = new ContentOptionView(mFragment.getContext());
                    deleteView.setTitle(getContext().getString(R.string.content_options_delete_album));
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteAlbumDialog();
                        }
                    });
                    addView(deleteView);
                    break;
            }
        }
    }

    /**
     * An album without author or group belongs to the community.
     */
    private boolean isCommunityAlbum() {
        // For example, an album with a group but no author is not a community album, and neither
        // is one with an author but no group.
        return mData.author == null && mData.group == null;
    }

    private void shareAlbum() {
        // Anonymous users only see the registration prompt: no request is sent and no loading
        // state is broadcast.
        if (Dalrador.isUserAnonymous()) {
            LoginUtils.showRegistrationAlert(getContext(),
                    getResources().getString(R.string.anonymous_alert_dialog_message_share_album));
        } else {
            showLoadingOnAlbum(true);
            // The album's group and the community flag go to the endpoint builder, so the share is
            // addressed to the right kind of album.
            Request.post(getContext(),
                    Endpoints.shareContent(mData.id, SharedContentTypes.ALBUM, mData.group, -1, isCommunityAlbum()),
                    null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    Toast.makeText(AlbumContentOptionsView.this.getContext(), R.string.content_share_success, Toast.LENGTH_SHORT).show();
                    // Success clears the busy flag here; failures clear it through
                    // onFailureCompletion.
                    showLoadingOnAlbum(false);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {
                    Toast.makeText(AlbumContentOptionsView.this.getContext(), R.string.error_share_content, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onFailureCompletion() {
                    showLoadingOnAlbum(false);
                }
            });
        }

        // Reached on both branches, so the sheet closes whether or not a request was sent.
        mFragment.dismiss();
    }

    private void showDeleteAlbumDialog() {
        new AlertDialog.Builder(mFragment.getContext())
        .setTitle(R.string.albums__album__delete_alert_title)
        .setMessage(R.string.albums__album__delete_alert_message)
        .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                deleteAlbum();
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Group albums use the group endpoint, community albums the community one, others the
     * member's own.
     */
    private void deleteAlbum() {
        showLoadingOnAlbum(true);

        String url;
        // Group is tested before isCommunityAlbum, which also requires no group, so the branches
        // never overlap; e.g. no group with an author set falls to the member's endpoint.
        if (mData.group != null) {
            url = Endpoints.deleteGroupAlbum(mData.group.id, mData.id);
        } else if (isCommunityAlbum()) {
            url = Endpoints.deleteCommunityAlbum(mData.id);
        } else {
            url = Endpoints.deleteAlbum(mData.id);
        }

        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Toast.makeText(AlbumContentOptionsView.this.getContext(), R.string.albums__album__delete_success_message, Toast.LENGTH_SHORT).show();

                // Only the wrapper needs to exist; the broadcast goes through this view's own
                // context.
                if (mActivity != null) {
                    Intent albumDeleted = new Intent("com.dalrador.album.deleted");
                    albumDeleted.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(AlbumContentOptionsView.this.getContext()).sendBroadcast(albumDeleted);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                Toast.makeText(AlbumContentOptionsView.this.getContext(), R.string.albums__album__delete_error_message, Toast.LENGTH_SHORT).show();
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error deleting the album."), tags);
            }

            @Override
            protected void onFailureCompletion() {
                showLoadingOnAlbum(false);
            }
        });

        mFragment.dismiss();
    }

    /**
     * Tells screens showing this album that an option action started or ended.
     */
    private void showLoadingOnAlbum(boolean show) {
        // Either being null means there is nothing to report, e.g. after the context-only
        // constructor.
        if (mActivity == null || mData == null) {
            return;
        }

        Intent albumUpdated = new Intent("com.dalrador.album.updated");
        // The flag is set on the shared mData, so any later broadcast of this album, including the
        // deleted one, serializes whatever value was set last.
        mData.setPerformingContentOptionsAction(show);
        albumUpdated.putExtra("data", Dalrador.mGson.toJson(mData));
        // Sent through the local broadcast manager, so only receivers registered in this app
        // process see it.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(albumUpdated);
    }
}
