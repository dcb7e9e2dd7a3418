/*
 * Opens the related events list for one event: newIntent stores the event as JSON in an intent
 * extra, and onCreate parses it back, hands it to the fragment and then starts that fragment. If
 * no usable event arrives, the activity closes instead.
 */
package com.dalrador.androidnative.events.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.fragments.RelatedEventsListFragment;

/**
 * Shows the RelatedEventsListFragment declared in the layout for the event passed in.
 */
public class RelatedEventsListActivity extends BaseDalradorActivity {
    /**
     * Key of the JSON extra that newIntent writes and onCreate reads.
     */
    private static final String KEY_EVENT = "data";

    private RelatedEventsListFragment mFragment;

    public static Intent newIntent(Context context, Event event) {
        Intent intent = new Intent(context, RelatedEventsListActivity.class);
        intent.putExtra(KEY_EVENT, Dalrador.mGson.toJson(event));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_events_list);

        Toolbar toolbar = findViewById(R.id.toolbar_related_events_list_activity);
        setSupportActionBar(toolbar);

        // The fragment can only be looked up after setContentView has inflated the layout. Its
        // title then becomes the screen title.
        mFragment = (RelatedEventsListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.related_events_list_fragment);
        setTitle(mFragment.getTitle());

        // The fragment reads the event without a null check, so it is set before initialize.
        Event event = null;
        if (getIntent().hasExtra(KEY_EVENT)) {
            event = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_EVENT), Event.class);
        }

        if (event != null) {
            mFragment.setEvent(event);
            mFragment.initialize();
        } else {
            // A missing extra, or one that parses to null, closes the screen without initializing
            // the fragment.
            finish();
        }
    }
}
