package com.dalrador.androidnative.base.util;

import android.content.Context;

import com.dalrador.androidnative.base.activities.ShareContentActivity;
import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.SharedContent;

/**
 * Static helpers for the share action on content.
 */
public class SharedContentActionUtils {

    private SharedContentActionUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Opens the share screen for the content. parentId is the id of the content's parent (e.g. the
     * album of an album item), or -1 when there is none.
     */
    public static void openShareContentActivity(Context context, SharedContent sharedContent, Group group,
                                                SharedContentTypes type, int parentId, boolean isCommunity) {
        context.startActivity(ShareContentActivity.newIntent(context, sharedContent, group, type, parentId, isCommunity));
    }
}
