/*
 * Opens the polls list for one member by passing the member id, with the community flag set to
 * false.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;

/**
 * The polls of one member.
 */
public class MembershipPollsActivity extends PollsActivity {

    public static Intent newIntent(Context context, int membershipId) {
        Intent intent = new Intent(context, MembershipPollsActivity.class);
        // Both keys are declared in PollsActivity; false marks the list as a member's polls rather
        // than the community's.
        intent.putExtra(KEY_MEMBERSHIP_ID, membershipId);
        intent.putExtra(KEY_IS_COMMUNITY, false);
        return intent;
    }
}
