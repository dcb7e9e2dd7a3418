/*
 * Bottom sheet that lists member options and passes each tap to a callback listener. The caller
 * creates it with newInstance and then sets the membership, group and listener before showing it,
 * since onCreateView reads the membership only once, when the view is built. The title comes from
 * the member's display name, and the member's admin flag decides whether promote or demote
 * appears. The sheet does not act on the choice itself.
 */
package com.dalrador.androidnative.core.views.bottomsheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Options a group admin has for one member: promote to admin or demote, and remove from the group.
 * Promote is offered to members who are not admins, demote to admins. The choice goes to the
 * callback listener, which also dismisses the sheet.
 */
public class GroupMemberOptionsBottomSheet extends BottomSheetDialogFragment {

    /**
     * Each method stands for one option row and takes no arguments, so the listener must already
     * know which member the sheet was opened for.
     */
    public interface GroupMemberOptionsCallbackListener {
        void onPromoteMember();

        void onRemoveMember();

        void onDemoteMember();
    }

    private Membership mMembership;
    private Group mGroup;
    private GroupMemberOptionsCallbackListener mListener;

    /**
     * Takes no arguments; the data comes in through the setters.
     */
    public static GroupMemberOptionsBottomSheet newInstance() {
        return new GroupMemberOptionsBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_member_options_bottom_sheet, container, false);

        TextView titleText = view.findViewById(R.id.group_member_options_bottom_sheet_title);
        TextView promoteOption = view.findViewById(R.id.group_member_options_bottom_sheet_promote);
        TextView demoteOption = view.findViewById(R.id.group_member_options_bottom_sheet_demote);
        TextView removeOption = view.findViewById(R.id.group_member_options_bottom_sheet_remove);

        // Without a membership, the title keeps the text from the layout.
        if (mMembership != null) {
            titleText.setText(mMembership.displayName);
        }

        // A member with no account membership counts as not an admin, so the promote option shows.
        boolean isAdmin = mMembership != null && mMembership.accountMembership != null
                && mMembership.accountMembership.isAdmin;
        promoteOption.setVisibility(isAdmin ? View.GONE : View.VISIBLE);
        demoteOption.setVisibility(isAdmin ? View.VISIBLE : View.GONE);

        // Each option does nothing when no listener is set, and the sheet then stays open.
        promoteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPromoteMember();
                }
            }
        });
        demoteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDemoteMember();
                }
            }
        });
        removeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRemoveMember();
                }
            }
        });

        return view;
    }

    public void setGroupMemberOptionsCallbackListener(GroupMemberOptionsCallbackListener listener) {
        mListener = listener;
    }

    /**
     * Must be called before the view is created to affect the title and the options shown.
     */
    public void setMembership(Membership membership) {
        mMembership = membership;
    }

    public void setGroup(Group group) {
        mGroup = group;
    }
}
