package com.dalrador.androidnative.base.classes;

import android.graphics.drawable.Drawable;

import com.dalrador.androidnative.core.models.Membership;

/**
 * One leaderboard category: its icon, title and description, the top member, and the resource id
 * (plurals, or a string for stream duration) used to word that member's score.
 */
public class Leaderboard {

    private final Drawable mIcon;
    private final String mTitle;
    private final Membership mMembership;
    private final String mDescription;
    private final int mScoreResId;

    public Leaderboard(Drawable icon, String title, Membership membership, String description, int scoreResId) {
        mIcon = icon;
        mTitle = title;
        mMembership = membership;
        mDescription = description;
        mScoreResId = scoreResId;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public Membership getMembership() {
        return mMembership;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getScoreResId() {
        return mScoreResId;
    }
}
