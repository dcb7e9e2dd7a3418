package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.Membership;

/**
 * The member with the new cover photo after an upload.
 */
public class CoverPhotoUpdateResponse {

    public Membership data;

}
