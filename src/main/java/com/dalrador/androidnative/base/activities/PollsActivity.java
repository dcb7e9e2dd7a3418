package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.fragments.PollsFragment;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;

/**
 * Hosts the PollsFragment declared in the layout. A membership id of -1 lists the community's
 * polls (aggregated unless isCommunity); any other id lists that member's polls.
 */
public class PollsActivity extends BaseDalradorActivity {

    protected static final String KEY_MEMBERSHIP_ID = "membership_id";
    protected static final String KEY_IS_COMMUNITY = "is_community";

    public static Intent newIntent(Context context, int membershipId, boolean isCommunity) {
        Intent intent = new Intent(context, PollsActivity.class);
        intent.putExtra(KEY_MEMBERSHIP_ID, membershipId);
        intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_polls_activity));

        PollsFragment fragment = (PollsFragment) getSupportFragmentManager().findFragmentById(R.id.polls_fragment);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fragment.getTitle());
        }
        fragment.setMembershipId(getIntent().getIntExtra(KEY_MEMBERSHIP_ID, -1));
        fragment.setIsCommunity(getIntent().getBooleanExtra(KEY_IS_COMMUNITY, false));
        fragment.initialize();
    }
}
