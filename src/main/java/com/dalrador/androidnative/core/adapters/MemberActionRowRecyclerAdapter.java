/*
 * Shows a mixed list in which each String becomes a header row and every other item a
 * DirectoryViewHolder row carrying the member action, group and event id. When a row reports its
 * action as done, the member's id is added to the completed list, and binding reads that list so a
 * recycled row shows the right state. The completed list is the caller's own object, so the caller
 * also sees these additions.
 */
package com.dalrador.androidnative.core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.enums.MemberActions;
import com.dalrador.androidnative.core.interfaces.MembershipActionCompletedListener;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.viewholders.DirectoryViewHolder;
import com.dalrador.androidnative.core.views.DirectoryRowView;

import java.util.List;

/**
 * Rows of a MemberActionRowFragment. String items are section headers; Membership items are
 * member rows with the action button. The ids of members whose action is done are kept in the
 * completed list, so their rows keep showing it as done.
 */
public class MemberActionRowRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_MEMBER = 2;

    private List<Object> mDataset;
    /**
     * Ids of members whose action finished; shared with whoever passed it in, and kept free of
     * duplicates by the completion listener.
     */
    private List<Integer> mCompletedActionItems;
    private MemberActions mMemberAction;
    private Group mGroup;
    private int mEventId;

    public MemberActionRowRecyclerAdapter(List<Object> dataset, List<Integer> completedActionItems,
                                          MemberActions memberAction, Group group) {
        mDataset = dataset;
        mCompletedActionItems = completedActionItems;
        mMemberAction = memberAction;
        mGroup = group;
    }

    /**
     * Holders made after this call get the id at creation, and every later bind sets it again, so
     * the change also reaches existing rows once they are rebound.
     */
    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-String item, Membership or not, counts as a member row.
        return mDataset.get(position) instanceof String ? ITEM_TYPE_HEADER : ITEM_TYPE_MEMBER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.member_action_row_header, parent, false);
            return new HeaderViewHolder(view);
        }

        DirectoryViewHolder holder = new DirectoryViewHolder(new DirectoryRowView(parent.getContext()));
        holder.setMemberAction(mMemberAction);
        holder.setGroup(mGroup);
        holder.setEventID(mEventId);
        holder.setActionCompletedListener(new MembershipActionCompletedListener() {
            @Override
            public void onActionCompleted(Membership membership) {
                // The contains check keeps an id from being added twice when the same member
                // completes again.
                if (!mCompletedActionItems.contains(membership.id)) {
                    mCompletedActionItems.add(membership.id);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mDataset.get(position);
        // A header holder always gets a String, since view types follow the item's class; a member
        // holder bound to a non-Membership item keeps whatever it showed before.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).mTitleText.setText((String) item);
        } else if (holder instanceof DirectoryViewHolder && item instanceof Membership) {
            DirectoryViewHolder directoryViewHolder = (DirectoryViewHolder) holder;
            directoryViewHolder.setEventID(mEventId);
            directoryViewHolder.setData(item);
            // Read on every bind because holders are recycled across members.
            directoryViewHolder.setIsActionCompleted(mCompletedActionItems.contains(((Membership) item).id));
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitleText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mTitleText = itemView.findViewById(R.id.member_action_row_header_title);
        }
    }
}
