/*
 * Static placeholder shown when there are no upcoming events: each constructor only inflates the
 * no-content layout into this ConstraintLayout, with no data binding and no state.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrador.androidnative.base.R;

public class UpcomingEventsNoContentView extends ConstraintLayout {

    public UpcomingEventsNoContentView(Context context) {
        super(context);
        initViews();
    }

    public UpcomingEventsNoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UpcomingEventsNoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // inflate adds the layout's contents as children of this view, so callers add this view
        // directly.
        inflate(getContext(), R.layout.view_lfc_supporters_club_upcoming_events_no_content, this);
    }
}
