/*
 * Hosts one ProfileFragment and works with it on back navigation. onCreate builds the fragment
 * from the intent only when none was restored, and onPostCreate initializes it. Back presses go to
 * the fragment until the close flag is set through setShouldCloseActivityOnBackPressed. Once the
 * flag is true, the next back press closes the activity. The BackStackUtils methods read, set and
 * trigger that same flag logic.
 */
package com.dalrador.androidnative.profile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.profile.R;
import com.dalrador.androidnative.profile.fragments.ProfileFragment;

/**
 * Shows one member's profile (ProfileFragment) under a toolbar. The member comes as JSON under
 * "data" or as an id under "id"; without either the signed-in member's own profile is shown.
 * Back first scrolls the current profile tab to its top; only a back press with the tab already
 * at the top closes the screen.
 */
public class ProfileActivity extends BaseDalradorActivity implements Callbacks.BackStackUtils {

    private static final String FRAGMENT_TAG = "profile_fragment";

    private ProfileFragment mProfileFragment;
    /**
     * Starts false, so the first back press is handed to the fragment. The flag is not saved, so
     * it is false again after the activity is recreated.
     */
    private boolean mShouldCloseActivityOnBackPressed = false;

    public static Intent newIntent(Context context, Membership membership) {
        Intent intent = new Intent(context, ProfileActivity.class);
        // The membership travels as a Gson JSON string. onCreate parses it back with the same
        // Dalrador.mGson instance.
        intent.putExtra(ModuleUtils.IntentExtras.DATA, Dalrador.mGson.toJson(membership));
        return intent;
    }

    public static Intent newIntent(Context context, int membershipId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(ModuleUtils.IntentExtras.ID, membershipId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.profile_activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // A restored fragment keeps its own arguments, so the intent extras are only read when the
        // fragment is created for the first time.
        mProfileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (mProfileFragment == null) {
            Membership membership = null;
            if (getIntent().hasExtra(ModuleUtils.IntentExtras.DATA)) {
                membership = Dalrador.mGson.fromJson(getIntent().getStringExtra(ModuleUtils.IntentExtras.DATA), Membership.class);
            }

            // A parsed membership takes precedence over an id. With neither extra, the no-argument
            // newInstance is used.
            if (membership != null) {
                mProfileFragment = ProfileFragment.newInstance(membership);
            } else if (getIntent().hasExtra(ModuleUtils.IntentExtras.ID)) {
                mProfileFragment = ProfileFragment.newInstance(getIntent().getIntExtra(ModuleUtils.IntentExtras.ID, -1));
            } else {
                mProfileFragment = ProfileFragment.newInstance();
            }

            // commitNow attaches the fragment at once, so mProfileFragment is ready when
            // onPostCreate calls initialize.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.profile_activity_fragment_container, mProfileFragment, FRAGMENT_TAG)
                    .commitNow();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The profile loads once its views exist (they are made when the activity starts).
        mProfileFragment.initialize();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen at once with finish and skips the fragment step that onBackPressed
        // goes through.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // With no fragment there is nothing to hand the press to, so it falls through to the
        // default close.
        if (mShouldCloseActivityOnBackPressed || mProfileFragment == null) {
            super.onBackPressed();
        } else {
            // Otherwise the press is handed to the fragment and the activity stays open.
            mProfileFragment.handleBackButtonPressed();
        }
    }

    @Override
    public void setShouldCloseActivityOnBackPressed(boolean shouldClose) {
        // Only this setter changes the flag, so whoever holds this activity as BackStackUtils
        // decides when back may close it.
        mShouldCloseActivityOnBackPressed = shouldClose;
    }

    @Override
    public boolean shouldCloseActivityOnBackPressed() {
        return mShouldCloseActivityOnBackPressed;
    }

    @Override
    public void handleBackButtonPressed() {
        // Lets callers of the BackStackUtils interface run the same flag-dependent logic as a
        // hardware back press.
        onBackPressed();
    }
}
