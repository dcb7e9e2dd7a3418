package com.dalrador.androidnative.base.util;

import com.dalrador.androidnative.base.models.content.twitter.Tweet;

/**
 * Builds the public web addresses of social media content.
 */
public class SocialMediaUtils {

    private static final String TWITTER_BASE_URL = "https://twitter.com/";

    private SocialMediaUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * The author's account page, e.g. https://twitter.com/name.
     */
    public static String getTwitterAccountUrl(Tweet tweet) {
        return TWITTER_BASE_URL + tweet.user.screenName;
    }

    /**
     * The tweet's own page, e.g. https://twitter.com/name/status/123. The string id is used when
     * present, since the numeric one can lose precision in JSON.
     */
    public static String getTweetUrl(Tweet tweet) {
        String id = tweet.idStr != null ? tweet.idStr : String.valueOf(tweet.id);
        return TWITTER_BASE_URL + tweet.user.screenName + "/status/" + id;
    }
}
