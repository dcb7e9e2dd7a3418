/*
 * Renders one supporters-club location as a row. Construction inflates the row layout, finds its
 * child views, builds a LocationRowViewViewModel over the shared ClubSupportersRepository instance
 * and binds the view model's text and visibility LiveData to those children. The cover photo does
 * not go through LiveData: the view model calls back into setLocationCoverPhotoImage, which loads
 * the URL with Glide. Callers pass a MembershipLocation to setData and then call getData; the
 * fetch waits until the row is attached to a window, and the isDataGettable flag carries the
 * request across attachment.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.models.MembershipLocation;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels.LocationRowViewViewModel;
import com.dalrador.androidnative.core.util.ContextUtils;

public class LocationRowView extends ConstraintLayout {

    private boolean isInflated = false;
    /**
     * Set by getData and never cleared, so once a fetch has been requested, every later attach to
     * a window runs getData again.
     */
    private boolean isDataGettable = false;

    private ImageView mCoverPhotoImageView;
    private TextView mLocationNameTextView;
    private TextView mLocationAddressTextView;
    private TextView mCheckInValueTextView;
    private Group mCheckinGroup;

    private LocationRowViewViewModel mViewModel;

    public LocationRowView(Context context) {
        super(context);
        initViews();
    }

    public LocationRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LocationRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Child lookups come first so that the image callback and the observers find their target
     * fields set, and initViewModel must run before initObservers because the observers
     * dereference mViewModel.
     */
    private void initViews() {
        View view = inflate(getContext(), R.layout.view_lfc_supporters_club_location_row_view, this);

        mCoverPhotoImageView = view.findViewById(R.id.supporters_club__location_row_view__cover_photo_image_view);

        mLocationNameTextView = view.findViewById(R.id.supporters_club__location_row_view__location_name_text_view);
        mLocationAddressTextView = view.findViewById(R.id.supporters_club__location_row_view__location_address_text_view);

        mCheckInValueTextView = view.findViewById(R.id.supporters_club__location_row_view__check_in_value_text_view);
        mCheckinGroup = view.findViewById(R.id.supporters_club__location_row_view__check_in_group);

        initViewModel();
        initObservers();

        // Calls the finish-inflate hook directly once the children and bindings exist, because a
        // view built in code would not otherwise receive it.
        onFinishInflate();
    }

    private void initObservers() {
        // The view model is referenced only by this view, so the observers are collected together
        // with the view. If the context does not resolve to an AppCompatActivity, nothing is
        // observed and the views keep their layout defaults.
        final AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity == null) {
            return;
        }

        // observeForever keeps each observer registered whatever the activity's lifecycle state,
        // so updates are applied even while the activity is stopped; the activity lookup above
        // only decides whether to observe at all.
        mViewModel.getCheckInValueTextViewString().observeForever(new Observer<String>() {
            @Override
            public void onChanged(final String text) {
                if (mCheckInValueTextView != null) {
                    mCheckInValueTextView.setText(text);
                }
            }
        });

        mViewModel.getLocationNameTextViewString().observeForever(new Observer<String>() {
            @Override
            public void onChanged(final String text) {
                if (mLocationNameTextView != null) {
                    mLocationNameTextView.setText(text);
                }
            }
        });

        mViewModel.getLocationAddressTextViewString().observeForever(new Observer<String>() {
            @Override
            public void onChanged(final String text) {
                if (mLocationAddressTextView != null) {
                    mLocationAddressTextView.setText(text);
                }
            }
        });

        mViewModel.getCheckInValueVisibility().observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(final Integer visibility) {
                if (mCheckinGroup != null) {
                    // The boxed Integer is unboxed for setVisibility, so the view model must post
                    // one of View.VISIBLE, INVISIBLE or GONE and never null.
                    mCheckinGroup.setVisibility(visibility);
                }
            }
        });
    }

    private void initViewModel() {
        ClubSupportersRepository repository = ClubSupportersRepository.getInstance();

        LocationRowViewViewModel.ViewCallback viewCallback = new LocationRowViewViewModel.ViewCallback() {
            @Override
            public void setLocationCoverPhotoImage(String locationCoverPhotoUrl) {
                // The Glide request uses this view's context, and there is no null check, so it
                // depends on initViews having found the cover image view.
                Glide.with(getContext()).load(locationCoverPhotoUrl).into(mCoverPhotoImageView);
            }
        };

        mViewModel = new LocationRowViewViewModel();
        mViewModel.init(repository, viewCallback);
    }

    /**
     * Only hands the location to the view model and does not start a fetch; the caller must call
     * getData afterwards.
     */
    public void setData(MembershipLocation membershipLocation) {
        mViewModel.setData(membershipLocation);
    }

    /**
     * Records the request, then fetches now if attached. For example, called while the row is
     * off-screen, it only sets the flag, and onAttachedToWindow later repeats this call so that
     * the view model fetches.
     */
    public void getData() {
        isDataGettable = true;

        if (isAttachedToWindow()) {
            mViewModel.getData();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Replays a fetch requested before attachment; getData's own attachment check passes at
        // this point, so the view model fetch runs.
        if (isDataGettable) {
            getData();
        }
    }
}
