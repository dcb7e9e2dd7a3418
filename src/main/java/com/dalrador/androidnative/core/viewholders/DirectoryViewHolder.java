/*
 * Binds a Membership to the wrapped row view and passes the listener, member action, completion
 * flag and group straight through to it.
 */
package com.dalrador.androidnative.core.viewholders;

import android.view.View;

import com.dalrador.androidnative.core.enums.MemberActions;
import com.dalrador.androidnative.core.interfaces.MembershipActionCompletedListener;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.DirectoryRowView;

public class DirectoryViewHolder extends BaseViewHolder {

    private DirectoryRowView mDirectoryRowView;
    /**
     * As an int field it starts at 0, so setData forwards 0 unless setEventID set another id; only
     * -1 is held back, and setEventID must come before setData to apply.
     */
    private int mEventId;

    public DirectoryViewHolder(View v) {
        super(v);
        // Any view that is not a DirectoryRowView makes this cast throw while the holder is built.
        mDirectoryRowView = (DirectoryRowView) v;
    }

    @Override
    public void setData(Object object) throws ClassCastException {
        try {
            // A non-Membership object fails here before the row changes, so no data or event id
            // reaches it and the error is reported.
            mDirectoryRowView.setData((Membership) object);
            if (mEventId != -1) {
                mDirectoryRowView.setEventId(mEventId);
            }
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }

    }

    public void setEventID(int eventID) {
        DLog.v("setEventID" + eventID);
        mEventId = eventID;
    }

    public void setActionCompletedListener(MembershipActionCompletedListener listener) {
        mDirectoryRowView.setActionCompletedListener(listener);
    }

    public void setMemberAction(MemberActions action) {
        mDirectoryRowView.setMemberAction(action);
    }

    public void setIsActionCompleted(boolean isActionCompleted) {
        mDirectoryRowView.setIsActionCompleted(isActionCompleted);
    }

    public void setGroup(Group group) {
        mDirectoryRowView.setGroup(group);
    }

}
