/*
 * Hosts one ProfileMoreFragment under a toolbar whose title comes from the fragment. onCreate
 * attaches the fragment once, reusing a restored one, and hands it the membership id from the
 * intent every time. onPostCreate then initializes the fragment unless it reports it already is.
 */
package com.dalrador.androidnative.profile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.fragments.ProfileMoreFragment;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.profile.R;

/**
 * The profile's More page (ProfileMoreFragment) on its own screen, for the membership given under
 * "id".
 */
public class ProfileMoreActivity extends BaseDalradorActivity {

    private static final String FRAGMENT_TAG = "profile_more_fragment";

    private ProfileMoreFragment mFragment;

    public static Intent newIntent(Context context, int membershipId) {
        Intent intent = new Intent(context, ProfileMoreActivity.class);
        intent.putExtra(ModuleUtils.IntentExtras.ID, membershipId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_more);

        Toolbar toolbar = findViewById(R.id.profile_more_activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A fragment restored under this tag is reused, so a second copy is never added to the
        // container after recreation.
        ProfileMoreFragment fragment = (ProfileMoreFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = ProfileMoreFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.profile_more_activity_fragment_container, fragment, FRAGMENT_TAG)
                    .commitNow();
        }

        // The title is read from the fragment after it is attached, so a restored fragment sets
        // the title as well.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fragment.getTitle());
        }

        // Set on every creation, restored or new, because the id only lives in the intent. A
        // missing extra gives -1.
        fragment.setMembershipId(getIntent().getIntExtra(ModuleUtils.IntentExtras.ID, -1));
        mFragment = fragment;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The fragment and its membership id are both set in onCreate, which runs before this.
        super.onPostCreate(savedInstanceState);
        // Initialized once its views exist (they are made when the activity starts).
        if (!mFragment.isInitialized()) {
            // Skipped when the fragment reports it is already initialized, so initialize is not
            // repeated on it.
            mFragment.initialize();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back.
        onBackPressed();
        return true;
    }
}
