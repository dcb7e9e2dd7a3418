/*
 * Shows one group member as a row with avatar, name and an options button, driven by a
 * GroupDirectoryRowViewModel. setData and setGroup push data into the view model, and LiveData
 * observers copy it back into mMembership and mGroup and onto the widgets. The options button
 * opens a bottom sheet whose promote, remove and demote actions change the membership flags at
 * once, send the request through GroupsRepository, and undo the flag change when the request
 * reports failure. A successful removal is announced by a local broadcast, and tapping the row
 * opens the profile screen when that module is loaded.
 */
package com.dalrador.androidnative.core.views.groups;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.repositories.GroupsRepository;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.viewmodels.GroupDirectoryRowViewModel;
import com.dalrador.androidnative.core.views.bottomsheets.GroupMemberOptionsBottomSheet;

import okhttp3.Headers;

public class GroupDirectoryRowView extends RelativeLayout {

    private ImageView mAvatarImageView;
    private TextView mDisplayNameTextView;
    private ImageView mContentOptionsButton;

    /**** View GroupObjects ****/
    private Membership mMembership;
    /**
     * Filled only by the group observer, so it stays null until setGroup has reached the view
     * model and an activity was found.
     */
    private Group mGroup;

    /**** Repositories ****/
    private GroupsRepository mRepo;


    /**
     * Created directly per row, not through a ViewModelProvider.
     */
    private GroupDirectoryRowViewModel mViewModel;
    private GroupMemberOptionsBottomSheet mOptionsBottomSheet;

    /**
     * Kept in fields so onDetachedFromWindow can remove the same instances and onAttachedToWindow
     * can add them back.
     */
    private Observer<Membership> mMembershipObserver;
    private Observer<String> mAvatarObserver;
    private Observer<String> mNameObserver;
    private Observer<Integer> mContentOptionsVisibilityObserver;
    private Observer<Group> mGroupObserver;

    public GroupDirectoryRowView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.group_directory_row_view, this);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mDisplayNameTextView = findViewById(R.id.group_directory_member_row_display_name);
        mAvatarImageView = findViewById(R.id.group_directory_member_row_avatar);
        mContentOptionsButton = findViewById(R.id.group_directory_member_row_content_options_button);

        mRepo = GroupsRepository.getInstance();
        mViewModel = new GroupDirectoryRowViewModel();
        // One bottom sheet per row, reused every time the options button is pressed.
        mOptionsBottomSheet = GroupMemberOptionsBottomSheet.newInstance();
        mOptionsBottomSheet.setGroupMemberOptionsCallbackListener(new GroupMemberOptionsBottomSheet.GroupMemberOptionsCallbackListener() {
            @Override
            public void onPromoteMember() {
                // Updates the flag before the request so the view model sees the new role at once;
                // the failure handler reverts it.
                if (mMembership.accountMembership != null) {
                    mMembership.accountMembership.isAdmin = true;
                    mViewModel.setData(mMembership);
                }
                // Reads mGroup and mMembership directly, so both must have been set and observed
                // before any option is chosen.
                mRepo.promoteMember(mGroup.id,
                        mMembership.id,
                        new CustomHttpResponseHandler() {
                            @Override
                            protected void onFailureCompletion() {
                                // Reverts the optimistic promotion; when accountMembership is null
                                // nothing was changed and nothing is reverted, though the request
                                // was still sent.
                                if (mMembership.accountMembership != null) {
                                    mMembership.accountMembership.isAdmin = false;
                                    mViewModel.setData(mMembership);
                                }
                            }

                            @Override
                            protected void onSuccess(int statusCode, Headers headers, String responseBody) {

                            }

                            @Override
                            protected void onFailure(int statusCode, Headers headers, String errorResponse) {

                            }
                        });
                // Dismissed right after the request is sent, without waiting for the response.
                mOptionsBottomSheet.dismiss();
            }

            @Override
            public void onRemoveMember() {
                if (mMembership.accountMembership != null) {
                    mMembership.accountMembership.isMember = false;
                    mViewModel.setData(mMembership);
                }
                mRepo.removeMember(mGroup.id,
                        mMembership.id,
                        new CustomHttpResponseHandler() {
                            @Override
                            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                                // Send broadcast messages for other parts of the app
                                Intent intent = new Intent("com.dalrador.group.member.removed");
                                // Serialized after the optimistic change, so the JSON carries
                                // isMember false when accountMembership is present.
                                intent.putExtra("data", Dalrador.mGson.toJson(mMembership));
                                LocalBroadcastManager.getInstance(GroupDirectoryRowView.this.getContext()).sendBroadcast(intent);
                            }

                            @Override
                            protected void onFailureCompletion() {
                                // Restores membership when the request fails, mirroring the
                                // optimistic change made before it was sent.
                                if (mMembership.accountMembership != null) {
                                    mMembership.accountMembership.isMember = true;
                                    mViewModel.setData(mMembership);
                                }
                            }

                            @Override
                            protected void onFailure(int statusCode, Headers headers, String errorResponse) {

                            }
                        });
                mOptionsBottomSheet.dismiss();
            }

            @Override
            public void onDemoteMember() {
                // Reverse of onPromoteMember: isAdmin becomes false now and is set back to true if
                // the request fails.
                if (mMembership.accountMembership != null) {
                    mMembership.accountMembership.isAdmin = false;
                    mViewModel.setData(mMembership);
                }
                mRepo.demoteMember(mGroup.id,
                        mMembership.id,
                        new CustomHttpResponseHandler() {
                            @Override
                            protected void onFailureCompletion() {
                                if (mMembership.accountMembership != null) {
                                    mMembership.accountMembership.isAdmin = true;
                                    mViewModel.setData(mMembership);
                                }
                            }

                            @Override
                            protected void onSuccess(int statusCode, Headers headers, String responseBody) {

                            }

                            @Override
                            protected void onFailure(int statusCode, Headers headers, String errorResponse) {

                            }
                        });
                mOptionsBottomSheet.dismiss();
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile activity is named by a string, and the intent carries the membership
                // id under the id key; nothing happens when the profile module is not loaded.
                if (ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.PROFILE)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("id", mMembership.id);
                    intent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.profile.activities.ProfileActivity"));
                    getContext().startActivity(intent);
                }
            }
        });

        mContentOptionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
                if (activity != null) {
                    // The bottom sheet is handed the current membership and group on each show, so
                    // it acts on this row's latest data.
                    mOptionsBottomSheet.setMembership(mMembership);
                    mOptionsBottomSheet.setGroup(mGroup);
                    mOptionsBottomSheet.show(activity.getSupportFragmentManager(), "directory_row_view_member_options");
                }
            }
        });

        // Observers are bound to the activity lifecycle. They are removed when this view is
        // detached from its window and added again when it is reattached.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        // With no AppCompatActivity in the context chain no observers exist, the row never updates
        // from the view model, and the attach and detach hooks do nothing.
        if (activity != null) {
            mViewModel.getMembership().observe(activity, mMembershipObserver = new Observer<Membership>() {
                @Override
                public void onChanged(Membership membership) {
                    // This copy of the membership is the object the option callbacks mutate and
                    // send to the repository.
                    mMembership = membership;
                }
            });

            mViewModel.getAvatar().observe(activity, mAvatarObserver = new Observer<String>() {
                @Override
                public void onChanged(String url) {
                    // A null url clears any pending load and shows default_avatar.
                    if (url != null) {
                        try {
                            GlideApp.with(getContext())
                                .load(url)
                                .placeholder(R.drawable.default_avatar)
                                .error(R.drawable.default_avatar)
                                .into(mAvatarImageView);
                        } catch (NullPointerException e) {
                            // A NullPointerException while starting the load is logged and the row
                            // keeps its current image.
                            DLog.e("Post did not exist, skipping avatar retrieval");
                        }
                    } else {
                        GlideApp.with(getContext()).clear(mAvatarImageView);
                        mAvatarImageView.setImageResource(R.drawable.default_avatar);
                    }
                }
            });

            mViewModel.getName().observe(activity, mNameObserver = new Observer<String>() {
                @Override
                public void onChanged(String name) {
                    mDisplayNameTextView.setText(name);
                }
            });

            mViewModel.getContentOptionsVisibility().observe(activity, mContentOptionsVisibilityObserver = new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    // The Integer is passed straight to setVisibility, so the view model must
                    // supply View.VISIBLE, INVISIBLE or GONE.
                    mContentOptionsButton.setVisibility(visibility);
                }
            });

            mViewModel.getGroup().observe(activity, mGroupObserver = new Observer<Group>() {
                @Override
                public void onChanged(Group group) {
                    mGroup = group;
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        // The hasObservers check avoids registering twice on the first attach, since initView
        // already registered the observers; it tests only the membership LiveData and relies on
        // all five being added and removed together.
        if (activity != null && mMembershipObserver != null && !mViewModel.getMembership().hasObservers()) {
            mViewModel.getMembership().observe(activity, mMembershipObserver);
            mViewModel.getAvatar().observe(activity, mAvatarObserver);
            mViewModel.getName().observe(activity, mNameObserver);
            mViewModel.getContentOptionsVisibility().observe(activity, mContentOptionsVisibilityObserver);
            mViewModel.getGroup().observe(activity, mGroupObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes all five observers together, which keeps the single hasObservers check in
        // onAttachedToWindow valid.
        if (mMembershipObserver != null) {
            mViewModel.getMembership().removeObserver(mMembershipObserver);
            mViewModel.getAvatar().removeObserver(mAvatarObserver);
            mViewModel.getName().removeObserver(mNameObserver);
            mViewModel.getContentOptionsVisibility().removeObserver(mContentOptionsVisibilityObserver);
            mViewModel.getGroup().removeObserver(mGroupObserver);
        }
    }

    public void setGroup(Group group) {
        // Null is ignored, so a row keeps its previous group.
        if (group != null) {
            mViewModel.setGroup(group);
        }
    }

    public void setData(Membership membership) {
        // Null is ignored, so a row keeps its previous membership.
        if (membership != null) {
            mViewModel.setData(membership);
        }
    }
}
