/*
 * Builds a profile menu of rows that each open another screen, and decides which rows show for the
 * profile in mMembershipId. onCreateView finds the rows and then binds their click handlers, so
 * initClickListeners needs the views found first. initialize sets each row's visibility from the
 * community's features, whether the profile is the user's own, loaded modules and permissions.
 * Some rows start activities of optional modules by class name and do nothing when that module is
 * not loaded. isScrolledToTop and scrollToTop let back-stack handling scroll the menu before
 * leaving.
 */
package com.dalrador.androidnative.base.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.MembershipAlbumsActivity;
import com.dalrador.androidnative.base.activities.MembershipPollsActivity;
import com.dalrador.androidnative.base.activities.MembershipStreamsActivity;
import com.dalrador.androidnative.base.activities.MembershipTagsActivity;
import com.dalrador.androidnative.base.activities.ScheduledPostsActivity;
import com.dalrador.androidnative.base.activities.SettingsActivity;
import com.dalrador.androidnative.base.modules.scheduledstreams.activities.ScheduledStreamsListActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.DriveActivity;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.core.util.HiddenProfileFieldsUtils;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.views.ListItemView;

public class ProfileMoreFragment extends BaseDalradorFragment implements Callbacks.FragmentBackStackUtils {
    private NestedScrollView mScrollView;
    private ListItemView mMessagesRow;
    private ListItemView mEventRow;
    private ListItemView mStreamsRow;
    private ListItemView mScheduledStreamsRow;
    private ListItemView mPollsRow;
    private ListItemView mAlbumsRow;
    private ListItemView mTagsRow;
    private ListItemView mScheduledPostsRow;
    private ListItemView mSettingsRow;
    private ListItemView mDriveRow;
    private ListItemView mMyOrdersRow;
    private ListItemView mMyBidsRow;

    /**
     * Stays -1 until setMembershipId is called. It is compared with Dalrador.getMembershipId() to
     * decide whether own-profile rows show.
     */
    private int mMembershipId = -1;

    public static ProfileMoreFragment newInstance() {
        return new ProfileMoreFragment();
    }

    /**
     * Must run after onCreateView has found the rows, since every handler is set on those fields.
     */
    public void initClickListeners() {
        mMessagesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Messages needs both its module loaded and messaging permission, otherwise the
                // tap does nothing; the activity is named by a class string in a ComponentName
                // rather than a class reference.
                if(ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.MESSAGES) && PermissionUtils.canMessage()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.messages.activities.MessageThreadsActivity"));
                    getContext().startActivity(intent);
                }
            }
        });

        mEventRow.setOnClickListener(view -> {
            Context context = getContext();

            if (ModuleUtils.isModuleLoaded(context, ModuleTypes.EVENT)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.events.activities.MembershipEventsActivity"));
                // The viewed profile's id goes in the "id" extra.
                intent.putExtra("id", mMembershipId);

                context.startActivity(intent);
            }
        });

        mStreamsRow.setOnClickListener(view -> {
            startActivity(MembershipStreamsActivity.newIntent(getContext(), mMembershipId));
        });

        mScheduledStreamsRow.setOnClickListener(view -> {
            // Unlike the other rows, this passes Dalrador.getMembershipId() rather than
            // mMembershipId, with null and -1 for the other two arguments.
            startActivity(ScheduledStreamsListActivity.newIntent(
                    getContext(),
                    null,
                    -1,
                    Dalrador.getMembershipId()
            ));
        });

        mPollsRow.setOnClickListener(view -> {
            startActivity(MembershipPollsActivity.newIntent(getContext(), mMembershipId));
        });

        mAlbumsRow.setOnClickListener(view -> {
            startActivity(MembershipAlbumsActivity.newIntent(getContext(), mMembershipId));
        });

        mTagsRow.setOnClickListener(view -> {
            startActivity(MembershipTagsActivity.newIntent(getContext(), mMembershipId));
        });

        mScheduledPostsRow.setOnClickListener(view -> {
            startActivity(ScheduledPostsActivity.newIntent(getContext()));
        });

        mSettingsRow.setOnClickListener(view -> {
            startActivity(SettingsActivity.newIntent(getContext()));
        });

        mDriveRow.setOnClickListener(view -> {
            startActivity(DriveActivity.newIntent(getContext(), false, mMembershipId, null, false));
        });

        mMyOrdersRow.setOnClickListener(view -> {
            if(ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.CHECKOUT)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.checkout.activities.OrderHistoryActivity"));
                getContext().startActivity(intent);
            }
        });

        mMyBidsRow.setOnClickListener(view -> {
            if(ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.CHECKOUT)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Bids reuse the order history activity; the "is_bids" extra is the only
                // difference from the orders row above.
                intent.putExtra("is_bids", true);
                intent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.checkout.activities.OrderHistoryActivity"));
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.fragment_profile_more, container, false);

        mScrollView = view.findViewById(R.id.profile_more_scroll_view);
        mMessagesRow = view.findViewById(R.id.profile_more_messages_row);
        mEventRow = view.findViewById(R.id.profile_more_events_row);
        mStreamsRow = view.findViewById(R.id.profile_more_streams_row);
        mScheduledStreamsRow = view.findViewById(R.id.profile_more_scheduled_streams_row);
        mPollsRow = view.findViewById(R.id.profile_more_polls_row);
        mAlbumsRow = view.findViewById(R.id.profile_more_albums_row);
        mTagsRow = view.findViewById(R.id.profile_more_tags_row);
        mScheduledPostsRow = view.findViewById(R.id.profile_more_scheduled_posts_row);
        mSettingsRow = view.findViewById(R.id.profile_more_settings_row);
        mDriveRow = view.findViewById(R.id.profile_more_drive_row);
        mMyOrdersRow = view.findViewById(R.id.profile_more_my_orders_row);
        mMyBidsRow = view.findViewById(R.id.profile_more_my_bids_row);

        // Listeners are bound only after every row field is set.
        initClickListeners();

        return view;
    }

    @Override
    public void initialize() {
        // There is no once-only guard here, so each call applies the visibility rules again.
        mIsInitialized = true;
        setViewVisibility();
    }

    /**
     * A row already GONE is left alone, so this method can only hide rows or keep them shown,
     * never reveal a hidden one; a row stays VISIBLE only when a membership with a community
     * exists and that community has the feature, so with no membership every checked row becomes
     * GONE.
     */
    private void setViewVisibility(View view, FeatureTypes type) {
        if(view.getVisibility() == View.GONE) return;

        DalradorMembership membership = Dalrador.getMembership();

        if(membership != null && membership.community != null) {
            if(membership.community.hasFeature(type)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void setViewVisibility() {
        // Feature rows are checked first; later steps may hide some of them again.
        setViewVisibility(mEventRow, FeatureTypes.EVENTS);
        setViewVisibility(mStreamsRow, FeatureTypes.STREAMS);
        setViewVisibility(mPollsRow, FeatureTypes.POLLS);
        setViewVisibility(mAlbumsRow, FeatureTypes.ALBUMS);
        setViewVisibility(mTagsRow, FeatureTypes.HASHTAGS);
        setViewVisibility(mMyOrdersRow, FeatureTypes.STORE);
        setViewVisibility(mMyBidsRow, FeatureTypes.STORE);

        // Messages, scheduled posts and settings show only on the own profile; messages also still
        // need the MESSAGES feature and must not already be GONE.
        if(mMembershipId == Dalrador.getMembershipId()) {
            setViewVisibility(mMessagesRow, FeatureTypes.MESSAGES);
            mScheduledPostsRow.setVisibility(View.VISIBLE);
            mSettingsRow.setVisibility(View.VISIBLE);
        } else {
            mScheduledPostsRow.setVisibility(View.GONE);
            mMessagesRow.setVisibility(View.GONE);
            mSettingsRow.setVisibility(View.GONE);
        }

        // The tags row is hidden when profile tags are not shown, even if the HASHTAGS feature
        // allowed it.
        if(!HiddenProfileFieldsUtils.isProfileTagsShown()) {
            mTagsRow.setVisibility(View.GONE);
        }

        // This check only ever makes the row visible; when it fails the row keeps whatever
        // visibility it already had.
        if(FeatureToggleUtils.isFeatureEnabled(FeatureTypes.STREAMS) && PermissionUtils.canCreateStream(null)) {
            mScheduledStreamsRow.setVisibility(View.VISIBLE);
        }

        // The store rows are checked again here; without the checkout module they are hidden
        // whatever the STORE feature says.
        if(ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.CHECKOUT)) {
            setViewVisibility(mMyBidsRow, FeatureTypes.STORE);
            setViewVisibility(mMyOrdersRow, FeatureTypes.STORE);
        } else {
            mMyBidsRow.setVisibility(View.GONE);
            mMyOrdersRow.setVisibility(View.GONE);
        }
    }

    @Override
    public int getTitle() {
        return R.string.profile_more_title;
    }

    /**
     * Must be set before initialize to decide the own-profile rows, and its value is passed to the
     * screens the rows open.
     */
    public void setMembershipId(int membershipId) {
        mMembershipId = membershipId;
    }

    @Override
    public boolean isScrolledToTop() {
        // mScrollView is set in onCreateView, so this and scrollToTop need the view made; any
        // offset of 0 or less counts as the top.
        return mScrollView.getScrollY() <= 0;
    }

    @Override
    public void scrollToTop() {
        mScrollView.smoothScrollTo(0, 0);
    }
}
