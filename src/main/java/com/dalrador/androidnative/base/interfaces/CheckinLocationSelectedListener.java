/*
 * Single callback that passes a Location.Google.Place.Data item to its listener.
 */
package com.dalrador.androidnative.base.interfaces;

import com.dalrador.androidnative.core.models.Location;

public interface CheckinLocationSelectedListener {

    void onItemClicked(Location.Google.Place.Data location);

}
