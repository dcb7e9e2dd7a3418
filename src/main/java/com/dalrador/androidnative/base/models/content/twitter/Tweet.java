/*
 * Gson fills these public fields by name, and @SerializedName maps the snake_case keys. Each
 * nested class matches a nested JSON object, down to the media sizes.
 */
package com.dalrador.androidnative.base.models.content.twitter;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one tweet as the Twitter API returns it: author, text, creation time and the
 * attached media.
 */
public class Tweet {

    /**
     * Numeric id; idStr holds the same id as text.
     */
    public long id;

    @SerializedName("id_str")
    public String idStr;

    public String text;

    @SerializedName("created_at")
    public String createdAt;

    public User user;

    public Entities entities;

    public class User {
        public String name;
        @SerializedName("screen_name")
        public String screenName;
        @SerializedName("profile_image_url_https")
        public String profileImageUrlHttps;
    }

    public class Entities {
        /**
         * Gson leaves this null when the tweet JSON has no media key, so check it before indexing.
         */
        public Media[] media;

        public class Media {
            @SerializedName("media_url_https")
            public String mediaUrlHttps;
            public Sizes sizes;

            public class Sizes {
                public Size large;

                public class Size {
                    /**
                     * Pixel size of the large rendition; Gson leaves 0 when a key is absent.
                     */
                    public int w;
                    public int h;
                }
            }
        }
    }
}
