/*
 * Builds the text that names who liked something, from the authors array and a total like count.
 * For one to three likers it fills a string resource with that many display names; for more it
 * shows the first two names plus a plural count of everyone else.
 */
package com.dalrador.androidnative.core.util;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.Membership;

public class NotificationUtils
{

    private NotificationUtils()
    {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    /**
     * authors must hold at least as many entries as the names used: the count itself up to three,
     * and two for larger counts. Zero or negative counts also take the default branch, which reads
     * two authors.
     */
    public static String getLikeNames(Membership[] authors, int numberOfLikers)
    {
        String notificationText;
        switch (numberOfLikers)
        {
            case 1:
                notificationText = authors[0].displayName;
                break;
            case 2:
                notificationText = String.format(
                        Dalrador.getAppContext().getResources().getString(R.string.notification_likes_two),
                        authors[0].displayName, authors[1].displayName);
                break;
            case 3:
                notificationText = String.format(
                        Dalrador.getAppContext().getResources().getString(R.string.notification_likes_three),
                        authors[0].displayName, authors[1].displayName, authors[2].displayName);
                break;
            default:
                // The first two likers are named and the rest are counted, so with 5 likers
                // numberRemaining is 3. The value is passed twice to getQuantityString: once to
                // pick the plural form and once as the format argument.
                int numberRemaining = numberOfLikers - 2;
                notificationText = String.format(
                        Dalrador.getAppContext().getResources().getString(R.string.notification_likes_more),
                        authors[0].displayName,
                        authors[1].displayName,
                        Dalrador.getAppContext().getResources().getQuantityString(
                                R.plurals.notification_like_others_count,
                                numberRemaining,
                                numberRemaining));
                break;
        }
        return notificationText;
    }
}
