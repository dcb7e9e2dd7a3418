/*
 * Builds the supporters-club header with a banner, title, location, member count and join button.
 * Construction inflates the layout, wires the join click, creates a
 * SupportsClubMainHeaderViewModel over the shared repository and subscribes to its LiveData. The
 * view model reaches back through a callback to load the banner image and to resolve string
 * resources. setData pairs the group with the current membership and requests a fetch, which runs
 * once the view is attached and again on each later attach.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels.SupportsClubMainHeaderViewModel;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.util.ContextUtils;

public class SupportersClubMainHeaderView extends ConstraintLayout {

    private boolean isDataGettable = false;

    private ImageView mBannerImageView;
    private TextView mClubTitleTextView;
    private TextView mLocationTextView;
    private TextView mMembersCountTextView;
    private FrameLayout mJoinButtonFrameLayout;
    private FrameLayout mJoinButtonContainerFrameLayout;

    /**
     * Package-private rather than private, so other classes in this package can reach the view
     * model.
     */
    SupportsClubMainHeaderViewModel mViewModel;

    public SupportersClubMainHeaderView(Context context) {
        super(context);
        initViews();
    }

    public SupportersClubMainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SupportersClubMainHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All lookups must come before initViewModel, which attaches the click listener to
     * mJoinButtonFrameLayout and would throw if that field were still null.
     */
    private void initViews() {
        View view = inflate(getContext(), R.layout.view_lfc_supporters_club_main_header_view, this);

        mBannerImageView = view.findViewById(R.id.supporters_club_club_activity_banner_image_view);
        mClubTitleTextView = view.findViewById(R.id.supporters_club__club_activity__club_title_text_view);

        mLocationTextView = view.findViewById(R.id.supporters_club__club_activity__location_text_view);
        mMembersCountTextView = view.findViewById(R.id.supporters_club__club_activity__members_text_view);
        mJoinButtonFrameLayout = view.findViewById(R.id.supporters_club_club_activity_join_button_click_frame_layout);
        mJoinButtonContainerFrameLayout = view.findViewById(R.id.supporters_club_club_activity_join_button_layout_frame_layout);

        initViewModel();
        initObservers();
    }

    private void initViewModel() {
        ClubSupportersRepository repository = ClubSupportersRepository.getInstance();

        SupportsClubMainHeaderViewModel.ViewCallback viewCallback = new SupportsClubMainHeaderViewModel.ViewCallback() {
            @Override
            public void setBannerPhotoImage(String bannerPhotoUrl) {
                if (mBannerImageView != null) {
                    Glide.with(getContext()).load(bannerPhotoUrl).into(mBannerImageView);
                }
            }

            @Override
            public String getStringResource(int resourceId) {
                // Resolves resource IDs to text through this view's resources on the view model's
                // behalf.
                return getResources().getString(resourceId);
            }
        };

        // The listener is set before mViewModel is assigned; this works because the field is read
        // only at click time, after construction has finished.
        mJoinButtonFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                mViewModel.onJoinButtonClick();
                // The toast shows as soon as onJoinButtonClick returns, whatever that call did.
                Toast.makeText(getContext(), "Joined.", Toast.LENGTH_SHORT).show();
            }
        });

        mViewModel = new SupportsClubMainHeaderViewModel();
        mViewModel.init(repository, viewCallback);
    }

    private void initObservers() {
        final AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity == null) {
            return;
        }

        mViewModel.getClubTitleTextViewColor().observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(final Integer colorId) {
                if (mClubTitleTextView != null) {
                    // colorId is a color resource ID resolved here with the single-argument,
                    // theme-less Resources.getColor.
                    mClubTitleTextView.setTextColor(getResources().getColor(colorId));
                }
            }
        });

        mViewModel.getClubTitleTextViewString().observeForever(new Observer<String>() {
            @Override
            public void onChanged(final String text) {
                if (mClubTitleTextView != null) {
                    mClubTitleTextView.setText(text);
                }
            }
        });

        mViewModel.getLocationTextViewString().observeForever(new Observer<String>() {
            @Override
            public void onChanged(final String text) {
                if (mLocationTextView != null) {
                    mLocationTextView.setText(text);
                }
            }
        });

        mViewModel.getMembersCountTextViewString().observeForever(new Observer<String>() {
            @Override
            public void onChanged(final String text) {
                if (mMembersCountTextView != null) {
                    mMembersCountTextView.setText(text);
                }
            }
        });

        mViewModel.getJoinButtonVisibility().observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(final Integer visibility) {
                // Unlike the other observers, this one has no null check, so the container lookup
                // in initViews must succeed.
                mJoinButtonContainerFrameLayout.setVisibility(visibility);
            }
        });
    }

    /**
     * Pairs the group with the current membership from Dalrador.getMembership(), then requests a
     * fetch.
     */
    public void setData(Group lfcSupportersGroup) {
        mViewModel.setData(lfcSupportersGroup, Dalrador.getMembership());

        getData();
    }

    public void getData() {
        // Records the request so that onAttachedToWindow can replay it, then fetches now only if
        // the view is already attached.
        isDataGettable = true;

        if (isAttachedToWindow()) {
            mViewModel.getData();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isDataGettable) {
            getData();
        }
    }
}
