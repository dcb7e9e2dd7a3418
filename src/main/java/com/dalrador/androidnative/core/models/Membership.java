/*
 * Holds one account or community profile parsed from JSON, from contact fields and cover photo
 * through community role, social network links, streaming totals and a deep tree of activity and
 * like counts. Gson's @SerializedName maps snake_case keys onto fields, including the Java keyword
 * default. The helper getters flatten that tree: string helpers turn missing or empty text into
 * null, count helpers return 0 when any level on the path is absent, and getFormattedAddress joins
 * the address parts into one line. As suggested content it reports displayName, the small avatar
 * and isFollowing, and getSuggestedContent packs these into one SuggestedContent value.
 */
package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

public class Membership implements com.dalrador.androidnative.core.interfaces.SuggestedContent {

    public int id;

    @SerializedName("display_name")
    public String displayName;

    @SerializedName("content_type")
    public String contentType;

    @SerializedName("is_blocked")
    public boolean isBlocked;

    @SerializedName("can_block")
    public boolean canBlock;

    @SerializedName("is_payment_required")
    public boolean isPaymentRequired;

    @SerializedName("email_address")
    public String emailAddress;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    public String address;

    public String city;

    public String state;

    @SerializedName("zip_code")
    public String zipCode;

    /**
     * Kept as the raw string from the payload; nothing here parses it into a date.
     */
    public String birthday;

    public String gender;

    @SerializedName("phone_number")
    public String phoneNumber;

    @SerializedName("phone_number_ext")
    public String phoneNumberExt;

    @SerializedName("is_following")
    public boolean isFollowing;

    @SerializedName("is_muted")
    public boolean isMuted;

    @SerializedName("stripe_access_token")
    public String stripeAccessToken;

    @SerializedName("points_balance")
    public int pointsBalance;

    public String url;

    public String title;

    @SerializedName("date_joined")
    public DateJoined dateJoined;

    /**
     * Join date as a raw UTC string plus its utc_formatted form; neither is parsed here.
     */
    public class DateJoined {
        public String utc;
        @SerializedName("utc_formatted")
        public String utcFormatted;
    }

    @SerializedName("cover_photo")
    public CoverPhoto coverPhoto;

    @SerializedName("can_act_as_community")
    public boolean canActAsCommunity;

    /**
     * C-style array declaration, the same type as String[] tags.
     */
    public String tags[];

    /**
     * Besides the image URL, carries a vertical offset under position.web.y and the set_mobile
     * flag.
     */
    public class CoverPhoto {

        public Image image;
        public Position position;
        @SerializedName("set_mobile")
        public boolean setMobile;

        public class Image {
            public String universal;
        }

        public class Position {
            public Web web;

            public class Web{
                public int y;
            }
        }

    }

    /**
     * default is a Java keyword and cannot name a field, so the JSON key is mapped onto isDefault.
     */
    @SerializedName("default")
    public boolean isDefault;

    public String type;

    public String info;

    @SerializedName("community_role")
    public String communityRole;

    /**
     * The role this member's community role can be raised to, as sent under
     * community_role_upgradable_to.
     */
    @SerializedName("community_role_upgradable_to")
    public Role communityRoleUpgradableTo;

    @SerializedName("can_follow")
    public boolean canFollow;

    public Statistics statistics;

    /**
     * Each counter is wrapped in its own small object, so reading one needs a null check per
     * level; the count getters below do that and return 0 when a level is missing.
     */
    public class Statistics {

        public Posts posts;

        public class Posts {
            public int count;
        }

        public Files files;

        public class Files {
            public int count;
        }

        public Events events;

        public class Events {
            public int count;
        }

        public Streams streams;

        public class Streams {
            public int count;
        }

        public Listings listings;

        public class Listings {
            public int count;
        }

        public Groups groups;

        public class Groups {
            public int count;
        }

        public Following following;

        public class Following {
            public int count;
        }

        public Followers followers;

        public class Followers {
            public int count;
        }

        public Albums albums;

        public class Albums {
            public int count;
        }

        public Checkins checkins;

        public class Checkins {
            public int count;
        }

        /**
         * Likes split into overall given and received totals plus per-area breakdowns for posts,
         * albums (and album content) and comments.
         */
        public StatLikes likes;

        public class StatLikes {
            public Given given;

            public class Given {
                public int count;
            }

            public Received received;

            public class Received {
                public int count;
            }

            /**
             * Inside StatLikes, Posts and Albums name StatLikes' own nested classes, which shadow
             * Statistics.Posts and Statistics.Albums, so likes.posts holds given and received
             * objects rather than a single count.
             */
            public Posts posts;

            public class Posts {

                public Given given;

                public class Given {
                    public int count;
                }

                public Received received;

                public class Received {
                    public int count;
                }

            }

            public Albums albums;

            public class Albums {
                public Given given;
                public class Given {
                    public int count;
                }
                public Received received;
                public class Received {
                    public int count;
                }

                public Content content;

                public class Content {
                    public Given given;
                    public class Given {
                        public int count;
                    }
                    public Received received;
                    public class Received {
                        public int count;
                    }
                }
            }

            public Comments comments;

            public class Comments {

                public Given given;

                public class Given {
                    public int count;
                }

                public Received received;

                public class Received {
                    public int count;
                }

            }
        }

    }


    /**
     * Maps the JSON membership key onto a differently named field; unlike Group's membership
     * object it carries no permission set.
     */
    @SerializedName("membership")
    public AccountMembership accountMembership;

    public class AccountMembership {

        @SerializedName("is_member")
        public boolean isMember;

        public Invitation invitation;

        public class Invitation {
            public String key;
        }

        @SerializedName("is_admin")
        public boolean isAdmin;

        @SerializedName("is_owner")
        public boolean isOwner;

    }


    /**
     * Only a connected flag is kept for each network.
     */
    public Networks networks;

    public class Networks {

        public Facebook facebook;
        public class Facebook {
            public boolean connected;
        }

        public Twitter twitter;
        public class Twitter {
            public boolean connected;
        }
    }

    public Streaming streaming;

    public class Streaming {
        public Duration duration;

        public class Duration {
            public int total;
        }

    }

    /**
     * Per-account stream key and url, with its own is_muted flag that is separate from the
     * top-level isMuted field.
     */
    public Stream stream;

    public class Stream {
        @SerializedName("is_muted")
        public boolean isMuted;
        public String key;
        public String url;
    }

    /**
     * A top-level following.count, distinct from statistics.following; getFollowingCount reads the
     * statistics one, not this field.
     */
    public Following following;

    public class Following {
        public int count;
    }

    public Avatar avatar;

    public void setDisplayName(String displayName){
        this.displayName = displayName;
    }

    public String getCoverPhoto(){
        return (coverPhoto != null && coverPhoto.image != null && coverPhoto.image.universal != null && !coverPhoto.image.universal.isEmpty())
                ? coverPhoto.image.universal
                : null;
    }

    public void setCoverPhoto(String coverPhotoUrl){
        // Only updates an existing cover photo: when coverPhoto or its image is null the call does
        // nothing, because no objects are created here.
        if(coverPhoto != null && coverPhoto.image != null)
        coverPhoto.image.universal = coverPhotoUrl;
    }

    public String getAvatar(){
        // getAvatar and getLargestAvatar both return the large URL; neither falls back to the
        // original or small URL.
        return (avatar != null && avatar.large != null && !avatar.large.isEmpty())
                ? avatar.large
                : null;
    }

    public String getSmallAvatar(){
        return (avatar != null && avatar.small != null && !avatar.small.isEmpty())
                ? avatar.small
                : null;
    }

    public String getOriginalAvatar(){
        // The original URL, with the same rule that turns a missing or empty value into null.
        return (avatar != null && avatar.original != null && !avatar.original.isEmpty())
                ? avatar.original
                : null;
    }

    public String getLargestAvatar(){
        return (avatar != null && avatar.large != null && !avatar.large.isEmpty())
                ? avatar.large
                : null;
    }

    //Helper methods for extracting the relevant info from a membership object

    public String getFormattedAddress(){
        // Starts empty rather than null, so with no parts set the result is an empty string, never
        // null.
        String formattedAddress = "";

        if(address != null && !address.isEmpty()){
            formattedAddress += address;
        }

        if(city != null && !city.isEmpty()){
            // A separator is added only after earlier text, so missing parts leave no leading
            // comma.
            if(!formattedAddress.isEmpty()){
                formattedAddress += ", ";
            }
            formattedAddress += city;
        }

        if(state != null && !state.isEmpty()){
            // State follows city with a space, not a comma. Example: address "1 Main St", city
            // "Springfield", state "IL", zip "62701" gives "1 Main St, Springfield IL, 62701";
            // with only state and zip set it gives "IL, 62701".
            if(!formattedAddress.isEmpty()){
                formattedAddress += " ";
            }
            formattedAddress += state;
        }

        if(zipCode != null && !zipCode.isEmpty()) {
            if (!formattedAddress.isEmpty()) {
                formattedAddress += ", ";
            }
            formattedAddress += zipCode;
        }

        return formattedAddress;
    }

    public String getInfo(){
        // Same empty-to-null rule as the other string helpers, so callers can hide the field with
        // one null test.
        return (info != null && !info.isEmpty())
                ? info
                : null;
    }

    public String getTitle(){
        return (title != null && !title.isEmpty())
                ? title
                : null;
    }

    public String getCommunityRole(){
        // Returns the role text only; the upgrade target is held separately in
        // communityRoleUpgradableTo.
        return (communityRole != null && !communityRole.isEmpty())
                ? communityRole
                : null;
    }

    public int getPostCount(){
        // Returns 0 when statistics or posts is absent, so a missing count and a real zero look
        // the same to callers; the other count getters below follow this pattern.
        return (statistics != null && statistics.posts != null)
                ? statistics.posts.count
                : 0;
    }

    public int getFileCount(){
        return (statistics != null && statistics.files != null)
                ? statistics.files.count
                : 0;
    }

    public int getStreamCount(){
        return (statistics != null && statistics.streams != null)
                ? statistics.streams.count
                : 0;
    }

    public int getListingCount(){
        return (statistics != null && statistics.listings != null)
                ? statistics.listings.count
                : 0;
    }

    public int getGroupCount(){
        return (statistics != null && statistics.groups != null)
                ? statistics.groups.count
                : 0;
    }

    public int getFollowingCount(){
        return (statistics != null && statistics.following != null)
                ? statistics.following.count
                : 0;
    }

    public int getFollowerCount(){
        return (statistics != null && statistics.followers != null)
                ? statistics.followers.count
                : 0;
    }

    public int getAlbumCount(){
        // Reads Statistics.Albums, which holds a plain count, not the album likes breakdown under
        // statistics.likes.albums.
        return (statistics != null && statistics.albums != null)
                ? statistics.albums.count
                : 0;
    }

    public int getCheckinCount(){
        return (statistics != null && statistics.checkins != null)
                ? statistics.checkins.count
                : 0;
    }

    public int getEventCount(){
        return (statistics != null && statistics.events != null)
                ? statistics.events.count
                : 0;
    }


    public int getLikesReceived(){
        // Reads the overall given and received totals, not the per-area counts under posts, albums
        // or comments.
        return (statistics != null && statistics.likes != null && statistics.likes.received != null)
                ? statistics.likes.received.count
                : 0;
    }

    public int getLikesGiven(){
        return (statistics != null && statistics.likes != null && statistics.likes.given != null)
                ? statistics.likes.given.count
                : 0;
    }

    public int getAlbumLikesReceived(){
        // Each extra level on the path has its own null check, tested outermost first so && stops
        // before a null is read.
        return (statistics != null
                && statistics.likes != null
                && statistics.likes.albums != null
                && statistics.likes.albums.received != null)
                ? statistics.likes.albums.received.count
                : 0;
    }

    public int getAlbumLikesGiven(){
        return (statistics != null
                && statistics.likes != null
                && statistics.likes.albums != null
                && statistics.likes.albums.given != null)
                ? statistics.likes.albums.given.count
                : 0;
    }

    public int getAlbumContentLikesReceived(){
        // Album content likes sit one level deeper than album likes, under likes.albums.content.
        return (statistics != null
                && statistics.likes != null
                && statistics.likes.albums != null
                && statistics.likes.albums.content != null
                && statistics.likes.albums.content.received != null)
                ? statistics.likes.albums.content.received.count
                : 0;
    }

    public int getAlbumContentLikesGiven(){
        return (statistics != null
                && statistics.likes != null
                && statistics.likes.albums != null
                && statistics.likes.albums.content != null
                && statistics.likes.albums.content.given != null)
                ? statistics.likes.albums.content.given.count
                : 0;
    }

    public int getPostLikesGiven(){
        // Goes through likes.posts, which is StatLikes.Posts, not the statistics.posts count read
        // by getPostCount.
        return (statistics != null
                && statistics.likes != null
                && statistics.likes.posts != null
                && statistics.likes.posts.given != null)
                ? statistics.likes.posts.given.count
                : 0;
    }

    public int getPostLikesReceived(){
        return (statistics != null
                && statistics.likes != null
                && statistics.likes.posts != null
                && statistics.likes.posts.received != null)
                ? statistics.likes.posts.received.count
                : 0;
    }

    public int getCommentLikesGiven(){
        // Comment likes use the same given and received pair, under likes.comments.
        return (statistics != null
                && statistics.likes != null
                && statistics.likes.comments != null
                && statistics.likes.comments.given != null)
                ? statistics.likes.comments.given.count
                : 0;
    }

    public int getCommentLikesReceived(){
        return (statistics != null
                && statistics.likes != null
                && statistics.likes.comments != null
                && statistics.likes.comments.received != null)
                ? statistics.likes.comments.received.count
                : 0;
    }

    @Override
    public String getSuggestedContentTitle() {
        // Returns the raw displayName, so an empty name is passed through; setDisplayName is the
        // only method here that changes it.
        return displayName;
    }

    @Override
    public String getSuggestedContentDescription() {
        return null;
    }

    @Override
    public String getSuggestedContentAvatar() {
        // Passes an empty small URL through unchanged, unlike getSmallAvatar, which maps it to
        // null.
        return avatar != null ? avatar.small : null;
    }

    @Override
    public boolean isFollowed() {
        // For accounts, followed means the is_following flag, whereas Group derives it from
        // membership.
        return isFollowing;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public SuggestedContent getSuggestedContent() {
        // Built from the getters above, so the description slot is always null.
        return new SuggestedContent(getId(), getSuggestedContentTitle(), getSuggestedContentDescription(),
                getSuggestedContentAvatar(), isFollowed());
    }
}
