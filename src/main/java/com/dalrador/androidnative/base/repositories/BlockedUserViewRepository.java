/*
 * Sends an unblock request for a membership, using the Application stored by the most recent
 * getInstance call.
 */
package com.dalrador.androidnative.base.repositories;

import android.app.Application;

import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

public class BlockedUserViewRepository {

    private static BlockedUserViewRepository mInstance = null;
    private static Application mApp;

    /**
     * Method for creating and obtaining Singleton instance
     * @param app Application
     * @return Singleton instance of the Repository
     */
    public static BlockedUserViewRepository getInstance(Application app) {
        if(mInstance == null) {
            mInstance = new BlockedUserViewRepository();
        }
        // Runs on every call, not only the first, so each caller replaces the shared Application
        // for all holders of the singleton.
        mApp = app;
        return mInstance;
    }

    /**
     * Needs getInstance to have run first so that mApp is set; the POST body is null, and only the
     * id in the endpoint path is sent.
     */
    public void unblockUser(int membershipId, CustomHttpResponseHandler responseHandler) {
        Request.post(
                mApp,
                Endpoints.unblockMembership(membershipId),
                null,
                responseHandler
        );
    }

}
