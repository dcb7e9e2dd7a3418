/*
 * Shows a group's "More" menu: rows that each open a group-scoped screen, such as albums, members,
 * scheduled streams, drive, check-ins and tags. The group travels as Gson JSON. newInstance stores
 * it under the "group" argument, onCreate parses it back into mGroup, and most click handlers
 * serialize it again into their launch intents. onCreateView only binds the row views. initialize
 * then wires click handlers and decides row visibility, so it needs onCreateView to have run
 * first. Visibility combines the current membership's community features, the user's membership in
 * the group and stream permissions.
 */
package com.dalrador.androidnative.base.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.AlbumsActivity;
import com.dalrador.androidnative.base.activities.CheckinsActivity;
import com.dalrador.androidnative.base.activities.StreamsActivity;
import com.dalrador.androidnative.base.activities.TagsActivity;
import com.dalrador.androidnative.base.modules.groups.activities.GroupMembersActivity;
import com.dalrador.androidnative.base.modules.scheduledstreams.activities.ScheduledStreamsListActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.DriveActivity;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.views.ListItemView;

public class GroupDetailMoreFragment extends BaseDalradorFragment {
	/**
	 * Parsed from the "group" argument in onCreate; stays null when the fragment has no arguments.
	 */
	private Group mGroup;
	private ListItemView mStreamsRow;
	private ListItemView mEventsRow;
	private ListItemView mAlbumsRow;
	private ListItemView mMembersRow;
    private ListItemView mStoreRow;
    private ListItemView mPollsRow;
    private ListItemView mScheduledStreamsRow;
    private ListItemView mScheduledStreamsAdminRow;
    private ListItemView mDriveRow;
    private ListItemView mCheckinsRow;
    private ListItemView mTagsRow;

    /**
     * Fragment arguments are kept by the framework when the fragment is recreated, so the group is
     * restored from this JSON string rather than from a field; onCreate reverses it with the same
     * Gson instance.
     */
    public static GroupDetailMoreFragment newInstance(Group group)
	{
		GroupDetailMoreFragment fragment = new GroupDetailMoreFragment();

		Bundle args = new Bundle();
		args.putString("group", Dalrador.mGson.toJson(group));
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
			mGroup = Dalrador.mGson.fromJson(getArguments().getString("group"), Group.class);
	}

	@Override
	public void initialize()
	{
		// The flag makes repeat calls do nothing, so listeners are set and visibility is decided
		// once per instance; nothing in this class resets it.
		if (!mIsInitialized)
		{
			mIsInitialized = true;
			initViewListeners();
            setListItemsVisibility();
        }
	}

	@Override
	public int getTitle()
	{
		return R.string.profile_more_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Each lookup is cast to ListItemView, and the layout must contain all eleven ids, or the
		// later setOnClickListener and setVisibility calls on a null row throw.
		View view = inflater.inflate(R.layout.fragment_group_detail_more, container, false);
		mStreamsRow = (ListItemView) view.findViewById(R.id.group_detail_more_fragment_streams_row);
		mEventsRow = (ListItemView) view.findViewById(R.id.group_detail_more_fragment_events_row);
		mAlbumsRow = (ListItemView) view.findViewById(R.id.group_detail_more_fragment_albums_row);
		mMembersRow = (ListItemView) view.findViewById(R.id.group_detail_more_fragment_members_row);
        mStoreRow = (ListItemView) view.findViewById(R.id.group_detail_more_fragment_store_row);
        mPollsRow = (ListItemView) view.findViewById(R.id.group_detail_more_fragment_polls_row);
        mScheduledStreamsRow = (ListItemView) view.findViewById(R.id.group_detail_more_fragment_scheduled_streams_row);
        mScheduledStreamsAdminRow = (ListItemView) view.findViewById(R.id.group_detail_more_fragment_scheduled_streams_admin_row);
        mDriveRow = (ListItemView) view.findViewById(R.id.group_detail_more_fragment_drive_row);
        mCheckinsRow = (ListItemView) view.findViewById(R.id.group_detail_more_fragment_checkins_row);
        mTagsRow = (ListItemView) view.findViewById(R.id.group_detail_more_fragment_tags_row);
        return view;
	}

	private void initViewListeners()
	{
		mStreamsRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = StreamsActivity.newIntent(getContext(), mGroup);
				startActivity(i);
			}
		});

		mEventsRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The events screen is opened by class name rather than a class reference, and
				// only when the EVENT module reports loaded; otherwise the tap does nothing.
				if (ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.EVENT))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.events.activities.EventsActivity"));
					i.putExtra("group", Dalrador.mGson.toJson(mGroup));
					startActivity(i);
				}
			}
		});

		mAlbumsRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(AlbumsActivity.newIntent(getContext(), mGroup));
			}
		});

		mMembersRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(GroupMembersActivity.newIntent(getContext(), mGroup));
			}
		});
        mStoreRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mPollsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Both scheduled-stream rows open the same list with the group and its id; the regular row
        // passes the current membership id and the admin row passes -1 in that slot.
        mScheduledStreamsRow.setOnClickListener(v -> startActivity(ScheduledStreamsListActivity.newIntent(getContext(), mGroup, mGroup.id, Dalrador.getMembershipId())));
        mScheduledStreamsAdminRow.setOnClickListener(v -> startActivity(ScheduledStreamsListActivity.newIntent(getContext(), mGroup, mGroup.id, -1)));
        mDriveRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DriveActivity.newIntent(getContext(), false, -1, mGroup, true));
            }
        });
        mCheckinsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check-ins and tags receive the group the same way as the events screen, as JSON
                // under the "group" extra.
                Intent i = new Intent(getContext(), CheckinsActivity.class);
                i.putExtra("group", Dalrador.mGson.toJson(mGroup));
                startActivity(i);
            }
        });
        mTagsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), TagsActivity.class);
                i.putExtra("group", Dalrador.mGson.toJson(mGroup));
                startActivity(i);
            }
        });
    }

    /**
     * Order matters: setViewVisibility only ever hides a row, so a row it leaves alone keeps
     * whatever visibility it had, and explicit VISIBLE or GONE calls placed after it override its
     * result.
     */
    private void setListItemsVisibility()
    {
        setViewVisibility(mEventsRow, FeatureTypes.EVENTS);
        mStreamsRow.setVisibility(View.GONE);
        mCheckinsRow.setVisibility(View.GONE);
        setViewVisibility(mAlbumsRow, FeatureTypes.ALBUMS);
        setViewVisibility(mTagsRow, FeatureTypes.HASHTAGS);

        // Group membership decides the events row first; the feature check after it can still hide
        // the row.
        if (mGroup != null && mGroup.membership != null && mGroup.membership.isMember)
            mEventsRow.setVisibility(View.VISIBLE);
        else
            mEventsRow.setVisibility(View.GONE);
        // Example: a member in a community without EVENTS is set VISIBLE by the branch above and
        // hidden again here; a member with EVENTS stays VISIBLE; a non-member stays GONE whatever
        // the features.
        setViewVisibility(mEventsRow, FeatureTypes.EVENTS);

        mStoreRow.setVisibility(View.GONE);

        mPollsRow.setVisibility(View.GONE);

        // scheduled streams
        if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.STREAMS) && PermissionUtils.canCreateStream(mGroup))
            mScheduledStreamsRow.setVisibility(View.VISIBLE);

        // Both stream checks only ever set VISIBLE, so a row that fails its check keeps the
        // visibility it was inflated with.
        if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.STREAMS) && PermissionUtils.canCreateAdminStream(mGroup))
            mScheduledStreamsAdminRow.setVisibility(View.VISIBLE);

        // drive
        setViewVisibility(mDriveRow, FeatureTypes.DRIVE);
    }

    /**
     * Hides the row when there is no current membership, the membership has no community, or the
     * community lacks the feature; it never makes a row visible. Taking FrameLayout lets any
     * ListItemView row be passed.
     */
    private void setViewVisibility(FrameLayout view, FeatureTypes feature)
    {
        DalradorMembership membership = Dalrador.getMembership();
        if (membership != null && membership.community != null)
        {
            if (!membership.community.hasFeature(feature))
                view.setVisibility(View.GONE);
        }
        else
            view.setVisibility(View.GONE);
    }
}
