package com.dalrador.androidnative.base.models.responses;

import com.dalrador.androidnative.core.models.Avatar;

/**
 * The member's avatar after an upload.
 */
public class AvatarResponse {

    public Avatar avatar;

}
