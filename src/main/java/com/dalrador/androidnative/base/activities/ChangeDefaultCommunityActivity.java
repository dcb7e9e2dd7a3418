/*
 * Lets the user choose a primary community and save it. onCreate reuses the fragment already in
 * the container or adds a new one, then posts that fragment's initialize call 100 ms later. The
 * save menu item posts the id of the community the fragment has selected to the primary-community
 * update endpoint and reports the result in a snackbar over mParentLayout. Failures are also sent
 * to RavenUtils.reportError along with the raw server response.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.fragments.ChangeDefaultCommunityFragment;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.MenuUtils;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class ChangeDefaultCommunityActivity extends BaseDalradorActivity {

    private LinearLayout mParentLayout;
    private ChangeDefaultCommunityFragment mFragment;
    private MenuItem mSaveButton;

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, ChangeDefaultCommunityActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_default_community);

        mParentLayout = findViewById(R.id.change_default_community_parent_layout);

        final Toolbar toolbar = findViewById(R.id.toolbar_change_default_community_activity);
        setSupportActionBar(toolbar);

        // After the activity is recreated, the fragment manager restores the earlier fragment into
        // the container, and it is found here; only when none is found is a new one added, so two
        // fragments never end up stacked in the container.
        mFragment = (ChangeDefaultCommunityFragment) getSupportFragmentManager()
                .findFragmentById(R.id.change_default_community_fragment_container);

        if (mFragment == null) {
            mFragment = new ChangeDefaultCommunityFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.change_default_community_fragment_container, mFragment)
                    .commit();
        }

        // initialize the fragment a moment after it has been added
        if (mFragment != null) {
            // commit() only schedules the add, so the fragment may not be attached yet when
            // onCreate returns; initialize is posted through a Handler on this thread's looper to
            // run 100 ms later instead of being called directly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFragment.initialize();
                }
            }, 100);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_button, menu);
        mSaveButton = menu.findItem(R.id.menu_save_menu_item);
        // The save item starts enabled and blue, because a selection is read only when it is
        // tapped; no validation gates it.
        mSaveButton.setEnabled(true);
        MenuUtils.setMenuItemColor(mSaveButton, getResources().getColor(R.color.blue_500));

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.menu_save_menu_item) {
            // Returning true marks the tap as handled, so the superclass never sees the save item.
            updateDefaultCommunity();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void updateDefaultCommunity() {
        Map<String, Object> requestParams = new HashMap<>();
        // The request body holds a single key, "community", set to the id of whatever the fragment
        // reports as selected at the moment of the tap.
        requestParams.put("community", mFragment.getSelectedCommunity().getCommunityId());

        Request.post(this, "https://mobileapi.example/v3.1.0/settings/communities/primary/update/", requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                new CustomSnackbarBuilder(ChangeDefaultCommunityActivity.this, mParentLayout)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.SUCCESS)
                        .setMessage(R.string.change_default_community__success_snackbar_message)
                        .create()
                        .show();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                new CustomSnackbarBuilder(ChangeDefaultCommunityActivity.this, mParentLayout)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
                        .setMessage(R.string.common__action_failed_snackbar_title)
                        .create()
                        .show();
                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);

                // The raw response body is attached under "server_error" so the report carries
                // what the server returned.
                RavenUtils.reportError(new Exception("There was an error updating the default community"), extra);
            }

            // This request shows no loader or disabled state, so there is nothing to restore once
            // a failure has been handled.
            @Override
            protected void onFailureCompletion() {

            }
        });
    }
}
