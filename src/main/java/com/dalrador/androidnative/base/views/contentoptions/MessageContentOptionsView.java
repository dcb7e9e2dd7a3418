/*
 * Offers a delete row for one message when MessageContentOptionsUtils lists DELETE, confirms it in
 * a dialog, and posts the delete using the message's thread and message ids. The message is parsed
 * from params in initView and shared with the later steps. Unlike the other option sheets here,
 * this one broadcasts no loading state; the user sees a toast on success or on failure. The sheet
 * closes right after the request is sent.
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
import com.dalrador.androidnative.base.util.contentoptions.MessageContentOptionsUtils;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.models.Message;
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
 * Options sheet for one message in a thread. A deleted message is announced with a local broadcast
 * carrying the message as JSON, so the thread screen can drop it.
 */
public class MessageContentOptionsView extends ContentOptionsView {
    /**
     * Weak, so the sheet does not hold the host activity; the delete broadcast checks only that
     * this wrapper is non-null.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Stays null when params lack "content"; then no rows are built and nothing can be deleted.
     */
    private Message mData;
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, String> mParams;

    /**
     * Context-only constructor sets no fields and builds no rows.
     */
    public MessageContentOptionsView(Context context) {
        super(context);
    }

    public MessageContentOptionsView(ContentOptionsDialogFragment fragment, HashMap<String, String> params) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    private void initView(ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());

        if (mParams != null && mParams.containsKey("content")) {
            // Parsed with the app's shared Gson instance; a missing map or key leaves mData null.
            mData = Dalrador.mGson.fromJson(mParams.get("content"), Message.class);
        }

        if (mData != null) {
            createOptionViews();
        }
    }

    private void createOptionViews() {
        ArrayList<MessageContentOptionsUtils.MessageContentOptions> contentOptions =
                MessageContentOptionsUtils.getContentOptions(mData);

        for (MessageContentOptionsUtils.MessageContentOptions option : contentOptions) {
            // Only DELETE gets a row; any other option returned is skipped.
            switch (option) {
                case DELETE:
                    ContentOptionView deleteView = new ContentOptionView(mFragment.getContext());
                    deleteView.setTitle(getContext().getString(R.string.content_options_delete_message));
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
        .setTitle(R.string.messages__message__delete_alert_title)
        .setMessage(R.string.messages__message__delete_alert_message)
        .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                deleteMessage();
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel closes only the confirmation dialog; the options sheet stays open, since
                // only deleteMessage dismisses it.
                dialog.dismiss();
            }
        }).create().show();
    }

    private void deleteMessage() {
        // Both ids come from the parsed message and form the endpoint path, so no body is sent.
        Request.post(getContext(), Endpoints.deleteMessage(mData.threadId, mData.messageId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Toast.makeText(MessageContentOptionsView.this.getContext(), R.string.messages__message__delete_success_message, Toast.LENGTH_SHORT).show();

                // Only the wrapper needs to exist; the broadcast goes through this view's own
                // context.
                if (mActivity != null) {
                    Intent messageDeleted = new Intent("com.dalrador.message.deleted");
                    messageDeleted.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(MessageContentOptionsView.this.getContext()).sendBroadcast(messageDeleted);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                Toast.makeText(MessageContentOptionsView.this.getContext(), R.string.messages__message__delete_error_message, Toast.LENGTH_SHORT).show();
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", response);
                // The raw server response is attached as the "server_error" tag so the report
                // shows what the server returned.
                RavenUtils.reportError(new Exception("There was an error deleting the message."), tags);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });

        // Runs as soon as the request is queued, before any callback, so the toasts appear after
        // the sheet has closed.
        mFragment.dismiss();
    }
}
