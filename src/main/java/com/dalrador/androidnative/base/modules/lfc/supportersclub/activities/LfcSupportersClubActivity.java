/*
 * Hosts the supporters club screen. It shows a layout with a toolbar and a main fragment, works
 * out a group id from the launching Intent, and hands that id to the fragment before telling it to
 * initialize. Callers build the Intent with one of the newIntent helpers, passing either a whole
 * Group as JSON or only its id.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.fragments.LfcSupportersClubMainFragment;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.Group;

import java.util.Objects;

public class LfcSupportersClubActivity extends BaseDalradorActivity {

    private int mGroupId;

    /**
     * The Group is serialized with the shared Gson instance, and extractIntentExtras parses it
     * back to read its id.
     */
    public static Intent newIntent(Context context, Group group) {
        Intent intent = new Intent(context, LfcSupportersClubActivity.class);
        intent.putExtra("group", Dalrador.mGson.toJson(group));

        return intent;
    }

    public static Intent newIntent(Context context, int groupId) {
        Intent intent = new Intent(context, LfcSupportersClubActivity.class);
        intent.putExtra("group_id", groupId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lfc_supporters_club);

        Toolbar myToolbar = findViewById(R.id.lfc_supporters_club_activity_toolbar);
        setSupportActionBar(myToolbar);

        // The id must be known before it is handed to the fragment below. The fragment is looked
        // up in the layout set by setContentView, and requireNonNull throws if that layout does
        // not contain it.
        extractIntentExtras();
        LfcSupportersClubMainFragment fragment = (LfcSupportersClubMainFragment) getSupportFragmentManager().findFragmentById(R.id.lfc_supporters_club_activity_fragment);
        // setGroupId runs before initialize, so initialize works with the id just extracted.
        Objects.requireNonNull(fragment).setGroupId(mGroupId);
        Objects.requireNonNull(fragment).initialize();
    }

    private void extractIntentExtras() {
        // The JSON extra wins when both extras are present. If neither is present, mGroupId keeps
        // its field default of 0.
        if (getIntent().hasExtra("group")) {
            Group mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra("group"), Group.class);
            mGroupId = mGroup.id;
        } else if (getIntent().hasExtra("group_id")) {
            // A group_id extra that cannot be read as an int yields -1.
            mGroupId = getIntent().getIntExtra("group_id", -1);
        }
    }
}
