/*
 * setData turns one Announcement into LiveData values (texts, visibilities, the expanded flag and
 * sponsor details) that a view observes through the getters. Title placement depends on both the
 * title and mIsListStyle, so setData and enableListStyle each route through updateStyle and may be
 * called in either order. setIsExpanded writes through to the announcement as well as to the
 * LiveData. Every writer uses setValue, so these methods must run on the main thread.
 */
package com.dalrador.androidnative.base.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.models.Announcement;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.util.TimestampUtils;

/**
 * Display state of one announcement row. In the default (detail) style the title sits under the
 * header; in list style the announcement label is shown and the title moves into the header.
 */
public class AnnouncementViewViewModel extends ViewModel {

    /**
     * Only ever switched on, by enableListStyle; nothing here switches back to the default style.
     */
    private boolean mIsListStyle = false;

    /**
     * Every LiveData here holds null until the first setData call.
     */
    private MutableLiveData<Announcement> mAnnouncement = new MutableLiveData<>();
    private MutableLiveData<Integer> mAnnouncementLabelVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mHeaderTitleTextVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mTitleTextVisibility = new MutableLiveData<>();
    private MutableLiveData<String> mTitleText = new MutableLiveData<>();
    private MutableLiveData<String> mBodyText = new MutableLiveData<>();
    private MutableLiveData<Integer> mBodyTextVisibility = new MutableLiveData<>();
    private MutableLiveData<Boolean> mIsBodyTextExpanded = new MutableLiveData<>();
    private MutableLiveData<Integer> mContentOptionsVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mMediaContainerVisibility = new MutableLiveData<>();
    private MutableLiveData<CharSequence> mTimestampText = new MutableLiveData<>();
    private MutableLiveData<Integer> mSponsorVisibility = new MutableLiveData<>();
    private MutableLiveData<String> mSponsorName = new MutableLiveData<>();
    private MutableLiveData<String> mSponsorText = new MutableLiveData<>();
    private MutableLiveData<Integer> mSponsorTextVisibility = new MutableLiveData<>();
    private MutableLiveData<String> mSponsorUrl = new MutableLiveData<>();
    private MutableLiveData<String> mSponsorAvatar = new MutableLiveData<>();

    public void setData(Announcement announcement) {
        // A null announcement leaves every value from the previous call in place.
        if (announcement == null) {
            return;
        }

        mAnnouncement.setValue(announcement);

        boolean hasTitle = announcement.title != null && !announcement.title.isEmpty();
        mTitleText.setValue(announcement.title);
        // Example: with title "News" in default style, the title text is shown and the header
        // title hidden; in list style it is the reverse, and the label is shown too.
        updateStyle(hasTitle);

        // A body counts only when text and its plain string exist and are non-empty; otherwise the
        // view gets an empty string and GONE rather than null.
        boolean hasBody = announcement.text != null && announcement.text.plain != null && !announcement.text.plain.isEmpty();
        mBodyText.setValue(hasBody ? announcement.text.plain : "");
        mBodyTextVisibility.setValue(hasBody ? View.VISIBLE : View.GONE);
        // Read back from the announcement, so a row rebound to the same object keeps the state set
        // through setIsExpanded.
        mIsBodyTextExpanded.setValue(announcement.isExpanded());

        // The options menu shows only to members who may create announcements in the
        // announcement's group.
        mContentOptionsVisibility.setValue(PermissionUtils.canCreateAnnouncement(announcement.group) ? View.VISIBLE : View.GONE);
        mMediaContainerVisibility.setValue(announcement.hasMedia() ? View.VISIBLE : View.GONE);
        mTimestampText.setValue(TimestampUtils.getRelativeTimestamp(announcement.timestamp));

        // The sponsor block needs both a campaign and its sponsor. An empty campaign text hides
        // just the text line, not the block.
        if (announcement.campaign != null && announcement.campaign.sponsor != null) {
            mSponsorVisibility.setValue(View.VISIBLE);
            mSponsorName.setValue(announcement.campaign.sponsor.displayName);
            mSponsorAvatar.setValue(announcement.campaign.sponsor.getSmallAvatar());
            boolean hasSponsorText = announcement.campaign.text != null && !announcement.campaign.text.isEmpty();
            mSponsorText.setValue(hasSponsorText ? announcement.campaign.text : "");
            mSponsorTextVisibility.setValue(hasSponsorText ? View.VISIBLE : View.GONE);
            mSponsorUrl.setValue(announcement.campaign.url);
        } else {
            mSponsorVisibility.setValue(View.GONE);
        }
    }

    /**
     * Stores the expanded state on the announcement itself, so it survives rebinding.
     */
    public void setIsExpanded(boolean isExpanded) {
        Announcement announcement = mAnnouncement.getValue();
        // With no announcement bound yet, only the LiveData changes and the state is not kept on
        // any object.
        if (announcement != null) {
            announcement.setIsExpanded(isExpanded);
        }
        mIsBodyTextExpanded.setValue(isExpanded);
    }

    public void enableListStyle() {
        mIsListStyle = true;
        // If this runs before setData, the title is still null, so the header title stays hidden
        // until setData calls updateStyle again with the real title.
        String title = mTitleText.getValue();
        updateStyle(title != null && !title.isEmpty());
    }

    private void updateStyle(boolean hasTitle) {
        if (mIsListStyle) {
            mAnnouncementLabelVisibility.setValue(View.VISIBLE);
            mHeaderTitleTextVisibility.setValue(hasTitle ? View.VISIBLE : View.GONE);
            mTitleTextVisibility.setValue(View.GONE);
        } else {
            mAnnouncementLabelVisibility.setValue(View.GONE);
            mHeaderTitleTextVisibility.setValue(View.GONE);
            mTitleTextVisibility.setValue(hasTitle ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The mutable fields go out typed as LiveData, so observers get no setValue and every change
     * goes through this model's methods.
     */
    public LiveData<Announcement> getAnnouncement() {
        return mAnnouncement;
    }

    public LiveData<Integer> getAnnouncementLabelVisibility() {
        return mAnnouncementLabelVisibility;
    }

    public LiveData<Integer> getHeaderTitleTextVisibility() {
        return mHeaderTitleTextVisibility;
    }

    public LiveData<Integer> getTitleTextVisibility() {
        return mTitleTextVisibility;
    }

    public LiveData<String> getTitleText() {
        return mTitleText;
    }

    public LiveData<String> getBodyText() {
        return mBodyText;
    }

    public LiveData<Integer> getBodyTextVisibility() {
        return mBodyTextVisibility;
    }

    public LiveData<Boolean> getIsBodyTextExpanded() {
        return mIsBodyTextExpanded;
    }

    public LiveData<Integer> getContentOptionsVisibility() {
        return mContentOptionsVisibility;
    }

    public LiveData<Integer> getMediaContainerVisibility() {
        return mMediaContainerVisibility;
    }

    public LiveData<CharSequence> getTimestampText() {
        return mTimestampText;
    }

    public LiveData<Integer> getSponsorVisibility() {
        return mSponsorVisibility;
    }

    public LiveData<String> getSponsorName() {
        return mSponsorName;
    }

    public LiveData<String> getSponsorText() {
        return mSponsorText;
    }

    public LiveData<Integer> getSponsorTextVisibility() {
        return mSponsorTextVisibility;
    }

    public LiveData<String> getSponsorUrl() {
        return mSponsorUrl;
    }

    public LiveData<String> getSponsorAvatar() {
        return mSponsorAvatar;
    }
}
