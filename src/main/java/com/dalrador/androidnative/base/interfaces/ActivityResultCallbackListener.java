/*
 * Single callback that passes a RequestCodes value to its listener.
 */
package com.dalrador.androidnative.base.interfaces;

import com.dalrador.androidnative.core.enums.RequestCodes;

public interface ActivityResultCallbackListener {

    void onItemTriggerForActivityResult(RequestCodes requestCode);

}
