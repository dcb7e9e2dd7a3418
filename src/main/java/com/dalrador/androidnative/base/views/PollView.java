/*
 * Shows a poll as a header with avatar, title and relative time, an upper-cased question, a list
 * of choice rows and a vote total, and lets the user vote for one choice. setData fills the views
 * and gives every PollChoiceView one shared selection listener. Before calling submitVote, that
 * listener checks in turn for an anonymous user, missing group permission, a request already in
 * flight, a poll whose choice list is cut short, and a poll already voted on. After a successful
 * vote the view refreshes either the enclosing post, when a post id is set, or the poll itself.
 * mVoteRequestInFlight is shared across those callbacks. enableDetailViewMode and hideAccentViews
 * only set flags that setData reads, so they affect rendering only when called before setData.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.PollDetailActivity;
import com.dalrador.androidnative.base.interfaces.OnPollChoiceSelectedListener;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.ContentTypes;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.Poll;
import com.dalrador.androidnative.core.models.PollChoice;
import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.LoginUtils;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.CustomButton;
import com.dalrador.androidnative.core.views.MediaView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * A view to let the user make a single poll choice. The view is made up of a number of
 * PollChoiceViews, each representing a choice for the user.
 */
public class PollView extends MediaView {

    private RelativeLayout mHeaderView;
    private RoundedImageView mAvatar;
    private TextView mTitleText;
    private TextView mTimestampText;
    private TextView mQuestionLabel;
    private TextView mTotalVotesText;
    private LinearLayout mChoicesContainer;
    private LinearLayout mTopLevelLayout;
    private View mHeaderAccentDivider;
    private View mFooterAccentDivider;

    //See all choices button used to launch the full Poll detail view.
    private CustomButton mSeeAllChoicesButton;
    //Poll data for this view.
    private Poll mPoll;

    /**
     * Guards against double submission. It is set just before a vote is posted, and cleared when a
     * request's failure completion runs or when a refresh request after the vote succeeds.
     */
    private boolean mVoteRequestInFlight = false;

    /**
     * When true, setData shows every choice instead of capping at three, picking a choice submits
     * a vote instead of opening PollDetailActivity, and a successful post refresh re-renders the
     * poll in this view.
     */
    private boolean mIsDetailModeEnabled = false;
    /**
     * Read only in setData, and only for polls without an author: when true, both accent dividers
     * stay hidden.
     */
    private boolean mShouldHideAccentBars = false;

    /**
     * Besides being passed to PollDetailActivity, this picks the refresh after a vote: any value
     * other than -1 refetches the post, while -1 refetches only the poll.
     */
    private int mPostId = -1; //initialize postId to -1 unless otherwise set.

    /**
     * One instance is built in initView and attached to every choice row that setData creates, so
     * all rows share the same vote gating.
     */
    private OnPollChoiceSelectedListener mOnPollChoiceSelectedListener;

    public PollView(Context context) {
        super(context);
        initView();
    }

    public PollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Every constructor calls this after the superclass constructor, so the cached children and
     * the listener exist before setData or any enable method can use them.
     */
    private void initView() {

        inflate(getContext(), R.layout.poll_view, this);

        mHeaderView = findViewById(R.id.poll_view_header_view);
        mAvatar = findViewById(R.id.poll_view_avatar);
        mTitleText = findViewById(R.id.poll_view_title_text);
        mTimestampText = findViewById(R.id.poll_view_timestamp_text);
        mQuestionLabel = findViewById(R.id.poll_view_question);
        mTotalVotesText = findViewById(R.id.poll_view_total_votes_text);
        mChoicesContainer = findViewById(R.id.poll_view_choice_container);
        mHeaderAccentDivider = findViewById(R.id.poll_view_header_accent_divider);
        mFooterAccentDivider = findViewById(R.id.poll_view_footer_accent_divider);
        mTopLevelLayout = findViewById(R.id.poll_view_top_level_layout);

        mOnPollChoiceSelectedListener = new OnPollChoiceSelectedListener() {
            @Override
            public void onSelected(PollChoice choice) {
                // The branches run in order and stop at the first match: the registration prompt
                // wins over the permission alert, and a vote is considered only when no request is
                // in flight and a poll has been set.
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(getContext(), getResources().getString(R.string.anonymous_alert_dialog_message_vote_poll));
                } else if (mPoll != null && !PermissionUtils.canCreatePollVote(mPoll.group)) {
                    // Don't have permission to vote on polls in this group.
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.permission_required_generic_title)
                            .setMessage(R.string.permission_required_create_poll_vote)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
                            })
                            .create()
                            .show();
                } else if (!mVoteRequestInFlight && mPoll != null) {
                    // Example: with 5 choices outside detail mode only 3 rows are shown, so
                    // tapping one opens the detail screen with this poll and mPostId instead of
                    // voting. With exactly 3 choices, or in detail mode, the vote goes ahead here.
                    if (mPoll.choices != null && mPoll.choices.size() > 3) {
                        if (!mIsDetailModeEnabled) {
                            //The user has selected a choice, but we're showing a limited list.
                            //Navigate the user to the Poll view w/all choices available.
                            getContext().startActivity(
                                    PollDetailActivity.newIntent(getContext(), mPoll, mPostId)
                            );
                            return;
                        }
                    }

                    // membershipVoted comes from the last poll passed to setData, so a repeat vote
                    // is refused locally with a toast and no request is sent.
                    if (mPoll.membershipVoted) {
                        //The user has already voted.
                        Toast.makeText(getContext(), R.string.poll_alert_already_voted, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //Set the local flag to true so we can only process one request at a time.
                    mVoteRequestInFlight = true;
                    // The flag is set before the asynchronous post so that taps landing before any
                    // callback fail the in-flight check above. It is cleared by a failure
                    // completion or by the refresh that follows a successful vote.
                    submitVote(choice);
                }
            }
        };

        mSeeAllChoicesButton = findViewById(R.id.poll_view_see_all_choices_button);
        // The button is shown only when setData cut the list to three rows. It opens the detail
        // screen with whatever mPoll and mPostId hold at the moment of the tap.
        mSeeAllChoicesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Navigate the user to the full list of choices.
                getContext().startActivity(PollDetailActivity.newIntent(getContext(), mPoll, mPostId));
            }
        });
    }

    /**
     * Set the data for this view and update the view state accordingly.
     * @param mediaData
     */
    @Override
    public void setData(PostMedia mediaData) {

        // Media of any other type is ignored. Polls set through this path are rendered with
        // showVoteResult false.
        if (mediaData instanceof Poll) {
            setData((Poll)mediaData, false);
        }
    }

    /**
     * A null poll returns early and leaves the previous content in place. showVoteResult is passed
     * with membershipVoted to each row; the refresh paths after a vote pass true.
     */
    public void setData(Poll poll, boolean showVoteResult) {

        if (poll == null) {
            return;
        }

        mPoll = poll;
        // Both dividers are hidden on every call, so a view reused for a member poll does not keep
        // community styling; only the author-less branch shows them again.
        mHeaderAccentDivider.setVisibility(GONE);
        mFooterAccentDivider.setVisibility(GONE);

        //Set the avatar and header title.
        if (poll.author != null) {
            mTitleText.setText(getResources().getString(R.string.poll_view_member_header));

            if (poll.author.getSmallAvatar() != null && !poll.author.getSmallAvatar().isEmpty()) {
                // The avatar is loaded only for a non-empty URL. Otherwise mAvatar keeps any image
                // it already had.
                GlideApp.with(getContext()).load(poll.author.getSmallAvatar()).into(mAvatar);
            }
        } else {
            mTitleText.setText(getResources().getString(R.string.poll_view_community_header));

            if (!mShouldHideAccentBars) {
                mHeaderAccentDivider.setVisibility(VISIBLE);
                mFooterAccentDivider.setVisibility(VISIBLE);
            }

            if (Dalrador.getCommunityAvatar() != null) {
                GlideApp.with(getContext()).load(Dalrador.getCommunityAvatar()).into(mAvatar);
            }
        }

        mTimestampText.setText(getFormattedTimestamp(poll.timestamp));
        if (poll.question != null) {
            mQuestionLabel.setText(poll.question.toUpperCase());
        }

        // Rows are rebuilt from scratch each time, so calling setData again after a refresh
        // replaces the choices instead of adding duplicates.
        mChoicesContainer.removeAllViews();

        if (poll.choices != null) {

            // The label always counts every choice, so 7 choices format the string with 7 and
            // upper-case it. The text is set even in branches that then hide the button.
            mSeeAllChoicesButton.setText(String.format(getResources().getString(R.string.polls_see_all_choices), poll.choices.size()).toUpperCase());

            // There are three cases: up to 3 choices shows them all, more than 3 in detail mode
            // shows them all, and more than 3 otherwise shows indices 0 to 2 plus the button.
            // Because the last case needs at least 4 choices, get(idx) stays in range.
            if (poll.choices.size() <= 3) {
                //Show all the choices.
                mSeeAllChoicesButton.setVisibility(GONE);

                for (PollChoice choice : poll.choices) {
                    PollChoiceView choiceView = new PollChoiceView(getContext());
                    choiceView.setData(choice);
                    choiceView.showResults(poll.membershipVoted, showVoteResult);
                    choiceView.setOnPollChoiceSelectedListener(mOnPollChoiceSelectedListener);

                    //Add the view to the container.
                    mChoicesContainer.addView(choiceView);
                }
            } else if (mIsDetailModeEnabled) {

                for (PollChoice choice : poll.choices) {
                    PollChoiceView choiceView = new PollChoiceView(getContext());
                    choiceView.setData(choice);
                    choiceView.showResults(poll.membershipVoted, showVoteResult);
                    choiceView.setOnPollChoiceSelectedListener(mOnPollChoiceSelectedListener);

                    //Add the view to the container.
                    mChoicesContainer.addView(choiceView);
                }

                mSeeAllChoicesButton.setVisibility(GONE);
            } else {
                //Limit the number of choices shown to 3 if there are more than 3 total choices.
                for (int idx = 0; idx < 3; idx++) {
                    PollChoiceView choiceView = new PollChoiceView(getContext());
                    choiceView.setData(poll.choices.get(idx));
                    choiceView.showResults(poll.membershipVoted, showVoteResult);
                    choiceView.setOnPollChoiceSelectedListener(mOnPollChoiceSelectedListener);

                    //Add the view to the container.
                    mChoicesContainer.addView(choiceView);
                }

                mSeeAllChoicesButton.setVisibility(VISIBLE);
            }
        }

        if (poll.votes != null) {
            // The count is used twice, once to pick the plural form and once to fill its
            // placeholder. If votes is null, the previous total text is left unchanged.
            mTotalVotesText.setText(getResources().getQuantityString(R.plurals.poll_votes_count_short, poll.votes.count, poll.votes.count));
        }
    }

    private void submitVote(PollChoice choice) {

        // With no poll or choice, nothing is posted.
        if (mPoll == null || choice == null) {
            return;
        }

        //Pick the vote endpoint for a group, member or community poll.
        String endpoint;
        // A group takes precedence over an author. A poll with neither is posted to the community
        // vote endpoint.
        if (mPoll.group != null) {
            endpoint = Endpoints.createGroupPollVote(mPoll.group.id, mPoll.id, choice.id);
        } else if (mPoll.author != null) {
            endpoint = Endpoints.createPollVote(mPoll.id, choice.id);
        } else {
            endpoint = Endpoints.createCommunityPollVote(mPoll.id, choice.id);
        }

        Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {

                // Success does not clear the in-flight flag. The refresh started here clears it
                // when it finishes, so voting stays blocked until fresh data has arrived or the
                // refresh has failed.
                if (mPostId != -1) {
                    getUpdatedPostData();
                } else {
                    getData();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {

                // The server body is logged, shown to no one, and attached to the error report
                // under server_error. The user sees only a generic toast.
                DLog.e("onFailure for createPollVote: "  + responseString);

                Toast.makeText(getContext(), R.string.error_poll_vote_create, Toast.LENGTH_SHORT).show();

                //Report the issue.
                Map<String, String> customData = new HashMap<>();
                customData.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error voting on the poll."), customData);
            }

            @Override
            protected void onFailureCompletion() {
                // This clears the flag after a failed vote so the user can try again.
                mVoteRequestInFlight = false;
            }
        });
    }

    private void getData() {
        String endpoint = "";

        // The same group, community and member rules as submitVote decide the details endpoint,
        // with the author test written the other way round.
        if (mPoll != null) {
            if (mPoll.group != null) {
                endpoint = Endpoints.getGroupPollDetails(mPoll.group.id, mPoll.id);
            } else if (mPoll.author == null) {
                endpoint = Endpoints.getCommunityPollDetails(mPoll.id);
            } else {
                endpoint = Endpoints.getPollDetails(mPoll.id);
            }

        }

        Request.get(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // The fresh poll is re-rendered with showVoteResult true so the rows show results.
                // The flag is cleared only after rendering.
                setData(Dalrador.mGson.fromJson(responseString, Poll.class), true);
                mVoteRequestInFlight = false;
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString) {
                handleUpdatePollFailure(responseString);
            }

            @Override
            protected void onFailureCompletion() {
                mVoteRequestInFlight = false;
            }
        });
    }

    private void getUpdatedPostData() {
        String endpoint;
        // The group or plain post-details path is built by formatting a string resource with the
        // ids. The group form takes the group id first and then mPostId.
        if (mPoll != null && mPoll.group != null) {
            endpoint = String.format(getResources().getString(R.string.get_group_post_details), mPoll.group.id, mPostId);
        } else {
            endpoint = String.format(getResources().getString(R.string.get_post_details), mPostId);
        }

        Request.get(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                //Send a broadcast to notify any interested views/controllers of the update.
                Intent sendIntent = new Intent("com.dalrador.post.updated");
                // The raw post JSON is broadcast locally under action com.dalrador.post.updated in
                // the data extra, whether or not detail mode is on. Outside detail mode, this view
                // itself is not re-rendered.
                sendIntent.putExtra("data", responseString);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendIntent);

                if (mIsDetailModeEnabled) {
                    Post post = Dalrador.mGson.fromJson(responseString, Post.class);

                    // The poll is re-rendered only when the post has media whose type string
                    // matches ContentTypes.poll. The cast assumes such media is a Poll.
                    if (post.hasMedia() && post.getMedia() != null && post.getMedia().getMediaType().equals(ContentTypes.poll.toString())) {
                        Poll poll = (Poll)post.getMedia();
                        setData(poll, true);
                    }
                }
                // The flag is cleared on success in both modes, which re-enables voting even when
                // this view was not re-rendered.
                mVoteRequestInFlight = false;
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString) {
                handleUpdatePollFailure(responseString);
            }

            @Override
            protected void onFailureCompletion() {
                mVoteRequestInFlight = false;
            }
        });
    }

    /**
     * Both refresh requests share this failure path. It logs, shows a toast and reports the server
     * body under server_error; the flag is reset separately by each failure completion.
     */
    private void handleUpdatePollFailure(String responseString) {
        DLog.e("There was an error retrieving the poll data.");

        //Show an error message
        Toast.makeText(getContext(), R.string.error_get_poll, Toast.LENGTH_SHORT).show();

        //Report the issue.
        Map<String, String> customData = new HashMap<>();
        customData.put("server_error", responseString);
        RavenUtils.reportError(new Exception("There was an error getting the poll details."), customData);
    }

    private CharSequence getFormattedTimestamp(long timestamp){
        // The timestamp is taken as seconds and turned into milliseconds; for example 1700000000
        // becomes 1700000000000. A minimum resolution of one minute means spans shorter than a
        // minute are not reported in seconds.
        return DateUtils.getRelativeTimeSpanString(timestamp * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    public void enableDetailViewMode() {
        // This takes effect on the next setData and on later choice taps and post refreshes.
        mIsDetailModeEnabled = true;
    }

    public void hideAccentViews() {
        // This has an effect only if called before setData renders a poll without an author.
        mShouldHideAccentBars = true;
    }

    @Override
    public void enableMediaStyle() {
        // The view fills the parent's width and wraps its height, with a 1 dp padding on each side
        // so the rounded border drawable shows around the content; a density of 2.0 gives 2 px.
        setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        );

        setClickable(true);
        setPadding((int)(1 * Dalrador.mDensity), (int)(1 * Dalrador.mDensity), (int)(1 * Dalrador.mDensity), (int)(1 * Dalrador.mDensity));
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_border, null));
    }

    @Override
    public void enableClickListener() {

        // Taps on the top-level layout open the detail screen with the current poll and post id,
        // and do nothing until setData has stored a poll.
        mTopLevelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                //Navigate to the poll detail view.
                if (mPoll != null) {
                    getContext().startActivity(PollDetailActivity.newIntent(getContext(), mPoll, mPostId));
                }
            }
        });
    }

    public void setPostId(int postId) {
        // Set this before a vote to choose the post-refresh path, and before opening detail to
        // pass the id along.
        mPostId = postId;
    }
}
