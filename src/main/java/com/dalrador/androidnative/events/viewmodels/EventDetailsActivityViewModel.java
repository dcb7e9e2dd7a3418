/*
 * Loads one event by id through the EventsRepository and then its related events. The results are
 * spread over many LiveData fields that the screen observes: text, an image URL, coordinates, View
 * visibility constants and button states. init stores the repository and ids and starts the first
 * load; the request methods need init to have run, since they call mEventsRepository. Attend,
 * unattend, accept, decline and share act on the last event held in mData, and they do nothing
 * until one has arrived. A successful attendance change reloads the details, which runs setData
 * again and so recomputes every button; errors go to the EventDetailsCallbacks from the latest
 * init.
 */
package com.dalrador.androidnative.events.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.RequestErrorResponse;
import com.dalrador.androidnative.core.models.responses.EventsResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.enums.EventDetailsState;
import com.dalrador.androidnative.events.repositories.EventsRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Headers;

/**
 * Loads one event and its related events, and turns them into the text, image URL and visibility
 * values the EventDetailsActivity binds to. Attend, invitation and share requests go through the
 * EventsRepository; after a successful change the details are loaded again.
 */
public class EventDetailsActivityViewModel extends ViewModel {

    /**
     * Passed to getRelatedEvents as its limit. The section is hidden when the answer holds no
     * events.
     */
    private static final int RELATED_EVENTS_LIMIT = 3;

    /**
     * Errors the activity reports to the user.
     */
    public interface EventDetailsCallbacks {
        /**
         * Each of these error methods receives the raw response body of the failed request, not a
         * prepared message.
         */
        void onAttendEventError(String errorMessage);

        void onUnattendEventError(String errorMessage);

        void onAcceptInvitationError(String errorMessage);

        void onDeclineInvitationError(String errorMessage);

        /**
         * Called only from shareEvent's success path. The attendance actions show success by
         * reloading the details instead.
         */
        void onShareEventSuccess();

        void onShareEventError(String errorMessage);

        /**
         * Takes no argument. After it runs, the related events section is also hidden by the
         * handler's failure completion.
         */
        void handleGetRelatedEventsError();
    }

    /**
     * Null until init runs. init treats a non-null value as the sign that loading has already
     * started.
     */
    private EventsRepository mEventsRepository;
    /**
     * Replaced on every init call. Every handler checks it for null before use, so a null value
     * means failures are only logged or dropped.
     */
    private EventDetailsCallbacks mCallbacks;
    private int mEventId;
    /**
     * Passed unchanged to getEventDetails and to the four attendance requests. getRelatedEvents
     * and shareEvent do not take it.
     */
    private int mGroupId = -1;
    /**
     * Passed inverted as the third argument of getEventDetails.
     */
    private boolean mIsCommunity;

    /**
     * The last event loaded. The action methods read it to know which event to act on, and return
     * early while it is null.
     */
    private MutableLiveData<Event> mData = new MutableLiveData<>();
    private MutableLiveData<EventDetailsState> mUIState = new MutableLiveData<>();
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    private MutableLiveData<Boolean> mIsSwipeRefreshDisplayed = new MutableLiveData<>();
    /**
     * Posted only when the details request fails. It carries a string resource for the view to
     * show, not the response body.
     */
    private MutableLiveData<RequestErrorResponse> mShouldShowGetEventDetailsError = new MutableLiveData<>();

    private MutableLiveData<String> mHeaderImage = new MutableLiveData<>();
    private MutableLiveData<String> mDateText = new MutableLiveData<>();
    private MutableLiveData<String> mTitleText = new MutableLiveData<>();
    private MutableLiveData<String> mEventDescription = new MutableLiveData<>();
    private MutableLiveData<String> mAddressText = new MutableLiveData<>();
    private MutableLiveData<String> mLocationName = new MutableLiveData<>();
    private MutableLiveData<Double> mLocationLat = new MutableLiveData<>();
    private MutableLiveData<Double> mLocationLong = new MutableLiveData<>();
    private MutableLiveData<Boolean> mEventPrivacy = new MutableLiveData<>();
    private MutableLiveData<String> mHostName = new MutableLiveData<>();
    private MutableLiveData<Integer> mAttendingCount = new MutableLiveData<>();
    private MutableLiveData<List<Event>> mRelatedEvents = new MutableLiveData<>();
    private MutableLiveData<List<Group>> mTaggedGroups = new MutableLiveData<>();

    /**
     * Each of these holds View.VISIBLE or View.GONE.
     */
    private MutableLiveData<Integer> mHeaderImageContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mEventDescriptionVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAddressContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mMapFragmentContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mRelatedEventsSectionVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mTaggedGroupsVisibility = new MutableLiveData<>();

    private MutableLiveData<Boolean> mAttendButtonEnabled = new MutableLiveData<>();
    /**
     * Holds event.isPublic as a Boolean, not a View constant like its neighbours.
     */
    private MutableLiveData<Boolean> mShareButtonVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAttendButtonVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAttendingButtonVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mAcceptInviteButtonVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mDeclineInviteButtonVisibility = new MutableLiveData<>();
    /**
     * setData always posts GONE here.
     */
    private MutableLiveData<Integer> mEditButtonVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mInviteButtonVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mOptionsButtonVisibility = new MutableLiveData<>();

    public EventDetailsActivityViewModel() {
    }

    /**
     * Only the first call loads; a ViewModel kept across a configuration change keeps its values.
     * A groupId of -1 means the event has no group.
     */
    public void init(EventsRepository eventsRepository, EventDetailsCallbacks callbacks, int eventId,
                     int groupId, boolean isCommunity) {
        // The callbacks always belong to the newest activity.
        mCallbacks = callbacks;

        // After the first call, a repeated init only swaps the callbacks and keeps every loaded
        // value and the running request.
        if (mEventsRepository != null) {
            return;
        }

        mEventsRepository = eventsRepository;
        mEventId = eventId;
        mGroupId = groupId;
        mIsCommunity = isCommunity;

        // setValue updates at once, so observers see LOADING and the loader before the request
        // starts. Unlike postValue in the handlers, it must run on the main thread.
        mUIState.setValue(EventDetailsState.LOADING);
        mIsLoading.setValue(true);
        loadEventDetails();
    }

    /*
     * Requests
     */

    /**
     * Reloads the details behind the swipe refresh spinner. Related events are reloaded once the
     * details arrive.
     */
    public void getEventDetails() {
        // Only the swipe spinner is raised here. mIsLoading is left unchanged, so the initial
        // loader is not shown again.
        mIsSwipeRefreshDisplayed.postValue(true);
        loadEventDetails();
    }

    private void loadEventDetails() {
        // The handlers use postValue, which may be called from any thread.
        mEventsRepository.getEventDetails(mEventId, mGroupId, !mIsCommunity, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Gson returns null for an empty body. In that case the spinners stop, but no
                // event, state or related events are posted.
                Event event = Dalrador.mGson.fromJson(response, Event.class);
                mIsLoading.postValue(false);
                mIsSwipeRefreshDisplayed.postValue(false);

                if (event != null) {
                    setData(event);
                    // Related events are requested only after a successful details load, and they
                    // use the event just parsed.
                    loadRelatedEvents(event);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error loading the event details: " + response);
                RequestErrorResponse errorResponse = new RequestErrorResponse();
                errorResponse.showError = true;
                // Unlike the action errors, which pass the response body to the callbacks, this
                // error carries only a string resource.
                errorResponse.stringRef = R.string.events__event_details__get_event_details_error_message;
                mShouldShowGetEventDetailsError.postValue(errorResponse);
                mUIState.postValue(EventDetailsState.ERROR);
            }

            @Override
            protected void onFailureCompletion() {
                // Stops both spinners on this path too, just as onSuccess does on its path.
                mIsLoading.postValue(false);
                mIsSwipeRefreshDisplayed.postValue(false);
            }
        });
    }

    private void loadRelatedEvents(Event event) {
        mEventsRepository.getRelatedEvents(event, RELATED_EVENTS_LIMIT, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                EventsResponse eventsResponse = Dalrador.mGson.fromJson(response, EventsResponse.class);
                List<Event> events = new ArrayList<>();
                // A null body or a null data array gives an empty list, which hides the section.
                if (eventsResponse != null && eventsResponse.data != null) {
                    events.addAll(Arrays.asList(eventsResponse.data));
                }

                mRelatedEvents.postValue(events);
                // Example: an answer with three events gives VISIBLE; an empty answer gives GONE.
                mRelatedEventsSectionVisibility.postValue(events.size() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error loading the related events: " + response);
                if (mCallbacks != null) {
                    mCallbacks.handleGetRelatedEventsError();
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Hides the section, so a related list from an earlier load is not left on screen.
                mRelatedEventsSectionVisibility.postValue(View.GONE);
            }
        });
    }

    public void attendEvent() {
        // Captured before the request because the failure completion below needs the event as it
        // was when the request was sent.
        final Event event = mData.getValue();
        if (event == null) {
            return;
        }

        // The button is disabled while the request runs. On success the reload and setData enable
        // it again; on failure onFailureCompletion restores it from the captured event.
        mAttendButtonEnabled.postValue(false);
        mEventsRepository.attendEvent(event, mGroupId, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The reload recomputes every action button from the server's new state, so no
                // local toggle is needed.
                loadEventDetails();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                if (mCallbacks != null) {
                    mCallbacks.onAttendEventError(response);
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Example: for an event that was neither followed nor invited, canAttend gives
                // true, so the button is enabled again.
                mAttendButtonEnabled.postValue(canAttend(event));
            }
        });
    }

    public void unattendEvent() {
        Event event = mData.getValue();
        if (event == null) {
            return;
        }

        // The lambda reads mCallbacks without a check. reloadOrReport only runs it after
        // mCallbacks has passed a null check.
        mEventsRepository.unattendEvent(event, mGroupId, reloadOrReport(response -> mCallbacks.onUnattendEventError(response)));
    }

    public void acceptEventInvitation() {
        Event event = mData.getValue();
        if (event == null) {
            return;
        }

        mEventsRepository.acceptEventInvite(event, mGroupId, reloadOrReport(response -> mCallbacks.onAcceptInvitationError(response)));
    }

    public void declineEventInvitation() {
        Event event = mData.getValue();
        if (event == null) {
            return;
        }

        mEventsRepository.declineEventInvite(event, mGroupId, reloadOrReport(response -> mCallbacks.onDeclineInvitationError(response)));
    }

    /**
     * Reloads the event once the server accepts a change to the member's attendance; otherwise
     * hands the server's answer to the given error callback.
     */
    private CustomHttpResponseHandler reloadOrReport(final ErrorReporter reporter) {
        return new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                loadEventDetails();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Checking mCallbacks here protects every lambda passed in, since each one calls a
                // method on mCallbacks.
                if (mCallbacks != null) {
                    reporter.report(response);
                }
            }

            @Override
            protected void onFailureCompletion() {
            }
        };
    }

    /**
     * Lets unattend, accept and decline share one handler while each reports to its own callback
     * method.
     */
    private interface ErrorReporter {
        void report(String response);
    }

    public void shareEvent() {
        Event event = mData.getValue();
        if (event == null) {
            return;
        }

        // Sharing does not reload the details. Success and failure only go to the callbacks.
        mEventsRepository.shareEvent(event, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                if (mCallbacks != null) {
                    mCallbacks.onShareEventSuccess();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                if (mCallbacks != null) {
                    mCallbacks.onShareEventError(response);
                }
            }

            @Override
            protected void onFailureCompletion() {
            }
        });
    }

    /*
     * Rendering
     */

    private void setData(Event event) {
        // Every field is posted from this one event, so a reload replaces all of them except those
        // that a branch below leaves unposted.
        mData.postValue(event);
        // Example: an event that ended yesterday gives DATE_PASSED; one with neither start nor end
        // time gives LOADED.
        mUIState.postValue(hasEventEnded(event) ? EventDetailsState.DATE_PASSED : EventDetailsState.LOADED);

        // Header image
        String headerImage = event.getMobileThumbnail();
        // When the thumbnail is null, mHeaderImage keeps its previous value and only the container
        // is hidden.
        if (headerImage != null) {
            mHeaderImage.postValue(headerImage);
            mHeaderImageContainerVisibility.postValue(View.VISIBLE);
        } else {
            mHeaderImageContainerVisibility.postValue(View.GONE);
        }

        // Date and title
        if (event.getStartDatetime() != null) {
            // Skipped when there is no start time, which leaves any earlier date text in place.
            mDateText.postValue(TimestampUtils.getEventDate(null, event.getStartDatetime(), event.isAllDay));
        }
        mTitleText.postValue(event.title);

        // Description
        if (event.description != null && event.description.plain != null && !event.description.plain.isEmpty()) {
            mEventDescription.postValue(event.description.plain);
            mEventDescriptionVisibility.postValue(View.VISIBLE);
        } else {
            mEventDescriptionVisibility.postValue(View.GONE);
        }

        // Address and map
        String address = event.address;
        // event.address comes first. The location's address is used only when that is null or
        // empty and a location exists.
        if ((address == null || address.isEmpty()) && event.location != null) {
            address = event.location.getLocationAddress();
        }
        if (address != null && !address.isEmpty()) {
            mAddressText.postValue(address);
            mAddressContainerVisibility.postValue(View.VISIBLE);
        } else {
            mAddressContainerVisibility.postValue(View.GONE);
        }

        String locationName = event.locationName;
        // The name falls back first to the location's name, then to the address resolved above.
        // Example: with an empty locationName and no location, the address is posted as the name.
        if ((locationName == null || locationName.isEmpty()) && event.location != null) {
            locationName = event.location.getLocationName();
        }
        if (locationName == null || locationName.isEmpty()) {
            locationName = address;
        }
        // Nothing is posted when all three sources are missing.
        if (locationName != null) {
            mLocationName.postValue(locationName);
        }

        Double latitude = parseCoordinate(event.latitude);
        Double longitude = parseCoordinate(event.longitude);
        // The map needs both coordinates. Example: latitude "51.5" with longitude "" parses to
        // 51.5 and null, which hides the map.
        if (latitude != null && longitude != null) {
            mLocationLat.postValue(latitude);
            mLocationLong.postValue(longitude);
            mMapFragmentContainerVisibility.postValue(View.VISIBLE);
        } else {
            mMapFragmentContainerVisibility.postValue(View.GONE);
        }

        // Privacy and host. The value posted is whether the event is public.
        mEventPrivacy.postValue(event.isPublic);
        // The author comes before the group. With neither, the host name is not posted and keeps
        // any earlier value.
        if (event.author != null) {
            mHostName.postValue(event.author.displayName);
        } else if (event.group != null) {
            mHostName.postValue(event.group.displayName);
        }

        // Tagged groups
        List<Group> taggedGroups = new ArrayList<>();
        // Null tagged groups, or null data inside them, give an empty list, which hides the
        // section.
        if (event.taggedGroups != null && event.taggedGroups.data != null) {
            taggedGroups.addAll(event.taggedGroups.data);
        }
        mTaggedGroups.postValue(taggedGroups);
        mTaggedGroupsVisibility.postValue(taggedGroups.size() > 0 ? View.VISIBLE : View.GONE);

        // Attendance
        mAttendingCount.postValue(event.attendees != null ? event.attendees.count : 0);

        // Actions
        boolean hasPendingInvitation = !event.isFollowed() && event.invitation != null;
        // The buttons follow from isFollowed and invitation. A followed event shows only
        // Attending. An unfollowed event with an invitation shows Accept and Decline. An
        // unfollowed event without an invitation shows Attend, enabled.
        mAttendButtonVisibility.postValue(canAttend(event) ? View.VISIBLE : View.GONE);
        mAttendButtonEnabled.postValue(canAttend(event));
        mAttendingButtonVisibility.postValue(event.isFollowed() ? View.VISIBLE : View.GONE);
        mAcceptInviteButtonVisibility.postValue(hasPendingInvitation ? View.VISIBLE : View.GONE);
        mDeclineInviteButtonVisibility.postValue(hasPendingInvitation ? View.VISIBLE : View.GONE);
        // Share is offered only for public events.
        mShareButtonVisibility.postValue(event.isPublic);
        mInviteButtonVisibility.postValue(event.canInvite ? View.VISIBLE : View.GONE);
        // The app has no event editing screen.
        mEditButtonVisibility.postValue(View.GONE);
        // Shown when the member may flag content in general or may delete this event in its group.
        mOptionsButtonVisibility.postValue(
                PermissionUtils.canFlagContent() || PermissionUtils.canDeleteEvent(event, event.group)
                        ? View.VISIBLE : View.GONE);
    }

    /**
     * Attending is offered while the member neither attends nor holds an invitation to answer.
     */
    private boolean canAttend(Event event) {
        // Also used by attendEvent's failure path, so the restored enabled state matches what
        // setData would post.
        return !event.isFollowed() && event.invitation == null;
    }

    /**
     * An event has ended once its end time, or its start time when it has no end, is in the past.
     */
    private boolean hasEventEnded(Event event) {
        // Example: with an end time set, the end is used; with no end time the start is used; with
        // neither, the event counts as not ended.
        String endTimestamp = event.getEndDatetime() != null ? event.getEndDatetime() : event.getStartDatetime();
        if (endTimestamp == null) {
            return false;
        }
        // A time equal to the current time counts as not yet ended.
        return TimestampUtils.getEpochTime(endTimestamp) < System.currentTimeMillis();
    }

    /**
     * Example: null or "" gives null, "abc" gives null through the caught exception, and "51.5"
     * gives 51.5.
     */
    private Double parseCoordinate(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /*
     * Getters
     */

    public LiveData<Event> getData() {
        // The getters return the read-only LiveData type, so only this class can post values.
        return mData;
    }

    public LiveData<EventDetailsState> getUIState() {
        return mUIState;
    }

    public LiveData<Boolean> getIsLoading() {
        return mIsLoading;
    }

    public LiveData<Boolean> getIsSwipeRefreshDisplayed() {
        return mIsSwipeRefreshDisplayed;
    }

    public LiveData<RequestErrorResponse> getShouldShowGetEventDetailsError() {
        return mShouldShowGetEventDetailsError;
    }

    public LiveData<String> getHeaderImage() {
        return mHeaderImage;
    }

    public LiveData<String> getDateText() {
        return mDateText;
    }

    public LiveData<String> getTitleText() {
        return mTitleText;
    }

    public LiveData<String> getEventDescription() {
        return mEventDescription;
    }

    public LiveData<String> getAddressText() {
        return mAddressText;
    }

    public LiveData<String> getLocationName() {
        return mLocationName;
    }

    public LiveData<Double> getLocationLat() {
        return mLocationLat;
    }

    public LiveData<Double> getLocationLong() {
        return mLocationLong;
    }

    /**
     * True when the event is public.
     */
    public LiveData<Boolean> getEventPrivacy() {
        return mEventPrivacy;
    }

    public LiveData<String> getHostName() {
        return mHostName;
    }

    public LiveData<Integer> getAttendingCount() {
        return mAttendingCount;
    }

    public LiveData<List<Event>> getRelatedEvents() {
        return mRelatedEvents;
    }

    public LiveData<List<Group>> getTaggedGroups() {
        return mTaggedGroups;
    }

    public LiveData<Integer> getHeaderImageContainerVisibility() {
        return mHeaderImageContainerVisibility;
    }

    public LiveData<Integer> getEventDescriptionVisibility() {
        return mEventDescriptionVisibility;
    }

    public LiveData<Integer> getAddressContainerVisibility() {
        return mAddressContainerVisibility;
    }

    public LiveData<Integer> getMapFragmentContainerVisibility() {
        return mMapFragmentContainerVisibility;
    }

    public LiveData<Integer> getRelatedEventsSectionVisibility() {
        return mRelatedEventsSectionVisibility;
    }

    public LiveData<Integer> getTaggedGroupsVisibility() {
        return mTaggedGroupsVisibility;
    }

    public LiveData<Boolean> getAttendButtonEnabled() {
        return mAttendButtonEnabled;
    }

    public LiveData<Boolean> getShareButtonVisibility() {
        return mShareButtonVisibility;
    }

    public LiveData<Integer> getAttendButtonVisibility() {
        return mAttendButtonVisibility;
    }

    public LiveData<Integer> getAttendingButtonVisibility() {
        return mAttendingButtonVisibility;
    }

    public LiveData<Integer> getAcceptInviteButtonVisibility() {
        return mAcceptInviteButtonVisibility;
    }

    public LiveData<Integer> getDeclineInviteButtonVisibility() {
        return mDeclineInviteButtonVisibility;
    }

    public LiveData<Integer> getEditButtonVisibility() {
        return mEditButtonVisibility;
    }

    public LiveData<Integer> getInviteButtonVisibility() {
        return mInviteButtonVisibility;
    }

    public LiveData<Integer> getOptionsButtonVisibility() {
        return mOptionsButtonVisibility;
    }
}
