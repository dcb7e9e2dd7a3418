/*
 * Opens the thread list screen. onCreate sets up a toolbar with an up arrow and attaches one
 * MessageThreadsFragment, reusing the one the fragment manager restored under the tag.
 * onPostCreate then asks that fragment to initialize. The fragment reference kept in onCreate is
 * the one onPostCreate calls, so the two must run in that order.
 */
package com.dalrador.androidnative.messages.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.messages.R;
import com.dalrador.androidnative.messages.fragments.MessageThreadsFragment;

/**
 * Hosts the member's list of message threads (MessageThreadsFragment) under a toolbar.
 */
public class MessageThreadsActivity extends BaseDalradorActivity {

    private static final String FRAGMENT_TAG = "message_threads_fragment";

    private MessageThreadsFragment mFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, MessageThreadsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_threads);

        Toolbar toolbar = findViewById(R.id.message_threads_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.messages__message_thread_list__title);
        }

        // After a configuration change the fragment manager restores the fragment under this tag,
        // so a new one is made only when none is found. Adding one every time would stack a second
        // list in the container.
        MessageThreadsFragment fragment = (MessageThreadsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = MessageThreadsFragment.newInstance();
            // commitNow adds the fragment synchronously, so it is attached before onPostCreate
            // initializes it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.message_threads_fragment_container, fragment, FRAGMENT_TAG)
                    .commitNow();
        }
        mFragment = fragment;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment loads its threads only once it is initialized, after its views exist
        // (they are made when the activity starts).
        mFragment.initialize();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back and returns to whatever screen opened this one, not to a fixed
        // parent.
        onBackPressed();
        return true;
    }
}
