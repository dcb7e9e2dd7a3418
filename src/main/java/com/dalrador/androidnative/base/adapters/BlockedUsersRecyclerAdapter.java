/*
 * Binds each blocked membership to a blocked_user_row with an avatar, display name and unblock
 * button. Each tap calls BlockedUserViewRepository, obtained with the application context. On
 * success, the handler finds the hosting activity from the row's context and reports the
 * membership id, leaving list changes to that activity. Each ViewHolder keeps its own pending flag
 * and disables its button during a request. A failure shows a toast and reports the server
 * response.
 */
package com.dalrador.androidnative.base.adapters;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.BlockedUsersActivity;
import com.dalrador.androidnative.base.repositories.BlockedUserViewRepository;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

/**
 * One row per blocked membership, with an unblock button. A successful unblock tells the hosting
 * BlockedUsersActivity, which removes the row.
 */
public class BlockedUsersRecyclerAdapter extends RecyclerView.Adapter<BlockedUsersRecyclerAdapter.ViewHolder> {
    /**
     * Held by reference; the adapter never changes it and only reads it when binding.
     */
    private List<Membership> mDataset;

    public BlockedUsersRecyclerAdapter(List<Membership> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocked_user_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView mAvatarImage;
        private TextView mDisplayNameText;
        private Button mUnblockButton;
        /**
         * Membership last bound to this holder; null before the first setData.
         */
        private Membership mMembership;
        /**
         * Set while an unblock request is pending, so a second tap sends nothing.
         */
        private boolean mRequestInFlight = false;

        public ViewHolder(View v) {
            super(v);
            mAvatarImage = v.findViewById(R.id.blocked_user_row_avatar);
            mDisplayNameText = v.findViewById(R.id.blocked_user_row_display_name_text);
            mUnblockButton = v.findViewById(R.id.blocked_user_row_unblock_button);
            mUnblockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unblockUser();
                }
            });
        }

        /**
         * Holders are reused, so this clears the pending flag and re-enables the button. Otherwise
         * a row rebound while a request was pending would show a disabled button for a different
         * user.
         */
        public void setData(Membership membership) {
            mMembership = membership;
            mRequestInFlight = false;
            mUnblockButton.setEnabled(true);
            mDisplayNameText.setText(membership.displayName);

            // The default avatar is shown both while loading and when the load fails.
            GlideApp.with(itemView.getContext())
                    .load(membership.getSmallAvatar())
                    .priority(Priority.HIGH)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(mAvatarImage);
        }

        private void unblockUser() {
            if (mMembership == null || mRequestInFlight) {
                return;
            }

            mRequestInFlight = true;
            mUnblockButton.setEnabled(false);
            // The id is captured in a final local, so the success handler reports the membership
            // that was tapped even if the holder is rebound in the meantime.
            final int membershipId = mMembership.id;
            Application app = (Application) itemView.getContext().getApplicationContext();

            BlockedUserViewRepository.getInstance(app).unblockUser(membershipId, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    mRequestInFlight = false;
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(itemView.getContext());
                    // Only a BlockedUsersActivity host is told; under any other host the row stays
                    // in place.
                    if (activity instanceof BlockedUsersActivity) {
                        ((BlockedUsersActivity) activity).onUserRemoved(membershipId);
                    }
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {
                    Toast.makeText(itemView.getContext(), R.string.blocked_users_unblock_error, Toast.LENGTH_SHORT).show();
                    HashMap<String, String> tags = new HashMap<>();
                    tags.put("server_error", response);
                    RavenUtils.reportError(new Exception("There was an error unblocking the membership."), tags);
                }

                @Override
                protected void onFailureCompletion() {
                    // Only failure re-enables the button; success clears the flag but leaves the
                    // button disabled.
                    mRequestInFlight = false;
                    mUnblockButton.setEnabled(true);
                }
            });
        }
    }
}
