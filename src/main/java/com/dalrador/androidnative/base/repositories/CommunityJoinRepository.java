package com.dalrador.androidnative.base.repositories;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.HashMap;

/**
 * Singleton with no state; each request takes its context from Dalrador.getAppContext().
 */
public class CommunityJoinRepository {

    private static CommunityJoinRepository mInstance = null;

    /**
     * Method for creating and obtaining Singleton instance
     * @return Singleton instance of the Repository
     */
    public static CommunityJoinRepository getInstance() {
        if(mInstance == null) {
            mInstance = new CommunityJoinRepository();
        }
        return mInstance;
    }

    /**
     * Queries the server for communities that users can join
     * @param forSearch Whether communities the user has already joined are excluded
     * @param params The query parameters; the exclude_joined flag is added to it
     * @param onComplete The callback when a server response has been fetched
     */
    public void getDiscoverableCommunities(boolean forSearch,
                                         HashMap<String, Object> params,
                                         final CustomHttpResponseHandler onComplete) {
        // Writes into the caller's map and replaces any earlier exclude_joined value. The map must
        // not be null, and it still holds the key after the call.
        params.put("exclude_joined", forSearch);
        Request.get(
                Dalrador.getAppContext(),
                "https://mobileapi.community.example/v3.1.0/discover/communities/",
                params,
                onComplete);
    }

    /**
     * Queries the server for communities matching a query
     * @param forSearch Whether communities the user has already joined are excluded
     * @param params The query parameters; the exclude_joined flag is added to it
     * @param onComplete The callback when a server response has been fetched
     */
    public void searchDiscoverableCommunities(boolean forSearch,
                                    HashMap<String, Object> params,
                                    final CustomHttpResponseHandler onComplete) {
        // Same endpoint, key and request as getDiscoverableCommunities, so search terms can only
        // reach the server through params.
        params.put("exclude_joined", forSearch);
        Request.get(
                Dalrador.getAppContext(),
                "https://mobileapi.community.example/v3.1.0/discover/communities/",
                params,
                onComplete);
    }

    /**
     * Sends a request to the server that the user has joined a community
     * @param community_id The id of the community to join
     * @param onComplete Callback for when server response fetched
     */
    public void joinCommunity(int community_id, final CustomHttpResponseHandler onComplete) {
        // A new map, so join_community_id is the only parameter posted.
        HashMap<String, Object> params = new HashMap<>();
        params.put("join_community_id", community_id);

        // The URL is fixed; the community id goes in params, not in the path.
        Request.post(
                Dalrador.getAppContext(),
                "https://mobileapi.community.example/v3.1.0/community/join/",
                params,
                onComplete);
    }
}
