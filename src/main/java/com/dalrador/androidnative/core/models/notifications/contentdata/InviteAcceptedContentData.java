package com.dalrador.androidnative.core.models.notifications.contentdata;

import com.dalrador.androidnative.core.models.Membership;

/**
 * Stores the content_data of an accepted invite: the membership that accepted it.
 */
public class InviteAcceptedContentData {

    public Membership membership;
}
