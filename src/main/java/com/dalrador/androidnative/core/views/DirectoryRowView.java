/*
 * Binds one membership to a row, loads its avatar and name, and opens the profile activity by
 * class name when the row is tapped and the profile module is loaded. The action button's text,
 * visibility and enabled state come from three fields (the member action, the completed flag and
 * the in-flight flag), and updateActionButton derives them every time one of these changes.
 * performAction picks a request by action and marks the row in flight. Its handler clears that
 * flag, marks the action completed only if the row still shows the same membership, and then tells
 * the listener. Callers set the group or event id before the button can be tapped.
 */
package com.dalrador.androidnative.core.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.MemberActions;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.interfaces.MembershipActionCompletedListener;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.repositories.GroupsRepository;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.ModuleUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Directory row for one member: avatar and name, opening the member's profile when tapped. With a
 * member action set, the row also has a button that invites the member to the group or event, or
 * makes the member a page admin. Once the action is done the button shows it as done.
 */
public class DirectoryRowView extends FrameLayout {

    private ImageView mAvatarImageView;
    private TextView mDisplayNameTextView;
    private TextView mActionButton;

    private Membership mMembership;
    private Group mGroup;
    /**
     * Read only for EVENT_INVITE; stays 0 if setEventId is never called.
     */
    private int mEventId;
    private MemberActions mMemberAction;
    private boolean mIsActionCompleted = false;
    /**
     * Set just before a request is sent and cleared by its handler; while it is true the button is
     * disabled and performAction ignores taps, so one row never has two requests running at once.
     */
    private boolean mIsActionInFlight = false;

    private MembershipActionCompletedListener mActionCompletedListener;

    public DirectoryRowView(Context context) {
        super(context);
        initView();
    }

    public DirectoryRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DirectoryRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.directory_row_view, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.list_view_white_row_background_selector);

        mAvatarImageView = findViewById(R.id.directory_row_view_avatar);
        mDisplayNameTextView = findViewById(R.id.directory_row_view_display_name);
        mActionButton = findViewById(R.id.directory_row_view_action_button);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile activity lives in an optional module and is started by name.
                if (mMembership != null && ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.PROFILE)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("id", mMembership.id);
                    intent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.profile.activities.ProfileActivity"));
                    getContext().startActivity(intent);
                }
            }
        });

        mActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction();
            }
        });

        // mMemberAction is still null here, so this hides the button until setMemberAction is
        // called.
        updateActionButton();
    }

    public void setData(Membership membership) {
        // A null membership leaves the previous member, name and avatar in place.
        if (membership == null) {
            return;
        }
        mMembership = membership;
        mDisplayNameTextView.setText(membership.displayName);
        GlideApp.with(getContext())
                .load(membership.getSmallAvatar())
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .circleCrop()
                .into(mAvatarImageView);
        // Rebinding does not reset mIsActionCompleted; a caller reusing a row for another member
        // sets it again with setIsActionCompleted.
        updateActionButton();
    }

    public void setGroup(Group group) {
        mGroup = group;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    public void setMemberAction(MemberActions memberAction) {
        mMemberAction = memberAction;
        updateActionButton();
    }

    public void setIsActionCompleted(boolean isActionCompleted) {
        mIsActionCompleted = isActionCompleted;
        updateActionButton();
    }

    public void setActionCompletedListener(MembershipActionCompletedListener listener) {
        mActionCompletedListener = listener;
    }

    private void updateActionButton() {
        if (mMemberAction == null) {
            mActionButton.setVisibility(GONE);
            return;
        }

        mActionButton.setVisibility(VISIBLE);
        // Only PAGE_ADMIN_PROMOTION uses the promote titles; every other action shows the invite
        // and invited titles.
        boolean isPromotion = mMemberAction == MemberActions.PAGE_ADMIN_PROMOTION;
        if (mIsActionCompleted) {
            mActionButton.setText(isPromotion
                    ? R.string.directory_row_view__promoted_button_title
                    : R.string.directory_row_view__invited_button_title);
        } else {
            mActionButton.setText(isPromotion
                    ? R.string.directory_row_view__promote_button_title
                    : R.string.directory_row_view__invite_button_title);
        }
        // The button is enabled only while the action is neither done nor running, so a finished
        // row keeps its "invited" or "promoted" text but can't be tapped.
        mActionButton.setEnabled(!mIsActionCompleted && !mIsActionInFlight);
    }

    private void performAction() {
        // Taps are dropped when there is no member or action, or when the action is already done
        // or still running.
        if (mMembership == null || mMemberAction == null || mIsActionCompleted || mIsActionInFlight) {
            return;
        }

        // The handler compares this captured membership with the field when the reply arrives, so
        // a reply for an earlier member doesn't mark the new one as done.
        final Membership membership = mMembership;
        CustomHttpResponseHandler handler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The flag is cleared even when the row has been rebound, so the new member's
                // button is enabled again.
                mIsActionInFlight = false;
                // The row may have been rebound to another member while the request ran.
                if (membership == mMembership) {
                    mIsActionCompleted = true;
                    updateActionButton();
                }
                // The listener always gets the membership the request was sent for, which may no
                // longer be the one the row shows.
                if (mActionCompletedListener != null) {
                    mActionCompletedListener.onActionCompleted(membership);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                Toast.makeText(getContext(), R.string.common__generic_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailureCompletion() {
                // Clearing the flag and refreshing enables the button again, so the user can retry
                // after a failure.
                mIsActionInFlight = false;
                updateActionButton();
            }
        };

        Map<String, Object> params = new HashMap<>();
        // The bulk endpoints take a list of ids, so the row sends a one-element array, for example
        // {42} for member 42. The group invite path passes the id directly and doesn't use this
        // map.
        params.put("membership_ids", new Integer[]{membership.id});

        switch (mMemberAction) {
            case GROUP_INVITE:
                // Without a group nothing is sent and the in-flight flag stays clear, so the
                // button stays enabled.
                if (mGroup == null) {
                    return;
                }
                // The flag is set only in the branches that actually send a request.
                mIsActionInFlight = true;
                GroupsRepository.getInstance().inviteMember(mGroup.id, membership.id, handler);
                break;
            case EVENT_INVITE:
                mIsActionInFlight = true;
                Request.post(getContext(), Endpoints.eventInviteBulk(mEventId), params, handler);
                break;
            case PAGE_ADMIN_PROMOTION:
                mIsActionInFlight = true;
                Request.post(getContext(), Endpoints.promoteAdmins(), params, handler);
                break;
            // Actions without a request return before the button is refreshed, leaving its state
            // unchanged.
            default:
                return;
        }
        // Disables the button while the request runs.
        updateActionButton();
    }
}
