// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a message holding only
// its data map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data != null ? data : new HashMap<String, String>();
    }

    public Map<String, String> getData() {
        return mData;
    }
}
