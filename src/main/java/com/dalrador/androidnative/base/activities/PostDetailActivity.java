package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.models.Post;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.core.views.MediaFactory;
import com.dalrador.androidnative.core.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * One post: author, time, text, media and its like, comment and share counts. Opened with the
 * post itself, or with its id and group id (-1 outside groups), in which case it is loaded.
 */
public class PostDetailActivity extends BaseDalradorActivity {

    private ImageView mAvatar;
    private TextView mAuthorText;
    private TextView mTimestampText;
    private TextView mTitleText;
    private TextView mBodyText;
    private LinearLayout mMediaContainer;
    private TextView mLikesText;
    private TextView mCommentsText;
    private TextView mSharesText;
    private TextView mErrorText;
    private OverlayLoader mOverlayLoader;

    public static Intent newIntent(Context context, Post post, boolean focusCommentField) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("data", Dalrador.mGson.toJson(post));
        intent.putExtra("focus_comment_field", focusCommentField);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_post_detail_activity));

        mAvatar = findViewById(R.id.post_detail_author_avatar);
        mAuthorText = findViewById(R.id.post_detail_author_text);
        mTimestampText = findViewById(R.id.post_detail_timestamp_text);
        mTitleText = findViewById(R.id.post_detail_title_text);
        mBodyText = findViewById(R.id.post_detail_body_text);
        mMediaContainer = findViewById(R.id.post_detail_media_container);
        mLikesText = findViewById(R.id.post_detail_likes_text);
        mCommentsText = findViewById(R.id.post_detail_comments_text);
        mSharesText = findViewById(R.id.post_detail_shares_text);
        mErrorText = findViewById(R.id.post_detail_error_text);
        mOverlayLoader = findViewById(R.id.post_detail_overlay_loader);

        Post post = null;
        if (getIntent().hasExtra("data")) {
            post = Dalrador.mGson.fromJson(getIntent().getStringExtra("data"), Post.class);
        }

        if (post != null) {
            renderPost(post);
        } else {
            getData(getIntent().getIntExtra("id", -1), getIntent().getIntExtra("group_id", -1));
        }
    }

    private void getData(int postId, int groupId) {
        String endpoint = groupId != -1
                ? String.format(getResources().getString(R.string.get_group_post_details), groupId, postId)
                : String.format(getResources().getString(R.string.get_post_details), postId);

        mOverlayLoader.show();
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mOverlayLoader.hide();
                Post post = Dalrador.mGson.fromJson(response, Post.class);
                if (post != null) {
                    renderPost(post);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                mErrorText.setVisibility(View.VISIBLE);

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error retrieving the post"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    private void renderPost(Post post) {
        mErrorText.setVisibility(View.GONE);

        GlideApp.with(this)
                .load(post.getSmallAuthorAvatar())
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(mAvatar);

        mAuthorText.setText(post.getAuthorName() != null ? post.getAuthorName() : Dalrador.getCommunityDisplayName());
        mTimestampText.setText(TimestampUtils.getRelativeTimestamp(post.timestamp));

        boolean hasTitle = post.title != null && !post.title.isEmpty();
        mTitleText.setText(hasTitle ? post.title : "");
        mTitleText.setVisibility(hasTitle ? View.VISIBLE : View.GONE);

        String text = post.getPlainText();
        if (text == null && post.location != null) {
            text = post.location.getLocationName();
        }
        mBodyText.setText(text);
        mBodyText.setVisibility(text != null ? View.VISIBLE : View.GONE);

        mMediaContainer.removeAllViews();
        if (post.hasMedia()) {
            mMediaContainer.setVisibility(View.VISIBLE);
            MediaFactory.createInContainer(this, post.getMedia(), mMediaContainer, post.id);
        } else {
            mMediaContainer.setVisibility(View.GONE);
        }

        mLikesText.setText(getResources().getQuantityString(R.plurals.post_like_count, post.getLikeCount(), post.getLikeCount()));
        mCommentsText.setText(getResources().getQuantityString(R.plurals.post_comment_count, post.getCommentCount(), post.getCommentCount()));
        mSharesText.setText(getResources().getQuantityString(R.plurals.post_share_count, post.getShareCount(), post.getShareCount()));
    }
}
