/*
 * Row view for one community membership. It inflates a display-name text and a location text and
 * binds them through a CommunityViewViewModel, whose observable values set both texts and the
 * location visibility. setData stores the membership and passes it to the view model. Tapping the
 * row makes that membership current with Dalrador.setMembership and restarts the home activity.
 */
package com.dalrador.androidnative.base.modules.communityswitcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.util.ContextUtils;

public class CommunityView extends FrameLayout {

    private TextView mDisplayNameText;
    private TextView mLocationText;

    private DalradorMembership mAccountMembership;
    private CommunityViewViewModel mViewModel;

    /**
     * All three constructors funnel into initView, so inflation and wiring happen however the view
     * is created.
     */
    public CommunityView(Context context) {
        super(context);
        initView();
    }

    public CommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommunityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.community_view, this);
        mDisplayNameText = findViewById(R.id.community_view_display_name_text);
        mLocationText = findViewById(R.id.community_view_location_text);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses whatever mAccountMembership holds at tap time, which is null until setData
                // is called.
                Dalrador.setMembership(mAccountMembership);
                Dalrador.restartHomeActivityForMembershipChange();
            }
        });

        // Created directly rather than through a ViewModelProvider, so it is a plain field that
        // lives and dies with this view.
        mViewModel = new CommunityViewViewModel();

        // The observers are collected together with this view, the only holder of its view model.
        // If no AppCompatActivity is found, none are attached and the texts never update.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            // observeForever ignores lifecycle state, so changes reach the texts even while the
            // activity is stopped.
            mViewModel.getDisplayName().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String displayName) {
                    mDisplayNameText.setText(displayName);
                }
            });

            mViewModel.getLocation().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String location) {
                    mLocationText.setText(location);
                }
            });

            mViewModel.getLocationVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    // The Integer is unboxed for setVisibility, so the view model must never post
                    // a null visibility.
                    mLocationText.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * Must be called before the row shows anything or a tap carries a membership; calling it again
     * passes the new membership on to the view model.
     */
    public void setData(DalradorMembership accountMembership) {
        mAccountMembership = accountMembership;
        mViewModel.setData(accountMembership);
    }

}
