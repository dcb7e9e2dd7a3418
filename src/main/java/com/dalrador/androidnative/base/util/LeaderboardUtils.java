/*
 * Turns a server leaderboard JSON response into a list of display-ready Leaderboard objects.
 * getLeaderboards walks fixed paths under three required sections: contributors, profiles and
 * viewers. For each category whose path exists, it re-serializes the nested member object to JSON
 * text and passes it to getLeaderboard. getLeaderboard parses that text with Gson into a
 * Membership and pairs it with the category's icon, title, description and score resource id.
 * Categories absent from the response are skipped, so the list holds from zero to fourteen
 * entries, always in the same order.
 */
package com.dalrador.androidnative.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.classes.Leaderboard;
import com.dalrador.androidnative.base.enums.Leaderboards;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.util.DLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; the only per-call state is the list built inside getLeaderboards.
 */
public class LeaderboardUtils {

    // Private constructor to prevent instances of 'LeaderboardUtils' class from being created
    private LeaderboardUtils() {
        // Throwing here, rather than only keeping the constructor private, also stops creation
        // through reflection.
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    // TODO: This method needs a pretty big clean up!
    // It would be best to split it up in many private methods...
    @NonNull
    public static ArrayList<Leaderboard> getLeaderboards(@NonNull final Context context,
                                                         @NonNull final String responseServer) {
        // Created before the try block so a list, possibly empty, is returned even when parsing
        // fails partway; the method never returns null.
        final ArrayList<Leaderboard> leaderboardsList = new ArrayList<>();

        try {
            // Throws JSONException if the text is not a JSON object, which drops straight to the
            // catch and yields an empty list.
            final JSONObject root = new JSONObject(responseServer);

            // getJSONObject throws if a key is missing or its value is not an object, so all three
            // sections are required. They are read before anything is added, so a missing section
            // yields an empty list rather than a partial one.
            final JSONObject contributors = root.getJSONObject("contributors");
            final JSONObject profiles = root.getJSONObject("profiles");
            final JSONObject viewers = root.getJSONObject("viewers");


            // Contributors - Overall
            if (contributors.has("overall")) {
                // From here on, each category is optional and is guarded with has(), so a missing
                // category is silently skipped.
                final JSONObject contributorsOverall = contributors.getJSONObject("overall");

                // has() only checks that the key is present. If "top" exists but is not an object,
                // getJSONObject throws, and the catch keeps only the entries added before this
                // point.
                if (contributorsOverall.has("top") && contributorsOverall.getJSONObject("top").has("data")) {
                    // toString re-serializes just the object under top.data, without its wrappers,
                    // so getLeaderboard receives standalone JSON for one member, ready for Gson.
                    final String membershipTopOverall = contributorsOverall.getJSONObject("top")
                            .getJSONObject("data").toString();
                    final Leaderboard leaderboardOverall = getLeaderboard(
                            context,
                            Leaderboards.contributors_overall,
                            membershipTopOverall);
                    // Entries are added in the order of these blocks, so the overall leaderboard
                    // is always first when present.
                    leaderboardsList.add(leaderboardOverall);
                }
            }

            // Contributors - Most logins
            if (contributors.has("logins")) {
                // Same top.data pattern as overall, under the "logins" key.
                final JSONObject contributorsLogins = contributors.getJSONObject("logins");

                if (contributorsLogins.has("top") && contributorsLogins.getJSONObject("top").has("data")) {
                    final String membershipTopLogins = contributorsLogins.getJSONObject("top")
                            .getJSONObject("data").toString();
                    final Leaderboard leaderboardLogins = getLeaderboard(
                            context,
                            Leaderboards.contributors_logins,
                            membershipTopLogins);
                    leaderboardsList.add(leaderboardLogins);
                }
            }

            // Contributors - Most posts
            if (contributors.has("posts")) {
                // Same top.data pattern, under the "posts" key.
                final JSONObject contributorsPosts = contributors.getJSONObject("posts");

                if (contributorsPosts.has("top") && contributorsPosts.getJSONObject("top").has("data")) {
                    final String membershipTopPosts = contributorsPosts.getJSONObject("top")
                            .getJSONObject("data").toString();
                    final Leaderboard leaderboardPosts = getLeaderboard(
                            context,
                            Leaderboards.contributors_posts,
                            membershipTopPosts);
                    leaderboardsList.add(leaderboardPosts);
                }
            }

            // Contributors - Most shared
            if (contributors.has("shares")) {
                // Shares are one level deeper than the earlier categories: the path is received or
                // given, then top, then data.
                final JSONObject contributorsShares = contributors.getJSONObject("shares");

                // Every level of the path is checked with has() before it is read, so a partial
                // path skips only this entry.
                if (contributorsShares.has("received") &&
                        contributorsShares.getJSONObject("received").has("top") &&
                        contributorsShares.getJSONObject("received").getJSONObject("top").has("data")) {
                    final String membershipTopShares = contributorsShares.getJSONObject("received")
                            .getJSONObject("top").getJSONObject("data").toString();
                    final Leaderboard leaderboardShares = getLeaderboard(
                            context,
                            Leaderboards.contributors_shares_received,
                            membershipTopShares);
                    // Received and given are checked independently, so a shares section can add
                    // zero, one or two entries; received always comes before given.
                    leaderboardsList.add(leaderboardShares);
                }

                // Evaluated even when the received branch was skipped.
                if (contributorsShares.has("given") &&
                        contributorsShares.getJSONObject("given").has("top") &&
                        contributorsShares.getJSONObject("given").getJSONObject("top").has("data")) {
                    final String membershipTopShares = contributorsShares.getJSONObject("given")
                            .getJSONObject("top").getJSONObject("data").toString();
                    final Leaderboard leaderboardShares = getLeaderboard(
                            context,
                            Leaderboards.contributors_shares_given,
                            membershipTopShares);
                    leaderboardsList.add(leaderboardShares);
                }
            }

            // Contributors - Most followers
            if (contributors.has("followers")) {
                // Followers use the flat top.data path, like logins and posts.
                final JSONObject contributorsFollowers = contributors.getJSONObject("followers");

                if (contributorsFollowers.has("top") && contributorsFollowers.getJSONObject("top").has("data")) {
                    final String membershipTopFollowers = contributorsFollowers.getJSONObject("top")
                            .getJSONObject("data").toString();
                    final Leaderboard leaderboardFollowers = getLeaderboard(
                            context,
                            Leaderboards.contributors_followers,
                            membershipTopFollowers);
                    leaderboardsList.add(leaderboardFollowers);
                }
            }

            // Contributors - Most comments
            if (contributors.has("comments")) {
                final JSONObject contributorsComments = contributors.getJSONObject("comments");

                // Comments use the same received/given nesting as shares, with received added
                // before given.
                if (contributorsComments.has("received") &&
                        contributorsComments.getJSONObject("received").has("top") &&
                        contributorsComments.getJSONObject("received").getJSONObject("top").has("data")) {
                    final String membershipTopComments = contributorsComments.getJSONObject("received")
                            .getJSONObject("top").getJSONObject("data").toString();
                    final Leaderboard leaderboardComments = getLeaderboard(
                            context,
                            Leaderboards.contributors_comments_received,
                            membershipTopComments);
                    leaderboardsList.add(leaderboardComments);
                }

                // Independent of the received branch above, like the shares pair.
                if (contributorsComments.has("given") &&
                        contributorsComments.getJSONObject("given").has("top") &&
                        contributorsComments.getJSONObject("given").getJSONObject("top").has("data")) {
                    final String membershipTopComments = contributorsComments.getJSONObject("given")
                            .getJSONObject("top").getJSONObject("data").toString();
                    final Leaderboard leaderboardComments = getLeaderboard(
                            context,
                            Leaderboards.contributors_comments_given,
                            membershipTopComments);
                    leaderboardsList.add(leaderboardComments);
                }
            }

            // Contributors - Streams (longest duration and most started)
            if (contributors.has("streams")) {
                final JSONObject contributorsStreams = contributors.getJSONObject("streams");

                // The duration entry reads "data" directly under "duration", with no "top" level,
                // unlike every other category in this method.
                if (contributorsStreams.has("duration") && contributorsStreams.getJSONObject("duration").has("data")) {
                    final String membershipTopStreams = contributorsStreams.getJSONObject("duration")
                            .getJSONObject("data").toString();
                    final Leaderboard leaderboardStreams = getLeaderboard(
                            context,
                            Leaderboards.contributors_streams_duration,
                            membershipTopStreams);
                    leaderboardsList.add(leaderboardStreams);
                }

                // Stream starts use the usual top.data path inside the same streams object, so
                // streams can add two entries, duration first.
                if (contributorsStreams.has("top") && contributorsStreams.getJSONObject("top").has("data")) {
                    final String membershipTopStreams = contributorsStreams.getJSONObject("top")
                            .getJSONObject("data").toString();
                    final Leaderboard leaderboardStreams = getLeaderboard(
                            context,
                            Leaderboards.contributors_streams,
                            membershipTopStreams);
                    leaderboardsList.add(leaderboardStreams);
                }
            }

            // Contributors - Most likes
            if (contributors.has("likes")) {
                final JSONObject contributorsLikes = contributors.getJSONObject("likes");

                // Likes repeat the received/given nesting of shares and comments.
                if (contributorsLikes.has("received") &&
                        contributorsLikes.getJSONObject("received").has("top") &&
                        contributorsLikes.getJSONObject("received").getJSONObject("top").has("data")) {
                    final String membershipTopLikes = contributorsLikes.getJSONObject("received")
                            .getJSONObject("top").getJSONObject("data").toString();
                    final Leaderboard leaderboardLikes = getLeaderboard(
                            context,
                            Leaderboards.contributors_likes_received,
                            membershipTopLikes);
                    leaderboardsList.add(leaderboardLikes);
                }

                if (contributorsLikes.has("given") &&
                        contributorsLikes.getJSONObject("given").has("top") &&
                        contributorsLikes.getJSONObject("given").getJSONObject("top").has("data")) {
                    final String membershipTopLikes = contributorsLikes.getJSONObject("given")
                            .getJSONObject("top").getJSONObject("data").toString();
                    final Leaderboard leaderboardLikes = getLeaderboard(
                            context,
                            Leaderboards.contributors_likes_given,
                            membershipTopLikes);
                    leaderboardsList.add(leaderboardLikes);
                }
            }

            // Profiles - Most profile views
            if (profiles.has("opens")) {
                // The only category read from the profiles section; profiles must still exist,
                // because it was required at the start.
                final JSONObject profilesOpens = profiles.getJSONObject("opens");

                if (profilesOpens.has("top") && profilesOpens.getJSONObject("top").has("data")) {
                    final String membershipTopOpens = profilesOpens.getJSONObject("top")
                            .getJSONObject("data").toString();
                    final Leaderboard leaderboardOpens = getLeaderboard(
                            context,
                            Leaderboards.profiles_opens,
                            membershipTopOpens);
                    leaderboardsList.add(leaderboardOpens);
                }
            }

            // Viewers
            if (viewers.has("overall")) {
                // The only category read from the viewers section, and the last entry added when
                // present.
                final JSONObject viewersOverall = viewers.getJSONObject("overall");

                if (viewersOverall.has("top") && viewersOverall.getJSONObject("top").has("data")) {
                    final String membershipTopViewers = viewersOverall.getJSONObject("top")
                            .getJSONObject("data").toString();
                    final Leaderboard leaderboardViewers = getLeaderboard(
                            context,
                            Leaderboards.viewers_overall,
                            membershipTopViewers);
                    leaderboardsList.add(leaderboardViewers);
                }
            }

        } catch (JSONException e) {
            // Only JSONException is caught. The failure is printed, and the entries built before
            // it stay in the returned list.
            e.printStackTrace();
        }

        return leaderboardsList;
    }

    // TODO: This method needs a pretty big clean up!
    // It would probably be best to make a separate class for creating the leaderboard and
    // use that one from here.
    @Nullable
    private static Leaderboard getLeaderboard(@NonNull final Context context,
                                              @NonNull final Leaderboards leaderboardType,
                                              @NonNull final String membershipData) {
        // Parsing happens once, before the switch, so every case gets the same Membership. Gson
        // reports malformed JSON with an unchecked exception, which neither this method nor
        // getLeaderboards catches.
        final Membership membershipTopOverall = Dalrador.mGson.fromJson(membershipData, Membership.class);
        final Leaderboard leaderboard;

        // Each case loads an icon, a title and a description from resources, and stores the score
        // as a resource id rather than as resolved text. The Leaderboard constructor takes them in
        // the order icon, title, member, description, score.
        switch(leaderboardType) {
            case contributors_logins:
                // A null theme loads the drawable without theme attributes.
                final Drawable drawable1 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_most_logins_24dp, null);
                final String title1 = context.getResources()
                        .getString(R.string.leaderboard_title_logins);
                final String description1 = context.getResources()
                        .getString(R.string.get_leaderboards_logins);
                // A plurals id, so the wording can follow the count once the text is formatted,
                // for example one login against many logins.
                final int score1 = R.plurals.leaderboard_detail_score_logins;

                leaderboard = new Leaderboard(drawable1, title1, membershipTopOverall, description1, score1);
                break;

            case contributors_posts:
                final Drawable drawable2 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_posts_24dp, null);
                final String title2 = context.getResources()
                        .getString(R.string.leaderboard_title_posts);
                final String description2 = context.getResources()
                        .getString(R.string.get_leaderboards_posts);
                final int score2 = R.plurals.leaderboard_detail_score_posts;

                leaderboard = new Leaderboard(drawable2, title2, membershipTopOverall, description2, score2);
                break;

            // The overall contributor board reuses the posts icon, but has its own title,
            // description and plurals.
            case contributors_overall:
                final Drawable drawable3 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_posts_24dp, null);
                final String title3 = context.getResources()
                        .getString(R.string.leaderboard_title_contributor);
                final String description3 = context.getResources()
                        .getString(R.string.get_leaderboards_contributors);
                final int score3 = R.plurals.leaderboard_detail_score_contributions;

                leaderboard = new Leaderboard(drawable3, title3, membershipTopOverall, description3, score3);
                break;

            // Shares received and shares given share the icon and score plurals, but differ in
            // title and description.
            case contributors_shares_received:
                final Drawable drawable4 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_share_24dp, null);
                final String title4 = context.getResources()
                        .getString(R.string.leaderboard_title_most_shared);
                final String description4 = context.getResources()
                        .getString(R.string.get_leaderboards_shares_received);
                final int score4 = R.plurals.leaderboard_detail_score_shares;

                leaderboard = new Leaderboard(drawable4, title4, membershipTopOverall, description4, score4);
                break;

            case contributors_shares_given:
                final Drawable drawable5 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_share_24dp, null);
                final String title5 = context.getResources()
                        .getString(R.string.leaderboard_title_most_shares);
                final String description5 = context.getResources()
                        .getString(R.string.get_leaderboards_shares_given);
                final int score5 = R.plurals.leaderboard_detail_score_shares;

                leaderboard = new Leaderboard(drawable5, title5, membershipTopOverall, description5, score5);
                break;

            // Followers get their own icon, title and plurals.
            case contributors_followers:
                final Drawable drawable6 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_following_24dp, null);
                final String title6 = context.getResources()
                        .getString(R.string.leaderboard_title_followers);
                final String description6 = context.getResources()
                        .getString(R.string.get_leaderboards_followers);
                final int score6 = R.plurals.leaderboard_detail_score_followers;

                leaderboard = new Leaderboard(drawable6, title6, membershipTopOverall, description6, score6);
                break;

            // Comments received and comments given share the icon and plurals, like the shares
            // pair.
            case contributors_comments_received:
                final Drawable drawable7 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_comment_24dp, null);
                final String title7 = context.getResources()
                        .getString(R.string.leaderboard_title_comments_received);
                final String description7 = context.getResources()
                        .getString(R.string.get_leaderboards_comments);
                final int score7 = R.plurals.leaderboard_detail_score_comments;

                leaderboard = new Leaderboard(drawable7, title7, membershipTopOverall, description7, score7);
                break;

            case contributors_comments_given:
                final Drawable drawable8 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_comment_24dp, null);
                final String title8 = context.getResources()
                        .getString(R.string.leaderboard_title_comments);
                final String description8 = context.getResources()
                        .getString(R.string.get_leaderboards_comments_given);
                final int score8 = R.plurals.leaderboard_detail_score_comments;

                leaderboard = new Leaderboard(drawable8, title8, membershipTopOverall, description8, score8);
                break;

            case contributors_streams_duration:
                final Drawable drawable9 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_streams_24dp, null);
                final String title9 = context.getResources()
                        .getString(R.string.leaderboard_title_longest_stream);
                final String description9 = context.getResources()
                        .getString(R.string.get_leaderboards_stream_duration);
                // Unlike the other cases, this score id is a plain string resource, not plurals,
                // so the int score field can hold either kind of id.
                final int score9 = R.string.leaderboard_detail_score_streams_duration;

                leaderboard = new Leaderboard(drawable9, title9, membershipTopOverall, description9, score9);
                break;

            // Stream starts share the streams icon with the duration case, but use a plurals
            // score.
            case contributors_streams:
                final Drawable drawable10 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_streams_24dp, null);
                final String title10 = context.getResources()
                        .getString(R.string.leaderboard_title_streams);
                final String description10 = context.getResources()
                        .getString(R.string.get_leaderboards_streams_started);
                final int score10 = R.plurals.leaderboard_detail_score_streams;

                leaderboard = new Leaderboard(drawable10, title10, membershipTopOverall, description10, score10);
                break;

            // Likes received and likes given share the icon and plurals, but differ in title and
            // description.
            case contributors_likes_received:
                final Drawable drawable11 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_like_24dp, null);
                final String title11 = context.getResources()
                        .getString(R.string.leaderboard_title_likes_received);
                final String description11 = context.getResources()
                        .getString(R.string.get_leaderboards_likes_received);
                final int score11 = R.plurals.leaderboard_detail_score_likes;

                leaderboard = new Leaderboard(drawable11, title11, membershipTopOverall, description11, score11);
                break;

            case contributors_likes_given:
                final Drawable drawable12 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_like_24dp, null);
                final String title12 = context.getResources()
                        .getString(R.string.leaderboard_title_likes_given);
                final String description12 = context.getResources()
                        .getString(R.string.get_leaderboards_likes_given);
                final int score12 = R.plurals.leaderboard_detail_score_likes;

                leaderboard = new Leaderboard(drawable12, title12, membershipTopOverall, description12, score12);
                break;

            // Profile views and viewers both use the members icon.
            case profiles_opens:
                final Drawable drawable13 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_members_24dp, null);
                final String title13 = context.getResources()
                        .getString(R.string.leaderboard_title_profile_views);
                final String description13 = context.getResources()
                        .getString(R.string.get_leaderboards_profile_opens);
                final int score13 = R.plurals.leaderboard_detail_score_opens;

                leaderboard = new Leaderboard(drawable13, title13, membershipTopOverall, description13, score13);
                break;

            // The last handled value; getLeaderboards passes exactly the fourteen values handled
            // above, one per call.
            case viewers_overall:
                final Drawable drawable14 = ResourcesCompat
                        .getDrawable(context.getResources(), R.drawable.ic_members_24dp, null);
                final String title14 = context.getResources()
                        .getString(R.string.leaderboard_title_viewers);
                final String description14 = context.getResources()
                        .getString(R.string.get_leaderboards_viewers);
                final int score14 = R.plurals.leaderboard_detail_score_viewers;

                leaderboard = new Leaderboard(drawable14, title14, membershipTopOverall, description14, score14);
                break;

            // Not reached from getLeaderboards, whose fourteen calls each match a case. Any other
            // enum value logs an error and returns null, hence the @Nullable on this method.
            default:
                DLog.e("Attempting to create Leaderboard that hasn't been implemented.");
                leaderboard = null;
                break;
        }

        // Null only through the default branch; every handled case assigns a new Leaderboard
        // before the break.
        return leaderboard;
    }

}
