/*
 * Connects checkout code to the backend. Most methods send one GET or POST through Request with
 * the application context, pass any body map along unchanged, and return results only through the
 * caller's handler. Callers share one instance obtained from getInstance. The class holds no other
 * state, so its requests can be made in any order. Settings paths are written inline. Order,
 * community store, auction bid and store membership paths come from Endpoints, built from the ids
 * the caller passes.
 */
package com.dalrador.androidnative.checkout.repositories;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.interfaces.ResourceAccessInterface;
import com.dalrador.androidnative.core.repositories.BaseRepository;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.HashMap;
import java.util.Map;

public class CheckoutRepository extends BaseRepository implements
        ResourceAccessInterface {
    /**
     * Created by getInstance on first use and then shared by every caller through this static
     * field.
     */
    private static CheckoutRepository mInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CheckoutRepository getInstance() {
        if (mInstance == null) {
            mInstance = new CheckoutRepository();
        }
        return mInstance;
    }

    /**
     * GET requests send no body map, so null is passed in its place.
     */
    public void getShippingAddresses(CustomHttpResponseHandler responseHandler) {
        Request.get(Dalrador.getAppContext(), "https://mobileapi.example/v3.1.0/settings/shipping-addresses/", null,
                responseHandler);
    }

    public void addShippingAddress(HashMap<String, Object> data, CustomHttpResponseHandler responseHandler) {
        // The map is posted as given, so the caller builds the field names and values the server
        // expects.
        Request.post(Dalrador.getAppContext(), "https://mobileapi.example/v3.1.0/settings/shipping-addresses/create/",
                data, responseHandler);
    }

    public void getBillingCards(CustomHttpResponseHandler responseHandler) {
        Request.get(Dalrador.getAppContext(), "https://mobileapi.example/v3.1.0/settings/billing/cards/", null,
                responseHandler);
    }

    public void getBillingDefault(CustomHttpResponseHandler responseHandler) {
        Request.get(Dalrador.getAppContext(), "https://mobileapi.example/v3.1.0/settings/checkout/defaults/", null,
                responseHandler);
    }

    public void createBillingCard(HashMap<String, Object> data, CustomHttpResponseHandler responseHandler) {
        Request.post(Dalrador.getAppContext(), "https://mobileapi.example/v3.1.0/settings/billing/cards/create/", data,
                responseHandler);
    }

    /**
     * The seller id is handed to Endpoints to build the target URL, so the same data can be posted
     * for different sellers.
     */
    public void createOrder(int sellerId, HashMap<String, Object> data, CustomHttpResponseHandler responseHandler) {
        Request.post(Dalrador.getAppContext(), Endpoints.createOrder(sellerId), data, responseHandler);
    }

    public void createCommunityPointsStoreOrder(int storeCommunityId, HashMap<String, Object> data, CustomHttpResponseHandler responseHandler) {
        // The community id selects the store through the URL built by Endpoints, not through the
        // posted data.
        String url = Endpoints.createCommunityStoreOrder(storeCommunityId);
        Request.post(Dalrador.getAppContext(), url, data, responseHandler);
    }


    /**
     * Unlike the other posting methods, this one takes any Map rather than only a HashMap, and
     * hands it to Request.post as is.
     */
    public void placeBidOnAuction(int itemId, Map<String, Object> data, CustomHttpResponseHandler responseHandler) {
        String url = Endpoints.placeBidOnAuction(itemId);
        Request.post(Dalrador.getAppContext(), url, data, responseHandler);
    }

    public void getStoreMembershipForPoints(CustomHttpResponseHandler responseHandler) {
        Request.get(Dalrador.getAppContext(), Endpoints.getStoreMembershipForPoints(), null, responseHandler);
    }

    public void getCurrentUserPoints(Map<String, Object> data, CustomHttpResponseHandler responseHandler) {
    }
}
