/*
 * Builds the options sheet for a stream parsed out of the params, with share and delete rows as
 * the utils decide for that stream. Sharing needs a registered user; anonymous users get a
 * registration alert instead of a request. Deleting asks for confirmation, then picks the group,
 * community or plain endpoint from the stream's group and author. Both actions dismiss the sheet
 * right after starting. Around each request, showLoadingOnStream sets the stream's in-progress
 * flag and broadcasts the updated stream.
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
import com.dalrador.androidnative.base.util.contentoptions.StreamContentOptionsUtils;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.models.Stream;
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
 * Options sheet for a single stream. Actions report progress to the stream lists through local
 * broadcasts carrying the stream as JSON.
 */
public class StreamContentOptionsView extends ContentOptionsView {
    /**
     * Set in initView. Only its presence is checked before broadcasting.
     */
    private WeakReference<FragmentActivity> mActivity;
    private Stream mData;
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, String> mParams;

    public StreamContentOptionsView(Context context) {
        super(context);
    }

    public StreamContentOptionsView(ContentOptionsDialogFragment fragment, HashMap<String, String> params) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    private void initView(ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());

        if (mParams != null && mParams.containsKey("content")) {
            // A null map or a missing key leaves mData null, so no rows are built.
            mData = Dalrador.mGson.fromJson(mParams.get("content"), Stream.class);
        }

        if (mData != null) {
            createOptionViews();
        }
    }

    private void createOptionViews() {
        ArrayList<StreamContentOptionsUtils.StreamContentOptions> contentOptions =
                StreamContentOptionsUtils.getContentOptions(mData);

        for (StreamContentOptionsUtils.StreamContentOptions option : contentOptions) {
            // SHARE and DELETE each add one row. Any other value from the utils is skipped.
            switch (option) {
                case SHARE:
                    ContentOptionView shareView = new ContentOptionView(mFragment.getContext());
                    shareView.setTitle(getContext().getString(R.string.content_options_share_stream));
                    shareView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareStream();
                        }
                    });
                    addView(shareView);
                    break;
                case DELETE:
                    ContentOptionView deleteView = new ContentOptionView(mFragment.getContext());
                    deleteView.setTitle(getContext().getString(R.string.content_options_delete_stream));
                    deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteStreamDialog();
                        }
                    });
                    addView(deleteView);
                    break;
            }
        }
    }

    /**
     * A stream without author or group belongs to the community.
     */
    private boolean isCommunityStream() {
        // Used both for the community flag passed to the share endpoint and for choosing the
        // delete endpoint.
        return mData.author == null && mData.group == null;
    }

    private void shareStream() {
        // For an anonymous user no request is made and no loading broadcast is sent, but the sheet
        // is still dismissed below.
        if (Dalrador.isUserAnonymous()) {
            LoginUtils.showRegistrationAlert(getContext(),
                    getResources().getString(R.string.anonymous_alert_dialog_message_share_stream));
        } else {
            // Loading is announced before the request so the stream lists show progress while it
            // runs.
            showLoadingOnStream(true);
            Request.post(getContext(),
                    Endpoints.shareContent(mData.id, SharedContentTypes.STREAM, mData.group, -1, isCommunityStream()),
                    null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    Toast.makeText(StreamContentOptionsView.this.getContext(), R.string.content_share_success, Toast.LENGTH_SHORT).show();
                    // On success loading is cleared here. On the failure path it is cleared in
                    // onFailureCompletion, not in onFailure.
                    showLoadingOnStream(false);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {
                    Toast.makeText(StreamContentOptionsView.this.getContext(), R.string.error_share_content, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onFailureCompletion() {
                    showLoadingOnStream(false);
                }
            });
        }

        // Reached from both branches, so the sheet closes whether the share was sent or the alert
        // shown.
        mFragment.dismiss();
    }

    private void showDeleteStreamDialog() {
        new AlertDialog.Builder(mFragment.getContext())
        .setTitle(R.string.streams__stream__delete_alert_title)
        .setMessage(R.string.streams__stream__delete_alert_message)
        .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                deleteStream();
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void deleteStream() {
        showLoadingOnStream(true);

        String url;
        // Group is checked first. For example, a stream with an author and no group uses
        // deleteStream, a stream with neither uses deleteCommunityStream, and any stream with a
        // group uses the group endpoint.
        if (mData.group != null) {
            url = Endpoints.deleteGroupStream(mData.group.id, mData.id);
        } else if (isCommunityStream()) {
            url = Endpoints.deleteCommunityStream(mData.id);
        } else {
            url = Endpoints.deleteStream(mData.id);
        }

        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // No update broadcast clears the loading flag on success; the deleted broadcast
                // follows instead.
                Toast.makeText(StreamContentOptionsView.this.getContext(), R.string.streams__stream__delete_success_message, Toast.LENGTH_SHORT).show();

                // The stream lists remove the row when they hear this.
                if (mActivity != null) {
                    Intent streamDeleted = new Intent("com.dalrador.stream.deleted");
                    streamDeleted.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(StreamContentOptionsView.this.getContext()).sendBroadcast(streamDeleted);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                Toast.makeText(StreamContentOptionsView.this.getContext(), R.string.streams__stream__delete_error_message, Toast.LENGTH_SHORT).show();
                HashMap<String, String> tags = new HashMap<>();
                // The raw response body is attached under "server_error".
                tags.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error deleting the stream."), tags);
            }

            @Override
            protected void onFailureCompletion() {
                showLoadingOnStream(false);
            }
        });

        mFragment.dismiss();
    }

    /**
     * Tells screens showing this stream that an option action started or ended.
     */
    private void showLoadingOnStream(boolean show) {
        // mData is null when params had no content, and mActivity is null for a view built from a
        // plain context. In both cases nothing is sent.
        if (mActivity == null || mData == null) {
            return;
        }

        Intent streamUpdated = new Intent("com.dalrador.stream.updated");
        // The flag is set on mData before serialising, so the broadcast JSON carries it. The flag
        // also stays set on the shared object afterwards.
        mData.setPerformingContentOptionsAction(show);
        streamUpdated.putExtra("data", Dalrador.mGson.toJson(mData));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(streamUpdated);
    }
}
