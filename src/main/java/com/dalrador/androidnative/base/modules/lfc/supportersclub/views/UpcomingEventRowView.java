/*
 * Shows one upcoming event as a tappable row. Unlike the other row views, it observes its
 * UpcomingEventRowViewViewModel with the activity as LifecycleOwner: it registers again on each
 * attach and removes its observers on detach, so the bindings follow the window. setData keeps the
 * Event for the click handler and forwards it to the view model, whose LiveData fills in the
 * title, date and location. A tap opens the events module's details activity by class name, but
 * only when an event is set and that module is loaded.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels.UpcomingEventRowViewViewModel;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.ModuleUtils;

public class UpcomingEventRowView extends FrameLayout {

    private UpcomingEventRowViewViewModel mViewModel;
    /**
     * Kept alongside the view model so that the click handler can read the event's id and group.
     */
    private Event mEvent;

    private TextView mEventTitleTextView;
    private TextView mDateAndTimeTextView;
    private TextView mLocationTextView;

    public UpcomingEventRowView(final Context context) {
        super(context);

        initViews();
    }

    public UpcomingEventRowView(final Context context,
                                final AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public UpcomingEventRowView(final Context context,
                                final AttributeSet attrs,
                                final int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.view_lfc_supporters_club_upcoming_event_row, this);

        mDateAndTimeTextView = view.findViewById(R.id.supporters_club_upcoming_event_row_view_date_and_time_text_view);
        mEventTitleTextView = view.findViewById(R.id.supporters_club_upcoming_event_row_view_event_title_text_view);
        mLocationTextView = view.findViewById(R.id.supporters_club_upcoming_event_row_view_location_text_view);

        // The view model must exist before initObservers, which subscribes to its LiveData
        // straight away.
        initViewModel();
        initObservers();

        onFinishInflate();
    }

    private void initObservers() {
        final AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity == null) {
            return;
        }

        // The click listener is installed here, so without an AppCompatActivity the row is not
        // clickable; each attach sets the listener again and replaces the previous one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (mEvent == null) {
                    return;
                }
                // Does nothing when the events module is not loaded, so the named activity is
                // never launched in that case.
                if (!ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.EVENT)) {
                    return;
                }

                final Intent eventActivityIntent = new Intent(Intent.ACTION_VIEW);
                // The activity is named by a string through ComponentName, so no class reference
                // to it is needed here.
                eventActivityIntent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.events.activities.EventSearchDetailsActivity"));
                eventActivityIntent.putExtra("id", mEvent.id);
                // group_id is added only when the event has a group; otherwise the receiver gets
                // only id.
                if (mEvent.group != null) {
                    eventActivityIntent.putExtra("group_id", mEvent.group.id);
                }
                getContext().startActivity(eventActivityIntent);
            }
        });

        // observe with the activity delivers updates only while the activity is at least STARTED
        // and drops the observer when the activity is destroyed.
        mViewModel.getDateStringTextViewColor().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(final Integer colorId) {
                if (mDateAndTimeTextView != null) {
                    mDateAndTimeTextView.setTextColor(getResources().getColor(colorId));
                }
            }
        });

        mViewModel.getLocationTextViewString().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(final String text) {
                if (mLocationTextView != null) {
                    mLocationTextView.setText(text);
                }
            }
        });

        mViewModel.getLocationTextViewVisibility().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(final Integer visibility) {
                // The Integer is unboxed without a null check, so the view model must always post
                // a real visibility constant.
                mLocationTextView.setVisibility(visibility);
            }
        });

        mViewModel.getEventTextViewString().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(final String text) {
                if (mEventTitleTextView != null) {
                    mEventTitleTextView.setText(text);
                }
            }
        });

        mViewModel.getDateStringTextViewString().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(final String text) {
                if (mDateAndTimeTextView != null) {
                    mDateAndTimeTextView.setText(text);
                }
            }
        });
    }

    private void initViewModel() {
        ClubSupportersRepository repository = ClubSupportersRepository.getInstance();

        mViewModel = new UpcomingEventRowViewViewModel();
        mViewModel.init(repository);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps repeated attaches from stacking duplicate observers;
        // removeObservers works per LiveData, so only this row's view model is affected.
        removeViewModelObservers();
        initObservers();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching drops the observers, so a removed or recycled row gets no updates until it is
        // attached again.
        removeViewModelObservers();
        super.onDetachedFromWindow();
    }

    private void removeViewModelObservers() {
        final AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity == null) {
            return;
        }
        mViewModel.getDateStringTextViewColor().removeObservers(activity);
        mViewModel.getLocationTextViewString().removeObservers(activity);
        mViewModel.getLocationTextViewVisibility().removeObservers(activity);
        mViewModel.getEventTextViewString().removeObservers(activity);
        mViewModel.getDateStringTextViewString().removeObservers(activity);
    }

    public void setData(Event event) {
        // The event is stored before it is forwarded, so a click that comes after setData always
        // sees it.
        mEvent = event;
        mViewModel.setData(event);
    }
}
