/*
 * Feeds a single RecyclerView with mixed search results held in one List<Object>. getItemViewType
 * maps each item's class to a row kind, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder recomputes the kind so it can cast both the holder and the item. The inner
 * holders read the listeners given to the three setters only when a row is tapped, so the setters
 * may be called before or after rows exist. Group rows open their detail screen directly, while
 * tag, clear-all and see-all taps go to the listeners.
 */
package com.dalrador.androidnative.base.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.enums.SearchAggregateBlockTypes;
import com.dalrador.androidnative.base.interfaces.SearchClearAllFiltersListener;
import com.dalrador.androidnative.base.interfaces.SearchSeeAllContentListener;
import com.dalrador.androidnative.base.interfaces.TagSelectedListener;
import com.dalrador.androidnative.base.modules.groups.activities.GroupDetailActivity;
import com.dalrador.androidnative.base.viewholders.PostViewHolder;
import com.dalrador.androidnative.base.views.PostView;
import com.dalrador.androidnative.base.views.media.StreamView;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.NoContentModel;
import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.models.SearchClearFiltersModel;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.Tag;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.viewholders.DirectoryViewHolder;
import com.dalrador.androidnative.core.viewholders.NoContentViewHolder;
import com.dalrador.androidnative.core.views.DirectoryRowView;
import com.dalrador.androidnative.core.views.NoContentView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Search results of mixed kinds: people and pages, groups, posts, tags and streams, plus the
 * clear-filters header, the block headers of the aggregate view and the no-results row. The row
 * kind follows the class of each item.
 */
public class SearchFragmentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType; 0 also serves as the fallback for any item class not
     * listed below.
     */
    private static final int ITEM_TYPE_NO_CONTENT = 0;
    private static final int ITEM_TYPE_CLEAR_FILTERS = 1;
    private static final int ITEM_TYPE_BLOCK_HEADER = 2;
    private static final int ITEM_TYPE_MEMBERSHIP = 3;
    private static final int ITEM_TYPE_GROUP = 4;
    private static final int ITEM_TYPE_POST = 5;
    private static final int ITEM_TYPE_TAG = 6;
    private static final int ITEM_TYPE_STREAM = 7;

    /**
     * Shared with the owner that built the adapter; rows read it live, so every change needs a
     * notify call.
     */
    private List<Object> mDataset;
    /**
     * Any of the three listeners may stay null; each tap handler checks for null and then does
     * nothing.
     */
    private SearchClearAllFiltersListener mSearchClearAllFiltersListener;
    private TagSelectedListener mTagSelectedListener;
    private SearchSeeAllContentListener mSearchSeeAllContentListener;

    /**
     * Header row for one block of the aggregate results, with its "see all" action.
     */
    public static class BlockHeader {
        public SearchAggregateBlockTypes type;
        public String title;
        public boolean showSeeAll;

        public BlockHeader(SearchAggregateBlockTypes type, String title, boolean showSeeAll) {
            this.type = type;
            this.title = title;
            this.showSeeAll = showSeeAll;
        }
    }

    public SearchFragmentRecyclerAdapter(List<Object> myDataset) {
        mDataset = myDataset;
    }

    public void setSearchClearAllFiltersListener(SearchClearAllFiltersListener listener) {
        mSearchClearAllFiltersListener = listener;
    }

    public void setTagSelectedListener(TagSelectedListener listener) {
        mTagSelectedListener = listener;
    }

    public void setSearchSeeAllContentListener(SearchSeeAllContentListener listener) {
        mSearchSeeAllContentListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mDataset.get(position);

        // The checks run in this order and the first match wins, so an item that is an instance of
        // two of these classes gets the earlier kind.
        if (item instanceof SearchClearFiltersModel) {
            return ITEM_TYPE_CLEAR_FILTERS;
        } else if (item instanceof BlockHeader) {
            return ITEM_TYPE_BLOCK_HEADER;
        } else if (item instanceof Membership) {
            return ITEM_TYPE_MEMBERSHIP;
        } else if (item instanceof Group) {
            return ITEM_TYPE_GROUP;
        } else if (item instanceof Post) {
            return ITEM_TYPE_POST;
        } else if (item instanceof Tag) {
            return ITEM_TYPE_TAG;
        } else if (item instanceof Stream) {
            return ITEM_TYPE_STREAM;
        }

        // A NoContentModel, a null item or any other class ends up here and gets the no-results
        // row.
        return ITEM_TYPE_NO_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Header, group and tag rows are inflated from XML with attachToRoot false so RecyclerView
        // can attach them itself; the other kinds are built in code.
        switch (viewType) {
            case ITEM_TYPE_CLEAR_FILTERS:
                return new ClearFiltersViewHolder(inflater.inflate(R.layout.search_clear_filters_row, parent, false));
            case ITEM_TYPE_BLOCK_HEADER:
                return new BlockHeaderViewHolder(inflater.inflate(R.layout.search_block_header_row, parent, false));
            case ITEM_TYPE_MEMBERSHIP:
                // Uses the same row view and holder as DirectoryListRecyclerAdapter, so membership
                // rows look as they do in the directory list.
                return new DirectoryViewHolder(new DirectoryRowView(parent.getContext()));
            case ITEM_TYPE_GROUP:
                return new GroupViewHolder(inflater.inflate(R.layout.search_group_row, parent, false));
            case ITEM_TYPE_POST:
                PostView postView = new PostView(parent.getContext());
                // Views built in code start with no layout params, so they get full width and
                // content height here.
                postView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                return new PostViewHolder(postView);
            case ITEM_TYPE_TAG:
                return new TagViewHolder(inflater.inflate(R.layout.tag_list_row, parent, false));
            case ITEM_TYPE_STREAM:
                StreamView streamView = new StreamView(parent.getContext());
                streamView.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                // Called once per created view rather than on each bind, as
                // StreamsListRecyclerAdapter also does.
                streamView.enableClickListener();
                return new StreamViewHolder(streamView);
            default:
                // The no-results texts are fixed when the holder is created and binding leaves
                // them alone, so every no-content row shows the same title and message.
                NoContentView noContentView = new NoContentView(parent.getContext());
                noContentView.setData(
                        parent.getContext().getString(R.string.search__no_results_title),
                        parent.getContext().getString(R.string.search__no_results_message),
                        null);
                noContentView.setButtonText(null);
                return new NoContentViewHolder(noContentView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mDataset.get(position);

        // Recomputed from the same item, so the kind matches the one the holder was created for
        // and the casts below hold.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_CLEAR_FILTERS:
                ((ClearFiltersViewHolder) holder).setData((SearchClearFiltersModel) item);
                break;
            case ITEM_TYPE_BLOCK_HEADER:
                ((BlockHeaderViewHolder) holder).setData((BlockHeader) item);
                break;
            // The membership and post holders take the item as Object, so no cast is made here.
            case ITEM_TYPE_MEMBERSHIP:
                ((DirectoryViewHolder) holder).setData(item);
                break;
            case ITEM_TYPE_GROUP:
                ((GroupViewHolder) holder).setData((Group) item);
                break;
            case ITEM_TYPE_POST:
                ((PostViewHolder) holder).setData(item);
                break;
            case ITEM_TYPE_TAG:
                ((TagViewHolder) holder).setData((Tag) item);
                break;
            case ITEM_TYPE_STREAM:
                ((StreamViewHolder) holder).mStreamView.setData((Stream) item);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Non-static so its click handler can read the adapter's clear-all listener when tapped.
     */
    private class ClearFiltersViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitleText;
        private TextView mClearAllText;

        ClearFiltersViewHolder(View v) {
            super(v);
            mTitleText = v.findViewById(R.id.search_clear_filters_row_title_text);
            mClearAllText = v.findViewById(R.id.search_clear_filters_row_clear_all_text);
            mClearAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSearchClearAllFiltersListener != null) {
                        mSearchClearAllFiltersListener.onClearAllFiltersSelected();
                    }
                }
            });
        }

        /**
         * Only the title changes per bind; the clear-all handler set in the constructor needs no
         * item.
         */
        void setData(SearchClearFiltersModel model) {
            mTitleText.setText(model.title);
        }
    }

    private class BlockHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitleText;
        private TextView mSeeAllText;
        /**
         * The header from the last bind, read on tap so a recycled row reports the block it shows
         * now.
         */
        private BlockHeader mHeader;

        BlockHeaderViewHolder(View v) {
            super(v);
            mTitleText = v.findViewById(R.id.search_block_header_row_title_text);
            mSeeAllText = v.findViewById(R.id.search_block_header_row_see_all_text);
            mSeeAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mHeader is null only before the first bind; the tap passes on just the block
                    // type, not the title.
                    if (mSearchSeeAllContentListener != null && mHeader != null) {
                        mSearchSeeAllContentListener.onSeeAllContentSelected(mHeader.type);
                    }
                }
            });
        }

        void setData(BlockHeader header) {
            mHeader = header;
            mTitleText.setText(header.title);
            // GONE rather than INVISIBLE, so a header without "see all" leaves no space for it.
            mSeeAllText.setVisibility(header.showSeeAll ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Static because it uses no adapter state; a tap opens GroupDetailActivity itself instead of
     * going through a listener.
     */
    private static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundedImageView mAvatarImage;
        private TextView mNameText;
        private TextView mPrivacyText;
        private Group mGroup;

        GroupViewHolder(View v) {
            super(v);
            mAvatarImage = v.findViewById(R.id.search_group_row_avatar);
            mNameText = v.findViewById(R.id.search_group_row_name_text);
            mPrivacyText = v.findViewById(R.id.search_group_row_privacy_text);
            v.setOnClickListener(this);
        }

        void setData(Group group) {
            mGroup = group;
            mNameText.setText(group.displayName);
            // setText with a resource id picks the public or private label from the isPublic flag.
            mPrivacyText.setText(group.isPublic ? R.string.search__group_public : R.string.search__group_private);

            // Glide loads the small avatar at high priority into the rounded image and shows
            // default_avatar while loading and on failure; a new load replaces any earlier one on
            // this image view, so a recycled row does not end up with the previous group's avatar.
            GlideApp.with(itemView.getContext())
                    .load(group.getSmallAvatar())
                    .priority(Priority.HIGH)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(mAvatarImage);
        }

        @Override
        public void onClick(View view) {
            if (mGroup != null) {
                view.getContext().startActivity(GroupDetailActivity.newIntent(view.getContext(), mGroup));
            }
        }
    }

    /**
     * Non-static to reach the adapter's tag listener; unlike TagsListRecyclerAdapter, a tap here
     * goes to the listener instead of opening search.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTagText;
        private Tag mTag;

        TagViewHolder(View v) {
            super(v);
            mTagText = v.findViewById(R.id.tag_list_row_text);
            v.setOnClickListener(this);
        }

        void setData(Tag tag) {
            mTag = tag;
            // Shows the tag with a leading "#", so text "news" becomes "#news".
            mTagText.setText("#" + tag.text);
        }

        @Override
        public void onClick(View view) {
            if (mTagSelectedListener != null && mTag != null) {
                mTagSelectedListener.onTagSelected(mTag);
            }
        }
    }

    /**
     * Keeps the StreamView, cast once at construction; onCreateViewHolder passes only StreamView
     * instances here.
     */
    private static class StreamViewHolder extends RecyclerView.ViewHolder {
        private StreamView mStreamView;

        StreamViewHolder(View v) {
            super(v);
            mStreamView = (StreamView) v;
        }
    }
}
