/*
 * Carries an optional Group and two ids from newIntent through the launching Intent into onCreate,
 * which reads them back and hands them to the list fragment. The Group travels as a Gson JSON
 * string, so the activity gets its own copy rather than the caller's object. On first creation a
 * new fragment is added synchronously; after recreation the fragment the manager restored is
 * reused and given the same parameters again. Both paths end by setting the toolbar title from the
 * fragment and calling initialize, always after setParams.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.scheduledstreams.fragments.ScheduledStreamsListFragment;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.util.PermissionUtils;

/**
 * Hosts the scheduled streams list. A group id of -1 lists community or personal streams; a
 * membership id of -1 lists the group's or community's own streams rather than the member's.
 */
public class ScheduledStreamsListActivity extends BaseDalradorActivity {

    private static final String KEY_GROUP = "group";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_MEMBERSHIP_ID = "membership_id";

    /**
     * A null group adds no group extra, so onCreate leaves its group null and passes null to
     * setParams and canCreateAdminStream.
     */
    public static Intent newIntent(Context context, Group group, int groupId, int membershipId) {
        Intent intent = new Intent(context, ScheduledStreamsListActivity.class);
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_MEMBERSHIP_ID, membershipId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_streams_list);

        Toolbar toolbar = findViewById(R.id.scheduled_streams_list_toolbar);
        setSupportActionBar(toolbar);

        Group group = null;
        if (getIntent().hasExtra(KEY_GROUP)) {
            group = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }
        // The -1 defaults apply when an id extra is missing, which gives the same list as passing
        // -1 to newIntent.
        int groupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
        int membershipId = getIntent().getIntExtra(KEY_MEMBERSHIP_ID, -1);

        ScheduledStreamsListFragment fragment;
        // A null bundle means first creation. commitNow runs the transaction before returning, so
        // the fragment is added to the container before getTitle and initialize are called below.
        if (savedInstanceState == null) {
            fragment = ScheduledStreamsListFragment.newInstance();
            // The parameters are set before the fragment's view is created, since its options
            // and empty-list button depend on them.
            fragment.setParams(groupId, group, membershipId, PermissionUtils.canCreateAdminStream(group));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.scheduled_streams_list_fragment_container, fragment)
                    .commitNow();
        } else {
            // After recreation the fragment manager has already restored the fragment into this
            // container. The cast assumes only this fragment type is ever placed there.
            fragment = (ScheduledStreamsListFragment) getSupportFragmentManager().findFragmentById(R.id.scheduled_streams_list_fragment_container);
            if (fragment != null) {
                // The restored instance is given the parameters again, read from the same Intent,
                // because setParams is a method call on the instance rather than a fragment
                // argument.
                fragment.setParams(groupId, group, membershipId, PermissionUtils.canCreateAdminStream(group));
            }
        }

        if (fragment != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(fragment.getTitle());
            }
            // This runs on every creation, including recreation, once the parameters are in place.
            fragment.initialize();
        }
    }
}
