/*
 * Shows one pill-shaped tab for an explore feature. setData stores the feature and picks its title
 * string. setActive swaps the text colour and the oval background between the selected and
 * unselected looks. A click on the background reports the stored feature to the listener set with
 * setTabSelectedListener. The feature and the listener are held in fields and read at click time,
 * so either can be set or replaced after construction.
 */
package com.dalrador.androidnative.explore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.enums.ExploreFeatures;
import com.dalrador.androidnative.explore.interfaces.ExploreTabSelectedListener;

public class ExploreTab extends FrameLayout {

    /**
     * Feature passed back on click; it stays null until setData runs, so a click before that
     * reports null.
     */
    private ExploreFeatures mData;
    private FrameLayout mBackgroundView;
    private TextView mTextView;
    private ExploreTabSelectedListener mTabSelectedListener;

    public ExploreTab(Context context) {
        super(context);
        initView();
    }

    public ExploreTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ExploreTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor ends here, so the inflated children exist before any setter can touch
     * them.
     */
    private void initView() {
        inflate(getContext(), R.layout.explore_tab, this);
        mBackgroundView = (FrameLayout) findViewById(R.id.explore_tab_background_view);
        mTextView = (TextView) findViewById(R.id.explore_tab_text_view);

        // Clicks are taken from the inner background view, the same view whose drawable setActive
        // swaps.
        mBackgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click is dropped silently.
                if (mTabSelectedListener != null)
                    mTabSelectedListener.onTabSelected(mData);
            }
        });
    }

    public void setData(ExploreFeatures data) {
        mData = data;

        // A value that matches no case keeps whatever text the view already shows.
        switch (data) {
            case FEATURED:
                mTextView.setText(getResources().getString(R.string.explore__featured__featured_tab_title));
                break;

            case GROUPS:
                mTextView.setText(getResources().getString(R.string.explore__featured__groups_tab_title));
                break;

            case PAGES:
                mTextView.setText(getResources().getString(R.string.explore__featured__pages_tab_title));
                break;

            case EVENTS:
                mTextView.setText(getResources().getString(R.string.explore__featured__events_tab_title));
                break;

            case PEOPLE:
                mTextView.setText(getResources().getString(R.string.explore__featured__people_tab_title));
                break;
        }
    }

    /**
     * Only the look changes; the state is neither stored nor reported to the listener, so the
     * caller decides which tab is active.
     */
    public void setActive(boolean shouldBeActive) {
        if (shouldBeActive) {
            mTextView.setTextColor(getResources().getColor(R.color.primary_white));
            mBackgroundView.setBackground(getResources().getDrawable(R.drawable.explore_tab_oval_shape_selected));

        } else {
            mTextView.setTextColor(getResources().getColor(R.color.primary_black));
            mBackgroundView.setBackground(getResources().getDrawable(R.drawable.explore_tab_oval_shape));
        }
    }

    public void setTabSelectedListener(ExploreTabSelectedListener listener) {
        mTabSelectedListener = listener;
    }
}
