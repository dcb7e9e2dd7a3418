/*
 * Renders a group feed in which each item is a Post, Poll or Announcement, and any other object
 * shows as an empty-feed placeholder. getItemViewType chooses the type by the item's class, and
 * onCreateViewHolder builds the matching view. onBindViewHolder recomputes the type and casts both
 * the item and the holder, so the three methods must stay consistent. The placeholder is fully set
 * up when it is created, with a tinted image and fixed strings, so it needs no binding.
 */
package com.dalrador.androidnative.base.adapters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.viewholders.AnnouncementViewHolder;
import com.dalrador.androidnative.base.viewholders.PollViewHolder;
import com.dalrador.androidnative.base.viewholders.PostViewHolder;
import com.dalrador.androidnative.base.views.AnnouncementView;
import com.dalrador.androidnative.base.views.PollView;
import com.dalrador.androidnative.base.views.PostView;
import com.dalrador.androidnative.core.models.Announcement;
import com.dalrador.androidnative.core.models.Poll;
import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.viewholders.NoContentViewHolder;
import com.dalrador.androidnative.core.views.NoContentView;

import java.util.List;

public class GroupDetailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_POST = 1;
    private static final int ITEM_TYPE_POLL = 2;
    /**
     * Also the result for any item that matches none of the three model classes.
     */
    private static final int ITEM_TYPE_NO_CONTENT = 3;
    private static final int ITEM_TYPE_ANNOUNCEMENT = 4;

    /**
     * Held by reference from the owner; the item types can be mixed in any order.
     */
    private List<Object> mDataset;

    public GroupDetailRecyclerAdapter(List<Object> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_ANNOUNCEMENT) {
            AnnouncementView view = new AnnouncementView(parent.getContext());
            return new AnnouncementViewHolder(view);
        } else if (viewType == ITEM_TYPE_POLL) {
            PollView view = new PollView(parent.getContext());
            return new PollViewHolder(view);
        } else if (viewType == ITEM_TYPE_POST) {
            PostView view = new PostView(parent.getContext());
            return new PostViewHolder(view);
        } else {
            Resources resources = parent.getContext().getResources();
            NoContentView noContentView = new NoContentView(parent.getContext());
            // The empty-group image is tinted blue, then given to the view together with the
            // title, message and button strings.
            Drawable drawable = resources.getDrawable(R.drawable.img_empty_group);
            drawable.setTint(resources.getColor(R.color.blue_500));
            noContentView.setData(
                    resources.getString(R.string.group_feed_no_content_title),
                    resources.getString(R.string.group_feed_no_content_message),
                    resources.getString(R.string.group_feed_no_content_button),
                    drawable
            );
            return new NoContentViewHolder(noContentView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Because the type is recomputed from the item, a placeholder position falls through every
        // branch and is left unbound.
        int type = getItemViewType(position);
        if (type == ITEM_TYPE_ANNOUNCEMENT) {
            Announcement announcement = (Announcement) mDataset.get(position);
            ((AnnouncementViewHolder) holder).setData(announcement);
        } else if (type == ITEM_TYPE_POLL) {
            Poll poll = (Poll) mDataset.get(position);
            ((PollViewHolder) holder).setData(poll);
        } else if (type == ITEM_TYPE_POST) {
            Post post = (Post) mDataset.get(position);
            ((PostViewHolder) holder).setData(post);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // instanceof is false for null, so a null entry falls through all three checks and becomes
        // a placeholder.
        if (mDataset.get(position) instanceof Post) {
            return ITEM_TYPE_POST;
        }

        if (mDataset.get(position) instanceof Announcement) {
            return ITEM_TYPE_ANNOUNCEMENT;
        }

        if (mDataset.get(position) instanceof Poll) {
            return ITEM_TYPE_POLL;
        }

        return ITEM_TYPE_NO_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setNoContentButtonVisibility(boolean isVisible) {
    }
}
