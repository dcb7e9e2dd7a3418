/*
 * Fills an inflated post layout from a Post and opens the post's detail screen when tapped.
 * setData can be called again on the same view: author, avatar, time, text and counts are set on
 * every call, while the media container is rebuilt only when the post id or the presence of media
 * changes. setCountText shows or hides each label of the count bar.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.PostDetailActivity;
import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.views.MediaFactory;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Feed row for one post: author, time, text, the first media item and the like, comment and
 * share counts. Tapping the row opens the post's detail screen.
 */
public class PostView extends LinearLayout {

    private RoundedImageView mAvatarImage;
    private TextView mAuthorNameText;
    private TextView mTimestampText;
    private TextView mBodyText;
    private LinearLayout mMediaContainer;
    private LinearLayout mCountBar;
    private TextView mLikeCountText;
    private TextView mCommentCountText;
    private TextView mShareCountText;

    /**
     * Post bound last; the click handler and the media refresh check in setData both read it.
     */
    private Post mPost;

    public PostView(Context context) {
        super(context);
        initView();
    }

    public PostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.post_view, this);

        setOrientation(VERTICAL);
        // The selector background gives the row its pressed state.
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mAvatarImage = findViewById(R.id.post_view_author_avatar);
        mAuthorNameText = findViewById(R.id.post_view_author_name_text);
        mTimestampText = findViewById(R.id.post_view_timestamp_text);
        mBodyText = findViewById(R.id.post_view_body_text);
        mMediaContainer = findViewById(R.id.post_view_media_container);
        mCountBar = findViewById(R.id.post_view_count_bar);
        mLikeCountText = findViewById(R.id.post_view_like_count_text);
        mCommentCountText = findViewById(R.id.post_view_comment_count_text);
        mShareCountText = findViewById(R.id.post_view_share_count_text);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No detail screen opens before the first setData call.
                if (mPost != null) {
                    getContext().startActivity(PostDetailActivity.newIntent(getContext(), mPost, false));
                }
            }
        });
    }

    /**
     * A null post is ignored. Media views are rebuilt only when a different post is bound, so
     * rebinding the same post keeps its media.
     */
    public void setData(Post post) {
        if (post == null) {
            return;
        }

        // Computed before mPost is replaced, since it compares old and new. Example: rebinding
        // post 12 over post 12 with media on both keeps the media, while post 13, or post 12
        // losing its media, rebuilds it.
        boolean requiresMediaRefresh = mPost == null || mPost.id != post.id || mPost.hasMedia() != post.hasMedia();
        mPost = post;

        mAuthorNameText.setText(post.getAuthorName());
        GlideApp.with(getContext())
                .load(post.getSmallAuthorAvatar())
                .priority(Priority.HIGH)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(mAvatarImage);

        // The timestamp is in seconds.
        mTimestampText.setText(DateUtils.getRelativeTimeSpanString(post.timestamp * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));

        // A null text hides the body so a reused view does not show the previous post's text.
        if (post.getPlainText() != null) {
            mBodyText.setText(post.getPlainText());
            mBodyText.setVisibility(VISIBLE);
        } else {
            mBodyText.setVisibility(GONE);
        }

        if (requiresMediaRefresh) {
            mMediaContainer.removeAllViews();
            if (post.hasMedia()) {
                // The factory fills the container with the post's media views, passing the post id
                // along.
                MediaFactory.createInContainer(getContext(), post.getMedia(), mMediaContainer, post.id);
                mMediaContainer.setVisibility(VISIBLE);
            } else {
                mMediaContainer.setVisibility(GONE);
            }
        }

        // The whole bar hides when the post says so; otherwise each label hides itself at zero.
        if (post.shouldShowCountBar()) {
            mCountBar.setVisibility(VISIBLE);
            setCountText(mLikeCountText, R.plurals.post_like_count, post.getLikeCount());
            setCountText(mCommentCountText, R.plurals.post_comment_count, post.getCommentCount());
            setCountText(mShareCountText, R.plurals.post_share_count, post.getShareCount());
        } else {
            mCountBar.setVisibility(GONE);
        }
    }

    /**
     * A zero count hides its label.
     */
    private void setCountText(TextView textView, int pluralsRes, int count) {
        if (count > 0) {
            // The count both picks the plural form and fills its format argument. Example: 1 picks
            // the singular string and 5 the plural one, each showing the number.
            textView.setText(getResources().getQuantityString(pluralsRes, count, count));
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
    }
}
