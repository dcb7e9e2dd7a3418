/*
 * Shows a group's name and description and then hands the group to GroupDetailMoreFragment.
 * onCreate resolves a group id from either a serialized group or a plain id extra; with a
 * serialized group the screen renders at once from that copy. It then always requests the group
 * details and renders again on success. Both renders go through showGroup, which rebuilds the
 * fragment each time. mGroupId is the state shared between the paths: without a usable id the
 * screen shows an error toast and closes.
 */
package com.dalrador.androidnative.base.modules.groups.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.fragments.GroupDetailMoreFragment;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.util.RavenUtils;

import okhttp3.Headers;

/**
 * Shows one group: its name and description, loaded from the group details endpoint, and the
 * group's screens (members, streams, albums...) through GroupDetailMoreFragment. Opened with a
 * group, with a group id, or from a push with the group id extra.
 */
public class GroupDetailActivity extends BaseDalradorActivity {

    /**
     * Extra carrying a whole group as Gson JSON; the id-only intent uses
     * ModuleUtils.IntentExtras.GROUP_ID instead.
     */
    private static final String KEY_GROUP = "group";

    private TextView mNameText;
    private TextView mDescriptionText;
    private ProgressBar mProgressBar;

    /**
     * -1 means no group could be resolved; onCreate finishes the screen in that case.
     */
    private int mGroupId = -1;

    /**
     * Lets the screen render before the network call returns, using the caller's copy of the
     * group.
     */
    public static Intent newIntent(Context context, Group group) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return intent;
    }

    /**
     * With only an id, the name and description stay empty until getGroupDetails succeeds.
     */
    public static Intent newIntent(Context context, int groupId) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra(ModuleUtils.IntentExtras.GROUP_ID, groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        Toolbar toolbar = findViewById(R.id.group_detail_toolbar);
        setSupportActionBar(toolbar);

        mNameText = findViewById(R.id.group_detail_name_text);
        mDescriptionText = findViewById(R.id.group_detail_description_text);
        mProgressBar = findViewById(R.id.group_detail_progress_bar);

        // The group extra takes priority: when it is present, the id extra is not read at all.
        if (getIntent().hasExtra(KEY_GROUP)) {
            Group group = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
            // If the JSON decodes to null, mGroupId stays -1 and the screen closes with the error
            // toast below.
            if (group != null) {
                mGroupId = group.id;
                showGroup(group);
            }
        } else {
            // This is also the path for a push opened with the group id extra; a missing extra
            // gives -1.
            mGroupId = getIntent().getIntExtra(ModuleUtils.IntentExtras.GROUP_ID, -1);
        }

        // Details are fetched even when a group was already shown, so the screen ends with the
        // server's copy.
        if (mGroupId != -1) {
            getGroupDetails();
        } else {
            Toast.makeText(this, R.string.group_detail_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * On success the response is parsed with Gson and rendered through showGroup, replacing the
     * fragment a second time when a group came in the intent. A null parse result leaves the
     * current display as it is.
     */
    private void getGroupDetails() {
        mProgressBar.setVisibility(View.VISIBLE);
        Request.get(this, Endpoints.getGroupDetails(mGroupId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                mProgressBar.setVisibility(View.GONE);
                Group group = Dalrador.mGson.fromJson(responseString, Group.class);
                if (group != null) {
                    showGroup(group);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // onFailure only reports the error; the progress bar and the toast are handled in
                // onFailureCompletion.
                RavenUtils.reportError(new Exception("There was an error getting the group details"), null);
            }

            @Override
            protected void onFailureCompletion() {
                // The screen stays open on failure, still showing whatever the intent's group
                // provided.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(GroupDetailActivity.this, R.string.group_detail_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * May run twice per visit, first with the intent's group and then with the fetched details;
     * every call sets the title and texts again and swaps in a new fragment built from the given
     * group.
     */
    private void showGroup(Group group) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(group.displayName);
        }
        mNameText.setText(group.displayName);
        // TextUtils.isEmpty treats null and "" alike, so a group without info hides the
        // description view.
        if (!TextUtils.isEmpty(group.info)) {
            mDescriptionText.setText(group.info);
            mDescriptionText.setVisibility(View.VISIBLE);
        } else {
            mDescriptionText.setVisibility(View.GONE);
        }

        // The group's screens are listed by GroupDetailMoreFragment, replaced whenever fresher
        // group data arrives.
        if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
            // This runs only while the activity is not finishing and its state is not saved;
            // committing after the state is saved throws IllegalStateException.
            GroupDetailMoreFragment fragment = GroupDetailMoreFragment.newInstance(group);
            // commitNow applies the replace synchronously, so the check below sees the fragment as
            // the transaction left it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.group_detail_fragment_container, fragment)
                    .commitNow();
            // initialize is called only once the new fragment has a view; if it has none yet,
            // initialize is skipped.
            if (fragment.getView() != null) {
                fragment.initialize();
            }
        }
    }
}
