/*
 * Opens a screen for inviting members to an event. The event and an optional group travel as Gson
 * JSON in the intent and are decoded in onCreate. They are handed to a MemberActionRowFragment
 * created in EVENT_INVITE mode, which is added to a container and initialized on a delayed
 * main-thread post. A toolbar search view forwards its text to that fragment.
 */
package com.dalrador.androidnative.events.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.enums.MemberActions;
import com.dalrador.androidnative.core.fragments.MemberActionRowFragment;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.views.ToolbarSearchView;
import com.dalrador.androidnative.events.R;

public class EventInviteCreateActivity extends BaseDalradorActivity {
    /**
     * Intent extra keys used both by newIntent and by onCreate; the two must stay in step.
     */
    private static final String KEY_GROUP = "group";
    private static final String KEY_EVENT = "event";

    private Group mGroup;
    private Event mEvent;

    private MemberActionRowFragment mFragment;

    public static Intent newIntent(Context context, Group group, Event event) {
        Intent intent = new Intent(context, EventInviteCreateActivity.class);
        intent.putExtra(KEY_EVENT, Dalrador.mGson.toJson(event));
        // The group may be null, in which case it is not passed along
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_invite_create);

        // Each field stays null when its extra is absent; a missing group reaches the fragment as
        // null.
        if (getIntent().hasExtra(KEY_EVENT)) {
            mEvent = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_EVENT), Event.class);
        }

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_event_invite_create_activity);
        setSupportActionBar(mToolbar);

        ToolbarSearchView mSearchView =
                (ToolbarSearchView) findViewById(R.id.event_invite_create_toolbar_search_view);
        mSearchView.setHint(getResources().getString(R.string.directory_search_hint));
        // This listener is set before mFragment is assigned below, so the null check covers search
        // text that arrives before the fragment exists.
        mSearchView.setOnSearchChangedListener(s -> {
            if (mFragment != null) {
                mFragment.handleSearchTextChanged(s);
            }
        });

        // The fragment is created from the decoded group and event before it is added to the
        // container.
        mFragment = MemberActionRowFragment.newInstance(MemberActions.EVENT_INVITE, mGroup, mEvent);

        if (mFragment != null) {
            // Initialize the fragment manager and begin a transaction
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Add our fragment to the container to display it
            fragmentTransaction.add(R.id.event_invite_create_fragment_container, mFragment);
            // Commit it
            fragmentTransaction.commit();
            // Initialize the fragment after a short delay
            Handler handler = new Handler();
            // commit() is asynchronous, so the fragment is not attached when onCreate continues.
            // initialize() runs 100 ms later on this thread's looper instead of directly after the
            // commit.
            handler.postDelayed(() -> mFragment.initialize(), 100);
        }
    }
}
