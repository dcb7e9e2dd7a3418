/*
 * Hosts an EventSearchFragment declared in the activity_event_select layout, optionally limited to
 * a group passed as Gson JSON under the "group" extra. onCreate decodes the group, hands it to the
 * fragment and then initializes the fragment.
 */
package com.dalrador.androidnative.events.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.fragments.EventSearchFragment;

public class EventSearchActivity extends BaseDalradorActivity {
    /**
     * Stays null when the activity is started through the newIntent overload that takes no group.
     */
    private Group mGroup = null;

    public static Intent newIntent(Context context) {
        return new Intent(context, EventSearchActivity.class);
    }

    public static Intent newIntent(Context context, Group group) {
        // Logs the group, and its id when present, each time this intent is built.
        DLog.d("newIntent: " + group);
        if (group != null) DLog.d("newIntent: group.id: " + group.id);
        Intent intent = new Intent(context, EventSearchActivity.class);
        intent.putExtra("group", Dalrador.mGson.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_select);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_event_select_activity);
        setSupportActionBar(mToolbar);

        // Decoding has to happen before setGroup below, or the fragment would receive the initial
        // null.
        extractIntentExtras(getIntent());

        // The fragment is declared in the layout, so it can be found by id once setContentView has
        // run.
        EventSearchFragment fragment = (EventSearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.event_select_fragment);

        fragment.setGroup(mGroup);

        if (fragment != null) fragment.initialize();
    }

    private void extractIntentExtras(Intent intent) {
        if (intent.hasExtra("group")) {
            mGroup = Dalrador.mGson.fromJson(intent.getStringExtra("group"), Group.class);
        }
    }
}
