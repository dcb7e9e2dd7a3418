package com.dalrador.androidnative.core.repositories;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.HashMap;

/**
 * Does not extend BaseRepository. Every call uses Dalrador.getAppContext() instead of a stored
 * context.
 */
public class GroupsRepository {

    private static GroupsRepository mInstance;

    /**
     * Gets the singleton instance of the GroupsRepository class to provide unified access to the Groups data.
     */
    public static GroupsRepository getInstance() {
        // Created on the first call. Later calls return the same instance.
        if (mInstance != null) {
            return mInstance;
        } else {
            mInstance = new GroupsRepository();
            return mInstance;
        }
    }

    // MEMBERSHIP METHODS


    /**
     * Promotes the role of the given membershipId in the given groupId
     * @param groupId id of the group the promotion role action applies to.
     * @param membershipId membership target to promote the role of.
     * @param responseHandler ResponseHandler class instance to receive the callbacks from the request.
     */
    public void promoteMember(int groupId, int membershipId, CustomHttpResponseHandler responseHandler) {
        String requestUrl = Endpoints.promoteGroupMember(groupId, membershipId);
        // No body params are sent. The group and membership ids are used only to build the
        // endpoint URL.
        Request.post(Dalrador.getAppContext(), requestUrl, null, responseHandler);
    }

    /**
     * Demotes the role of the given membershipId in the given groupId
     * @param groupId id of the group the demotion role action applies to.
     * @param membershipId membership target to demote the role of.
     * @param responseHandler ResponseHandler class instance to receive the callbacks from the request.
     */
    public void demoteMember(int groupId, int membershipId, CustomHttpResponseHandler responseHandler) {
        String requestUrl = Endpoints.demoteGroupMember(groupId, membershipId);
        Request.post(Dalrador.getAppContext(), requestUrl, null, responseHandler);
    }

    /**
     * Removes the given membershipId from the given groupId
     *
     * @param groupId id of the group the removal action applies to.
     * @param membershipId membership target to remove from the group.
     * @param responseHandler ResponseHandler class instance to receive the callbacks from the request.
     */
    public void removeMember(int groupId, int membershipId, CustomHttpResponseHandler responseHandler) {
        String requestUrl = Endpoints.removeGroupMember(groupId, membershipId);
        Request.post(Dalrador.getAppContext(), requestUrl, null, responseHandler);
    }

    /**
     * Accepts the request of the given membershipId id to join the given groupId
     * @param groupId id of the group to accept the request.
     * @param membershipId membership id that requested to join the group.
     * @param responseHandler ResponseHandler class instance to receive the callbacks from the request.
     */
    public void acceptMemberRequest(int groupId, int membershipId, CustomHttpResponseHandler responseHandler) {
        // The bulk endpoint takes an array, so the single id is wrapped: membershipId 42 sends
        // membership_ids [42].
        HashMap<String, Object> params = new HashMap<>();
        params.put("membership_ids", new Integer[]{membershipId});
        Request.post(Dalrador.getAppContext(), Endpoints.bulkAcceptGroupRequests(groupId), params, responseHandler);
    }

    /**
     * Declines the request of the given membershipId id to join the given groupId
     * @param groupId id of the group to decline the request.
     * @param membershipId membership id that requested to join the group.
     * @param responseHandler ResponseHandler class instance to receive the callbacks from the request.
     */
    public void declineMemberRequest(int groupId, int membershipId, CustomHttpResponseHandler responseHandler) {
        // Same single-element wrapping as acceptMemberRequest, against the bulk decline endpoint.
        HashMap<String, Object> params = new HashMap<>();
        params.put("membership_ids", new Integer[]{membershipId});
        Request.post(Dalrador.getAppContext(), Endpoints.bulkDeclineGroupRequests(groupId), params, responseHandler);
    }

    /**
     * Invites the given membership to the group. Both ids go only into the endpoint URL, with no
     * body params.
     */
    public void inviteMember(int groupId, int membershipId, CustomHttpResponseHandler responseHandler) {
        Request.post(Dalrador.getAppContext(), Endpoints.createGroupInvite(groupId, membershipId), null, responseHandler);
    }

    /**
     * Cancels a pending invite for the membership. Both ids go only into the endpoint URL.
     */
    public void cancelInvite(int groupId, int membershipId, CustomHttpResponseHandler responseHandler) {
        Request.post(Dalrador.getAppContext(), Endpoints.cancelGroupInvite(groupId, membershipId), null, responseHandler);
    }

    /**
     * A GET keyed only by membership id, with no group id and no page or limit params.
     */
    public void getPendingGroupInvites(int membershipId, CustomHttpResponseHandler responseHandler) {
        Request.get(Dalrador.getAppContext(), Endpoints.getPendingGroupInvites(membershipId), null, responseHandler);
    }
}
