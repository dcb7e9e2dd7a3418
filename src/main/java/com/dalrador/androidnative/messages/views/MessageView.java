/*
 * Renders one message in a conversation. setData binds the message's media, text, author name,
 * avatar and relative time, and lays out the bubble by authorship. Messages whose author id
 * matches the current membership id sit at the end side with avatar and name hidden; others sit at
 * the start side with both shown and a start margin. An options icon, shown only when the message
 * has content options, opens a dialog built from the message as JSON. Because views may be
 * recycled, setData resets each part it touches instead of relying on earlier state.
 */
package com.dalrador.androidnative.messages.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.util.contentoptions.MessageContentOptionsUtils;
import com.dalrador.androidnative.base.views.contentoptions.MessageContentOptionsView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.interfaces.FragmentInitializationCompleteListener;
import com.dalrador.androidnative.core.models.Message;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.MediaFactory;
import com.dalrador.androidnative.core.views.contentoptions.ContentOptionsCompoundIcon;
import com.dalrador.androidnative.messages.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

/**
 * Class for a single Message view to be used in RecyclerViews and LinearLayouts
 */
public class MessageView extends FrameLayout {
    /**
     * Bound by setData and read by the options click handler; null until a non-null message is
     * bound.
     */
    private Message mMessage;
    private TextView mParticipantTextView;
    private TextView mMessageTextView;
    private LinearLayout mMediaContainer;
    private TextView mTimestampTextView;
    private RoundedImageView mMessageAvatar;
    /**
     * Outer text container whose FrameLayout gravity decides which side the bubble sits on.
     */
    private LinearLayout mTextContainer;
    /**
     * Inner layout whose LinearLayout gravity and width are set for each message in setData.
     */
    private LinearLayout mInnerMessageLayout;
    /**
     * Holds the text and media; its width depends on whether media is present.
     */
    private LinearLayout mContentContainer;
    private ContentOptionsCompoundIcon mContentOptions;

    public MessageView(Context context) {
        super(context);
        initView();
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Method to initialize views through inflating the layout
     */
    private void initView() {
        // Inflates into this FrameLayout, so the lookups below find the layout's children.
        inflate(getContext(), R.layout.message_view, this);
        mParticipantTextView = findViewById(R.id.message_thread_details_member_text);
        mMessageTextView = findViewById(R.id.message_thread_details_preview_text);
        mMessageAvatar = findViewById(R.id.message_thread_details_avatar);
        mMediaContainer = findViewById(R.id.message_media_container);
        mTimestampTextView = findViewById(R.id.latest_message_thread_details_timestamp_text);
        mTextContainer = findViewById(R.id.message_view_linear_layout);
        mInnerMessageLayout = findViewById(R.id.message_view_inner_message_layout);
        mContentContainer = findViewById(R.id.message_content_view);
        mContentOptions = findViewById(R.id.message_view_content_options);

        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens until a message has been bound.
                if (MessageView.this.mMessage != null) {
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("content", Dalrador.mGson.toJson(MessageView.this.mMessage));

                    // The dialog needs an AppCompatActivity's fragment manager; when none is found
                    // in the context chain, the error is reported and no dialog opens.
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(view.getContext());

                    if (activity != null) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        final ContentOptionsDialogFragment newFragment = ContentOptionsDialogFragment.newInstance();
                        // The options view is added only after the dialog fragment reports it has
                        // initialized. It is built from that fragment and the JSON params.
                        newFragment.setOnFragmentInitializationCompleteListener(new FragmentInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete() {
                                MessageContentOptionsView messageContentOptions = new MessageContentOptionsView(newFragment, params);
                                newFragment.addView(messageContentOptions);
                            }
                        });

                        newFragment.show(ft, "dialog");
                    } else {
                        RavenUtils.reportError(new Exception("An error occurred trying to open MessageView content options dialog"), null);
                    }
                }
            }
        });
    }

    /**
     * Method to bind data into the MessageView
     * @param message Message to be rendered using the MessageView
     */
    public void setData(Message message) {
        // A null message leaves the view unchanged.
        if (message != null) {
            mMessage = message;

            if (MessageContentOptionsUtils.getContentOptions(message).size() > 0) {
                mContentOptions.setData(message);
                mContentOptions.setVisibility(View.VISIBLE);
            } else {
                mContentOptions.setVisibility(View.GONE);
            }

            // Old media views are dropped first, so a recycled view never keeps a previous
            // message's media.
            mMediaContainer.removeAllViews();

            // Only the first media item is shown, and only when hasMedia is true and that item is
            // not null.
            if (message.hasMedia() && message.getMedia(0) != null) {
                MediaFactory.createInContainer(getContext(), message.getMedia(0), mMediaContainer, -1);
                mMediaContainer.setVisibility(View.VISIBLE);
            } else {
                mMediaContainer.setVisibility(View.GONE);
            }

            // Branches on authorship: the user's own messages go to the end side, others to the
            // start side.
            if (message.authorId == Dalrador.getMembershipId()) {
                // The layout params are edited in place and reapplied with setLayoutParams so the
                // new gravity takes effect.
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mTextContainer.getLayoutParams();
                flp.gravity = Gravity.END;
                mTextContainer.setLayoutParams(flp);

                // llp is changed here but applied only after its width is chosen below.
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mInnerMessageLayout.getLayoutParams();
                llp.gravity = Gravity.END;

                mMessageAvatar.setVisibility(View.GONE);

                mParticipantTextView.setVisibility(View.GONE);

                // With media, the content container and inner layout take the full width;
                // text-only messages wrap to their content.
                if (message.hasMedia() && message.getMedia(0) != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.END;
                    mContentContainer.setLayoutParams(lp);
                    llp.width = LayoutParams.MATCH_PARENT;
                } else {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.END;
                    mContentContainer.setLayoutParams(lp);
                    llp.width = LayoutParams.WRAP_CONTENT;
                }

                mInnerMessageLayout.setLayoutParams(llp);
            } else {
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mTextContainer.getLayoutParams();
                flp.gravity = Gravity.START;
                mTextContainer.setLayoutParams(flp);

                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mInnerMessageLayout.getLayoutParams();
                llp.gravity = Gravity.START;

                // Both views are made visible again because a recycled view may have hidden them
                // for an own message.
                mMessageAvatar.setVisibility(View.VISIBLE);

                mParticipantTextView.setVisibility(View.VISIBLE);

                if (message.hasMedia() && message.getMedia(0) != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Messages from others get a start margin from the default view margin
                    // dimension, cast down to whole pixels.
                    lp.setMarginStart((int)getResources().getDimension(R.dimen.default_view_margin));
                    mContentContainer.setLayoutParams(lp);
                    llp.width = LayoutParams.MATCH_PARENT;
                } else {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.setMarginStart((int)getResources().getDimension(R.dimen.default_view_margin));
                    mContentContainer.setLayoutParams(lp);
                    llp.width = LayoutParams.WRAP_CONTENT;
                }

                mInnerMessageLayout.setLayoutParams(llp);
            }

            // Text shows only when it exists and its plain form is non-empty; otherwise the text
            // view is hidden.
            if (message.text != null && !message.text.plain.isEmpty()) {
                mMessageTextView.setText(message.text.plain);
                mMessageTextView.setVisibility(View.VISIBLE);
            } else {
                mMessageTextView.setVisibility(View.GONE);
            }

            // The avatar falls back to the default drawable when there is no author, avatar or
            // small URL. Clearing the Glide request first stops an earlier load on a recycled view
            // from replacing that default.
            if (message.author != null) {
                mParticipantTextView.setText(message.author.displayName);

                if (message.author.avatar != null && message.author.avatar.small != null) {
                    GlideApp.with(getContext())
                            .load(message.author.avatar.small)
                            .priority(Priority.LOW)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .into(mMessageAvatar);
                } else {
                    GlideApp.with(getContext()).clear(mMessageAvatar);
                    mMessageAvatar.setImageResource(R.drawable.default_avatar);
                }
            } else {
                // An empty name keeps a recycled view from showing the previous author.
                mParticipantTextView.setText("");
                GlideApp.with(getContext()).clear(mMessageAvatar);
                mMessageAvatar.setImageResource(R.drawable.default_avatar);
            }

            // Time is shown relative to now at minute resolution. The extra 100 ms keeps a
            // timestamp slightly ahead of the device clock counted as past.
            mTimestampTextView.setText(DateUtils.getRelativeTimeSpanString(message.timestamp, System.currentTimeMillis() + 100, DateUtils.MINUTE_IN_MILLIS));
        }
    }
}
