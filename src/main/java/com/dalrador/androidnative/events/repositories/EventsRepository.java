/*
 * Builds API URLs and query maps for event actions and sends each one through Request with the app
 * context, so every result goes to the caller's CustomHttpResponseHandler. The class keeps no
 * state apart from its single instance. Across the methods, a groupId or group id of -1 means "no
 * group" and selects the plain endpoint over the group-scoped one.
 */
package com.dalrador.androidnative.events.repositories;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.repositories.BaseRepository;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.ArrayList;
import java.util.HashMap;

public class EventsRepository extends BaseRepository {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static EventsRepository mInstance;

    public static EventsRepository getInstance(){
        if(mInstance == null){
            mInstance = new EventsRepository();
        }

        return mInstance;
    }

    /**
     * Retrieves the details of the specified event from the API.
     */
    public void getEventDetails(int eventId, int groupId, boolean isGroupEvent, CustomHttpResponseHandler responseHandler){
        String url;

        // Any groupId other than -1 selects the group-scoped details endpoint; both other branches
        // use the plain event endpoint.
        if(groupId != -1){
            url = Endpoints.getGroupEventDetails(groupId, eventId);
        } else if(isGroupEvent){
            url = Endpoints.getEventDetails(eventId);
        } else {
            url = Endpoints.getEventDetails(eventId);
        }

        Request.get(Dalrador.getAppContext(), url, null, responseHandler);
    }

    /**
     * Asks for the first page of related events.
     */
    public void getRelatedEvents(Event event, int limit, CustomHttpResponseHandler responseHandler){
        getRelatedEvents(event, limit, 1, responseHandler);
    }

    public void getRelatedEvents(Event event, int limit, int page, CustomHttpResponseHandler responseHandler){
        getRelatedEvents(event, limit, page, responseHandler, null);
    }

    /**
     * A null event returns at once, so no request is sent and the handler is never called.
     * selectedGroup is accepted but not read here.
     */
    public void getRelatedEvents(Event event, int limit, int page, CustomHttpResponseHandler responseHandler, Group selectedGroup){
        if(event == null){
            return;
        }

        String url;

        // The source list is picked in this order: the event's group, if its id is not -1, then
        // the author's member events, then the fixed calendar URL.
        if(event.group != null && event.group.id != -1){
            url = Endpoints.getGroupEvents(event.group.id);
        } else {
            if(event.author != null){
                url = Endpoints.getMemberEvents(event.author.id);
            } else {
                url = "https://api.example/v3.1.0/calendar/events/";
            }
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("filter", "sub_events_only");

        // A child event asks for its siblings and excludes itself. For example, event 12 with
        // parent 5 sends parent_event_id 5 and exclude_ids [12]. A top-level event asks for its
        // own sub-events instead.
        if(event.parentEvent != null){
            data.put("parent_event_id", event.parentEvent.id);

            // Exclude current event ID
            ArrayList<Integer> excludeIds = new ArrayList<>();
            excludeIds.add(event.id);
            data.put("exclude_ids", excludeIds);
        } else {
            data.put("parent_event_id", event.id);
        }

        data.put("limit", limit);
        data.put("page", page);

        Request.get(Dalrador.getAppContext(), url, data, responseHandler);
    }

    public void attendEvent(Event event, int groupId, CustomHttpResponseHandler responseHandler){
        String url = "";
        // An attend endpoint is chosen only for an event not yet followed; groupId -1 picks the
        // plain endpoint.
        if(!event.isFollowed()) {
            // Value wasn't set yet, so send follow request
            if(groupId != -1){
                url = Endpoints.attendGroupEvent(event.id, groupId);
            } else {
                url = Endpoints.attendEvent(event.id);
            }
        }

        Request.post(Dalrador.getAppContext(), url, null, responseHandler);
    }

    public void unattendEvent(Event event, int groupId, CustomHttpResponseHandler responseHandler){
        String url;

        // Both unattend endpoints take the event id first and the group id second.
        if(groupId != -1){
            url = Endpoints.unattendGroupEvent(event.id, groupId);
        } else {
            url = Endpoints.unattendEvent(event.id);
        }

        Request.post(Dalrador.getAppContext(), url, null, responseHandler);
    }

    public void acceptEventInvite(Event event, int groupId, CustomHttpResponseHandler responseHandler){
        // A request is sent only for an event that is not yet followed and has an invitation;
        // otherwise the handler is never called.
        if(!event.isFollowed() && event.invitation != null){
            // Accept invitation
            String url;

            if(groupId != -1){
                // The group variant takes groupId before the event id, which is the reverse of the
                // attend endpoints.
                url = Endpoints.eventGroupInvitationeAccept(groupId, event.id, event.invitation.id);
            } else {
                url = Endpoints.eventInvitationAccept(event.id, event.invitation.id);
            }

            Request.post(Dalrador.getAppContext(), url, null, responseHandler);
        }
    }

    public void declineEventInvite(Event event, int groupId, CustomHttpResponseHandler responseHandler){
        // The same guard as accepting: nothing is sent unless the event is unfollowed and invited.
        if(!event.isFollowed() && event.invitation != null){
            // Decline invitation
            String url;

            if(groupId != -1){
                url = Endpoints.eventGroupInvitationDecline(groupId, event.getId(), event.invitation.id);
            } else {
                url = Endpoints.eventInvitationDecline(event.getId(), event.invitation.id);
            }

            Request.post(Dalrador.getAppContext(), url, null, responseHandler);
        }
    }

    public void shareEvent(Event event, CustomHttpResponseHandler responseHandler){
        // Posts with no body; only the event id goes into the URL.
        String url = Endpoints.shareEvent(event.id);
        Request.post(Dalrador.getAppContext(), url, null, responseHandler);
    }
}
