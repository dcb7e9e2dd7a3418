/*
 * Response model whose data array holds Notification objects, beside the fields inherited from
 * BasePaginatedResponse.
 */
package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.notifications.Notification;
import com.dalrador.androidnative.core.models.responses.BasePaginatedResponse;

public class NotificationsResponse extends BasePaginatedResponse {

    public Notification[] data;

}
