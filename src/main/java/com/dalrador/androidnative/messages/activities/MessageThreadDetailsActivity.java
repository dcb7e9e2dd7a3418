/*
 * onCreate reads the thread and its id from the intent, sets up the reversed list and the input,
 * registers for "com.dalrador.message.deleted" and loads the first page through getData. Later
 * pages come through onNextPage, and refresh empties the list and starts over. mDataset is kept
 * newest first, with index 0 drawn at the bottom, and each path that adds a message checks
 * indexOfMessage first, so a message id appears once. The socket is created on the first onResume,
 * disconnected in onPause, reconnected on later resumes and torn down in onDestroy.
 */
package com.dalrador.androidnative.messages.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.Message;
import com.dalrador.androidnative.core.models.MessageThread;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.messages.R;
import com.dalrador.androidnative.messages.adapters.MessagesListRecyclerAdapter;
import com.dalrador.androidnative.messages.models.MessageCreateResponse;
import com.dalrador.androidnative.messages.models.MessageThreadMessagesResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import okhttp3.Headers;

/**
 * The messages of one thread, newest at the bottom, with a field to send a new one. Older pages
 * load as the list is scrolled up. While the screen is in the foreground the messaging socket
 * delivers messages sent by the other participants. Every message sent or received here is
 * announced with the "com.dalrador.message.thread.updated" broadcast, so the thread list shows
 * the new preview.
 */
public class MessageThreadDetailsActivity extends RecyclerDalradorActivity {

    private static final String TAG = MessageThreadDetailsActivity.class.getName();
    /**
     * Messages per page, handed to the base class through mLoadLimit.
     */
    private static final int LOAD_LIMIT = 30;

    /**
     * The id used for every request and for the socket; it can be known while mMessageThread is
     * still null, as when only the "id" extra is passed.
     */
    private String mThreadId;
    /**
     * Replaced by the thread in each page response and in each new message, so the title and the
     * broadcasts use the server's latest copy.
     */
    private MessageThread mMessageThread;
    /**
     * Newest message at index 0; pages are appended at the end, and new messages are inserted at
     * 0.
     */
    private ArrayList<Message> mDataset;

    private EditText mMessageEditText;
    private ImageView mSendIcon;
    /**
     * Blocks a second send while one is outstanding; it is cleared on success and in
     * onFailureCompletion.
     */
    private boolean mSendRequestInFlight = false;

    private Socket mSocket;
    /**
     * Kept so onDestroy can unregister the same instance it registered.
     */
    private BroadcastReceiver mMessageDeletedReceiver;

    /**
     * The thread goes along as JSON under "data"; its id also under "id", the extra that a
     * message push carries alone.
     */
    public static Intent newIntent(Context context, MessageThread messageThread) {
        Intent intent = new Intent(context, MessageThreadDetailsActivity.class);
        intent.putExtra(ModuleUtils.IntentExtras.DATA, Dalrador.mGson.toJson(messageThread));
        if (messageThread != null) {
            intent.putExtra(ModuleUtils.IntentExtras.ID, messageThread.id);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_thread_details);

        Toolbar toolbar = findViewById(R.id.message_thread_details_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getIntent().hasExtra(ModuleUtils.IntentExtras.DATA)) {
            mMessageThread = Dalrador.mGson.fromJson(getIntent().getStringExtra(ModuleUtils.IntentExtras.DATA), MessageThread.class);
            if (mMessageThread != null) {
                mThreadId = mMessageThread.id;
            }
        }
        // An explicit "id" extra wins over the id of the thread in "data".
        if (getIntent().getStringExtra(ModuleUtils.IntentExtras.ID) != null) {
            mThreadId = getIntent().getStringExtra(ModuleUtils.IntentExtras.ID);
        }

        // The adapter holds this same list, so each change below is followed by a notify call.
        mDataset = new ArrayList<>();
        mAdapter = new MessagesListRecyclerAdapter(mDataset);
        // Set before the first getData call, so the first page is limited to the same size as
        // every later one.
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();
        // The title here comes from the thread in the intent; the first page response replaces it.
        renderTitle();

        mMessageDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Message message = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Message.class);
                if (message != null) {
                    handleMessageDeleted(message.messageId);
                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy, so deletions are applied even
        // while the screen is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageDeletedReceiver, new IntentFilter("com.dalrador.message.deleted"));

        getData();
    }

    private void initViews() {
        mRecyclerLayout = findViewById(R.id.message_thread_details_recycler_layout);
        // Newest first in a reversed layout: the newest message is at the bottom, and reaching the
        // end of the list (its top on screen) loads the next, older page.
        mRecyclerLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, true));

        mMessageEditText = findViewById(R.id.message_thread_details_edit_text);
        mMessageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action sends; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        mSendIcon = findViewById(R.id.message_thread_details_send_icon);
        mSendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * The title names the other participants, or every participant when the member is alone.
     */
    private void renderTitle() {
        // Without an action bar, a thread or its participants the title is left as it is; this is
        // the case while only the id is known, until the first response arrives.
        if (getSupportActionBar() == null || mMessageThread == null || mMessageThread.participants == null) {
            return;
        }

        StringBuilder title = new StringBuilder();
        for (Membership participant : mMessageThread.participants) {
            // The signed-in member is skipped only when others are present. Example: members 1, 2
            // and 3, with 1 signed in, give the names of 2 and 3 joined by ", "; member 1 alone
            // gives its own name.
            if (participant.id == Dalrador.getMembershipId() && mMessageThread.participants.length > 1) {
                continue;
            }
            if (title.length() > 0) {
                title.append(", ");
            }
            title.append(participant.displayName);
        }
        getSupportActionBar().setTitle(title.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume creates the socket; later resumes reconnect the existing one, which
        // keeps its listeners.
        if (mSocket != null && !mSocket.connected()) {
            mSocket.connect();
        } else if (mSocket == null) {
            setupSocket();
        }
    }

    @Override
    protected void onPause() {
        // The socket object is kept between pause and resume; only onDestroy removes its
        // listeners.
        if (mSocket != null && mSocket.connected()) {
            mSocket.disconnect();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mSocket != null) {
            // off() drops every listener before the disconnect, so no later event reaches the
            // destroyed activity.
            mSocket.off();
            mSocket.disconnect();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageDeletedReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /*
    ================================================================================================
        DATA
    ================================================================================================
     */

    @Override
    protected void getData() {
        // Without an id nothing can be loaded, so the screen closes at once; setupSocket also
        // returns early in that case.
        if (mThreadId == null) {
            DLog.e(TAG + " no thread id to load.");
            finish();
            return;
        }

        super.getData();

        // The same call serves the first page and every next page; the paging values come from
        // getBaseRequestParams.
        Map<String, Object> params = getBaseRequestParams();
        Request.get(this, Endpoints.getMessageThreadDetails(mThreadId), params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                renderData(Dalrador.mGson.fromJson(response, MessageThreadMessagesResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // The endpoint path, status code and server body go to the shared failure handler
                // along with the message to show.
                onGetDataFailure(Endpoints.getMessageThreadDetails(mThreadId), statusCode, response,
                        getResources().getString(R.string.messages__message_thread__get_messages_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Appends one page at the end of mDataset, which in the reversed layout places it above the
     * messages already shown.
     */
    private void renderData(MessageThreadMessagesResponse response) {
        if (response != null) {
            if (response.thread != null) {
                mMessageThread = response.thread;
                renderTitle();
            }

            if (response.data != null) {
                // Messages that arrived since the first page shift later pages, so a message may
                // come again; it is kept once.
                for (Message message : response.data) {
                    if (indexOfMessage(message.messageId) == -1) {
                        mDataset.add(message);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        // finishRenderData runs in every case, including a null response.
        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        // The base refresh runs first; then the list is emptied and redrawn empty before the first
        // page is fetched again.
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    /**
     * Linear search by message id. A null id in the dataset never matches, and a null id passed in
     * matches nothing, because String.equals(null) is false.
     */
    private int indexOfMessage(String messageId) {
        for (int i = 0; i < mDataset.size(); i++) {
            if (mDataset.get(i).messageId != null && mDataset.get(i).messageId.equals(messageId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a new message at the bottom, unless it is already shown (a message sent from here
     * comes back over the socket too).
     */
    private void handleNewMessage(MessageCreateResponse response) {
        if (response == null || response.message == null) {
            return;
        }

        if (indexOfMessage(response.message.messageId) == -1) {
            // Index 0 is the bottom row in the reversed layout, so scrolling to 0 brings the new
            // message into view.
            mDataset.add(0, response.message);
            mAdapter.notifyItemInserted(0);
            // The empty-state view is hidden because the list now holds at least one message.
            mRecyclerLayout.hideNoContentView();
            mRecyclerLayout.getRecyclerView().scrollToPosition(0);
        }

        // This part runs even for a message that was already shown, so its thread still replaces
        // mMessageThread and is broadcast.
        if (response.thread != null) {
            mMessageThread = response.thread;
            Intent intent = new Intent("com.dalrador.message.thread.updated");
            intent.putExtra("data", Dalrador.mGson.toJson(response.thread));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Called from the deletion receiver; an id that is not in the list is ignored.
     */
    private void handleMessageDeleted(String messageId) {
        int index = indexOfMessage(messageId);
        if (index != -1) {
            mDataset.remove(index);
            mAdapter.notifyItemRemoved(index);
            // Removing the last message brings back the empty-state view.
            if (mDataset.isEmpty()) {
                mRecyclerLayout.showNoContentView();
            }
        }
    }

    /*
    ================================================================================================
        SENDING
    ================================================================================================
     */

    private void sendMessage() {
        final String text = mMessageEditText.getText().toString().trim();
        // Empty text is never sent, and a second tap waits for the first send to finish.
        if (text.isEmpty() || mSendRequestInFlight || mThreadId == null) {
            return;
        }
        // The icon is disabled as visible feedback, while the flag does the blocking.
        mSendRequestInFlight = true;
        mSendIcon.setEnabled(false);

        Map<String, Object> params = new HashMap<>();
        // Only the thread id and the text are sent; the reply is parsed as a
        // MessageCreateResponse.
        params.put("thread_id", mThreadId);
        params.put("text", text);

        Request.post(this, Endpoints.createMessage(), params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mSendRequestInFlight = false;
                mSendIcon.setEnabled(true);
                // The field is cleared only after the server accepts the message.
                mMessageEditText.setText("");
                // The reply goes through handleNewMessage, the same path as socket messages, so
                // the copy that arrives later over the socket is skipped by its id.
                handleNewMessage(Dalrador.mGson.fromJson(response, MessageCreateResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // The text stays in the field so it can be sent again.
                Toast.makeText(MessageThreadDetailsActivity.this, R.string.messages__message__send_error_message, Toast.LENGTH_SHORT).show();
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error sending the message."), extras);
            }

            @Override
            protected void onFailureCompletion() {
                mSendRequestInFlight = false;
                mSendIcon.setEnabled(true);
            }
        });
    }

    /*
    ================================================================================================
        SOCKET
    ================================================================================================
     */

    private void setupSocket() {
        if (mThreadId == null) {
            return;
        }

        try {
            IO.Options options = new IO.Options();
            // Only the websocket transport is allowed, so no polling transport is tried.
            options.transports = new String[]{"websocket"};
            mSocket = IO.socket(Endpoints.getMessagingSocket, options);

            // Sent on every connect, reconnects included: the session and the thread to follow.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("session_id", Dalrador.getSessionId());
                        data.put("thread_id", mThreadId);
                        mSocket.emit("post connect", data);
                    } catch (JSONException e) {
                        DLog.e("Exception trying to emit POST_CONNECT");
                    }
                }
            });

            mSocket.on("new message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && args.length > 0) {
                        try {
                            final MessageCreateResponse response = Dalrador.mGson.fromJson(args[0].toString(), MessageCreateResponse.class);
                            // Messages for other threads on the same socket are dropped by
                            // comparing threadId; mThreadId cannot be null here because
                            // setupSocket returns early without it.
                            if (response != null && response.message != null && mThreadId.equals(response.message.threadId)) {
                                // Socket callbacks are not on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleNewMessage(response);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A payload that fails to parse is reported along with its raw text
                            // instead of escaping the listener.
                            HashMap<String, String> extras = new HashMap<>();
                            extras.put("message_string", args[0].toString());
                            RavenUtils.reportError(new Exception("An error occurred parsing a socket message"), extras);
                        }
                    }
                }
            });

            // Connect errors are only logged; nothing is shown to the user.
            mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DLog.e("messaging socket connect error");
                }
            });

            // connect is called after every listener is registered, so the first connect event is
            // already handled.
            mSocket.connect();
        } catch (URISyntaxException e) {
            // When IO.socket throws, mSocket stays null, so the next onResume calls setupSocket
            // again.
            e.printStackTrace();
        }
    }
}
