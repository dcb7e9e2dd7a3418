/*
 * Plain data holder passed to ProfileMenuCardView.setData. The int fields hold colour and drawable
 * resource ids; the strings are final display text.
 */
package com.dalrador.androidnative.base.modules.lfc.profile.models;

public class ProfileMenuItem {

    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Properties
     */

    public int mCardViewColor;
    public String mTitleTextViewString;
    public String mSubtitleTextViewString;
    public int mTextColor;

    public int mIconResId;
    public int mIconColor;
}
