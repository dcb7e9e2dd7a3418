package com.dalrador.androidnative.base.repositories;

import android.app.Application;

import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.Map;

/**
 * Singleton; every request uses the Application passed to the latest getInstance call.
 */
public class SettingsRepository {

    private static SettingsRepository mInstance = null;
    private static Application mContext;

    /**
     * Method for creating and obtaining Singleton instance
     * @param context The application context
     * @return Singleton instance of the Repository
     */
    public static SettingsRepository getInstance(Application context) {
        if(mInstance == null) {
            mInstance = new SettingsRepository();
        }
        // Replaced on each call, even when the instance already exists.
        mContext = context;
        return mInstance;
    }

    /**
     * Queries the API for account information
     * @param responseHandler The response handler
     */
    public void getAccountInformation(CustomHttpResponseHandler responseHandler) {
        // Same URL as updateAccountInformation: this GET with no params reads the information, and
        // the POST writes it.
        Request.get(
                mContext,
                "https://mobileapi.community.example/v3.1.0/settings/membership/information/update/",
                null,
                responseHandler
        );
    }

    /**
     * Posts updated account information to the API
     * @param params The list of params to post
     * @param responseHandler The response handler
     */
    public void updateAccountInformation(Map<String, Object> params, CustomHttpResponseHandler responseHandler) {
        // params is passed through as given; this class adds nothing to it.
        Request.post(
                mContext,
                "https://mobileapi.community.example/v3.1.0/settings/membership/information/update/",
                params,
                responseHandler
        );
    }

}
