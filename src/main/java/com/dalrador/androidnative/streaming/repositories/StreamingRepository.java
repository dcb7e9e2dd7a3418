package com.dalrador.androidnative.streaming.repositories;

import android.app.Application;
import android.util.Log;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.repositories.BaseRepository;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;

import java.util.Map;

/**
 * <p>Repository class including Streaming API methods.</p>
 */
public class StreamingRepository extends BaseRepository {

    /**
     * Log tag for this class's Log calls.
     */
    public final static String TAG = "StreamingRepository";
    private static StreamingRepository mInstance;

    /**
     * Private, so instances come only from getInstance.
     */
    private StreamingRepository(){}

    /**
     * Creation is lazy, but the shared mContext is reassigned on every call, not only the first.
     * It is static, since a static method sets it.
     */
    public static StreamingRepository getInstance() {
        if (mInstance == null) {
            mInstance = new StreamingRepository();
        }
        mContext = (Application) Dalrador.getAppContext();
        return mInstance;
    }

    /*========================================
     * STREAMS
     * ======================================*/
    /**
     * Get a list of all muted members on a video stream.
     *
     * @param handler
     * @param streamId
     */
    public void getMembersMutedInStream(CustomHttpResponseHandler handler,
                                        int streamId, int limit, int page)
    {
        // Listing and check calls send limit and page with the base params. Mute and unmute calls
        // send only the base params.
        Map<String, Object> paramsMap = getBaseRequestParams(limit, page);
        String endpoint = Endpoints.getMembersMutedInStream(streamId);
        requestGet(endpoint, paramsMap, handler);
    }

    public void muteMemberInStream(CustomHttpResponseHandler handler,
                                   int streamId, int memberId)
    {
        Map<String, Object> paramsMap = getBaseRequestParams();
        String endpoint = Endpoints.muteMemberInStream(streamId, memberId);
        // Mute and unmute both use POST and differ only in their endpoint.
        requestPost(endpoint, paramsMap, handler);
    }

    public void unMuteMemberInStream(CustomHttpResponseHandler handler,
                                     int streamId, int memberId)
    {
        Map<String, Object> paramsMap = getBaseRequestParams();
        String endpoint = Endpoints.unMuteMemberInStream(streamId, memberId);
        requestPost(endpoint, paramsMap, handler);
    }

    /**
     * Check if a member is muted in a video stream.
     *
     * @param handler
     * @param streamId
     * @param limit
     * @param page
     */
    public void checkIfMutedOnStream(CustomHttpResponseHandler handler,
                                     int streamId, int limit, int page)
    {
        // Sent as GET with limit and page.
        Map<String, Object> paramsMap = getBaseRequestParams(limit, page);
        String endpoint = Endpoints.checkIfMutedOnStream(streamId);
        requestGet(endpoint, paramsMap, handler);
    }

    /*========================================
     * STREAMS (group)
     * ======================================*/
    /**
     * Get a list of all muted members on a group video stream.
     *
     * @param handler
     * @param groupId the group where the group stream is located.
     * @param streamId the group stream id.
     * @param limit
     * @param page
     */
    public void getMembersMutedInGroupStream(CustomHttpResponseHandler handler,
                                             int groupId, int streamId, int limit, int page)
    {
        // Paged like the member-stream list, with the group id scoping the stream id.
        Map<String, Object> paramsMap = getBaseRequestParams(limit, page);
        String endpoint = Endpoints.getMembersMutedInGroupStream(groupId, streamId);
        requestGet(endpoint, paramsMap, handler);
    }

    /**
     * Mute a member on a group video stream.
     *
     * @param handler
     * @param groupId the group where the group stream is located.
     * @param streamId
     * @param memberId
     */
    public void muteMemberInGroupStream(CustomHttpResponseHandler handler,
                                        int groupId, int streamId, int memberId)
    {
        Map<String, Object> paramsMap = getBaseRequestParams();
        String endpoint = Endpoints.muteMemberInGroupStream(groupId, streamId, memberId);
        // Logs the built endpoint at verbose level before posting.
        Log.v(TAG, "muteMemberInGroupStream: endpoint:" + endpoint);
        requestPost(endpoint, paramsMap, handler);
    }

    /**
     * Un-mute a member on a group video stream.
     *
     * @param handler
     * @param groupId the group where the group stream is located.
     * @param streamId
     * @param memberId
     */
    public void unMuteMemberInGroupStream(CustomHttpResponseHandler handler,
                                          int groupId, int streamId, int memberId)
    {
        Map<String, Object> paramsMap = getBaseRequestParams();
        String endpoint = Endpoints.unMuteMemberInGroupStream(groupId, streamId, memberId);
        requestPost(endpoint, paramsMap, handler);
    }

    /**
     * Check if member is muted on a group video stream.
     *
     * @param handler
     * @param groupId
     * @param limit
     * @param page
     */
    public void checkIfMutedOnGroupStream(CustomHttpResponseHandler handler, int groupId, int limit, int page) {
        // Takes a group id and no stream id. It is sent as POST, like the community check, while
        // the member-stream check uses GET.
        Map<String, Object> paramsMap = getBaseRequestParams(limit, page);
        String endpoint = Endpoints.checkIfMutedOnGroupStream(groupId);
        requestPost(endpoint, paramsMap, handler);
    }

    /*========================================
     * COMMUNITY STREAMS
     * ======================================*/
    /**
     * Get list of all muted members on a community video stream.
     *
     * @param handler
     * @param communityStreamId
     */
    public void getMembersMutedInCommunityStream(CustomHttpResponseHandler handler,
                                                 int communityStreamId, int limit, int page)
    {
        Map<String, Object> paramsMap = getBaseRequestParams(limit, page);
        String endpoint = Endpoints.getMembersMutedInCommunityStream(communityStreamId);
        requestGet(endpoint, paramsMap, handler);
    }

    /**
     * Mute a member on a community video stream.
     *
     * @param handler
     * @param communityStreamId
     */
    public void muteMemberInCommunityStream(CustomHttpResponseHandler handler,
                                            int communityStreamId, int memberId)
    {
        Map<String, Object> paramsMap = getBaseRequestParams();
        String endpoint = Endpoints.muteMemberInCommunityStream(communityStreamId, memberId);
        requestPost(endpoint, paramsMap, handler);
    }

    /**
     * Un-mute a member on a community video stream.
     *
     * @param handler
     * @param communityStreamId
     */
    public void unMuteMemberInCommunityStream(CustomHttpResponseHandler handler,
                                              int communityStreamId, int memberId)
    {
        Map<String, Object> paramsMap = getBaseRequestParams();
        String endpoint = Endpoints.unMuteMemberInCommunityStream(communityStreamId, memberId);
        requestPost(endpoint, paramsMap, handler);
    }

    /**
     * Check if member is muted on a community video stream.
     *
     * @param handler
     * @param communityStreamId
     * @param limit
     * @param page
     */
    public void checkIfMutedOnCommunityStream(CustomHttpResponseHandler handler,
                                              int communityStreamId, int limit, int page)
    {
        Map<String, Object> paramsMap = getBaseRequestParams(limit, page);
        String endpoint = Endpoints.checkIfMutedOnCommunityStream(communityStreamId);
        requestPost(endpoint, paramsMap, handler);
    }

    /**
     * Get stream viewers
     *
     * @param handler
     * @param streamId
     * @param limit
     * @param page
     */
    public void getStreamViewers(CustomHttpResponseHandler handler,
                                 int streamId, int limit, int page)
    {
        // Member-stream viewers, the same endpoint StreamViewersListFragment calls for a member
        // stream.
        Map<String, Object> paramsMap = getBaseRequestParams(limit, page);
        String endpoint = Endpoints.getStreamViewers(streamId);
        Log.d(TAG, "getStreamViewers: endpoint: " + endpoint);
        requestGet(endpoint, paramsMap, handler);
    }

    /**
     * Get group stream viewers
     *
     * @param handler
     * @param groupId
     * @param streamId
     * @param limit
     * @param page
     */
    public void getGroupStreamViewers(CustomHttpResponseHandler handler,
                                 int groupId, int streamId, int limit, int page)
    {
        // Needs both ids: a group stream is addressed through its group as well as its own id.
        Map<String, Object> paramsMap = getBaseRequestParams(limit, page);
        String endpoint = Endpoints.getGroupStreamViewers(groupId, streamId);
        Log.d(TAG, "getGroupStreamViewers: endpoint: " + endpoint);
        requestGet(endpoint, paramsMap, handler);
    }

    /**
     * Get community stream viewers
     *
     * @param handler
     * @param streamId
     * @param limit
     * @param page
     */
    public void getCommunityStreamViewers(CustomHttpResponseHandler handler,
                                      int streamId, int limit, int page)
    {
        // Community stream viewers need only the stream id.
        Map<String, Object> paramsMap = getBaseRequestParams(limit, page);
        String endpoint = Endpoints.getCommunityStreamViewers(streamId);
        Log.d(TAG, "getCommunityStreamViewers: endpoint: " + endpoint);
        requestGet(endpoint, paramsMap, handler);
    }

}
