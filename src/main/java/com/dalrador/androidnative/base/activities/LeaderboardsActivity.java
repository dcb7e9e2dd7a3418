/*
 * Loads the community leaderboards with one GET request and builds one card per leaderboard into a
 * vertical container. A full-screen loader covers the screen while the request runs. The success
 * path turns the response into Leaderboard objects through LeaderboardUtils and hands them to
 * renderData, which rebuilds the container from scratch. If the list is empty or the request
 * fails, a single text view shows the message in place of any cards, and a failure is also
 * reported with the server's response body attached.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.classes.Leaderboard;
import com.dalrador.androidnative.base.util.LeaderboardUtils;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

/**
 * One card per leaderboard category that has a top member: the category's icon, title and
 * description, and that member.
 */
public class LeaderboardsActivity extends BaseDalradorActivity {

    /**
     * Parent of the inflated leaderboard rows; renderData empties it before each render.
     */
    private LinearLayout mContainer;
    /**
     * Shared message view for both the empty list and the request error; the string is set before
     * it is made visible.
     */
    private TextView mNoContentText;
    private OverlayLoader mOverlayLoader;

    public static Intent newIntent(Context context) {
        return new Intent(context, LeaderboardsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboards);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_leaderboards_activity));

        mContainer = findViewById(R.id.leaderboards_container);
        mNoContentText = findViewById(R.id.leaderboards_no_content_text);
        mOverlayLoader = findViewById(R.id.leaderboards_overlay_loader);

        getData();
    }

    /**
     * Starts the single leaderboards request; there is no paging or retry here.
     */
    private void getData() {
        mOverlayLoader.show();

        Request.get(this, "https://mobileapi.example/v3.1.0/community/leaderboards/", null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Hidden before rendering so the cards are not drawn under the overlay.
                mOverlayLoader.hide();
                renderData(LeaderboardUtils.getLeaderboards(LeaderboardsActivity.this, response));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // The error text reuses the no-content view, so no cards and no error layout are
                // needed.
                mNoContentText.setText(R.string.leaderboards_get_error);
                mNoContentText.setVisibility(View.VISIBLE);

                // The raw server response goes into the report's extras so the failure can be
                // traced without logging it to the screen.
                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error retrieving the leaderboards"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    private void renderData(ArrayList<Leaderboard> leaderboards) {
        // Clearing first means a second render replaces the cards instead of adding to them.
        mContainer.removeAllViews();

        // An empty list shows the no-content message and adds no rows; for example, a response
        // with zero leaderboards leaves the container empty and the text visible.
        if (leaderboards.isEmpty()) {
            mNoContentText.setText(R.string.leaderboards_no_content);
            mNoContentText.setVisibility(View.VISIBLE);
            return;
        }

        mNoContentText.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (Leaderboard leaderboard : leaderboards) {
            // Null entries are skipped, so the number of cards can be smaller than the list size.
            if (leaderboard == null) {
                continue;
            }

            // Inflated with attachToRoot false so the row gets the container's layout params, and
            // is added explicitly below.
            View row = inflater.inflate(R.layout.leaderboard_row, mContainer, false);
            ((ImageView) row.findViewById(R.id.leaderboard_row_icon)).setImageDrawable(leaderboard.getIcon());
            ((TextView) row.findViewById(R.id.leaderboard_row_title_text)).setText(leaderboard.getTitle());
            ((TextView) row.findViewById(R.id.leaderboard_row_description_text)).setText(leaderboard.getDescription());

            TextView memberName = row.findViewById(R.id.leaderboard_row_member_name_text);
            ImageView memberAvatar = row.findViewById(R.id.leaderboard_row_member_avatar);
            // With no membership, the name and avatar views keep whatever the row layout defines;
            // no request is made for the avatar.
            if (leaderboard.getMembership() != null) {
                memberName.setText(leaderboard.getMembership().displayName);
                // The default avatar is shown while the image loads and also if loading fails.
                GlideApp.with(this)
                        .load(leaderboard.getMembership().getSmallAvatar())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(memberAvatar);
            }

            mContainer.addView(row);
        }
    }
}
