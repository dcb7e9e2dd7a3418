/*
 * Lets the user pick a community, from those open to registration for this app, on a plain text
 * list. getCommunities sends the app's package name as app_id, then fills two parallel collections
 * from the response: mCommunities with the Community objects and mAdapter with their names. A tap
 * uses the row position to find the matching Community in mCommunities. onCommunitySelected
 * broadcasts that community and closes the activity.
 */
package com.dalrador.androidnative.home.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Community;
import com.dalrador.androidnative.core.models.responses.DiscoverableCommunitiesResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.home.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * Lists the communities open for registration in this app. The chosen one is broadcast locally
 * as "com.dalrador.community.selected" with the community as JSON under "data", which the first
 * registration page listens for.
 */
public class CommunitySelectorActivity extends BaseDalradorActivity {

    public static final String ACTION_COMMUNITY_SELECTED = "com.dalrador.community.selected";

    /**
     * Kept in the same order as the adapter's names, so a row position indexes the community shown
     * in that row.
     */
    private final List<Community> mCommunities = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, CommunitySelectorActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_selector);

        Toolbar toolbar = findViewById(R.id.community_selector_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.community_selector_title);
        }

        // The adapter starts with an empty list and is filled only when the response arrives.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.community_selector_list_view);
        listView.setAdapter(mAdapter);
        // Relies on mCommunities and mAdapter being filled together. Tapping row 2 selects the
        // third community added.
        listView.setOnItemClickListener((parent, view, position, id) -> onCommunitySelected(mCommunities.get(position)));

        getCommunities();
    }

    private void getCommunities() {
        Map<String, Object> params = new HashMap<>();
        // The package name identifies this app to the endpoint.
        params.put("app_id", getPackageName());

        Request.get(this, Endpoints.getAvailableCommunitiesForRegistration, params, false, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                DiscoverableCommunitiesResponse communitiesResponse = Dalrador.mGson.fromJson(response, DiscoverableCommunitiesResponse.class);
                // Both collections are cleared together before refilling, so a second response
                // replaces rather than duplicates rows and their positions stay aligned.
                mCommunities.clear();
                mAdapter.clear();
                // A null response or null data leaves the list empty without an error.
                if (communitiesResponse != null && communitiesResponse.data != null) {
                    for (Community community : communitiesResponse.data) {
                        mCommunities.add(community);
                        mAdapter.add(community.name);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
            }

            @Override
            protected void onFailureCompletion() {
                // The toast is the only failure feedback; the list keeps its previous contents.
                Toast.makeText(CommunitySelectorActivity.this, R.string.community_selector_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onCommunitySelected(Community community) {
        Intent intent = new Intent(ACTION_COMMUNITY_SELECTED);
        intent.putExtra("data", Dalrador.mGson.toJson(community));
        // The broadcast stays inside this app. Any receiver must be registered before the tap,
        // because the activity finishes right after sending.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
