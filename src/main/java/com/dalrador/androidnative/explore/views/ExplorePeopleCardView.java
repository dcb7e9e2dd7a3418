/*
 * Renders a person card with an avatar, name lines and a follow toggle, and runs follow and
 * unfollow through a view model the view creates for itself. setData hands the Membership to the
 * view model and also renders it directly. The view model reports the current membership, the
 * following state and whether a request is pending through LiveData that this view observes. The
 * following state repaints the toggle, the pending state gates further follow taps, and the
 * callback turns results into toasts and a local broadcast of the updated membership. Tapping the
 * card body opens the profile activity, behind a 750 ms tap barrier.
 */
package com.dalrador.androidnative.explore.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.repositories.ExplorePeopleCardViewRepository;
import com.dalrador.androidnative.explore.viewmodels.ExplorePeopleCardViewViewModel;

/**
 * View for displaying people profiles in Explore, with a follow toggle button.
 *
 * @see #ExplorePeopleCardView(Context)
 */
public class ExplorePeopleCardView extends LinearLayout {
    private ImageView mAvatarImageView;
    private AppCompatTextView mDisplayNameTextView1;
    private AppCompatTextView mDisplayNameTextView2;
    private TextView mFollowButtonTextView;
    private FrameLayout mExplorePeopleFollowFrameLayout;
    private ConstraintLayout mExplorePeopleCardviewContainer;
    private FrameLayout mFollowButtonBackgroundFrameLayout;
    private Membership mMembership;
    private ExplorePeopleCardViewViewModel mViewModel;
    /**
     * Bottom margin of the first name line as inflated, in pixels. It is captured once so that
     * type "M" rendering can restore it after type "P" has set it to zero.
     */
    private int mDefaultDisplayNameBottomMarginPx;
    /**
     * Milliseconds during which further taps on the card body are ignored after a tap has been
     * accepted.
     */
    private int mInputBarrierTimeoutMs = 750;

    /**
     * Cleared by the sleeper thread and read on the UI thread, hence volatile.
     */
    private volatile boolean mAdditionalInputBarrier;
    /**
     * Mirrors the view model's in-flight LiveData. While it is true, taps on the follow button are
     * dropped so a second request is not started from this view.
     */
    private boolean mIsRequestInFlight = false;

    /**
     * Each accepted card tap starts a new thread that runs this. It sleeps for the timeout and
     * then opens the card to taps again.
     */
    private Runnable inputBarrierRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(mInputBarrierTimeoutMs);
                mAdditionalInputBarrier = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public ExplorePeopleCardView(Context ctx) {
        super(ctx);
        initView();
    }

    public ExplorePeopleCardView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initView();
    }

    public ExplorePeopleCardView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        initView();
    }

    /**
     * Converts a dp value to pixels
     */
    public static int getPixelValue(Context context, float dip) {
        // TypedValue multiplies the dp value by the display density, and the cast truncates. For
        // example, 3 dp at density 1.5 gives 4.5, which is returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    private void initView() {
        inflate(getContext(), R.layout.explore_people_card_view, this);
        mDisplayNameTextView1 = findViewById(R.id.explore_people_name_text_view_1);
        mDisplayNameTextView2 = findViewById(R.id.explore_people_name_text_view_2);
        // Read straight after inflation, before renderData can change it, so this is the layout's
        // own value.
        mDefaultDisplayNameBottomMarginPx = ((ConstraintLayout.LayoutParams) mDisplayNameTextView1.getLayoutParams()).bottomMargin;
        mAvatarImageView = findViewById(R.id.explore_people_card_view_profile_image_view);
        mFollowButtonTextView = findViewById(R.id.explore_people_follow_text_view);
        mExplorePeopleFollowFrameLayout = findViewById(R.id.explore_people_follow_click_frame_layout);
        mExplorePeopleCardviewContainer = findViewById(R.id.explore_people_card_view_container);
        mFollowButtonBackgroundFrameLayout = findViewById(R.id.explore_people_follow_frame_background);

        // Click listener to display profile data on click on the view
        mExplorePeopleCardviewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMembership != null) {
                    // The barrier is set even when the profile module is missing, so that tap
                    // starts the timer without opening anything.
                    if (!mAdditionalInputBarrier) {
                        mAdditionalInputBarrier = true;
                        if (ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.PROFILE)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Only the membership id is passed. The profile activity is addressed
                            // by a class name string, not a class reference.
                            intent.putExtra("id", mMembership.id);
                            intent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.profile.activities.ProfileActivity"));
                            getContext().startActivity(intent);
                        }
                        Thread mInputBarrierThread = new Thread(inputBarrierRunnable);
                        mInputBarrierThread.start();
                    }

                }
            }
        });

        //Click listener to follow a profile by clicking on the Follow Button
        mExplorePeopleFollowFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current isFollowing flag picks the action: a followed membership is
                // unfollowed and any other is followed. Taps before any data is bound, or while a
                // request is pending, do nothing.
                if (mMembership != null && !mIsRequestInFlight) {
                    if (mMembership.isFollowing) {
                        mViewModel.unfollow();
                    } else {
                        mViewModel.follow();
                    }
                }
            }
        });

        // Runs last, after both listeners exist. The listeners act only once a membership is
        // present.
        initViewModel();
    }

    private void initViewModel() {
        ExplorePeopleCardViewViewModel.ExplorePeopleCardViewCallback callback = new ExplorePeopleCardViewViewModel.ExplorePeopleCardViewCallback() {
            @Override
            public void makeToast(int stringResource) {
                // The view model passes a string resource id, which is resolved against this
                // view's context.
                Toast.makeText(getContext(), getContext().getString(stringResource), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleMembershipUpdated(Membership membership) {
                // Other components can receive the new membership by registering a
                // LocalBroadcastManager receiver for this action and reading the JSON from the
                // "data" extra.
                Intent intent = new Intent("com.dalrador.membership.updated");
                intent.putExtra("data", Dalrador.mGson.toJson(membership));
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        };

        mViewModel = new ExplorePeopleCardViewViewModel();
        // The repository is built from the application of the hosting AppCompatActivity. When no
        // such activity is found in the context chain, init is not called and no callback or
        // observers are attached.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            mViewModel.init(ExplorePeopleCardViewRepository.getInstance(activity.getApplication()));
            mViewModel.setCallbackListener(callback);
            // The view model is referenced only by this view, so the observers are collected
            // together with the view instead of being held until the activity is destroyed.
            mViewModel.getData().observeForever(new Observer<Membership>() {
                @Override
                public void onChanged(Membership membership) {
                    // Keeps the card's membership in step with the view model, so the follow click
                    // reads the state after a follow or unfollow, not the one first bound.
                    mMembership = membership;
                }
            });

            mViewModel.getIsFollowing().observeForever(new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isFollowing) {
                    // Repaints the toggle whenever the view model's following state changes.
                    if (isFollowing) {
                        setToggleButtonToFollowing();
                    } else {
                        setToggleButtonToFollow();
                    }
                }
            });

            mViewModel.getIsRequestInFlight().observeForever(new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isRequestInFlight) {
                    mIsRequestInFlight = isRequestInFlight;
                }
            });
        }
    }

    /**
     * Helper function for setting the bottom margin of the display name in a Membership card.
     *
     * @param dp Value in dp you wish to set the margin to.
     */
    private void setDisplayNameBottomMargin(int dp) {
        // Only the bottom margin is replaced, after conversion from dp. The other three margins
        // keep their current pixel values.
        ConstraintLayout.LayoutParams displayNameLayoutParams = (ConstraintLayout.LayoutParams) mDisplayNameTextView1.getLayoutParams();
        displayNameLayoutParams.setMargins(
                displayNameLayoutParams.leftMargin,
                displayNameLayoutParams.topMargin,
                displayNameLayoutParams.rightMargin,
                getPxFromDp(dp));
        mDisplayNameTextView1.setLayoutParams(displayNameLayoutParams);
    }

    public Membership getData() {
        return mMembership;
    }

    //Passes the membership to the view model and renders it
    public void setData(Membership membership) {
        if (membership != null) {
            // The view model receives the membership first, then the card renders it at once
            // instead of waiting for the data observer. A null membership leaves the card
            // unchanged.
            mViewModel.setData(membership);
            renderData(membership);
        }
    }

    private void renderData(Membership membership) {
        mMembership = membership;
        //Name layout depends on the membership type
        if (membership.type.equals("P")) {
            mDisplayNameTextView1.setMaxLines(2);
            mDisplayNameTextView1.setText(membership.displayName);
            setDisplayNameBottomMargin(0);
            mDisplayNameTextView2.setVisibility(View.GONE);
        } else if (membership.type.equals("M")) {
            ConstraintLayout.LayoutParams nameParams = (ConstraintLayout.LayoutParams) mDisplayNameTextView1.getLayoutParams();
            nameParams.bottomMargin = mDefaultDisplayNameBottomMarginPx;
            mDisplayNameTextView1.setLayoutParams(nameParams);
            mDisplayNameTextView2.setVisibility(View.VISIBLE);

            // A null first or last name leaves that text view showing whatever it held before.
            if (membership.firstName != null) {
                mDisplayNameTextView1.setMaxLines(1);
                mDisplayNameTextView1.setLines(1);
                mDisplayNameTextView1.setText(membership.firstName);
            }
            if (membership.lastName != null) {
                mDisplayNameTextView2.setText(membership.lastName);
                mDisplayNameTextView2.setMaxLines(1);
                mDisplayNameTextView2.setLines(1);
            }
        }
        // The default avatar shows both while the image loads and when loading fails, and the
        // loaded image is cropped to a circle. Without a small avatar, no request is made.
        if (membership.getSmallAvatar() != null) {
            try {
                GlideApp.with(getContext())
                        .load(membership.getSmallAvatar())
                        .priority(Priority.LOW)
                        .placeholder(R.drawable.default_avatar)
                        .apply(RequestOptions.circleCropTransform())
                        .error(R.drawable.default_avatar)
                        .into(mAvatarImageView);

            } catch (NullPointerException e) {
                DLog.e("Post did not exist, skipping avatar retrieval");
            }
        }
    }

    /**
     * Following state: white text on the following button shape.
     */
    public void setToggleButtonToFollowing() {
        mFollowButtonTextView.setText(R.string.common__button_title__following);
        mFollowButtonTextView.setTextColor(getResources().getColor(R.color.primary_white));
        mFollowButtonBackgroundFrameLayout.setBackground(getResources().getDrawable(R.drawable.explore_following_button_shape));
    }

    /**
     * Follow state: blue text on the follow button shape.
     */
    public void setToggleButtonToFollow() {
        mFollowButtonTextView.setText(R.string.common__button_title__follow);
        mFollowButtonTextView.setTextColor(getResources().getColor(R.color.nebula_blue));
        mFollowButtonBackgroundFrameLayout.setBackground(getResources().getDrawable(R.drawable.explore_follow_button_shape));
    }

    /**
     * Set margins of the People Card View.
     *
     * @param left   The left margin in dp
     * @param top    The top margin in dp
     * @param right  The right margin in dp
     * @param bottom The bottom margin in dp
     */
    public void setMargins(int left, int top, int right, int bottom) {
        // New wrap-content params replace the container's current ones, so any width or height set
        // earlier is dropped. Each margin is converted from dp; for example, 8 dp at density 2
        // becomes 16 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(getPxFromDp(left), getPxFromDp(top), getPxFromDp(right), getPxFromDp(bottom));
        mExplorePeopleCardviewContainer.setLayoutParams(params);
    }

    /**
     * Get the pixel value out of the dp layout value
     */
    public int getPxFromDp(int dp) {
        // Same conversion and truncation as getPixelValue, but it uses this view's resources
        // instead of a passed context.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
