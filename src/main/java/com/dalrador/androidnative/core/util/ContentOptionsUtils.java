package com.dalrador.androidnative.core.util;

import android.content.Context;

import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.ReportContent;
import com.dalrador.androidnative.core.interfaces.ReportContentListener;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * This is responsible for handling networking things for the Content Options class.
 */
public class ContentOptionsUtils {

    private ContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed");
    }

    /**
     * Will create the request to report some of the content. It will then call one of the methods
     * from the ReportContentListener
     *
     * @param context  The context to do networking in
     * @param type     The type to report
     * @param id       The id of the object to report
     * @param group    The group id to send with if present
     * @param listener The listener to trigger according to the result
     */
    public static void reportContent(Context context, final ReportContent type, int id,
                                     Group group, final ReportContentListener listener) {

        // Group-scoped reports use a different endpoint that also carries the group id. The report
        // type is sent in its toString() form.
        String endpoint = group != null
                ? Endpoints.reportGroupContent(group.id, type.toString(), id)
                : Endpoints.reportContent(id, type.toString());

        // No body is posted; the report is described by the endpoint alone.
        Request.post(context, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String body) {
                listener.onSuccess();
            }

            // This only logs the failure and reports the server body with the content type. The
            // listener is notified separately in onFailureCompletion.
            @Override
            protected void onFailure(int statusCode, Headers headers, String body) {
                DLog.e("Error reporting the content: " + body);
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", body);
                tags.put("content_type", type.toString());
                RavenUtils.reportError(new Exception("There was an error reporting the content."),
                        tags);
            }

            // This is the only place the listener learns of a failure.
            @Override
            protected void onFailureCompletion() {
                listener.onFailure();
            }
        });

    }

}
