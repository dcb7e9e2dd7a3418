/*
 * Adds one reply's Announcement items to what BasePaginatedResponse declares.
 */
package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.Announcement;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

public class AnnouncementsResponse extends BasePaginatedResponse {

    public Announcement[] data;

}
