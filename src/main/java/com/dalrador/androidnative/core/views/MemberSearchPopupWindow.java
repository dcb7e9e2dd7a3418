/*
 * Shows member search results as a drop-down list under an anchor view and reports which member is
 * picked. The owner sets the anchor, the EditText and the listener, then passes each search
 * response to renderMentions. renderMentions refills the shared mMembers list, notifies the
 * adapter, and opens or closes the popup. The adapter and every view holder read mMembers. A row
 * tap goes through onMemberSelected, which closes the popup before the listener runs and then
 * returns focus to the EditText.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.MemberSearchSelectedListener;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.request.GlideApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Popup below an EditText that lists member search results. Picking a member closes the popup and
 * tells the listener. It only renders; searching is up to its owner.
 */
public class MemberSearchPopupWindow extends PopupWindow {

    private Context mContext;
    private View mAnchorView;
    private EditText mEditText;
    private MemberSearchSelectedListener mListener;

    /**
     * This is the list the adapter reads. renderMentions replaces its contents in place, so
     * mAdapter always points at this same list.
     */
    private final List<Membership> mMembers = new ArrayList<>();
    private final MemberAdapter mAdapter = new MemberAdapter();

    public MemberSearchPopupWindow(Context context) {
        super(context);
        mContext = context;

        // Inflated with a null parent because a popup has none, so the root's layout params are
        // dropped and the setWidth and setHeight calls below set the size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.member_search_popup_window, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.member_search_popup_window_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // Typing must keep going to the EditText while the popup is open.
        setFocusable(false);
        // INPUT_METHOD_NEEDED keeps the popup working alongside the soft keyboard even though the
        // popup is not focusable.
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    /**
     * This is the anchor for showAsDropDown. Until it is set and attached to a window,
     * renderMentions will not show the popup.
     */
    public void setAnchorView(EditText anchorView) {
        mAnchorView = anchorView;
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    public void setMemberSelectedListener(MemberSearchSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Shows the members of the response, or closes the popup when there are none.
     */
    public void renderMentions(DirectoryResponse response) {
        mMembers.clear();
        // A null response or a null data array is treated like an empty result, which closes the
        // popup.
        if (response != null && response.data != null) {
            mMembers.addAll(Arrays.asList(response.data));
        }
        // Notified before showing or closing, so the rows match mMembers in either case, including
        // when an open popup is just refreshed.
        mAdapter.notifyDataSetChanged();

        if (mMembers.isEmpty()) {
            closePopupWindow();
        } else if (!isShowing() && mAnchorView != null && mAnchorView.getWindowToken() != null) {
            // Runs only when the popup is closed; an already open popup keeps its position and
            // shows the new rows through the notify above.
            showAsDropDown(mAnchorView);
        }
    }

    public void closePopupWindow() {
        // Does nothing when the popup is not showing, so callers may call it without checking
        // first.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Runs only from a row tap. It closes the popup, reports the member if a listener is set, then
     * gives focus back to the EditText so typing can continue.
     */
    private void onMemberSelected(Membership membership) {
        closePopupWindow();
        if (mListener != null) {
            mListener.onMemberSelected(membership);
        }
        if (mEditText != null) {
            mEditText.requestFocus();
        }
    }

    private class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.member_search_popup_row, parent, false);
            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position) {
            // The position indexes straight into mMembers, which the notify in renderMentions
            // keeps in step with the rows.
            holder.bind(mMembers.get(position));
        }

        @Override
        public int getItemCount() {
            return mMembers.size();
        }
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {

        private ImageView mAvatar;
        private TextView mName;
        /**
         * The member last bound to this recycled holder. The click listener reads it at tap time,
         * so a reused row reports its current member.
         */
        private Membership mMembership;

        MemberViewHolder(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.member_search_popup_row_avatar);
            mName = itemView.findViewById(R.id.member_search_popup_row_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null only before the first bind.
                    if (mMembership != null) {
                        onMemberSelected(mMembership);
                    }
                }
            });
        }

        void bind(Membership membership) {
            mMembership = membership;
            mName.setText(membership.displayName);
            // Loads through the popup's context. The default avatar shows while loading and also
            // when the load fails, and both are cropped to a circle.
            GlideApp.with(mContext)
                    .load(membership.getSmallAvatar())
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .circleCrop()
                    .into(mAvatar);
        }
    }
}
