/*
 * Builds the "More" tab, a fixed list of navigation rows that open their own screens when tapped.
 * Each row is shown or hidden by permission checks, feature toggles or loaded modules.
 * onCreateView inflates the layout and binds every row field, then runs setRowVisibility and
 * initViewClickListeners; both of those dereference the fields, so they must run after binding.
 * Rows for optional modules don't reference their activity class directly. They start it by class
 * name through an ACTION_VIEW intent, and only when ModuleUtils reports that module as loaded. The
 * fragment fetches no data, so initialize only marks it ready.
 */
package com.dalrador.androidnative.base.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.AboutActivity;
import com.dalrador.androidnative.base.activities.AlbumsActivity;
import com.dalrador.androidnative.base.activities.CheckinsActivity;
import com.dalrador.androidnative.base.activities.GroupsActivity;
import com.dalrador.androidnative.base.activities.LeaderboardsActivity;
import com.dalrador.androidnative.base.activities.PollsActivity;
import com.dalrador.androidnative.base.activities.ScheduledPostsActivity;
import com.dalrador.androidnative.base.activities.TagsActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.DriveActivity;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.views.ListItemView;

/**
 * A menu-style tab with no list adapter or network state; everything it shows comes from the
 * layout and from synchronous checks made when the view is created.
 */
public class MoreFragment extends BaseDalradorFragment {


    //section views
    private ListItemView mCommunityPostsRow;
    /**
     * Each row field is bound in onCreateView and refers to the current view, so the fields are
     * only valid between view creation and destruction.
     */
    private ListItemView mCommunityScheduledPostsRow;
    private ListItemView mAlbumsRow;
    private ListItemView mDriveRow;
    private ListItemView mEventsRow;
    private ListItemView mCheckinsRow;
    private ListItemView mPollsRow;
    private ListItemView mForumsRow;
    private ListItemView mGroupsRow;
    private ListItemView mLeaderboardsRow;
    private ListItemView mTagsRow;
    /**
     * The FAQ row is bound and given a click listener, but no visibility check touches it, so it
     * keeps whatever visibility the layout gives it.
     */
    private ListItemView mFaqsRow;

    /**
     * Factory with no arguments; the fragment takes no configuration bundle.
     */
    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This tab adds no items to the toolbar menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_more, container, false);

        mCommunityPostsRow = v.findViewById(R.id.more_community_posts_row);
        mCommunityScheduledPostsRow = v.findViewById(R.id.more_community_scheduled_posts_row);
        mAlbumsRow = v.findViewById(R.id.more_albums_row);
        mDriveRow = v.findViewById(R.id.more_drive_row);
        mEventsRow = v.findViewById(R.id.more_events_row);
        mCheckinsRow = v.findViewById(R.id.more_checkins_row);
        mPollsRow = v.findViewById(R.id.more_community_polls_row);
        mForumsRow = v.findViewById(R.id.more_forums_row);

        // The forums row is first toggled on module presence alone. setRowVisibility runs later in
        // this method and decides it again with permission and feature checks too, so that later
        // result is the one that holds.
        if(ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.FORUMS)) {
            mForumsRow.setVisibility(View.VISIBLE);
        } else {
            mForumsRow.setVisibility(View.GONE);
        }

        mGroupsRow = v.findViewById(R.id.more_groups_row);
        mLeaderboardsRow = v.findViewById(R.id.more_leaderboards_row);
        mTagsRow = v.findViewById(R.id.more_tags_row);
        mFaqsRow = v.findViewById(R.id.more_faqs_row);

        // Must come after every findViewById above, because it reads each row field.
        setRowVisibility();

        initViewClickListeners();

        return v;
    }

    /**
     * Uses GONE rather than INVISIBLE so that a hidden row takes no space and the rows below close
     * up.
     */
    private void setRowVisibility(ListItemView listItemView, FeatureTypes featureType){
        if(FeatureToggleUtils.isFeatureEnabled(featureType)){
            listItemView.setVisibility(View.VISIBLE);
        } else {
            listItemView.setVisibility(View.GONE);
        }
    }

    /**
     * Each row has its own gate. Drive, check-ins, leaderboards and tags need only a feature
     * toggle, and community posts need only a permission. Albums, events, polls and groups need a
     * permission and a toggle. For example, albums show only when canReadAlbums(null, true) and
     * the ALBUMS toggle are both true, and a false from either hides the row.
     */
    private void setRowVisibility(){
        if(PermissionUtils.canReadCommunityPosts()) {
            mCommunityPostsRow.setVisibility(View.VISIBLE);
        } else {
            mCommunityPostsRow.setVisibility(View.GONE);
        }

        // Scheduled posts also need the app to be running in community mode, not only permission
        // to create posts.
        if(PermissionUtils.canCreateCommunityPosts() && Dalrador.isUsingAsCommunity()){
            mCommunityScheduledPostsRow.setVisibility(View.VISIBLE);
        } else {
            mCommunityScheduledPostsRow.setVisibility(View.GONE);
        }

        if(PermissionUtils.canReadAlbums(null, true) && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.ALBUMS)){
            mAlbumsRow.setVisibility(View.VISIBLE);
        } else {
            mAlbumsRow.setVisibility(View.GONE);
        }

        if(FeatureToggleUtils.isFeatureEnabled(FeatureTypes.DRIVE)){
            mDriveRow.setVisibility(View.VISIBLE);
        } else {
            mDriveRow.setVisibility(View.GONE);
        }

        if(PermissionUtils.canReadEvents(null) && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.EVENTS)){
            mEventsRow.setVisibility(View.VISIBLE);
        } else {
            mEventsRow.setVisibility(View.GONE);
        }

        if(FeatureToggleUtils.isFeatureEnabled(FeatureTypes.CHECKINS)){
            mCheckinsRow.setVisibility(View.VISIBLE);
        } else {
            mCheckinsRow.setVisibility(View.GONE);
        }

        if(PermissionUtils.canReadPolls(null, true) && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.POLLS)){
            mPollsRow.setVisibility(View.VISIBLE);
        } else {
            mPollsRow.setVisibility(View.GONE);
        }

        // Forums needs all three checks at once: the module loaded, read permission and the FORUMS
        // toggle.
        if(ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.FORUMS) && PermissionUtils.canReadForums() && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.FORUMS)){
            mForumsRow.setVisibility(View.VISIBLE);
        } else {
            mForumsRow.setVisibility(View.GONE);
        }

        if(PermissionUtils.canReadGroups() && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.GROUPS)){
            mGroupsRow.setVisibility(View.VISIBLE);
        } else {
            mGroupsRow.setVisibility(View.GONE);
        }

        if(FeatureToggleUtils.isFeatureEnabled(FeatureTypes.LEADERBOARDS)){
            mLeaderboardsRow.setVisibility(View.VISIBLE);
        } else {
            mLeaderboardsRow.setVisibility(View.GONE);
        }

        if(FeatureToggleUtils.isFeatureEnabled(FeatureTypes.HASHTAGS)){
            mTagsRow.setVisibility(View.VISIBLE);
        } else {
            mTagsRow.setVisibility(View.GONE);
        }
    }

    /**
     * Wires each row to its destination. Rows whose activity lives in a module that may not be
     * loaded build the intent from a class-name string, and when the module is absent a tap on
     * them does nothing. The other rows call the target activity's newIntent factory.
     */
    private void initViewClickListeners() {
        mCommunityPostsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again at tap time, so a missing HOME module means the tap is silently
                // ignored rather than failing to resolve the component.
                if(ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.HOME)){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.home.activities.CommunityPostsActivity"));
                    startActivity(intent);
                }
            }
        });

        mCommunityScheduledPostsRow.setOnClickListener(view -> {
            startActivity(ScheduledPostsActivity.newIntent(getContext()));
        });

        mAlbumsRow.setOnClickListener(view -> {
            startActivity(AlbumsActivity.newIntent(getContext(), null));
        });

        mDriveRow.setOnClickListener(view -> {
            startActivity(DriveActivity.newIntent(getContext(), false, -1, null, true));
        });

        mEventsRow.setOnClickListener(view -> {
            Context context = getContext();
            // The context is read once and reused both to build the component and to start the
            // activity.
            if(ModuleUtils.isModuleLoaded(context, ModuleTypes.EVENT)){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.events.activities.EventsActivity"));
                context.startActivity(intent);
            }
        });

        mCheckinsRow.setOnClickListener(view -> {
            startActivity(CheckinsActivity.newIntent(getContext()));
        });

        mPollsRow.setOnClickListener(view -> {
            startActivity(PollsActivity.newIntent(getContext(), -1,true));
        });

        mForumsRow.setOnClickListener(view -> {
            // The module check is repeated here even though setRowVisibility already requires it,
            // so a tap can never launch a component that is missing.
            if(ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.FORUMS)){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.forums.activities.ForumsActivity"));
                getContext().startActivity(intent);
            }
        });

        mGroupsRow.setOnClickListener(view -> {
            startActivity(GroupsActivity.newIntent(getContext()));
        });

        mLeaderboardsRow.setOnClickListener(view -> {
            startActivity(LeaderboardsActivity.newIntent(getContext()));
        });

        mTagsRow.setOnClickListener(view -> {
            startActivity(TagsActivity.newIntent(getContext()));
        });

        mFaqsRow.setOnClickListener(view -> {
            startActivity(AboutActivity.newIntent(getContext()));
        });
    }

    @Override
    public void initialize() {
        // Only sets the flag; unlike the list tabs there is nothing to load on first show.
        mIsInitialized = true;
    }

    @Override
    public int getTitle() {
        // Returns a string resource id, not text; callers resolve it.
        return R.string.home_tab_more;
    }
}
