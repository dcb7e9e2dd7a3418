/*
 * Receives the membership once an action on it has completed.
 */
package com.dalrador.androidnative.core.interfaces;

import com.dalrador.androidnative.core.models.Membership;

public interface MembershipActionCompletedListener {
    void onActionCompleted(Membership membership);
}
