package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "custom" JSON of a push message. The ids arrive as strings and are parsed by the readers;
 * type is a PushTypes name.
 */
public class PushNotificationContent {
    public Data data;

    public class Data {
        public String type;

        public String title;

        public String alert;

        public String url;

        /**
         * 1 to vibrate; any other value is silent.
         */
        public int vibrate;

        public String id;

        @SerializedName("group_id")
        public String groupId;

        @SerializedName("parent_id")
        public String parentId;

        @SerializedName("parent_author_id")
        public String parentAuthorId;

        @SerializedName("root_id")
        public String rootId;

        @SerializedName("community_id")
        public String communityId;
    }
}
