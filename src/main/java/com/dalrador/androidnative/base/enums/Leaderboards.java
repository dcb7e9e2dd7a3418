/*
 * The constant names are lowercase with underscores, so name() and valueOf() match them against
 * keys spelled exactly the same; renaming a constant changes the key it matches.
 */
package com.dalrador.androidnative.base.enums;

/**
 * The leaderboard categories read from the leaderboards response.
 */
public enum Leaderboards {
    contributors_overall,
    contributors_logins,
    contributors_posts,
    contributors_shares_received,
    contributors_shares_given,
    contributors_followers,
    contributors_comments_received,
    contributors_comments_given,
    contributors_streams_duration,
    contributors_streams,
    contributors_likes_received,
    contributors_likes_given,
    profiles_opens,
    viewers_overall
}
