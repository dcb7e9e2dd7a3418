/*
 * Shows an album's items one per page in a swipeable pager, with a description, upload date,
 * counts, like/share/options actions and a slide-up comment panel for whichever item is current.
 * The static newIntent overloads pack extras that onCreate reads to choose a mode. With a known
 * total, it pre-fills mDataset with that many empty placeholders and fetches items one page at a
 * time (limit 1), starting at the opening page and spreading outward as the user swipes. With no
 * total, it fetches a single item by id. mDataset is shared by the adapter and every handler and
 * is always indexed with mCurrentPage - 1, so mCurrentPage is 1-based. Local broadcasts for edited
 * or deleted comments and deleted items update this state while the screen lives, and onDestroy
 * unregisters them.
 */
package com.dalrador.androidnative.base.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.AlbumContentPagerAdapter;
import com.dalrador.androidnative.base.interfaces.AlbumContentCommentViewCallbacks;
import com.dalrador.androidnative.base.models.responses.AlbumContentDetailResponse;
import com.dalrador.androidnative.base.models.responses.ContentCommentCreateResponse;
import com.dalrador.androidnative.base.util.SharedContentActionUtils;
import com.dalrador.androidnative.base.util.contentoptions.AlbumContentContentOptionsUtils;
import com.dalrador.androidnative.base.views.AlbumContentDetailCommentView;
import com.dalrador.androidnative.base.views.AlbumContentView;
import com.dalrador.androidnative.base.views.contentoptions.AlbumContentContentOptionsView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.interfaces.FragmentInitializationCompleteListener;
import com.dalrador.androidnative.core.models.Album;
import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.models.ContentComment;
import com.dalrador.androidnative.core.models.responses.AlbumContentResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.LoginUtils;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.dalrador.androidnative.core.views.MentioningEditText;
import com.dalrador.androidnative.core.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class AlbumContentDetailActivity extends BaseDalradorActivity implements AlbumContentCommentViewCallbacks {
    /**
     * Sentinel meaning no comment id came with the intent. mCommentId is compared with it to
     * decide whether to hand an id to the comments view and to open the comment panel once a
     * single item has loaded.
     */
    public static final int INVALID_COMMENT_ID = -1;
    public static final int UNKNOWN_COMMENT_ID = -2;

    /**
     * Request code passed when opening the description editor; onActivityResult acts only on
     * results that carry this code.
     */
    public static final int REQUEST_CODE_EDIT_DESCRIPTION = 1;
    /**
     * Upper bound for mOpenCommentCreateRetryCount. Once the counter passes it,
     * showCommentCreateView stops rescheduling itself.
     */
    private static final int MAX_COMMENTS_REFRESH = 10;
    private int mAlbumId;
    private Album mAlbum;
    /**
     * Serves both as the pager's off-screen page limit and as the distance from the current page
     * at which new pages are requested, so pages are fetched about as soon as the pager keeps
     * views for them.
     */
    private final int VIEW_PAGER_PRELOAD = 5;
    /**
     * Counts the delayed retries made by showCommentCreateView while the album or the current item
     * is still missing; it is reset to 0 when the panel actually opens.
     */
    private int mOpenCommentCreateRetryCount = 0;
    /**
     * Item id, for single-item mode only; -1 means none was supplied.
     */
    private int mContentId = -1;
    /**
     * -1 means no group. Any other value makes page, album and single-item requests use the group
     * endpoints, and it is also passed to the mention field and the comments view.
     */
    private int mGroupId = -1;
    /**
     * Stays INVALID_COMMENT_ID unless the intent has a "child_id" extra.
     */
    private int mCommentId = INVALID_COMMENT_ID;
    /**
     * When not -1, it is sent as "post_id" with every page request.
     */
    private int mPostId = -1;
    /**
     * Number of pager slots. -1 means the total is unknown, which makes onCreate load one item by
     * id instead of paging.
     */
    private int mTotalPages = -1;
    private boolean mIsCommunity = false;
    /**
     * Tracks whether the comment panel is open, so that back closes the panel before leaving the
     * screen.
     */
    private boolean mIsCommentViewShown = false;
    /**
     * 1-based position of the page on screen. Every dataset access uses mCurrentPage - 1, so page
     * 1 is index 0.
     */
    private int mCurrentPage = 1;
    /**
     * Set once, the first time the response for the page that is on screen arrives. It ensures the
     * detail text and action bar are refreshed for that page even though onPageSelected has not
     * fired yet.
     */
    private boolean mInitialPageLoaded = false;
    /**
     * Pages requested and not yet answered.
     */
    private ArrayList<Integer> mRequestedPages = new ArrayList<>();
    /**
     * Blocks a second comment POST while one is pending. It is cleared on success or in
     * onFailureCompletion.
     */
    private boolean mCommentCreateRequestInFlight = false;

    private TextView mDescriptionText;
    private TextView mUploadedDateText;

    private TextView mStatsViewLikesText;
    private TextView mStatsViewCommentsText;
    private TextView mStatsViewSharesText;
    private ViewPager mViewPager;
    /**
     * One slot per pager page. Slots start as empty AlbumContent placeholders and are replaced in
     * place when their page's response arrives, so the adapter's page count never changes during
     * loading.
     */
    private ArrayList<AlbumContent> mDataset;
    private AlbumContentPagerAdapter mAdapter;

    private ContentOptionsCompoundIcon mContentOptions;

    private LinearLayout mActionBarLikeView;
    private LinearLayout mActionBarCommentView;
    private LinearLayout mActionBarShareView;
    private AppCompatImageView mActionBarLikeImage;
    private AppCompatImageView mActionBarCommentImage;
    private AppCompatImageView mActionBarShareImage;
    private TextView mActionBarLikeText;
    private ImageView mEditButton;
    private ImageView mLikeButton;

    private LinearLayout mCommentCreateView;
    private MentioningEditText mCommentMentioningEditText;
    private AppCompatImageView mCommentSendIcon;
    private AppCompatImageView mCommentCameraIcon;
    private AlbumContentDetailCommentView mCommentsView;

    /**
     * These three receivers are created and registered in onCreate and unregistered in onDestroy.
     * They are fields so the same instances can be unregistered.
     */
    private BroadcastReceiver mCommentUpdatedReceiver;
    private BroadcastReceiver mCommentDeletedReceiver;
    private BroadcastReceiver mAlbumContentDeletedReceiver;

    /**
     * Paged mode from a full album: the album travels as JSON, and onCreate takes the total, id,
     * group and community flag from it.
     */
    public static Intent newIntent(Context context, Album album, int initialPage) {
        Intent intent = new Intent(context, AlbumContentDetailActivity.class);
        intent.putExtra("parent_data", Dalrador.mGson.toJson(album, Album.class));
        intent.putExtra("album_page", initialPage);
        return intent;
    }

    /**
     * Paged mode by album id. The post id is forwarded as "post_id" on every page request, and the
     * total fixes the number of pager slots.
     */
    public static Intent newIntent(Context context, int albumId, int postId, int initialPage, int totalCount, int groupId, boolean isCommunity) {
        Intent intent = new Intent(context, AlbumContentDetailActivity.class);
        intent.putExtra("parent_id", albumId);
        intent.putExtra("album_post_id", postId);
        intent.putExtra("album_page", initialPage);
        intent.putExtra("album_content_total", totalCount);
        intent.putExtra("group_id", groupId);
        intent.putExtra("is_community", isCommunity);
        return intent;
    }

    /**
     * Paged mode by album id without a post id. initialPage is 1-based, like mCurrentPage.
     */
    public static Intent newIntent(Context context, int albumId, int initialPage, int albumContentTotal, boolean isCommunity, int groupId) {
        Intent intent = new Intent(context, AlbumContentDetailActivity.class);
        intent.putExtra("parent_id", albumId);
        intent.putExtra("album_page", initialPage);
        intent.putExtra("album_content_total", albumContentTotal);
        intent.putExtra("group_id", groupId);
        intent.putExtra("is_community", isCommunity);
        return intent;
    }

    /**
     * Single-item mode: no total is passed, so mTotalPages stays -1 and onCreate fetches just this
     * content id.
     */
    public static Intent newIntent(Context context, int contentId, int albumId, int groupId, boolean isCommunity) {
        Intent intent = new Intent(context, AlbumContentDetailActivity.class);
        intent.putExtra("id", contentId);
        intent.putExtra("parent_id", albumId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("is_community", isCommunity);
        return intent;
    }

    /**
     * Single-item mode with a comment id. The id reaches the comments view through initViews, and
     * the comment panel opens once the item has loaded.
     */
    public static Intent newIntent(Context context, int contentId, int albumId, int groupId, int commentId, boolean isCommunity) {
        Intent intent = new Intent(context, AlbumContentDetailActivity.class);
        intent.putExtra("id", contentId);
        intent.putExtra("parent_id", albumId);
        intent.putExtra("child_id", commentId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("is_community", isCommunity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_content_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar_album_content_detail_activity);
        setSupportActionBar(toolbar);

        // "parent_data" wins over "parent_id". The id, group and community fields are read from
        // the album object only when it is present.
        if (getIntent().hasExtra("parent_data")) {
            mAlbum = Dalrador.mGson.fromJson(getIntent().getStringExtra("parent_data"), Album.class);
            mTotalPages = mAlbum.total;
            mAlbumId = mAlbum.id;
            if (mAlbum.group != null) {
                mGroupId = mAlbum.group.id;
            }
            // An album with no author is treated as a community album. This affects which
            // endpoints loadNextPage and getAlbum pick.
            if (mAlbum.author == null) {
                mIsCommunity = true;
            }
        } else if (getIntent().hasExtra("parent_id")){
            // In this branch every missing extra falls back to -1 or false, so a missing
            // "group_id" means non-group endpoints.
            mAlbumId = getIntent().getIntExtra("parent_id", -1);
            mContentId = getIntent().getIntExtra("id", -1);
            mGroupId = getIntent().getIntExtra("group_id", -1);
            mIsCommunity = getIntent().getBooleanExtra("is_community", false);
        }

        if (getIntent().hasExtra("album_page")) {
            mCurrentPage = getIntent().getIntExtra("album_page", -1);
        }

        if (getIntent().hasExtra("child_id")) {
            mCommentId = getIntent().getIntExtra("child_id", INVALID_COMMENT_ID);
        }

        // When present, this extra overrides the total taken from "parent_data".
        if (getIntent().hasExtra("album_content_total")) {
            mTotalPages = getIntent().getIntExtra("album_content_total", -1);
        }

        if (getIntent().hasExtra("album_post_id")) {
            mPostId = getIntent().getIntExtra("album_post_id", -1);
        }

        // The dataset and adapter must exist before initViews, which attaches the adapter to the
        // pager. All extras are read first because initViews also uses mGroupId and mCommentId.
        mDataset = new ArrayList<>();

        mAdapter = new AlbumContentPagerAdapter(mDataset);

        initViews();
        registerViewListeners();

        mCommentUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each of these broadcasts carries the changed object as JSON under "data".
                ContentComment comment = Dalrador.mGson.fromJson(intent.getStringExtra("data"), ContentComment.class);
                mCommentsView.handleCommentEdited(comment);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommentUpdatedReceiver, new IntentFilter("com.dalrador.post.comment.updated"));

        mCommentDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ContentComment comment = Dalrador.mGson.fromJson(intent.getStringExtra("data"), ContentComment.class);
                // handleCommentDeleted also lowers the comment count of whichever item is
                // currently on screen.
                handleCommentDeleted(comment.id);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommentDeletedReceiver, new IntentFilter("com.dalrador.post.comment.deleted"));

        mAlbumContentDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AlbumContent content = Dalrador.mGson.fromJson(intent.getStringExtra("data"), AlbumContent.class);
                // The deleted item's slot is removed, which may finish the activity if no slots
                // remain.
                handleAlbumContentDeleted(content.id);
                DLog.i("ALBUM_CONTENT_DELETED handled in AlbumContentDetailActivity");

                // Notify user
                String successMessage = getResources().getString(R.string.album_content_deleted);
                Toast.makeText(AlbumContentDetailActivity.this, successMessage, Toast.LENGTH_SHORT).show();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlbumContentDeletedReceiver, new IntentFilter("com.dalrador.album.content.deleted"));

        // Pre-fill the adapter to have the correct number of pages
        if (mTotalPages != -1) {
            // Example: a total of 20 with opening page 8 adds 20 placeholders, moves the pager to
            // index 7, and then requests page 8 followed by pages 9, 7, 10, 6, 11, 5, 12, 4, 13
            // and 3. Requests past either end are skipped by the bounds checks.
            for (int i = 0; i < mTotalPages; i++) {
                mDataset.add(new AlbumContent());
                mAdapter.notifyDataSetChanged();
            }
            mViewPager.setCurrentItem(mCurrentPage - 1);
            loadNextPage(mCurrentPage);

            for (int i = 0; i < VIEW_PAGER_PRELOAD; i++) {
                if (mCurrentPage + i + 1 <= mTotalPages) {
                    loadNextPage(mCurrentPage + i + 1);
                }

                if (mCurrentPage - i - 1 > 0) {
                    loadNextPage(mCurrentPage - i - 1);
                }
            }
        } else {
            // Without a total there are no placeholders; loadSingleContent appends the one item
            // when it arrives.
            loadSingleContent();
        }

        // The album is always fetched, even when one came in the intent. Likes, comments, sharing
        // and swipe-time page loads all stay inert while mAlbum is null.
        getAlbum();
    }

    private void initViews() {
        mDescriptionText = findViewById(R.id.album_content_detail_description_text);
        mUploadedDateText = findViewById(R.id.album_content_detail_uploaded_date_text);

        mStatsViewSharesText = findViewById(R.id.album_content_detail_stats_shares_view);
        mStatsViewLikesText = findViewById(R.id.album_content_detail_stats_likes_view);
        mStatsViewCommentsText = findViewById(R.id.album_content_detail_stats_comments_view);

        mViewPager = findViewById(R.id.album_content_detail_view_pager);
        // Keeps up to VIEW_PAGER_PRELOAD pages alive on each side, so views exist for pages whose
        // data arrives early.
        mViewPager.setOffscreenPageLimit(VIEW_PAGER_PRELOAD);
        mViewPager.setAdapter(mAdapter);

        mActionBarLikeView = findViewById(R.id.album_content_detail_action_bar_like_view);
        mActionBarCommentView = findViewById(R.id.album_content_detail_action_bar_comment_view);
        mActionBarShareView = findViewById(R.id.album_content_detail_action_bar_share_view);
        mActionBarLikeImage = findViewById(R.id.album_content_detail_action_bar_like_icon);
        mActionBarCommentImage = findViewById(R.id.album_content_detail_action_bar_comment_icon);
        mActionBarShareImage = findViewById(R.id.album_content_detail_action_bar_share_icon);
        mActionBarLikeText = findViewById(R.id.album_content_detail_action_bar_like_text);
        mActionBarLikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(AlbumContentDetailActivity.this, getResources().getString(R.string.anonymous_alert_dialog_message_like_album_content));
                    return;
                } else if (mDataset == null || mDataset.size() <= mCurrentPage - 1) {
                    return;
                }

                final AlbumContent content = mDataset.get(mCurrentPage - 1);
                // The page number is captured so that late callbacks revert the same slot even
                // after a swipe. They redraw the stats only if that page is still on screen.
                final int currentPage = mCurrentPage;
                if (mAlbum == null || content == null || content.likes == null) {
                    return;
                }

                // The like is applied locally before the request (optimistic update) and undone in
                // onFailure. Example: count 3 not liked becomes 4 liked at once, and goes back to
                // 3 if the POST fails.
                if (!content.likes.membershipLikes) {
                    content.likes.membershipLikes = true;
                    content.likes.count++;
                    mDataset.set(currentPage - 1, content);

                    updateLikesCountText(content);
                    updateActionBarViews();

                    // The endpoint is chosen from the album: an author means a personal album,
                    // otherwise a group means a group album, otherwise community. This differs
                    // from loadNextPage, which decides from mGroupId and mIsCommunity.
                    String url = "";
                    if (mAlbum.author != null) {
                        url = Endpoints.likeAlbumContent(mAlbumId, content.id);
                    } else if (mAlbum.group != null) {
                        url = Endpoints.likeGroupAlbumContent(mAlbum.group.id, mAlbumId, content.id);
                    } else {
                        url = Endpoints.likeCommunityAlbumContent(mAlbumId, content.id);
                    }

                    Request.post(AlbumContentDetailActivity.this, url, null, new CustomHttpResponseHandler() {
                        @Override
                        protected void onSuccess(int statusCode, Headers headers, String responseString) {

                        }

                        @Override
                        protected void onFailure(int statusCode, Headers headers, String responseString) {
                            content.likes.membershipLikes = false;
                            content.likes.count--;
                            mDataset.set(currentPage - 1, content);

                            if (currentPage == mCurrentPage) {
                                updateLikesCountText(content);
                                updateActionBarViews();
                            }
                        }

                        @Override
                        protected void onFailureCompletion() {

                        }
                    });
                } else {
                    // Unliking mirrors the like branch: it lowers the count at once and restores
                    // it on failure.
                    content.likes.membershipLikes = false;
                    content.likes.count--;
                    mDataset.set(currentPage - 1, content);

                    updateLikesCountText(content);
                    updateActionBarViews();

                    String url = "";
                    if (mAlbum.author != null) {
                        url = Endpoints.unlikeAlbumContent(mAlbumId, content.id);
                    } else if (mAlbum.group != null) {
                        url = Endpoints.unlikeGroupAlbumContent(mAlbum.group.id, mAlbumId, content.id);
                    } else {
                        url = Endpoints.unlikeCommunityAlbumContent(mAlbumId, content.id);
                    }

                    Request.post(AlbumContentDetailActivity.this, url, null, new CustomHttpResponseHandler() {
                        @Override
                        protected void onSuccess(int statusCode, Headers headers, String responseString) {

                        }

                        @Override
                        protected void onFailure(int statusCode, Headers headers, String responseString) {
                            content.likes.membershipLikes = true;
                            content.likes.count++;
                            mDataset.set(currentPage - 1, content);

                            if (currentPage == mCurrentPage) {
                                updateLikesCountText(content);
                                updateActionBarViews();
                            }
                        }

                        @Override
                        protected void onFailureCompletion() {

                        }
                    });
                }
            }
        });

        mEditButton = findViewById(R.id.album_content_detail_edit_button);

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is passed for the group or user when the album or its group/author is not
                // known yet.
                int groupId = -1;
                if (mAlbum != null && mAlbum.group != null) {
                    groupId = mAlbum.group.id;
                }

                int userId = -1;
                if (mAlbum != null && mAlbum.author != null) {
                    userId = mAlbum.author.id;
                }

                // The current item's id and description go to the editor. The edited text comes
                // back in onActivityResult under REQUEST_CODE_EDIT_DESCRIPTION.
                Intent intent = AlbumContentDetailEditActivity.newIntent(
                        AlbumContentDetailActivity.this,
                        groupId,
                        mAlbumId,
                        mDataset.get(mCurrentPage - 1).id,
                        userId,
                        mDataset.get(mCurrentPage - 1).description);
                startActivityForResult(intent, REQUEST_CODE_EDIT_DESCRIPTION);
            }
        });

        mActionBarShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(AlbumContentDetailActivity.this, getResources().getString(R.string.anonymous_alert_dialog_message_share_album_content));
                } else {
                    // The slot may not exist yet, and sharing also waits for mAlbum.
                    AlbumContent content = mDataset.size() > mCurrentPage - 1 ? mDataset.get(mCurrentPage - 1) : null;
                    if (content != null && mAlbum != null) {
                        if (content.isPhoto) {
                            // The share title is written onto the item itself before sharing. The
                            // photo or video wording is chosen by isPhoto.
                            content.photoOwnerNameText = String.format(getResources().getString(R.string.albums__album_content__share_photo_title), content.getAuthorName());
                        } else {
                            content.photoOwnerNameText = String.format(getResources().getString(R.string.albums__album_content__share_video_title), content.getAuthorName());
                        }

                        // An item with neither an author nor a group is reported to the share flow
                        // as belonging to a personal album.
                        boolean isAlbumPersonal =
                                content.author == null &&
                                content.group == null;

                        SharedContentActionUtils.openShareContentActivity(AlbumContentDetailActivity.this, content.getSharedContent(), content.group, SharedContentTypes.ALBUM_CONTENT, mAlbum.id, isAlbumPersonal);
                    }
                }
            }
        });

        mActionBarCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(AlbumContentDetailActivity.this, getResources().getString(R.string.anonymous_alert_dialog_message_comment_album_content));
                } else {
                    // Opens the panel and also focuses the field and raises the keyboard; tapping
                    // the comment count only opens the panel.
                    showCommentCreateView();
                    mCommentMentioningEditText.getEditText().requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(mCommentMentioningEditText.getEditText(), 0);
                    }
                }
            }
        });

        // Each action is shown only when PermissionUtils allows it. Sharing is tied to the
        // post-creation permission.
        if (PermissionUtils.canCreateComment()) {
            mActionBarCommentView.setVisibility(View.VISIBLE);
        } else {
            mActionBarCommentView.setVisibility(View.GONE);
        }

        if (PermissionUtils.canCreatePostLike()) {
            mActionBarLikeView.setVisibility(View.VISIBLE);
        } else {
            mActionBarLikeView.setVisibility(View.GONE);
        }

        if (PermissionUtils.canCreatePost()) {
            mActionBarShareView.setVisibility(View.VISIBLE);
        } else {
            mActionBarShareView.setVisibility(View.GONE);
        }

        mStatsViewCommentsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentCreateView();
            }
        });

        mCommentCreateView = findViewById(R.id.album_content_detail_comment_edit_text_container);

        mCommentMentioningEditText = findViewById(R.id.album_content_detail_comment_edit_text);

        mCommentMentioningEditText.getEditText().setHint(R.string.common__comments__write_a_comment_placeholder);
        mCommentMentioningEditText.getEditText().setTextColor(ResourcesCompat.getColor(getResources(), R.color.primary_black, getTheme()));
        mCommentMentioningEditText.getEditText().setMaxHeight(getResources().getDimensionPixelSize(R.dimen.post_detail_comment_edit_text_max_height));
        mCommentMentioningEditText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.post_detail_comment_edit_text_size));
        // The send icon is only recoloured here, not disabled. Taps on blank text are rejected by
        // validateComment instead.
        mCommentMentioningEditText.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    enableCommentSendIcon();
                } else {
                    disableCommentSendIcon();
                }
            }
        });

        mCommentSendIcon = findViewById(R.id.album_content_comment_send_icon);
        mCommentSendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(AlbumContentDetailActivity.this, getResources().getString(R.string.anonymous_alert_dialog_message_comment_album_content));
                } else {
                    validateAndCreateComment();
                }
            }
        });
        // The field starts empty, so the icon starts in the greyed tint.
        disableCommentSendIcon();

        mCommentCameraIcon = findViewById(R.id.album_content_comment_camera_icon);
        mCommentCameraIcon.setVisibility(View.GONE);

        // The group id is handed to the mention field only when one is known.
        if (mGroupId != -1) {
            mCommentMentioningEditText.setGroupId(mGroupId);
        }

        mCommentsView = findViewById(R.id.album_content_detail_comments_view);
        mCommentsView.setListener(this);
        // The comment id is passed on only when the intent supplied one.
        if (mCommentId != INVALID_COMMENT_ID) {
            mCommentsView.setCommentId(mCommentId);
        }

        mContentOptions = findViewById(R.id.album_content_detail_action_bar_options_icon);
        mContentOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDataset.size() <= mCurrentPage - 1) {
                    return;
                }
                final AlbumContent content = mDataset.get(mCurrentPage - 1);
                // Fills in the album when the item lacks one, so the serialized content sent to
                // the options view includes it.
                if (content.album == null) {
                    content.album = mAlbum;
                }

                // While an options action is running on this item (the flag is set through
                // showLoadingOnAlbumContent), further taps are ignored.
                if(content.isPerformingContentOptionsAction()) {
                    return;
                }

                final HashMap<String, String> params = new HashMap();
                params.put("content", Dalrador.mGson.toJson(content));

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                final ContentOptionsDialogFragment newFragment = ContentOptionsDialogFragment.newInstance();
                // The options view is added only after the dialog fragment reports that it has
                // initialized, because the view is built around that fragment.
                newFragment.setOnFragmentInitializationCompleteListener(new FragmentInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete() {
                        AlbumContentContentOptionsView view = new AlbumContentContentOptionsView(newFragment, params);
                        newFragment.addView(view);
                    }
                });
                newFragment.show(ft, "dialog");
            }
        });
    }

    private void registerViewListeners() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The pager reports zero-based positions; this converts to the 1-based page used
                // everywhere else.
                mCurrentPage = i + 1;
                updateDetailView();
                // Swipe-time loading waits for the album details. Each swipe requests at most the
                // one page that has just entered the preload window on each side.
                if (mAlbum != null) {
                    if (shouldLoadNextPage()) {
                        loadNextPage(mCurrentPage + VIEW_PAGER_PRELOAD);
                    }
                    if (shouldLoadPreviousPage()) {
                        loadNextPage((mCurrentPage - VIEW_PAGER_PRELOAD) + 1);
                    }
                }
                updateActionBarViews();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    // check if we should preload the next page
    private boolean shouldLoadNextPage() {
        // Example: moving to page 9 with a preload of 5 asks for page 14, but only if 14 is within
        // the album total and the dataset size and is not already in flight. Pages that were
        // already answered can be requested again.
        return mAlbum != null && (mCurrentPage + VIEW_PAGER_PRELOAD <= mAlbum.total) && (mCurrentPage + VIEW_PAGER_PRELOAD <= mDataset.size()) && !mRequestedPages.contains(mCurrentPage + VIEW_PAGER_PRELOAD);
    }

    // check if we should preload the previous page
    private boolean shouldLoadPreviousPage() {
        // Example: moving to page 9 asks for page (9 - 5) + 1 = 5. At page 4 the result is 0,
        // which is out of range, so nothing is requested.
        return (mCurrentPage - VIEW_PAGER_PRELOAD) + 1 > 0 && !mRequestedPages.contains(((mCurrentPage - VIEW_PAGER_PRELOAD) + 1));
    }

    private void loadNextPage(final int page) {
        // The page is marked as in flight before the request so that the shouldLoad checks skip it
        // until it is answered.
        mRequestedPages.add(page);
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // With limit 1, the server page number equals the item's 1-based position, which is why
        // slot page - 1 receives the result.
        params.put("limit", 1);
        params.put("view", "details");
        if (mPostId != -1) {
            params.put("post_id", mPostId);
        }

        String url = "";
        // The endpoint is picked from mGroupId first, then the community flag, else the personal
        // album.
        if (mGroupId != -1) {
            url = Endpoints.getGroupAlbumContents(mGroupId, mAlbumId);
        } else if (mIsCommunity) {
            url = Endpoints.getCommunityAlbumContents(mAlbumId);
        } else {
            url = Endpoints.getAlbumContents(mAlbumId);
        }

        Request.get(this, url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                AlbumContentResponse response = Dalrador.mGson.fromJson(responseString, AlbumContentResponse.class);

                // An empty or malformed answer still fills the slot with a blank placeholder, so
                // the page stays present in the pager.
                if (response == null || response.data == null || response.data.length == 0 || response.data[0] == null) {
                    mDataset.set(page - 1, new AlbumContent());
                } else {
                    mDataset.set(page - 1, Dalrador.mGson.fromJson(responseString, AlbumContentResponse.class).data[0]);
                }

                mAdapter.notifyDataSetChanged();

                // Pager views are found by a tag equal to the zero-based position. A view that
                // already exists gets the new data directly, but only when the item has an
                // extra-large thumbnail.
                if (mDataset.get(page - 1).getXlargeThumbnail() != null) {
                    if (mViewPager.findViewWithTag(page - 1) != null) {
                        ((AlbumContentView) mViewPager.findViewWithTag(page - 1)).setData(mDataset.get(page - 1));
                    } else {
                        DLog.i("ViewPager couldn't find tag: " + (page - 1));
                    }
                }

                // The page leaves the in-flight list here after a success, or in onFailureCompletion.
                mRequestedPages.remove(Integer.valueOf(page));

                // Only the first arrival of the on-screen page triggers this refresh; later pages
                // wait for onPageSelected.
                if (!mInitialPageLoaded && mCurrentPage == page) {
                    mInitialPageLoaded = true;
                    updateDetailView();
                    updateActionBarViews();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // Besides the log and toast, the error is reported with the server body attached
                // as metadata.
                DLog.e(getResources().getString(R.string.albums__album__get_details_error_message));
                DLog.e(responseString);
                Toast.makeText(AlbumContentDetailActivity.this, getResources().getString(R.string.albums__album__get_details_error_message), Toast.LENGTH_SHORT).show();

                HashMap<String, String> metadata = new HashMap<String, String>();
                metadata.put("server_error", responseString);
                RavenUtils.reportError(new Exception("there was an error getting the album content"), metadata);
            }

            @Override
            protected void onFailureCompletion() {
                // Set an empty AlbumContent that can be populated in case of success
                mDataset.set(page - 1, new AlbumContent());
                mRequestedPages.remove(Integer.valueOf(page));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getAlbum() {
        String url = "";
        // Same endpoint choice as loadNextPage, based on mGroupId and mIsCommunity.
        if (mGroupId != -1) {
            url = Endpoints.getGroupAlbumDetails(mGroupId, mAlbumId);
        } else if (mIsCommunity) {
            url = Endpoints.getCommunityAlbumDetails(mAlbumId);
        } else {
            url = Endpoints.getAlbumDetails(mAlbumId);
        }

        Request.get(this, url, null, new CustomHttpResponseHandler() {

            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // Replaces any album that came from the intent. On failure mAlbum is left as it
                // was, possibly null.
                mAlbum = Dalrador.mGson.fromJson(responseString, Album.class);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.e(getResources().getString(R.string.albums__album__get_details_error_message));
                DLog.e(responseString);

                HashMap<String, String> metadata = new HashMap<String, String>();
                metadata.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error retrieving the album details."), metadata);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    private void loadSingleContent() {
        String url = "";
        // The URL is built only when an item id was supplied.
        if (mContentId != -1) {
            if (mGroupId != -1) {
                url = Endpoints.getGroupAlbumContent(mGroupId, mAlbumId, mContentId);
            } else if (mIsCommunity) {
                url = Endpoints.getCommunityAlbumContent(mAlbumId, mContentId);
            } else {
                url = Endpoints.getAlbumContent(mAlbumId, mContentId);
            }
        }
        Request.get(this, url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                AlbumContentDetailResponse response = Dalrador.mGson.fromJson(responseString, AlbumContentDetailResponse.class);
                // The response's current item becomes the only dataset entry, at index 0, which
                // matches the default mCurrentPage of 1.
                mDataset.add(response.current);
                mAdapter.notifyDataSetChanged();
                updateDetailView();

                // Opening from a comment notification-style intent (one with "child_id") brings up
                // the comment panel as soon as the item is available.
                if (mCommentId != INVALID_COMMENT_ID) {
                    showCommentCreateView();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.e("Error retrieving album content:");
                DLog.e(responseString);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    private void updateDetailView() {
        // Reads the slot for the current page. A placeholder has no description or counts, so its
        // text and stats are hidden.
        AlbumContent content = mDataset.get(mCurrentPage - 1);
        if (content == null) {
            return;
        }

        // Show or hide the description depending on if there is a description
        if (content.description == null || content.description.isEmpty()) {
            mDescriptionText.setVisibility(View.GONE);
        } else {
            mDescriptionText.setText(content.description);
            mDescriptionText.setVisibility(View.VISIBLE);
        }

        // created is in seconds; multiplying by 1000L converts it to milliseconds and uses long
        // arithmetic to avoid int overflow.
        mUploadedDateText.setText(String.format(getResources().getString(R.string.albums__album_content__uploaded_date_format), DateUtils.formatDateTime(this,
            content.created * 1000L,
            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH)));
        updateLikesCountText(content);
        updateCommentCountText(content);
        updateSharesCountText(content);
        // The edit button follows PermissionUtils for this item and its album.
        if (PermissionUtils.canEditAlbumContentDescription(content, content.album)) {
            mEditButton.setVisibility(View.VISIBLE);
        } else {
            mEditButton.setVisibility(View.GONE);
        }
    }

    private void validateAndCreateComment() {
        if (validateComment()) {
            createComment();
        }
    }

    private boolean validateComment() {
        // Rejects text that is empty after trimming, so whitespace-only comments are never sent.
        if (mCommentMentioningEditText.getText().trim().isEmpty()) {
            return false;
        }

        return true;
    }

    private void createComment() {
        // Requires non-blank text, a loaded album and no pending post. Any failed check makes the
        // tap do nothing.
        if (mCommentMentioningEditText.getText().trim().length() != 0 && mAlbum != null && !mCommentCreateRequestInFlight) {
            mCommentCreateRequestInFlight = true;
            disableCommentSendIcon();
            // Greys the text while the request is pending; both the success and failure-completion
            // paths restore the normal colour.
            mCommentMentioningEditText.getEditText().setTextColor(getResources().getColor(R.color.disabled_black));

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("text", mCommentMentioningEditText.getText().trim());

            String url = "";
            // Group is decided from the album, community from mIsCommunity, and the item id from
            // the current slot at the moment of sending.
            if (mAlbum.group != null) {
                url = Endpoints.createGroupAlbumContentComment(mAlbum.group.id, mAlbum.id, mDataset.get(mCurrentPage - 1).id);
            } else if (mIsCommunity) {
                url = Endpoints.createCommunityAlbumContentComment(mAlbum.id, mDataset.get(mCurrentPage - 1).id);
            } else {
                url = Endpoints.createAlbumContentComment(mAlbum.id, mDataset.get(mCurrentPage - 1).id);
            }

            Request.post(this, url, params, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String responseString) {
                    mCommentCreateRequestInFlight = false;
                    disableCommentSendIcon();
                    // The field is cleared only on success, so failed text stays for another try.
                    mCommentMentioningEditText.setText("");
                    mCommentMentioningEditText.getEditText().setTextColor(getResources().getColor(R.color.primary_black));

                    updateAlbumContentForCommentCreate(responseString);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String responseString) {
                    DLog.e("There was an error creating the comment.");
                    DLog.e(responseString);
                    Toast.makeText(AlbumContentDetailActivity.this, R.string.error_create_comment, Toast.LENGTH_LONG).show();

                    HashMap<String, String> metadata = new HashMap<String, String>();
                    metadata.put("server_error", responseString);
                    RavenUtils.reportError(new Exception("There was an error reporting the AlbumContentComment."), metadata);
                }

                @Override
                protected void onFailureCompletion() {
                    // Re-enables sending and restores the text colour after a failure, keeping the
                    // typed text.
                    mCommentCreateRequestInFlight = false;
                    enableCommentSendIcon();
                    mCommentMentioningEditText.getEditText().setTextColor(getResources().getColor(R.color.primary_black));
                }
            });
        }
    }

    private void showCommentCreateView() {
        // Both the album and the current slot are needed, because the comments view is handed
        // both.
        if (mAlbum != null && mDataset.size() > mCurrentPage - 1) {
            mOpenCommentCreateRetryCount = 0;
            mIsCommentViewShown = true;
            // Without the create permission only the input row is hidden; the comment list still
            // slides in.
            if (PermissionUtils.canCreateComment()) {
                mCommentCreateView.setVisibility(View.VISIBLE);
            } else {
                mCommentCreateView.setVisibility(View.GONE);
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }

            // Slides the comments view up from one screen height below to its resting place over
            // 250 ms.
            ObjectAnimator animation = ObjectAnimator.ofFloat(mCommentsView, View.TRANSLATION_Y, displayMetrics.heightPixels, 0);
            animation.setDuration(250);
            animation.start();
            mCommentsView.setVisibility(View.VISIBLE);
            mCommentsView.onViewOpened(mAlbum, mDataset.get(mCurrentPage - 1), mGroupId, mIsCommunity);
        } else {
            // The album or the item may still be loading; retry a limited number of times
            mOpenCommentCreateRetryCount++;
            // Ten retries 200 ms apart give them about two seconds to load before giving up.
            // The counter is reset once the panel opens.
            if (mOpenCommentCreateRetryCount > MAX_COMMENTS_REFRESH) {
                return;
            }

            // Re-posts itself after 200 ms; the panel opens on the first attempt where the album
            // and item are present.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCommentCreateView();
                }
            }, 200);
        }

    }

    private void hideCommentCreateView() {
        mIsCommentViewShown = false;
        // The input row is hidden at once, while the comments list is hidden only when the
        // slide-down ends.
        mCommentCreateView.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        // Slides from the resting place down by one screen height, the reverse of
        // showCommentCreateView.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mCommentsView, View.TRANSLATION_Y, 0, displayMetrics.heightPixels);
        animation.setDuration(250);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting GONE at the end keeps the list visible while it animates out.
                mCommentsView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Closes the keyboard that the comment action may have opened.
            imm.hideSoftInputFromWindow(mCommentCreateView.getWindowToken(), 0);
        }
    }

    @Override
    public void onCloseEvent() {
        // Called by the comments view when it asks to be closed.
        hideCommentCreateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each receiver is unregistered only if it was created, mirroring registration in
        // onCreate.
        if (mCommentUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommentUpdatedReceiver);
        }
        if (mCommentDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommentDeletedReceiver);
        }
        if (mAlbumContentDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlbumContentDeletedReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a successful edit result that carries the new description under "data".
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_DESCRIPTION && data != null && data.hasExtra("data")) {
            Toast.makeText(this, R.string.album_content_updated_description, Toast.LENGTH_SHORT).show();
            final String description = data.getStringExtra("data");

            // An empty result hides the description, matching the rule in updateDetailView.
            if (description == null || description.isEmpty()) {
                mDescriptionText.setVisibility(View.GONE);
            } else {
                mDescriptionText.setText(description);
                mDescriptionText.setVisibility(View.VISIBLE);
            }

            // The stored item is updated too, so swiping away and back shows the new text.
            if (mDataset.get(mCurrentPage - 1) != null) {
                mDataset.get(mCurrentPage - 1).description = description;
            }
        }
    }

    public void handleCommentDeleted(int commentId) {
        // Removes the comment from the panel and then lowers the current item's comment count by
        // one.
        mCommentsView.handleCommentDeleted(commentId);

        AlbumContent content = mDataset.get(mCurrentPage - 1);
        if (content.comments != null) {
            content.comments.count--;
            updateCommentCountText(content);
        }
    }

    public void setCommentLoader(int commentId, boolean show) {
        // Forwards to the comments view, which shows or hides a loading state on that comment.
        mCommentsView.showLoadingOnComment(commentId, show);
    }

    private void updateLikesCountText(AlbumContent content) {
        // Counts of zero or missing stats hide the label. The count is used both to pick the
        // plural form and to fill the number.
        if (content.likes != null && content.likes.count > 0) {
            mStatsViewLikesText.setText(getResources().getQuantityString(R.plurals.post_like_count, content.likes.count, content.likes.count));
            mStatsViewLikesText.setVisibility(View.VISIBLE);
        } else {
            mStatsViewLikesText.setVisibility(View.GONE);
        }
    }

    private void updateCommentCountText(AlbumContent content) {
        if (content.comments != null && content.comments.count > 0) {
            mStatsViewCommentsText.setText(getResources().getQuantityString(R.plurals.post_comment_count, content.comments.count, content.comments.count));
            mStatsViewCommentsText.setVisibility(View.VISIBLE);
        } else {
            mStatsViewCommentsText.setVisibility(View.GONE);
        }
    }

    private void updateSharesCountText(AlbumContent content) {
        if (content.shares != null && content.shares.count > 0) {
            mStatsViewSharesText.setText(getResources().getQuantityString(R.plurals.post_share_count, content.shares.count, content.shares.count));
            mStatsViewSharesText.setVisibility(View.VISIBLE);
        } else {
            mStatsViewSharesText.setVisibility(View.GONE);
        }
    }

    private void disableCommentSendIcon() {
        // The send icon's enabled state is expressed only through this tint; enableCommentSendIcon
        // applies the primary colour instead.
        mCommentSendIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null), PorterDuff.Mode.SRC_IN);
    }

    private void enableCommentSendIcon() {
        mCommentSendIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.primary_black, null), PorterDuff.Mode.SRC_IN);
    }

    private void updateActionBarViews() {
        if (mDataset != null && mDataset.size() > mCurrentPage - 1) {
            AlbumContent content = mDataset.get(mCurrentPage - 1);

            // The options icon appears only when at least one option applies to this item.
            if (AlbumContentContentOptionsUtils.getContentOptions(content).size() > 0) {
                mContentOptions.setData(content);
                mContentOptions.setVisibility(View.VISIBLE);
            } else {
                mContentOptions.setVisibility(View.GONE);
            }

            // The like icon and label reflect the current user's like on the current item.
            if (content.likes != null && content.likes.membershipLikes) {
                mActionBarLikeImage.setImageResource(R.drawable.ic_like_fill_24dp);
                mActionBarLikeImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
                mActionBarLikeText.setText(R.string.membership_liked);
            } else {
                mActionBarLikeImage.setImageResource(R.drawable.ic_like_24dp);
                mActionBarLikeImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.primary_black, null), PorterDuff.Mode.SRC_IN);
                mActionBarLikeText.setText(R.string.action_like);
            }
        }
    }

    private void updateAlbumContentForCommentCreate(String responseString) {
        ContentCommentCreateResponse contentCommentCreateResponse = Dalrador.mGson.fromJson(responseString, ContentCommentCreateResponse.class);
        // The new comment is added to the current page's item. The count and list are changed only
        // when the item already has a comment data array.
        AlbumContent content = mDataset.get(mCurrentPage - 1);
        ArrayList<ContentComment> comments = new ArrayList<ContentComment>();
        if (content != null && content.comments != null && content.comments.data != null) {
            content.comments.count++;
            Collections.addAll(comments, content.comments.data);
            comments.add(contentCommentCreateResponse.data);
            // The list is one longer than the old array, so toArray returns a new, larger array
            // rather than filling the old one.
            content.comments.data = comments.toArray(content.comments.data);
            mDataset.set(mCurrentPage - 1, content);

            updateCommentCountText(content);
            // The panel is told about the comment only in the same case where the count was
            // updated.
            mCommentsView.handleCommentCreated(contentCommentCreateResponse.data);
        }
    }


    private AlbumContent findAlbumContentById(int id) {
        // Linear scan over all slots that returns the first item whose id matches, or null.
        final int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i).id == id) return mDataset.get(i);
        }
        return null;
    }

    public void handleAlbumContentDeleted(int albumContentId) {
        AlbumContent target = findAlbumContentById(albumContentId);
        if (target != null) {
            // Removing the slot shifts every later item down one page. The activity closes once no
            // slots are left.
            final int index = mDataset.indexOf(target);
            mDataset.remove(index);
            mAdapter.notifyDataSetChanged();

            if (mDataset.size() == 0) {
                finish();
            }
        }
    }

    public void showLoadingOnAlbumContent(int albumContentId, boolean loading) {
        AlbumContent target = findAlbumContentById(albumContentId);
        if (target != null) {
            final int index = mDataset.indexOf(target);
            // Sets the flag that the options click listener checks, then redraws the options icon
            // for that item.
            target.setPerformingContentOptionsAction(loading);
            mContentOptions.setData(target);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open comment panel first; a second press leaves the screen.
        if (mIsCommentViewShown) {
            hideCommentCreateView();
        } else {
            super.onBackPressed();
        }
    }
}
