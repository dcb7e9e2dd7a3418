/*
 * Binds a Group to an inflated row that shows its display name, a public or private label and a
 * small avatar, loaded through Glide at low priority. setData stores the group that the click
 * handler later reads, so a tap does nothing until a group has been bound. A tap opens the group
 * detail screen and then ignores further taps for 750 ms. A volatile flag is set on the UI thread
 * and cleared by a short-lived background thread after it sleeps.
 */
package com.dalrador.androidnative.explore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.modules.groups.activities.GroupDetailActivity;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.explore.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Objects;

/**
 * Row view displaying a group's name, privacy and avatar
 */
public class ExploreGroupRowView extends ConstraintLayout {
    /**
     * Length of the window after an accepted tap during which further taps on the row are ignored.
     */
    private static final int INPUT_BARRIER_TIMEOUT_MS = 750;
    private RoundedImageView mImageView;
    private AppCompatTextView mGroupPrivacyTextView;
    private AppCompatTextView mGroupNameTextView;
    private Group mGroup;

    /**
     * Written by the background sleeper thread and read on the UI thread, so volatile makes the
     * reset visible to the next click.
     */
    private volatile boolean mAdditionalInputBarrier;
    /**
     * Each accepted tap runs this on a new thread, so the sleep blocks only that thread and never
     * the UI thread.
     */
    private Runnable mInputBarrierRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(INPUT_BARRIER_TIMEOUT_MS);
                mAdditionalInputBarrier = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public ExploreGroupRowView(Context ctx) {
        super(ctx);
        initView();
    }

    public ExploreGroupRowView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initView();
    }

    public ExploreGroupRowView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        initView();
    }

    /**
     * Shared by all three constructors. The click listener goes on the inflated inner
     * ConstraintLayout, not on this view itself.
     */
    private void initView() {
        inflate(getContext(), R.layout.explore_groups_row_view, this);
        mGroupNameTextView = findViewById(R.id.explore_groups_row_view_title_text_view);
        mGroupPrivacyTextView = findViewById(R.id.explore_groups_row_view_publicity_text_view);
        mImageView = findViewById(R.id.explore_groups_row_view_profile_image_view);
        ConstraintLayout mParentConstraintLayout = findViewById(R.id.explore_groups_row_view);

        //Click listener for View displaying the Group
        mParentConstraintLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRowClick();
            }
        });

    }

    //Binds the given group to the row views
    public ExploreGroupRowView setData(Group group) {
        // A null group is ignored, which leaves the previous binding and click target in place.
        if (group != null) {
            mGroup = group;

            mGroupNameTextView.setText(group.getDisplayName());

            //Depending on publicity of the group displaying a different privacy label
            if (mGroup.isPublic) {
                mGroupPrivacyTextView.setText(R.string.groups__public_group__public_group_title);
            } else {
                mGroupPrivacyTextView.setText(R.string.groups__private_group__private_group_title);
            }
            // A request is made only when a small avatar URL exists. A NullPointerException thrown
            // while building the request is logged and does not abort the bind.
            if (mGroup.avatar != null && mGroup.avatar.small != null) {
                try {
                    GlideApp.with(getContext())
                            .load(mGroup.avatar.small)
                            .priority(Priority.LOW)
                            .into(mImageView);
                } catch (NullPointerException e) {
                    DLog.e("Avatar for Group loading failed.");
                }
            }
        }

        // Returns the view itself so the bind can be chained.
        return this;
    }

    /**
     * Helper method to execute click on recycler view item. Navigates to the group detail activity
     */
    private void handleRowClick() {
        // Example: taps at 0 ms and 400 ms start one activity. A tap at 800 ms, after the thread
        // has cleared the flag, starts another.
        if (mGroup != null) {
            if (!mAdditionalInputBarrier) {
                mAdditionalInputBarrier = true;
                getContext().startActivity(GroupDetailActivity.newIntent(Objects.requireNonNull(getContext()), mGroup));
                Thread mInputBarrierThread = new Thread(mInputBarrierRunnable);
                mInputBarrierThread.start();
            }
        }
    }
}
