/*
 * Shows a group's upcoming events as a vertical list of row views under a loading spinner, driven
 * by its own UpcomingEventsViewViewModel. Construction inflates the layout, builds the view model
 * with a callback that toggles the spinner, and subscribes to the view model's event list with the
 * hosting AppCompatActivity as lifecycle owner. Callers set the group and then call getData. The
 * fetch runs only while the view is attached, and a request made while detached is replayed on
 * attach. Attaching and detaching add and remove the dataset observer.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels.UpcomingEventsViewViewModel;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.util.ContextUtils;

import java.util.ArrayList;

public class UpcomingEventsView extends ConstraintLayout {
    public final static String TAG = UpcomingEventsView.class.getSimpleName();

    // region Instance Variables

    private boolean isInflated = false;
    /**
     * Set by getData and never cleared, so once data has been requested, every later attach to a
     * window fetches again.
     */
    private boolean isDataGettable = false;

    private ProgressBar mProgressBar;

    private LinearLayout mEventsList;

    /**
     * Created with new rather than through a ViewModelProvider, so each view instance owns its own
     * view model and that state does not outlive the view.
     */
    private UpcomingEventsViewViewModel mViewModel;
    /**
     * Stays null when no AppCompatActivity is found for the context, and attach and detach then
     * skip observer registration.
     */
    private Observer<ArrayList<Event>> mDatasetObserver;

    // endregion


    // region Constructors

    public UpcomingEventsView(Context context) {
        super(context);
        // Every constructor ends in initViews, so the layout, view model and observer exist before
        // any public method can be called.
        initViews();
    }

    public UpcomingEventsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UpcomingEventsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    // endregion

    // region Private Methods

    private void initViews() {
        // Passing this as the root attaches the inflated layout to this view, so the lookups below
        // search its new children.
        View rootView = inflate(getContext(), R.layout.view_lfc_supporters_club_upcoming_events_view, this);

        mEventsList = rootView.findViewById(R.id.fragment_lfc_supporters_club_activity_club_events_container);
        mProgressBar = rootView.findViewById(R.id.fragment_lfc_supporters_club_activity_club_events_progress_spinner);

        // The view model must exist before initObservers, which reads its dataset.
        initViewModel();
        initObservers();

        onFinishInflate();
    }

    private void initViewModel() {
        ClubSupportersRepository repo = ClubSupportersRepository.getInstance();
        UpcomingEventsViewViewModel.ViewCallback viewCallback = new UpcomingEventsViewViewModel.ViewCallback() {
            public void showLoader() {
                // The spinner is looked up before the view model is created, so the null check
                // only matters for a layout without that id.
                if (mProgressBar != null) mProgressBar.setVisibility(VISIBLE);
            }

            public void hideLoader() {
                // INVISIBLE keeps the spinner's space in the layout, so the list does not shift
                // when loading ends.
                if (mProgressBar != null) mProgressBar.setVisibility(INVISIBLE);
            }
        };
        mViewModel = new UpcomingEventsViewViewModel();
        mViewModel.init(repo, viewCallback);

    }

    private void initObservers() {
        AppCompatActivity parentActivity = ContextUtils.findAppCompatActivity(getContext());
        if (parentActivity == null) return;

        mDatasetObserver = new Observer<ArrayList<Event>>() {
            @Override
            public void onChanged(ArrayList<Event> events) {
                // The dataset starts as an empty list, and LiveData hands its current value to an
                // observer once it becomes active. The no-content view can therefore appear before
                // the first fetch returns, while a null value leaves the container untouched.
                if (events == null || mEventsList == null) return;
                // Clearing first means each emission rebuilds the whole list instead of appending,
                // so a list of three events always leaves exactly three rows.
                mEventsList.removeAllViews();
                Context context = getContext();

                if (events.size() > 0) {
                    for (Event event : events) {
                        UpcomingEventRowView eventRowView = new UpcomingEventRowView(context);
                        mEventsList.addView(eventRowView);
                        eventRowView.setData(event);
                    }
                } else {
                    UpcomingEventsNoContentView eventRowView = new UpcomingEventsNoContentView(context);
                    mEventsList.addView(eventRowView);
                }
            }
        };

        // The observer is tied to the activity's lifecycle and stays registered while this view
        // is attached to a window.
        mViewModel.getDataset().observe(parentActivity, mDatasetObserver);
    }

    // endregion


    // region Public Methods

    /**
     * @param groupId The group ID this view should show events for
     * @return The UpcomingEventsView
     */
    public UpcomingEventsView setGroup(int groupId) {
        // Only stores the id and fetches nothing until getData. Returning this allows
        // setGroup(id).getData().
        mViewModel.setGroupId(groupId);
        return this;
    }

    public void getData() {
        // The flag is set before the attach check so that a call made while detached is run later
        // by onAttachedToWindow.
        isDataGettable = true;
        if (isAttachedToWindow()) {
            mViewModel.getData();
        }
    }

    // endregion


    // region Override Methods

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDatasetObserver != null) {
            // Re-registers the observer that onDetachedFromWindow removed.
            mViewModel.getDataset().observe(ContextUtils.findAppCompatActivity(getContext()), mDatasetObserver);
        }
        // Replays a getData call made while detached, and refetches on every reattach once data
        // has been requested.
        if (isDataGettable) getData();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mDatasetObserver != null) {
            // Removing the observer before the superclass detach stops list updates from
            // rebuilding rows in a detached view.
            mViewModel.getDataset().removeObserver(mDatasetObserver);
        }
        super.onDetachedFromWindow();
    }

    // endregion
}
