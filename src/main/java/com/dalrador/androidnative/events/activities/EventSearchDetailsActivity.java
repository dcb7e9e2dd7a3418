/*
 * Decides how to obtain the event, then builds the details fragment from it: an event given as
 * JSON is shown at once, an id starts a repository request while a loader is visible, and an
 * intent with neither closes the screen. showEvent is the one place that creates and attaches the
 * fragment, and it finishes the activity when given no event. A failed load shows a toast and
 * closes the screen.
 */
package com.dalrador.androidnative.events.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.fragments.EventSearchDetailsFragment;
import com.dalrador.androidnative.events.repositories.EventsRepository;

import okhttp3.Headers;

/**
 * Second step of event selection: hosts an EventSearchDetailsFragment for one event. The event
 * comes either as JSON under "data" (with an optional group under "group"), or as an "id" with an
 * optional "group_id", in which case it is loaded first.
 */
public class EventSearchDetailsActivity extends BaseDalradorActivity {
    private static final String KEY_GROUP = "group";
    private static final String KEY_EVENT = "data";
    private static final String KEY_EVENT_ID = "id";
    /**
     * newIntent writes only the JSON keys; the two id keys are read in onCreate as int extras with
     * -1 defaults.
     */
    private static final String KEY_GROUP_ID = "group_id";

    private ProgressBar mLoader;

    public static Intent newIntent(Context context, Group group, Event event) {
        Intent intent = new Intent(context, EventSearchDetailsActivity.class);
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        // The event is serialized even if null; the text null parses back to null, and showEvent
        // then finishes.
        intent.putExtra(KEY_EVENT, Dalrador.mGson.toJson(event));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_search_details);

        Toolbar toolbar = findViewById(R.id.toolbar_event_search_details_activity);
        setSupportActionBar(toolbar);

        mLoader = findViewById(R.id.event_search_details_loader);

        // After a re-creation the fragment manager restores the fragment with its arguments. An
        // event still loading by id when the activity was re-created has no fragment yet, and is
        // loaded again below.
        if (savedInstanceState != null
                && getSupportFragmentManager().findFragmentById(R.id.event_search_details_fragment_container) != null) {
            return;
        }

        Group group = null;
        if (getIntent().hasExtra(KEY_GROUP)) {
            group = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        if (getIntent().hasExtra(KEY_EVENT)) {
            Event event = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_EVENT), Event.class);
            showEvent(group, event);
        } else if (getIntent().hasExtra(KEY_EVENT_ID)) {
            // A missing id or group_id reads as -1; a group id of -1 also makes loadEvent send
            // false as its third argument.
            loadEvent(getIntent().getIntExtra(KEY_EVENT_ID, -1), getIntent().getIntExtra(KEY_GROUP_ID, -1));
        } else {
            finish();
        }
    }

    private void loadEvent(int eventId, int groupId) {
        mLoader.setVisibility(View.VISIBLE);
        // The third argument is true only when a group id was supplied.
        EventsRepository.getInstance().getEventDetails(eventId, groupId, groupId != -1, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // In this path the group comes from the loaded event itself, not from the intent.
                Event event = Dalrador.mGson.fromJson(response, Event.class);
                mLoader.setVisibility(View.GONE);
                // isFinishing stops a late response from attaching a fragment to a screen that is
                // already closing.
                if (event != null && !isFinishing()) {
                    showEvent(event.group, event);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error loading the event: " + response);
                Toast.makeText(EventSearchDetailsActivity.this,
                        R.string.events__event_details__get_event_details_error_message,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onFailureCompletion() {
                // A failed load closes the screen instead of leaving it on the loader.
                finish();
            }
        });
    }

    /**
     * Both the JSON path and the id path end here; a null event closes the screen.
     */
    private void showEvent(Group group, Event event) {
        if (event == null) {
            finish();
            return;
        }

        // The title goes to the activity, which shows it on the toolbar set as the support action
        // bar.
        setTitle(event.title);

        EventSearchDetailsFragment fragment = EventSearchDetailsFragment.newInstance();
        // The data travels as arguments so the fragment manager can rebuild the fragment after
        // re-creation, which the early return in onCreate relies on.
        fragment.setArguments(EventSearchDetailsFragment.createInitializeBundle(group, event));
        // An event loaded by id may arrive after the activity has stopped and saved its state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.event_search_details_fragment_container, fragment)
                .commitAllowingStateLoss();
    }
}
