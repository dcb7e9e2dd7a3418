/*
 * Settings screen opened from the profile's edit menu item. onCreate sets the layout, makes its
 * toolbar the action bar, then initViews looks up six ListItemView rows and attaches a click
 * listener to each. newIntent is the entry point for callers, and the intent carries no extras, so
 * onCreate reads nothing from it.
 */
package com.dalrador.androidnative.base.modules.lfc.profile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.views.ListItemView;

public class LfcSettingsActivity extends BaseDalradorActivity {

   /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Getters ----------------------------------------------------------------------
     * ====== ======== ======== ======== ======== ======== ======== ======== ======== ===== */

    /**
     * Create a new intent that starts this activity
     * @param context
     * @return
     */
    public static Intent newIntent(Context context) {

        // An explicit intent that names this class directly; it adds no extras or flags, so the
        // caller's task and back stack rules apply unchanged.
        Intent intent = new Intent(context, LfcSettingsActivity.class);

        return intent;
    }

    /**
     * Getters (end)  --------------------------------------------------------------
     * ====== ======== ======== ======== ======== ======== ======== ======== ======== ===== */


    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below. Without it every lookup
        // returns null and the toolbar and row setup would throw.
        setContentView(R.layout.lfc_profile_settings_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_lfc_profile_settings_activity);
        // Makes the layout's toolbar the AppCompat action bar, so the activity title and any
        // options menu are drawn there.
        setSupportActionBar(toolbar);

        // Runs after setContentView because it looks up the rows inside that layout.
        initViews();
    }

    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Setup methods
     */


    private void initViews(){
        // Each lookup is cast to ListItemView. If the layout has no view with one of these ids,
        // findViewById returns null and the setOnClickListener call for that row throws a
        // NullPointerException.
        ListItemView editAccountProfileRow = (ListItemView) findViewById(R.id.lfc_profile_settings_activity_edit_account_profile_row);
        ListItemView manageClubMembershipRow = (ListItemView) findViewById(R.id.lfc_profile_settings_activity_manage_club_membership_row);
        ListItemView manageFriendsAndFamilyRow = (ListItemView) findViewById(R.id.lfc_profile_settings_activity_manage_friends_and_family_row);
        ListItemView manageSeasonTicketRow = (ListItemView) findViewById(R.id.lfc_profile_settings_activity_manage_season_ticket_row);
        ListItemView notificationSettingsRow = (ListItemView) findViewById(R.id.lfc_profile_settings_activity_notification_settings_row);
        ListItemView accountSettingsRow = (ListItemView) findViewById(R.id.lfc_profile_settings_activity_account_settings_row);

        // Setting a click listener also makes the row clickable, so it takes touch feedback and
        // focus like a button.
        editAccountProfileRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        manageClubMembershipRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        manageFriendsAndFamilyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        manageSeasonTicketRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        notificationSettingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        accountSettingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
