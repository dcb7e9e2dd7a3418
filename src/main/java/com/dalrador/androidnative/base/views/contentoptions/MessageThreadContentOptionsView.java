/*
 * Builds the options sheet for one message thread from a thread parsed out of the params, adding
 * one row for each option the utils return for it. The delete row opens a confirmation dialog.
 * Confirming starts a delete request for the thread's id and dismisses the sheet at once, without
 * waiting for the response. A success shows a toast before the broadcast goes out. A failure shows
 * a toast and reports the error, with the server response attached as a tag.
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
import com.dalrador.androidnative.base.util.contentoptions.MessageThreadContentOptionsUtils;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.models.MessageThread;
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
 * Options sheet for one message thread. A deleted thread is announced with a local broadcast
 * carrying the thread as JSON, which the thread list listens for.
 */
public class MessageThreadContentOptionsView extends ContentOptionsView {
    /**
     * Set in initView from the fragment's activity. The success handler only checks that this
     * reference object exists before broadcasting.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Parsed from the "content" entry of the params. It stays null when the entry is missing, and
     * then the sheet gets no rows.
     */
    private MessageThread mData;
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, String> mParams;

    /**
     * Leaves every field null and adds no rows.
     */
    public MessageThreadContentOptionsView(Context context) {
        super(context);
    }

    /**
     * params carries the thread as JSON under "content". mParams is assigned before initView
     * because initView reads it.
     */
    public MessageThreadContentOptionsView(ContentOptionsDialogFragment fragment, HashMap<String, String> params) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    private void initView(ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());

        // A null map or a missing key leaves mData null. No rows are built, so the delete path,
        // which reads mData.id, cannot be reached.
        if (mParams != null && mParams.containsKey("content")) {
            mData = Dalrador.mGson.fromJson(mParams.get("content"), MessageThread.class);
        }

        if (mData != null) {
            createOptionViews();
        }
    }

    private void createOptionViews() {
        // The utils decide from the thread which options appear. Each returned value adds one row,
        // in list order.
        ArrayList<MessageThreadContentOptionsUtils.MessageThreadContentOptions> contentOptions =
                MessageThreadContentOptionsUtils.getContentOptions(mData);

        for (MessageThreadContentOptionsUtils.MessageThreadContentOptions option : contentOptions) {
            // Only DELETE has a case. Any other value returned by the utils adds nothing.
            switch (option) {
                case DELETE:
                    ContentOptionView deleteView = new ContentOptionView(mFragment.getContext());
                    deleteView.setTitle(getContext().getString(R.string.content_options_delete_message_thread));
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

    /**
     * Cancel only closes this dialog, so the options sheet stays on screen. Confirm goes on to the
     * request.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(mFragment.getContext())
        .setTitle(R.string.messages__message_thread__delete_alert_title)
        .setMessage(R.string.messages__message_thread__delete_alert_message)
        .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                deleteMessageThread();
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The sheet is dismissed right after the request is started. The handlers therefore run after
     * dismissal and use this view's own context for toasts and the broadcast.
     */
    private void deleteMessageThread() {
        Request.post(getContext(), Endpoints.deleteMessageThread(mData.id), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Toast.makeText(MessageThreadContentOptionsView.this.getContext(), R.string.messages__message_thread__delete_success_message, Toast.LENGTH_SHORT).show();

                if (mActivity != null) {
                    Intent threadDeleted = new Intent("com.dalrador.message.thread.deleted");
                    // Listeners receive the whole thread serialised back to JSON, not only its id.
                    threadDeleted.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(MessageThreadContentOptionsView.this.getContext()).sendBroadcast(threadDeleted);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                Toast.makeText(MessageThreadContentOptionsView.this.getContext(), R.string.messages__message_thread__delete_error_message, Toast.LENGTH_SHORT).show();
                // The raw response body is sent with the report under the "server_error" tag.
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error deleting the message thread."), tags);
            }

            // Nothing is left to undo after a failure, because this view shows no loading state.
            @Override
            protected void onFailureCompletion() {

            }
        });

        mFragment.dismiss();
    }
}
