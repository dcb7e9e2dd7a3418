/*
 * Shows a group's announcements as a horizontal row of ClubAnnouncementCardView cards, with a
 * progress bar while loading. Each instance builds its own AnnouncementsViewViewModel on the
 * repository singleton and observes its dataset with the host activity as owner. Callers call
 * setGroup and then getData. The fetch only runs while the view is attached; otherwise it is
 * deferred to onAttachedToWindow through isDataGettable. Every dataset change clears the row and
 * rebuilds it. When there are three or more items, a trailing See More card is added.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels.AnnouncementsViewViewModel;
import com.dalrador.androidnative.core.models.Announcement;
import com.dalrador.androidnative.core.util.ContextUtils;

import java.util.ArrayList;

public class AnnouncementsCarouselView extends FrameLayout {
    private static final String TAG = AnnouncementsCarouselView.class.getSimpleName();
    private LinearLayout mAnnouncementsListLayout;
    private ProgressBar mProgressBar;

    private boolean isInflated = false;
    /**
     * Set by getData and never reset, so every later attach to a window triggers another fetch.
     */
    private boolean isDataGettable = false;

    private AnnouncementsViewViewModel mViewModel;
    /**
     * Kept in a field so the same observer can be removed on detach and registered again on
     * attach.
     */
    private Observer<ArrayList<Announcement>> mDatasetObserver;


    public AnnouncementsCarouselView(Context context) {
        super(context);
        initViews();
    }

    public AnnouncementsCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AnnouncementsCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Views must be looked up before the observer is created, because it writes into
     * mAnnouncementsListLayout.
     */
    private void initViews() {
        View view = inflate(getContext(), R.layout.view_lfc_supporters_club_announcements_carousel_view, this);
        mAnnouncementsListLayout = view.findViewById(R.id.fragment_lfc_supporters_club_activity_club_announcement_carousel_horizontal_scrollview_linear_layout);
        mProgressBar = view.findViewById(R.id.fragment_lfc_supporters_club_activity_club_announcement_carousel_progress_bar);
        initViewModel();
        initObservers();
    }

    private void initViewModel() {
        ClubSupportersRepository repository = ClubSupportersRepository.getInstance();

        // Only the loader calls act on this view; the row show and hide calls do nothing here.
        AnnouncementsViewViewModel.ViewCallback callback = new AnnouncementsViewViewModel.ViewCallback() {
            @Override
            public void hideLoader() {
                Log.v(TAG, "hideLoader:");
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(GONE);
                }
            }

            @Override
            public void showLoader() {
                Log.v(TAG, "showLoader:");
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(VISIBLE);
                }
            }

            @Override
            public void hideAnnouncementsRow() {

            }

            @Override
            public void showAnnouncementsRow() {

            }
        };

        // Created directly rather than through a ViewModelProvider, so it belongs to this view
        // instance and does not outlive it.
        mViewModel = new AnnouncementsViewViewModel();
        mViewModel.init(repository, callback);
    }

    /**
     * Observers use the host activity as lifecycle owner and stay registered while this view is
     * attached to a window. Outside an AppCompatActivity nothing is observed and no cards are ever shown.
     */
    private void initObservers() {
        Log.d(TAG, "initObservers:");
        final AppCompatActivity parentActivity = ContextUtils.findAppCompatActivity(getContext());
        // Without an AppCompatActivity, mDatasetObserver stays null, so attach and detach skip
        // observer handling as well.
        if (parentActivity == null) {
            return;
        }

        // Place here all observers
        mDatasetObserver = new Observer<ArrayList<Announcement>>() {
            @Override
            public void onChanged(ArrayList<Announcement> dataset) {

                // Remove all existing views in layout before re-adding them
                mAnnouncementsListLayout.removeAllViews();
                // An empty dataset leaves the row empty, since the old cards were already removed.
                if (dataset.size() == 0) return; // If no data is coming, do nothing

                // Add 'See More' CardView in dataset
                // if there are 3 or more Announcements rendered on the screen
                if (dataset.size() >= 3) {
                    // The null entry marks the See More card. For example, 3 announcements become
                    // 4 cards, and the fourth is See More.
                    dataset.add(null);
                }
                ClubAnnouncementCardView view;
                // 16 dp is converted to pixels below. For example, at a density of 2.0 the margin
                // is 32 px.
                final int padding = 16;

                // Compared by identity below. With one item, that card gets both margins. When See
                // More is appended, lastItem is null, so the See More card gets the right margin.
                Announcement firstItem = dataset.get(0);
                Announcement lastItem = dataset.get(dataset.size() - 1);

                // Convert padding from dp to pixels.
                int paddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());

                for (Announcement announcement : dataset) {
                    view = new ClubAnnouncementCardView(getContext());
                    // Adding the card first lets the LinearLayout assign its default
                    // LinearLayout.LayoutParams, which are MarginLayoutParams, so the casts below
                    // succeed.
                    mAnnouncementsListLayout.addView(view);

                    // Set the data
                    view.setData(announcement);

                    // If it is the first item, give starting left padding
                    if (announcement == firstItem) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        lp.leftMargin = paddingPixel;
                    }

                    // If it is the last item, give ending right padding
                    if (announcement == lastItem) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        lp.rightMargin = paddingPixel;
                    }

                    // If the item is null, this means that the view should have 'See More' highlight
                    if (announcement == null) {
                        view.setSeeMore();
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shows only a short toast for now.
                                Toast.makeText(parentActivity, "See More clicked:", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            }
        };
        // LiveData ignores a second observe of the same observer with the same owner, so the
        // re-registration in onAttachedToWindow does not double it. It would throw if the owner
        // were different.
        mViewModel.getDataset().observe(parentActivity, mDatasetObserver);

    }


    /**
     * Must run before getData so the view model knows which group to fetch.
     */
    public void setGroup(int groupId) {
        Log.d(TAG, "setData:"+groupId);
        mViewModel.setGroup(groupId);
    }

    public void getData() {
        Log.d(TAG, "getData:");
        isDataGettable = true;

        if (isAttachedToWindow()) {
            mViewModel.getData();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow:");
        super.onAttachedToWindow();
        // Registers the observer again after onDetachedFromWindow removed it, so a re-attached
        // view resumes rebuilding.
        if (mDatasetObserver != null) {
            mViewModel.getDataset().observe(ContextUtils.findAppCompatActivity(getContext()), mDatasetObserver);
        }
        if (isDataGettable) {
            getData();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached carousel stops rebuilding its row even though the activity, its lifecycle
        // owner, is still alive.
        if (mDatasetObserver != null) {
            mViewModel.getDataset().removeObserver(mDatasetObserver);
        }
        super.onDetachedFromWindow();
    }
}
