/*
 * Shows one candidate member as a row with avatar, name and an invite button, driven by a
 * GroupInvitationsRowViewModel. Pressing the button in its initial state asks the view model to
 * invite; the view model reports back through callbacks to show a toast or hand over the resulting
 * membership, which is stored and sent as a local broadcast. Observers on the view model's name,
 * avatar and toggle LiveData, registered against the host activity, update the widgets. setData,
 * setGroup and setInvited feed the view model, with the invited flag passed along on every
 * setData.
 */
package com.dalrador.androidnative.core.views.groups;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.viewmodels.GroupInvitationsRowViewModel;
import com.dalrador.androidnative.core.views.CustomQueryTextButton;

public class GroupInvitationsRowView extends RelativeLayout {

    private ImageView mAvatarImageView;
    private TextView mDisplayNameTextView;
    private CustomQueryTextButton mInviteButton;

    /**** View GroupObjects ****/
    private Membership mMembership;

    /**
     * Sent to the view model with every setData call; false until setInvited changes it.
     */
    private boolean mIsInvited = false;

    private GroupInvitationsRowViewModel mViewModel;

    public GroupInvitationsRowView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.group_invitations_row_view, this);

        mDisplayNameTextView = findViewById(R.id.group_invitations_row_display_name);
        mAvatarImageView = findViewById(R.id.group_invitations_row_avatar);
        mInviteButton = findViewById(R.id.group_invitations_row_content_button);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.PROFILE)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Requires setData to have run, since the profile intent reads the membership
                    // id.
                    intent.putExtra("id", mMembership.id);
                    intent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.profile.activities.ProfileActivity"));
                    getContext().startActivity(intent);
                }
            }
        });

        mInviteButton.setOnInitialStateClickedListener(new CustomQueryTextButton.InitialStateClickedListener() {
            @Override
            public void OnInitialStateClicked() {
                // Only the initial-state click is handled here; the toggle observer below moves
                // the button between states.
                mViewModel.invite();
            }
        });

        // Called after the child views are found, because the callbacks and observers write to
        // them.
        initViewModel();
    }

    private void initViewModel() {
        mViewModel = new GroupInvitationsRowViewModel();
        mViewModel.setCallbacks(new GroupInvitationsRowViewModel.GroupInvitationRowViewCallback() {
            @Override
            public void makeToast(int textId) {
                Toast.makeText(getContext(), textId, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleMemberInvited(Membership membership) {
                // Replaces the row's membership with the one returned by the invite, so later
                // profile taps and broadcasts use it.
                mMembership = membership;
                if (getContext() != null) {
                    // Send broadcast messages for other parts of the app
                    Intent intent = new Intent("com.dalrador.group.member.invited");
                    intent.putExtra("data", Dalrador.mGson.toJson(mMembership));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }
        });

        // Unlike the directory row, these observers stay registered for the activity's lifetime
        // and are not removed on detach; without an AppCompatActivity none are registered.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            mViewModel.getName().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String name) {
                    mDisplayNameTextView.setText(name);
                }
            });
            mViewModel.getAvatar().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String url) {
                    // A null url leaves whatever image the view already shows.
                    if (url != null) {
                        try {
                            GlideApp.with(getContext())
                                    .load(url)
                                    .placeholder(R.drawable.default_avatar)
                                    .error(R.drawable.default_avatar)
                                    .into(mAvatarImageView);
                        } catch (NullPointerException e) {
                            DLog.e("Post did not exist, skipping avatar retrieval");
                        }
                    }
                }
            });
            mViewModel.getIsButtonToggled().observe(activity, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean toggled) {
                    // true shows the toggled state, false the initial one.
                    if (toggled) {
                        mInviteButton.setToggledState();
                    } else {
                        mInviteButton.setInitialState();
                    }
                }
            });
        }
    }

    public void setData(Membership membership) {
        // Null is ignored, so the stored membership and the view model keep their previous values.
        if (membership != null) {
            mMembership = membership;
            if (mViewModel != null) {
                mViewModel.setData(membership, mIsInvited);
            }
        }
    }

    public void setGroup(Group group) {
        if (mViewModel != null)
        mViewModel.setGroup(group);
    }

    public void setInvited(boolean invited) {
        // Reapplies the flag through setData; if no membership has been set yet, setData(null)
        // does nothing and the flag takes effect on the next setData.
        mIsInvited = invited;
        setData(mMembership);
    }

}
