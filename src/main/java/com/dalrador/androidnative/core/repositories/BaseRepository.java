package com.dalrador.androidnative.core.repositories;

import android.content.Context;
import android.util.Log;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.interfaces.ResourceAccessInterface;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base class for repositories that fetch data and deliver it to response handlers.
 */
public class BaseRepository implements ResourceAccessInterface {
    protected static final String TAG = BaseRepository.class.getSimpleName();
    /**
     * This differs from the default limit of 20 applied by getValidatedPaginatedRequestParams.
     */
    protected static final int DEFAULT_LOAD_LIMIT = 15;
    public static final boolean TESTING = true;

    /**
     * Shared by every instance and request helper, so it must be set before any request is made.
     */
    protected static Context mContext;
    protected static BaseRepository mInstance;

    protected BaseRepository() {}


    /*
    HELPER FUNCTIONS
     */


    /**
     * Performs an HTTP POST request using the given request parameters to the given endpoint url.
     * @param endpoint Target endpoint api url string.
     * @param params Map containing the request parameters to be sent.
     * @param responseHandler ResponseHandler class instance to receive the callbacks from the request.
     */
    protected void requestPost(String endpoint, Map<String, Object> params, CustomHttpResponseHandler responseHandler) {
        Request.post(mContext, endpoint, params, responseHandler);
    }

    /**
     * Performs an HTTP GET request to the given endpoint url.
     * @param endpoint Target endpoint api url string.
     * @param params Map containing the request parameters to be sent.
     * @param responseHandler ResponseHandler class instance to receive the callbacks from the request.
     */
    protected void requestGet(String endpoint, Map<String, Object> params, CustomHttpResponseHandler responseHandler) {
        Log.v(TAG, "requestGet "+endpoint);
        Request.get(mContext, endpoint, params, responseHandler);
    }

    /**
     * Gets the base request params.
     * @return New empty HashMap for the request params.
     */
    protected Map<String, Object> getBaseRequestParams() {
        return new HashMap<>();
    }

    /**
     * Gets the base request parameters required for api requests with pagination
     * @param page The current page of the request.
     * @param limit The limit on the results per page of the request.
     * @return HashMap with the required params to make valid requests.
     */
    protected Map<String, Object> getBaseRequestParams(int page, int limit) {
        // Builds on getBaseRequestParams(), so shared params added by a subclass override also
        // reach paginated requests.
        Map<String, Object> params = getBaseRequestParams();
        params.put("limit", limit);
        params.put("page", page);
        return params;
    }

    private static final MediaType MEDIA_JSON = MediaType.parse("application/json");

    /**
     * Delivers the given response to the handler as a successful stubbed HTTP response.
     */
    protected void stubResponseSuccess(CustomHttpResponseHandler customHttpResponseHandler, BasePaginatedResponse responseMessage) {
        // A placeholder request, because Response.Builder.build() refuses to build without a
        // request, protocol, code and message.
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder().url("https://www.api-host.example/test/android/");
        okhttp3.Request requestEmpty = requestBuilder.build();
        Response response = new Response.Builder()
                .body(ResponseBody.create(MEDIA_JSON, Dalrador.mGson.toJson(responseMessage)))
                .request(requestEmpty)
                .protocol(Protocol.HTTP_2)
                .code(200)
                .message("message")
                .build();

        String responseString = null;
        try {
            // Reading the body consumes it. On IOException responseString stays null and the
            // handler is still called with null.
            responseString = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The handler is called directly on the caller's thread, before this method returns, with
        // code 200 and the placeholder URL.
        customHttpResponseHandler.onBaseSuccess(mContext, response.code(), response.headers(), responseString, response.request().url().toString());
    }

    /**
     * Returns a valid paginated request parameter map to be used on requests
     * @param params Original params to validate.
     * @return Paginated request params.
     */
    protected Map<String, Object> getValidatedPaginatedRequestParams(Map<String, Object> params) {
        // Only used when params is null.
        Map<String, Object> newParams = new HashMap<String, Object>();
        if (params == null) {
            newParams.put("limit", 20);
            newParams.put("page", 1);
            params = newParams;
        } else {
            // A caller's map is filled in place and returned, so it must be mutable. Existing
            // values are kept: {page=3} becomes {page=3, limit=20}.
            if (!params.containsKey("limit")) {
                params.put("limit", 20);
            }
            if (!params.containsKey("page")) {
                params.put("page", 1);
            }
        }
        return params;
    }

}
