/*
 * Shows an EventsFragment declared in its layout. When the intent carries a "group" extra, the
 * fragment is limited to that group before initialize is called.
 */
package com.dalrador.androidnative.events.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.fragments.EventsFragment;

public class EventsActivity extends BaseDalradorActivity {
    /**
     * Public so that other code can build or read the same extra key.
     */
    public static final String KEY_GROUP = "group";
    private EventsFragment mEventsFragment;

    public static Intent newIntent(Context packageContext, Group group) {
        Intent intent = new Intent(packageContext, EventsActivity.class);
        intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        Toolbar toolbar = findViewById(R.id.toolbar_events_activity);
        setSupportActionBar(toolbar);

        // A fragment declared in the layout can be found by id once setContentView has run.
        mEventsFragment = (EventsFragment) getSupportFragmentManager().findFragmentById(R.id.events_fragment);

        if (getIntent().hasExtra(KEY_GROUP)) {
            String groupJson = getIntent().getStringExtra(KEY_GROUP);
            Group group = Dalrador.mGson.fromJson(groupJson, Group.class);

            // setGroup runs before initialize below, so the first load uses the group; without the
            // extra, the fragment is initialized with no group set.
            mEventsFragment.setGroup(group);
        }

        mEventsFragment.initialize();
    }
}
