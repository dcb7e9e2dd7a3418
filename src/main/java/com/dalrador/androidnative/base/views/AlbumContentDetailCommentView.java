/*
 * Shows the comments of one album item in a RecyclerView and fetches them from the server twenty
 * at a time, starting again from page one whenever onViewOpened receives a different item. A
 * scroll listener calls loadComments when the last row becomes visible. renderComments appends
 * each page, advances mCurrentPage and sets mPaginationEnded once the paginator reports the last
 * page. The owning screen pushes created, edited and deleted comments in through the handle
 * methods. Row actions (like toggling, deletion after a long press) change mDataset in place and
 * notify the adapter at the affected index, while mLoadingCommentIds decides which rows show their
 * loader.
 */
package com.dalrador.androidnative.base.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.AlbumContentCommentViewCallbacks;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Album;
import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.models.ContentComment;
import com.dalrador.androidnative.core.models.Likes;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import okhttp3.Headers;

/**
 * Sliding panel listing the comments of the album item on screen, page by page as the list is
 * scrolled. Comments can be liked, and the member's own comments deleted with a long press. The
 * close button hands control back to the screen through the callbacks.
 */
public class AlbumContentDetailCommentView extends LinearLayout {

    /**
     * Sent as the "limit" parameter with every page request.
     */
    private static final int LOAD_LIMIT = 20;

    private ImageView mCloseButton;
    private RecyclerView mRecyclerView;
    private ProgressBar mLoader;
    private TextView mNoContentText;

    /**
     * Receives the close event; it may stay null, in which case the close button does nothing.
     */
    private AlbumContentCommentViewCallbacks mListener;
    private CommentsAdapter mAdapter;
    /**
     * Backing list of the adapter, in the order pages arrived, with later comments appended at the
     * end; each change must be paired with the matching adapter notification so RecyclerView
     * positions stay in step.
     */
    private ArrayList<ContentComment> mDataset;
    /**
     * Ids of comments with an action in flight; their rows show a loader.
     */
    private HashSet<Integer> mLoadingCommentIds = new HashSet<>();

    private Album mAlbum;
    private AlbumContent mContent;
    /**
     * -1 means the item is not in a group; any other value routes every request to the group
     * endpoints.
     */
    private int mGroupId = -1;
    /**
     * Checked only when mGroupId is -1.
     */
    private boolean mIsCommunity = false;

    /**
     * A comment to scroll to once the first page has loaded, or -1.
     */
    private int mCommentId = -1;
    /**
     * Next page to request, starting at 1; reset to 1 when another item is opened and incremented
     * after each page is rendered.
     */
    private int mCurrentPage = 1;
    /**
     * Set once the last page has arrived, or when the request handler reports failure completion;
     * it stops the scroll listener from requesting more.
     */
    private boolean mPaginationEnded = false;
    /**
     * True while a page request is pending, so scrolling cannot start a second request for the
     * same page.
     */
    private boolean mIsLoading = false;

    /**
     * One page of comments.
     */
    private static class CommentsResponse extends BasePaginatedResponse {
        /**
         * Comments of this page; a null or empty array adds nothing to the list.
         */
        public ContentComment[] data;
    }

    /**
     * Each constructor inflates the layout and wires the list through initView, so the view works
     * whether it is built in code or from XML.
     */
    public AlbumContentDetailCommentView(Context context) {
        super(context);
        initView();
    }

    public AlbumContentDetailCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumContentDetailCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as the root adds the layout's children directly to this
        // LinearLayout, which is why the findViewById calls below can find them.
        inflate(getContext(), R.layout.album_content_detail_comment_view, this);
        setOrientation(VERTICAL);
        setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));

        mCloseButton = findViewById(R.id.album_content_detail_comment_view_close_button);
        mRecyclerView = findViewById(R.id.album_content_detail_comment_view_recycler_view);
        mLoader = findViewById(R.id.album_content_detail_comment_view_loader);
        mNoContentText = findViewById(R.id.album_content_detail_comment_view_no_content_text);

        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseEvent();
                }
            }
        });

        mDataset = new ArrayList<>();
        mAdapter = new CommentsAdapter();
        // Final so that the scroll listener can ask it for the last visible position.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is requested once the last row comes into view.
                if (!mIsLoading && !mPaginationEnded && mContent != null
                        && layoutManager.findLastVisibleItemPosition() >= mDataset.size() - 1) {
                    // With an empty list both sides of the comparison are -1, so any scroll event
                    // requests a page; nothing is requested before onViewOpened has set mContent.
                    loadComments();
                }
            }
        });
    }

    public void setListener(AlbumContentCommentViewCallbacks listener) {
        mListener = listener;
    }

    /**
     * Read each time a page is rendered; the list scrolls to that comment if it is listed by then,
     * and the id is cleared either way.
     */
    public void setCommentId(int commentId) {
        mCommentId = commentId;
    }

    /**
     * Called each time the panel opens. Comments are fetched again only when the item differs
     * from the one already listed.
     */
    public void onViewOpened(Album album, AlbumContent content, int groupId, boolean isCommunity) {
        // Album, group and community flag are replaced on every call, even when content is null or
        // the same item is reopened.
        mAlbum = album;
        mGroupId = groupId;
        mIsCommunity = isCommunity;

        if (content == null) {
            return;
        }

        // Items are compared by id only, and reopening the same item keeps the list and page
        // counter. Example: opening item 7 after item 5 clears the list and fetches page 1 of item
        // 7.
        if (mContent == null || mContent.id != content.id) {
            mContent = content;
            mDataset.clear();
            // Loader ids belong to the previous item's rows, so they are dropped with them.
            mLoadingCommentIds.clear();
            mAdapter.notifyDataSetChanged();
            mCurrentPage = 1;
            mPaginationEnded = false;
            // Hidden while the first page loads; updateNoContentText shows it again if the list is
            // still empty afterwards.
            mNoContentText.setVisibility(GONE);
            loadComments();
        }
    }

    /**
     * Group first, then community, else the member's own album; the same order the detail
     * screen uses.
     */
    private String getCommentsEndpoint() {
        // Needs mAlbum and mContent set, which loadComments checks before calling; page and limit
        // are passed separately as request parameters.
        if (mGroupId != -1) {
            return Endpoints.getNextGroupAlbumPaginatedComments(mGroupId, mAlbum.id, mContent.id);
        } else if (mIsCommunity) {
            return Endpoints.getNextCommunityAlbumPaginatedComments(mAlbum.id, mContent.id);
        }
        return Endpoints.getNextAlbumPaginatedComments(mAlbum.id, mContent.id);
    }

    private void loadComments() {
        // Both are needed to build the endpoint; without them nothing is requested and mIsLoading
        // stays unchanged.
        if (mAlbum == null || mContent == null) {
            return;
        }

        mIsLoading = true;
        // Only the first page shows the full loader; later pages load beneath the rows already
        // listed.
        if (mCurrentPage == 1) {
            mLoader.setVisibility(VISIBLE);
        }

        // The answer is dropped if another item was opened while it was pending.
        final int contentId = mContent.id;
        Map<String, Object> params = new HashMap<>();
        // mCurrentPage is read at request time; only renderComments advances it.
        params.put("page", mCurrentPage);
        params.put("limit", LOAD_LIMIT);

        Request.get(getContext(), getCommentsEndpoint(), params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // Compares against the id captured before the request, so a late page for a
                // previous item is not appended to the new item's list.
                if (mContent == null || mContent.id != contentId) {
                    return;
                }
                // renderComments copes with a null parse result.
                renderComments(Dalrador.mGson.fromJson(responseString, CommentsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // The toast and error report go out even if another item has been opened since;
                // only the state reset in onFailureCompletion checks the item.
                Toast.makeText(getContext(), R.string.album_content_comments_get_error, Toast.LENGTH_SHORT).show();
                HashMap<String, String> metadata = new HashMap<>();
                metadata.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error getting the album content comments."), metadata);
            }

            @Override
            protected void onFailureCompletion() {
                // Same stale-item guard as onSuccess, so a late callback for an old item cannot
                // stop paging for the new one.
                if (mContent == null || mContent.id != contentId) {
                    return;
                }
                mIsLoading = false;
                // Whenever the handler calls this, paging stops for this item until a different
                // item is opened.
                mPaginationEnded = true;
                mLoader.setVisibility(GONE);
            }
        });
    }

    private void renderComments(CommentsResponse response) {
        // The loading flags are cleared first so that the scroll listener can request the next
        // page as soon as this one is in place.
        mIsLoading = false;
        mLoader.setVisibility(GONE);

        if (response != null && response.data != null && response.data.length > 0) {
            // A null or empty page leaves the list unchanged but still counts as a page below.
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        // Pagination ends on the last page, or when an answer carries no page count.
        if (response == null || response.paginator == null || response.paginator.numPages == null
                || mCurrentPage >= response.paginator.numPages) {
            mPaginationEnded = true;
        }
        // Incremented even on the last page. Example: with numPages 3, rendering page 3 ends
        // pagination and leaves mCurrentPage at 4, which the scroll listener will not request.
        mCurrentPage++;

        updateNoContentText();

        // The target is looked for in the whole list as it stands after this page; if it is not
        // there the id is still cleared, so later pages do not scroll to it.
        if (mCommentId != -1) {
            int index = findCommentIndex(mCommentId);
            if (index != -1) {
                mRecyclerView.scrollToPosition(index);
            }
            mCommentId = -1;
        }
    }

    private void updateNoContentText() {
        // Reflects the whole list, not the latest page, so an empty later page does not bring the
        // text back.
        mNoContentText.setVisibility(mDataset.isEmpty() ? VISIBLE : GONE);
    }

    /**
     * Linear search by comment id that returns the first match or -1; every row update goes
     * through it, so if an id appears twice only the first row is touched.
     */
    private int findCommentIndex(int commentId) {
        for (int i = 0; i < mDataset.size(); i++) {
            if (mDataset.get(i).id == commentId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends a comment made elsewhere at the end of the list and scrolls to it; null is ignored,
     * and the id is not checked against comments already listed.
     */
    public void handleCommentCreated(ContentComment comment) {
        if (comment == null) {
            return;
        }

        mDataset.add(comment);
        mAdapter.notifyItemInserted(mDataset.size() - 1);
        mRecyclerView.scrollToPosition(mDataset.size() - 1);
        updateNoContentText();
    }

    /**
     * Replaces the listed comment that has the same id; null or an unknown id changes nothing.
     */
    public void handleCommentEdited(ContentComment comment) {
        if (comment == null) {
            return;
        }

        int index = findCommentIndex(comment.id);
        if (index != -1) {
            mDataset.set(index, comment);
            mAdapter.notifyItemChanged(index);
        }
    }

    /**
     * An id that is not listed changes nothing, including the loader set.
     */
    public void handleCommentDeleted(int commentId) {
        int index = findCommentIndex(commentId);
        if (index != -1) {
            mDataset.remove(index);
            mLoadingCommentIds.remove(commentId);
            mAdapter.notifyItemRemoved(index);
            updateNoContentText();
        }
    }

    /**
     * The id is recorded even when its row is not listed, so a row bound later still shows the
     * loader; only a listed row is redrawn now.
     */
    public void showLoadingOnComment(int commentId, boolean show) {
        if (show) {
            mLoadingCommentIds.add(commentId);
        } else {
            mLoadingCommentIds.remove(commentId);
        }

        int index = findCommentIndex(commentId);
        if (index != -1) {
            mAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Likes or unlikes at once and undoes the change if the server refuses.
     */
    private void toggleCommentLike(final ContentComment comment) {
        // Without album and item no URL can be built, so nothing changes locally either.
        if (mAlbum == null || mContent == null) {
            return;
        }

        // A comment without likes data gets an empty Likes object, which stays on the comment, so
        // the toggle can read and write it.
        if (comment.likes == null) {
            comment.likes = new Likes();
        }
        // The new state is the opposite of the current one and is shown before the request is
        // sent.
        final boolean like = !comment.likes.membershipLikes;
        updateCommentLike(comment, like);

        String url;
        // Same group, community, own album order as getCommentsEndpoint; liking picks the create
        // URL and unliking the delete URL, both sent with POST.
        if (mGroupId != -1) {
            url = like ? Endpoints.createGroupAlbumContentCommentLike(mGroupId, mAlbum.id, mContent.id, comment.id)
                    : Endpoints.deleteGroupAlbumContentCommentLike(mGroupId, mAlbum.id, mContent.id, comment.id);
        } else if (mIsCommunity) {
            url = like ? Endpoints.createCommunityAlbumContentCommentLike(mAlbum.id, mContent.id, comment.id)
                    : Endpoints.deleteCommunityAlbumContentCommentLike(mAlbum.id, mContent.id, comment.id);
        } else {
            url = like ? Endpoints.createAlbumContentCommentLike(mAlbum.id, mContent.id, comment.id)
                    : Endpoints.deleteAlbumContentCommentLike(mAlbum.id, mContent.id, comment.id);
        }

        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {

            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // Reverts by toggling back through updateCommentLike. Example: an unliked comment
                // with count 0 shows 1 at once, and a refusal brings it back to 0.
                updateCommentLike(comment, !like);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    private void updateCommentLike(ContentComment comment, boolean like) {
        // A null count is taken as 0. Example: count 4 with like false gives 3; count 0 with like
        // false stays 0 because of the Math.max floor.
        int count = comment.likes.count != null ? comment.likes.count : 0;
        comment.likes.membershipLikes = like;
        comment.likes.count = like ? count + 1 : Math.max(count - 1, 0);

        // The comment object was changed in place, so its row only needs redrawing at its index if
        // it is still listed.
        int index = findCommentIndex(comment.id);
        if (index != -1) {
            mAdapter.notifyItemChanged(index);
        }
    }

    private void showDeleteCommentDialog(final ContentComment comment) {
        // Confirm calls deleteComment; cancel only dismisses the dialog.
        new AlertDialog.Builder(getContext())
        .setTitle(R.string.album_content_comment_delete_alert_title)
        .setMessage(R.string.album_content_comment_delete_alert_message)
        .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                deleteComment(comment);
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * On success the deletion is broadcast; the detail screen hears it, lowers the comment count
     * and removes the row through handleCommentDeleted.
     */
    private void deleteComment(final ContentComment comment) {
        if (mAlbum == null || mContent == null) {
            return;
        }

        // Marks the row busy first; the long press handler checks this set, so no second delete
        // dialog opens while this one is pending.
        showLoadingOnComment(comment.id, true);

        String url;
        if (mGroupId != -1) {
            url = Endpoints.deleteGroupAlbumContentComment(mGroupId, mAlbum.id, mContent.id, comment.id);
        } else if (mIsCommunity) {
            url = Endpoints.deleteCommunityAlbumContentComment(mAlbum.id, mContent.id, comment.id);
        } else {
            url = Endpoints.deleteAlbumContentComment(mAlbum.id, mContent.id, comment.id);
        }

        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // The whole comment goes out as Gson JSON under the "data" extra, through
                // LocalBroadcastManager, so only receivers in this app's process hear it.
                Intent commentDeleted = new Intent("com.dalrador.post.comment.deleted");
                commentDeleted.putExtra("data", Dalrador.mGson.toJson(comment));
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(commentDeleted);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                Toast.makeText(getContext(), R.string.album_content_comment_delete_error, Toast.LENGTH_SHORT).show();
                HashMap<String, String> metadata = new HashMap<>();
                metadata.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error deleting the album content comment."), metadata);
            }

            @Override
            protected void onFailureCompletion() {
                // Clears the row's loader so the member can try again with another long press.
                showLoadingOnComment(comment.id, false);
            }
        });
    }

    /**
     * Reads straight from mDataset, so every change to the list must be paired with a notify call
     * from the outer methods.
     */
    private class CommentsAdapter extends RecyclerView.Adapter<CommentViewHolder> {

        @NonNull
        @Override
        public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView adds the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_content_comment_row, parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
            // Binding runs again on every notifyItemChanged, which is how like and loader changes
            // reach the screen.
            holder.setData(mDataset.get(position));
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    /**
     * Holders are reused across rows, so setData sets every view it touches on each bind rather
     * than relying on earlier state.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView mAvatarImage;
        private TextView mAuthorNameText;
        private TextView mCommentText;
        private TextView mTimestampText;
        private TextView mLikeText;
        private ProgressBar mRowLoader;
        /**
         * Comment bound last; the click handlers read it, so they act on the row's current comment
         * rather than the one the holder was first bound to.
         */
        private ContentComment mComment;

        CommentViewHolder(View v) {
            super(v);
            mAvatarImage = v.findViewById(R.id.album_content_comment_row_avatar);
            mAuthorNameText = v.findViewById(R.id.album_content_comment_row_author_name_text);
            mCommentText = v.findViewById(R.id.album_content_comment_row_text);
            mTimestampText = v.findViewById(R.id.album_content_comment_row_timestamp_text);
            mLikeText = v.findViewById(R.id.album_content_comment_row_like_text);
            mRowLoader = v.findViewById(R.id.album_content_comment_row_loader);

            // Anonymous users cannot like, so their taps are ignored.
            mLikeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mComment != null && !Dalrador.isUserAnonymous()) {
                        toggleCommentLike(mComment);
                    }
                }
            });

            v.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Only the author may delete a comment.
                    if (mComment != null && mComment.author != null
                            && mComment.author.id == Dalrador.getMembershipId()
                            && !mLoadingCommentIds.contains(mComment.id)) {
                        showDeleteCommentDialog(mComment);
                        return true;
                    }
                    // Returning false leaves the long press unhandled for other people's comments
                    // and busy rows.
                    return false;
                }
            });
        }

        void setData(ContentComment comment) {
            mComment = comment;

            // A comment without an author is shown with the community's name and avatar.
            if (comment.author != null) {
                mAuthorNameText.setText(comment.author.displayName);
            } else {
                mAuthorNameText.setText(Dalrador.getCommunityDisplayName());
            }

            GlideApp.with(getContext())
                    .load(comment.author != null ? comment.author.getSmallAvatar() : Dalrador.getCommunityAvatar())
                    .priority(Priority.HIGH)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(mAvatarImage);

            // A missing text body shows an empty string so a reused row does not keep the previous
            // text.
            mCommentText.setText(comment.text != null ? comment.text.plain : "");

            // created is in seconds.
            if (comment.created > 0) {
                // Multiplying by 1000L makes the product a long, so large second values do not
                // overflow int; the span is rounded to whole minutes.
                mTimestampText.setText(DateUtils.getRelativeTimeSpanString(comment.created * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
                mTimestampText.setVisibility(VISIBLE);
            } else {
                // A zero or negative time hides the label instead of showing a span measured from
                // the epoch.
                mTimestampText.setVisibility(GONE);
            }

            // Missing likes data counts as zero likes and not liked.
            int likeCount = (comment.likes != null && comment.likes.count != null) ? comment.likes.count : 0;
            boolean liked = comment.likes != null && comment.likes.membershipLikes;
            String likeLabel = getResources().getString(liked ? R.string.membership_liked : R.string.action_like);
            // Example: liked with count 3 formats the liked label together with 3 through the
            // count string; a count of 0 shows the bare label.
            mLikeText.setText(likeCount > 0
                    ? getResources().getString(R.string.album_content_comment_like_with_count, likeLabel, likeCount)
                    : likeLabel);
            mLikeText.setTextColor(ResourcesCompat.getColor(getResources(), liked ? R.color.colorPrimary : R.color.primary_black, null));

            // Busy rows are dimmed to half opacity with their spinner showing until their id
            // leaves mLoadingCommentIds.
            boolean isLoading = mLoadingCommentIds.contains(comment.id);
            mRowLoader.setVisibility(isLoading ? VISIBLE : GONE);
            itemView.setAlpha(isLoading ? 0.5f : 1f);
        }
    }
}
