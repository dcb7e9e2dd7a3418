/*
 * onCreate wires the member search helper to the search field, and each member it returns goes
 * through addRecipient, as does a member passed in the intent. addRecipient keeps mRecipients and
 * the chip row in step, and a chip tap reverses both and tells the helper. sendMessage checks the
 * in-flight flag, then the recipients, then the text, and posts the participant ids and the text
 * in one request. A successful response closes this screen; a failure shows a toast, reports the
 * server body and re-enables sending.
 */
package com.dalrador.androidnative.messages.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.classes.MemberSearchPopupHelper;
import com.dalrador.androidnative.core.interfaces.MemberSearchSelectedListener;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.ChipView;
import com.dalrador.androidnative.messages.R;
import com.dalrador.androidnative.messages.models.MessageCreateResponse;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Starts a conversation: the recipients are picked through the member search (a member passed as
 * JSON under "data" starts out picked), and the first message is typed below. Sending opens the
 * thread the server puts the message in and announces it with the
 * "com.dalrador.message.thread.created" broadcast.
 */
public class MessageThreadCreateActivity extends BaseDalradorActivity {

    /**
     * Drives the search popup on mRecipientSearchEditText; it is told of each removal through
     * handleMemberRemoved.
     */
    private MemberSearchPopupHelper mMemberSearchPopupHelper;
    /**
     * Picked members in the order they were added; the participant ids sent are built from this
     * list.
     */
    private final ArrayList<Membership> mRecipients = new ArrayList<>();

    private FlexboxLayout mRecipientsContainer;
    private EditText mRecipientSearchEditText;
    private EditText mMessageEditText;
    private Button mSendButton;
    private ProgressBar mProgressBar;
    /**
     * Set while a create request is outstanding so repeated taps send only one request;
     * onFailureCompletion clears it, while the success path finishes the activity instead.
     */
    private boolean mSendRequestInFlight = false;

    /**
     * Opens the screen with no recipient picked; a starting member has to be added to the intent
     * as JSON under "data".
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MessageThreadCreateActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_thread_create);

        Toolbar toolbar = findViewById(R.id.message_thread_create_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.messages__message_thread_create__title);
        }

        mRecipientsContainer = findViewById(R.id.message_thread_create_recipients_container);
        mRecipientSearchEditText = findViewById(R.id.message_thread_create_recipient_search_edit_text);
        mMessageEditText = findViewById(R.id.message_thread_create_message_edit_text);
        mSendButton = findViewById(R.id.message_thread_create_send_button);
        mProgressBar = findViewById(R.id.message_thread_create_progress_bar);

        mMemberSearchPopupHelper = new MemberSearchPopupHelper(this);
        mMemberSearchPopupHelper.setEditText(mRecipientSearchEditText);
        mMemberSearchPopupHelper.setMemberSelectedListener(new MemberSearchSelectedListener() {
            @Override
            public void onMemberSelected(Membership membership) {
                // The search text is cleared before the chip is added, so the field is ready for
                // the next name.
                mRecipientSearchEditText.setText("");
                addRecipient(membership);
            }
        });

        // The passed member is given to the helper through addInitialToken and also added as a
        // chip and to the list, so all three start with it.
        if (getIntent().hasExtra("data")) {
            Membership membership = Dalrador.mGson.fromJson(getIntent().getStringExtra("data"), Membership.class);
            if (membership != null) {
                mMemberSearchPopupHelper.addInitialToken(membership);
                addRecipient(membership);
            }
        }

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * Appends the member to mRecipients and shows a chip with its name and no avatar; tapping the
     * chip removes the member from the list, tells the helper, and removes the chip.
     */
    private void addRecipient(final Membership membership) {
        mRecipients.add(membership);

        final ChipView chipView = new ChipView(this);
        chipView.setData(membership.displayName);
        chipView.setDisplayAvatar(false);
        chipView.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal uses the membership instance captured for this chip.
                mRecipients.remove(membership);
                mMemberSearchPopupHelper.handleMemberRemoved(membership);
                mRecipientsContainer.removeView(chipView);
            }
        });
        mRecipientsContainer.addView(chipView);
    }

    private void sendMessage() {
        if (mSendRequestInFlight) {
            return;
        }

        // The text is trimmed, so a message of only spaces counts as empty. Recipients are checked
        // first, so with both missing only the recipients toast appears.
        final String text = mMessageEditText.getText().toString().trim();
        if (mRecipients.isEmpty()) {
            Toast.makeText(this, R.string.messages__message_thread_create__recipients_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.messages__message_thread_create__text_required, Toast.LENGTH_SHORT).show();
            return;
        }

        // The flag, the disabled button and the visible progress bar are set together here and
        // reset together in onFailureCompletion.
        mSendRequestInFlight = true;
        mSendButton.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);

        // Only member ids are sent. For example, picks with ids 12 and 40 send participants [12,
        // 40] with the trimmed text.
        ArrayList<Integer> participantIds = new ArrayList<>();
        for (Membership recipient : mRecipients) {
            participantIds.add(recipient.id);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("participants", participantIds);
        params.put("text", text);

        Request.post(this, Endpoints.createMessageThread, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // If the body does not parse into a response with a thread, nothing is broadcast
                // or opened, but the screen still closes.
                MessageCreateResponse createResponse = Dalrador.mGson.fromJson(response, MessageCreateResponse.class);
                if (createResponse != null && createResponse.thread != null) {
                    // A thread with these members may already exist; the list moves it to the top.
                    Intent intent = new Intent("com.dalrador.message.thread.created");
                    intent.putExtra("data", Dalrador.mGson.toJson(createResponse.thread));
                    LocalBroadcastManager.getInstance(MessageThreadCreateActivity.this).sendBroadcast(intent);

                    startActivity(MessageThreadDetailsActivity.newIntent(MessageThreadCreateActivity.this, createResponse.thread));
                }
                // finish runs after startActivity, so Back from the opened thread skips this
                // screen.
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                Toast.makeText(MessageThreadCreateActivity.this, R.string.messages__message__send_error_message, Toast.LENGTH_SHORT).show();
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);
                // The raw server body goes along as the "server_error" extra of the error report.
                RavenUtils.reportError(new Exception("There was an error creating the message thread."), extras);
            }

            @Override
            protected void onFailureCompletion() {
                mSendRequestInFlight = false;
                mSendButton.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Up behaves like Back, so the screen returns to whatever opened it rather than to a fixed
     * parent.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
