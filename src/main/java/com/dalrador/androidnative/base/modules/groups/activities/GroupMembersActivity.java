/*
 * Shows one group's members: onCreate sets up the toolbar, decodes the group from its JSON extra,
 * and passes it to the GroupDirectoryFragment that the layout declares. The fragment's title is
 * used as the screen title, and initialize runs last, after the group has been set. If the layout
 * yields no fragment, nothing is loaded.
 */
package com.dalrador.androidnative.base.modules.groups.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.fragments.GroupDirectoryFragment;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.Group;

/**
 * Lists the members of one group through the GroupDirectoryFragment declared in its layout.
 */
public class GroupMembersActivity extends BaseDalradorActivity {

    /**
     * The group travels as a Gson JSON string under this key, written by newIntent.
     */
    private static final String KEY_GROUP = "group";

    public static Intent newIntent(Context context, Group group) {
        Intent intent = new Intent(context, GroupMembersActivity.class);
        intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);

        Toolbar toolbar = findViewById(R.id.group_members_toolbar);
        setSupportActionBar(toolbar);

        // With no extra, getStringExtra returns null and Gson returns null for it, so the group is
        // simply not set below.
        Group group = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);

        // Available right after setContentView because the fragment is declared in the layout.
        GroupDirectoryFragment fragment = (GroupDirectoryFragment) getSupportFragmentManager().findFragmentById(R.id.group_members_fragment);
        if (fragment != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(fragment.getTitle());
            }
            if (group != null) {
                // setGroup comes before initialize so the fragment starts with the group already
                // known.
                fragment.setGroup(group);
            }
            // Still called without a group, so the fragment initializes with whatever state it
            // has.
            fragment.initialize();
        }
    }
}
