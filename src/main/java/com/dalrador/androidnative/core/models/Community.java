/*
 * Holds a community's configuration as parsed from JSON. This covers domains, privacy, sign-up
 * options, social and profile display settings, Stripe and support contacts, stream limits, a
 * cover photo, a location and a subscription tier. Nested classes mirror the nested JSON objects.
 * The three helper methods read through these nested objects and return null or false when a link
 * in the chain is missing, rather than throwing.
 */
package com.dalrador.androidnative.core.models;

import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.google.gson.annotations.SerializedName;

public class Community {
    public Integer id;

    public String name;

    public String address;

    @SerializedName("base_domain")
    public String baseDomain;

    public String subdomain;

    @SerializedName("default_invite_role")
    public Role defaultInviteRole;

    @SerializedName("is_public")
    public boolean isPublic;

    @SerializedName("use_recaptcha")
    public boolean useRecaptcha;

    @SerializedName("is_brand_home_visible")
    public boolean isBrandHomeVisible;

    /**
     * Has no SerializedName, so it maps by its own field name and keeps false when absent.
     */
    public boolean hasJoinedDiscoverableCommunity;

    public Social social;

    public Settings settings;

    public Stripe stripe;

    public Support support;

    public Terms terms;

    public Streams streams;

    public Stream stream;

    @SerializedName("cover_photo")
    public CoverPhoto coverPhoto;

    public Location location;

    public String icon;

    public Walkthroughs walkthroughs;

    @SerializedName("app_icon_bw")
    public String appIconBw;

    @SerializedName("app_icon")
    public String appIcon;

    public Permissions permissions;

    /**
     * Carries a target type and id. Both are left unread by this class.
     */
    @SerializedName("redirect_to")
    public RedirectTo redirectTo;

    public CommunityTier tier;

    public class RedirectTo {
        public String type;
        public Integer id;
    }

    public class Permissions {
        /**
         * All are boxed, so a missing key leaves null, which is distinct from an explicit false.
         */
        @SerializedName("can_users_create_groups")
        public Boolean canUsersCreateGroups;

        @SerializedName("requires_post_approval")
        public Boolean requiresPostApproval;

        @SerializedName("requires_comment_approval")
        public Boolean requiresCommentApproval;

        @SerializedName("can_users_connect_facebook")
        public Boolean canUsersConnectFacebook;

        @SerializedName("can_users_connect_twitter")
        public Boolean canUsersConnectTwitter;
    }

    public class Social {
        public Boolean facebook;

        public Boolean twitter;
    }

    public class Settings {
        public Profile profile;

        public class Profile {
            /**
             * Each flag is a primitive boolean, so any key missing from the response reads as
             * false, which hides that field.
             */
            @SerializedName("is_profile_email_address_shown")
            public boolean isProfileEmailAddressShown;

            @SerializedName("is_profile_phone_number_shown")
            public boolean isProfilePhoneNumberShown;

            @SerializedName("is_profile_birthday_shown")
            public boolean isProfileBirthdayShown;

            @SerializedName("is_profile_address_shown")
            public boolean isProfileAddressShown;

            @SerializedName("is_profile_city_shown")
            public boolean isProfileCityShown;

            @SerializedName("is_profile_state_shown")
            public boolean isProfileStateShown;

            @SerializedName("is_profile_zip_shown")
            public boolean isProfileZipShown;

            @SerializedName("is_profile_gender_shown")
            public boolean isProfileGenderShown;

            @SerializedName("is_profile_url_shown")
            public boolean isProfileUrlShown;

            @SerializedName("is_profile_info_shown")
            public boolean isProfileInfoShown;

            @SerializedName("is_profile_stats_shown")
            public boolean isProfileStatsShown;

            @SerializedName("is_profile_community_role_shown")
            public boolean isProfileCommunityRoleShown;

            @SerializedName("is_profile_tags_shown")
            public boolean isProfileTagsShown;

            @SerializedName("is_profile_title_shown")
            public boolean isProfileTitleShown;

            @SerializedName("is_profile_display_username_shown")
            public boolean isProfileDisplayUsernameShown;
        }
    }

    public class Stripe {
        @SerializedName("publishable_key")
        public String publishableKey;
    }

    public class Support {
        public String email;

        @SerializedName("phone_number")
        public String phoneNumber;
    }

    public class Terms {
        public String version;

        public String url;
    }

    public class Streams {
        @SerializedName("max_live_stream_limit")
        public Integer maxLiveStreamLimit;
    }

    public class Stream {
        public String url;

        public String key;
    }

    public class Walkthroughs {
        @SerializedName("initial_walkthrough")
        public Walkthrough initialWalkthrough;
    }

    public String getFormattedAddress() {
        // Delegates the formatting to Location; a missing location gives null.
        return this.location != null ? this.location.getFormattedAddress() : null;
    }

    public boolean hasFeature(FeatureTypes feature) {
        // Looks up the feature's toString() in the tier's feature list. A missing tier gives
        // false. When a tier is present, its features list must not be null, because it is read
        // without a check.
        return this.tier != null ? this.tier.features.contains(feature.toString()) : false;
    }

    public boolean isProfileDisplayUsernameShown() {
        // Gives false when settings or profile is missing; otherwise it gives the
        // is_profile_display_username_shown value.
        return this.settings != null && this.settings.profile != null ? this.settings.profile.isProfileDisplayUsernameShown : false;
    }
}
