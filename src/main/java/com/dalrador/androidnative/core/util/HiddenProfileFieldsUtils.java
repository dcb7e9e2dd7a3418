/*
 * Each public check reads one boolean from the profile block of the current membership's
 * community, fetched by a single null-safe lookup. It answers false whenever the membership, its
 * community, the settings or the profile block is missing. No state is kept, and every call reads
 * the membership afresh, so answers follow any change of the current membership. The checks are
 * independent and can be called in any order.
 */
package com.dalrador.androidnative.core.util;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Community;
import com.dalrador.androidnative.core.models.DalradorMembership;

/**
 * Which profile fields the current community shows. A field counts as hidden when the community
 * sends no profile settings.
 */
public class HiddenProfileFieldsUtils {

    /**
     * Throwing here makes any instantiation fail, since only the static checks are meant to be
     * used.
     */
    private HiddenProfileFieldsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * The walk is membership, then community, then settings, then profile, and the first null link
     * ends it with null. The profile itself may also be null, and callers read that as every field
     * hidden.
     */
    private static Community.Settings.Profile getProfileSettings() {
        DalradorMembership membership = Dalrador.getMembership();
        if (membership != null && membership.community != null && membership.community.settings != null) {
            return membership.community.settings.profile;
        }
        return null;
    }

    /**
     * Every check has this shape, and the null guard comes first so the flag is never read from a
     * missing profile. With a profile whose isProfileEmailAddressShown is true the answer is true;
     * with the flag false, or with no profile, it is false.
     */
    public static boolean isProfileEmailAddressShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileEmailAddressShown;
    }

    public static boolean isProfilePhoneNumberShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfilePhoneNumberShown;
    }

    public static boolean isProfileBirthdayShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileBirthdayShown;
    }

    public static boolean isProfileAddressShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileAddressShown;
    }

    public static boolean isProfileCityShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileCityShown;
    }

    public static boolean isProfileStateShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileStateShown;
    }

    public static boolean isProfileZipShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileZipShown;
    }

    /**
     * Gender, like every other field, has no default of its own, so a missing profile hides it the
     * same way.
     */
    public static boolean isProfileGenderShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileGenderShown;
    }

    public static boolean isProfileUrlShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileUrlShown;
    }

    public static boolean isProfileInfoShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileInfoShown;
    }

    public static boolean isProfileStatsShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileStatsShown;
    }

    /**
     * The community role is governed by the same settings block as the personal fields, with no
     * separate source.
     */
    public static boolean isProfileCommunityRoleShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileCommunityRoleShown;
    }

    public static boolean isProfileTagsShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileTagsShown;
    }

    /**
     * A new profile field would follow the same two steps: fetch the settings once, then guard
     * null before reading its flag.
     */
    public static boolean isProfileTitleShown() {
        Community.Settings.Profile profile = getProfileSettings();
        return profile != null && profile.isProfileTitleShown;
    }
}
