/*
 * Renders one row for a message thread. setData binds names, avatar, time and preview and keeps
 * the thread in mMessageThread, which the two click handlers set up in initView read later.
 * Tapping the row opens the thread details screen for the stored thread. Tapping the options icon
 * opens a dialog of content options built from the thread as JSON. The icon is shown only when the
 * thread has at least one content option.
 */
package com.dalrador.androidnative.messages.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.util.contentoptions.MessageThreadContentOptionsUtils;
import com.dalrador.androidnative.base.views.contentoptions.MessageThreadContentOptionsView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.interfaces.FragmentInitializationCompleteListener;
import com.dalrador.androidnative.core.models.MessageThread;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.contentoptions.ContentOptionsCompoundIcon;
import com.dalrador.androidnative.messages.R;
import com.dalrador.androidnative.messages.activities.MessageThreadDetailsActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

/**
 * Custom View for a message thread
 */
public class MessageThreadView extends LinearLayout {
    /**
     * Set by setData and read by both click listeners; null until the first non-null setData.
     */
    private MessageThread mMessageThread;
    private TextView mParticipantsView;
    private TextView mPreviewTextView;
    private RoundedImageView mMessageAvatar;
    private TextView mTimestampTextView;
    private ContentOptionsCompoundIcon mContentOptions;

    public MessageThreadView(Context context) {
        super(context);
        initView();
    }

    public MessageThreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageThreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Method to initialize views through inflating the layout
     */
    private void initView() {
        // Inflates the layout into this view itself, so the findViewById calls below look up its
        // children.
        inflate(getContext(), R.layout.message_thread_view, this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The thread is read at click time, so the screen opened shows whichever thread
                // was bound last.
                getContext().startActivity(MessageThreadDetailsActivity.newIntent(getContext(), MessageThreadView.this.mMessageThread));
            }
        });

        mParticipantsView = findViewById(R.id.message_thread_participants_text);

        mPreviewTextView = findViewById(R.id.message_thread_preview_text);

        mMessageAvatar = findViewById(R.id.message_thread_avatar);

        mTimestampTextView = findViewById(R.id.latest_message_thread_timestamp_text);

        mContentOptions = findViewById(R.id.message_thread_more_content_options);

        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // No dialog opens before a thread has been bound.
                if (MessageThreadView.this.mMessageThread != null) {
                    final HashMap<String, String> params = new HashMap<>();
                    // The dialog receives the thread only as a JSON string under the content key.
                    params.put("content", Dalrador.mGson.toJson(MessageThreadView.this.mMessageThread));

                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(view.getContext());

                    if (activity != null) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        final ContentOptionsDialogFragment newFragment = ContentOptionsDialogFragment.newInstance();
                        // The options view is added only once the dialog fragment reports it has
                        // finished initializing. It is built from that fragment and the params.
                        newFragment.setOnFragmentInitializationCompleteListener(new FragmentInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete() {
                                MessageThreadContentOptionsView messageThreadContentOptions = new MessageThreadContentOptionsView(newFragment, params);
                                newFragment.addView(messageThreadContentOptions);
                            }
                        });

                        newFragment.show(ft, "dialog");
                    } else {
                        // Without an AppCompatActivity in the context chain there is no fragment
                        // manager, so the error is reported and nothing opens.
                        RavenUtils.reportError(new Exception("An error occurred trying to open MessageThreadView content options dialog"), null);
                    }
                }
            }
        });
    }

    /**
     * Method to set the message thread view's data
     * @param messageThread MessageThread object
     */
    public void setData(MessageThread messageThread) {
        // A null thread leaves the view and mMessageThread unchanged.
        if (messageThread != null) {
            mMessageThread = messageThread;

            if (MessageThreadContentOptionsUtils.getContentOptions(messageThread).size() > 0) {
                mContentOptions.setData(messageThread);
                mContentOptions.setVisibility(View.VISIBLE);
            } else {
                mContentOptions.setVisibility(View.GONE);
            }

            StringBuilder participantsStringBuilder = new StringBuilder();

            // Clearing the Glide request first stops an earlier load on a recycled view from
            // replacing the default avatar later. The default stays when there are no participants
            // or the first has no avatar.
            GlideApp.with(getContext()).clear(mMessageAvatar);
            mMessageAvatar.setImageResource(R.drawable.default_avatar);

            if (messageThread.participants != null && messageThread.participants.length > 0) {
                // Names are joined with a comma and a space, with none after the last. For
                // example, Ann, Bo and Cy give "Ann, Bo, Cy", and a single participant gives just
                // that name.
                for (int i = 0; i < messageThread.participants.length; i++) {
                    if (i == messageThread.participants.length - 1) {
                        participantsStringBuilder.append(messageThread.participants[i].displayName);
                    } else {
                        participantsStringBuilder.append(messageThread.participants[i].displayName);
                        participantsStringBuilder.append(", ");
                    }
                }

                // Only the first participant's small avatar is loaded.
                if (messageThread.participants[0].avatar != null) {
                    GlideApp.with(getContext())
                            .load(messageThread.participants[0].avatar.small)
                            .priority(Priority.LOW)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .into(mMessageAvatar);
                }
            }

            // Shows the latest activity time relative to now at minute resolution. Adding 100 ms
            // to now keeps a timestamp up to 100 ms ahead of the device clock counted as past.
            mTimestampTextView.setText(DateUtils.getRelativeTimeSpanString(messageThread.latest, System.currentTimeMillis() + 100, DateUtils.MINUTE_IN_MILLIS));

            mParticipantsView.setText(participantsStringBuilder);

            mPreviewTextView.setText(messageThread.preview);
        }
    }
}
