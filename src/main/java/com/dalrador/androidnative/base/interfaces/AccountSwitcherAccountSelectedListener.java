/*
 * Single callback that hands a chosen DalradorMembership to its listener.
 */
package com.dalrador.androidnative.base.interfaces;

import com.dalrador.androidnative.core.models.DalradorMembership;

public interface AccountSwitcherAccountSelectedListener {

    void onAccountSelected(DalradorMembership membership);

}
