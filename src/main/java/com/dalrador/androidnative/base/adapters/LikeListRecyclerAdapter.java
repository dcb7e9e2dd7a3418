/*
 * Lists memberships as full-width DirectoryRowView rows, and a tap on a row opens that member's
 * profile. Each holder keeps its bound Membership so its click handler knows which id to send. The
 * profile screen is started by class name after ModuleUtils confirms the profile module is loaded,
 * so this adapter has no compile-time link to it. When the module is absent, a tap does nothing.
 */
package com.dalrador.androidnative.base.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.views.DirectoryRowView;

import java.util.List;

public class LikeListRecyclerAdapter extends RecyclerView.Adapter<LikeListRecyclerAdapter.ViewHolder> {
    private List<Membership> mDataset;

    public LikeListRecyclerAdapter(List<Membership> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DirectoryRowView view = new DirectoryRowView(parent.getContext());
        // Full width with wrapped height, so rows span the list.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Membership membership = mDataset.get(position);
        // The holder stores the membership as well as showing it, because onClick reads
        // mMembership.
        holder.setData(membership);
        holder.mDirectoryRowView.setData(membership);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private DirectoryRowView mDirectoryRowView;
        private Membership mMembership;

        /**
         * Only the enclosing adapter creates holders; the row's click listener is registered once
         * here and reused across rebinds.
         */
        private ViewHolder(View v) {
            super(v);
            mDirectoryRowView = (DirectoryRowView) v;
            mDirectoryRowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();

            // The profile screen lives in an optional module, so it is started by class name
            if (ModuleUtils.isModuleLoaded(context, ModuleTypes.PROFILE)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The member id is passed under the "id" extra key.
                intent.putExtra("id", mMembership.id);
                intent.setComponent(new ComponentName(context, "com.dalrador.androidnative.profile.activities.ProfileActivity"));
                view.getContext().startActivity(intent);
            }
        }

        public void setData(Membership ms) {
            // Called on every bind, so a recycled holder opens the member now shown in its row.
            mMembership = ms;
        }
    }
}
