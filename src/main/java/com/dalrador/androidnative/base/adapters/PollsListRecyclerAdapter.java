/*
 * Shows polls as PollView rows, and a tap on a row opens a detail screen for that poll.
 * onBindViewHolder records the poll on the holder before drawing it, so the click handler launches
 * PollDetailActivity for whichever poll is bound at that moment.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.activities.PollDetailActivity;
import com.dalrador.androidnative.base.views.PollView;
import com.dalrador.androidnative.core.models.Poll;

import java.util.List;

public class PollsListRecyclerAdapter extends RecyclerView.Adapter<PollsListRecyclerAdapter.ViewHolder> {
    private List<Poll> mDataset;

    public PollsListRecyclerAdapter(List<Poll> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PollView view = new PollView(parent.getContext());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Poll poll = mDataset.get(position);
        // The holder keeps the poll so its click handler can open it.
        holder.setData(poll);
        // Accent views are hidden on every bind, before the poll data is drawn.
        holder.mPollView.hideAccentViews();
        holder.mPollView.setData(poll, false);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private PollView mPollView;
        private Poll mPoll;

        public ViewHolder(View v) {
            super(v);
            mPollView = (PollView) v;
            // Registered once per holder; the poll it opens changes with each bind.
            mPollView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Uses the poll stored by the most recent bind, passing -1 as the third argument.
            view.getContext().startActivity(PollDetailActivity.newIntent(view.getContext(), mPoll, -1));
        }

        public void setData(Poll poll) {
            mPoll = poll;
        }
    }
}
