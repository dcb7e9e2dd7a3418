package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.views.PollView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Poll;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * A poll with all of its choices, where the user can vote. Opened with the poll as JSON under
 * "data", or with its id (plus group id, or the community flag), in which case it is loaded.
 * postId is the post the poll belongs to, or -1.
 */
public class PollDetailActivity extends BaseDalradorActivity {

    private PollView mPollView;
    private TextView mErrorText;
    private OverlayLoader mOverlayLoader;

    public static Intent newIntent(Context context, Poll poll, int postId) {
        Intent intent = new Intent(context, PollDetailActivity.class);
        intent.putExtra("data", Dalrador.mGson.toJson(poll));
        intent.putExtra("post_id", postId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_poll_detail_activity));

        mPollView = findViewById(R.id.poll_detail_poll_view);
        mErrorText = findViewById(R.id.poll_detail_error_text);
        mOverlayLoader = findViewById(R.id.poll_detail_overlay_loader);

        mPollView.enableDetailViewMode();
        mPollView.setPostId(getIntent().getIntExtra("post_id", -1));

        Poll poll = null;
        if (getIntent().hasExtra("data")) {
            poll = Dalrador.mGson.fromJson(getIntent().getStringExtra("data"), Poll.class);
        }

        if (poll != null) {
            mPollView.setData(poll, poll.membershipVoted);
        } else {
            getData(getIntent().getIntExtra("id", -1),
                    getIntent().getIntExtra("group_id", -1),
                    getIntent().getBooleanExtra("is_community", false));
        }
    }

    private void getData(int pollId, int groupId, boolean isCommunity) {
        String endpoint;
        if (groupId != -1) {
            endpoint = Endpoints.getGroupPollDetails(groupId, pollId);
        } else if (isCommunity) {
            endpoint = Endpoints.getCommunityPollDetails(pollId);
        } else {
            endpoint = Endpoints.getPollDetails(pollId);
        }

        mOverlayLoader.show();
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();
                Poll poll = Dalrador.mGson.fromJson(response, Poll.class);
                if (poll != null) {
                    mPollView.setData(poll, poll.membershipVoted);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                mPollView.setVisibility(View.GONE);
                mErrorText.setVisibility(View.VISIBLE);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error retrieving the poll"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }
}
