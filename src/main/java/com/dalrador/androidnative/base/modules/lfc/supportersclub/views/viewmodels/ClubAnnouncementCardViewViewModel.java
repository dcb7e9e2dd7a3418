/*
 * Turns one Announcement into LiveData strings and visibility values for an announcement card. The
 * card passes the repository to init and the announcement to setData, then calls getData. getData
 * pushes the title, the plain body text and a localized date string produced by the repository.
 * setSeeMore swaps the content group for a see-more group by emitting visibility constants.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.core.models.Announcement;

public class ClubAnnouncementCardViewViewModel extends ViewModel {
    public final static String TAG = ClubAnnouncementCardViewViewModel.class.getSimpleName();

    private ClubSupportersRepository mRepo;
    private Announcement mAnnouncement;

    //region Getters

    private MutableLiveData<String> mTypeTextViewString = new MutableLiveData<>();
    private MutableLiveData<String> mTitleTextViewString = new MutableLiveData<>();
    private MutableLiveData<String> mBodyTextViewString = new MutableLiveData<>();
    private MutableLiveData<String> mDateStringTextViewString = new MutableLiveData<>();

    private MutableLiveData<Integer> mSidebarViewColor = new MutableLiveData<>();
    private MutableLiveData<Integer> mTypeTextViewColor = new MutableLiveData<>();

    private MutableLiveData<Integer> mContentVisibilityGroupVisibility = new MutableLiveData<>();
    private MutableLiveData<Integer> mSeeMoreVisibilityGroupVisibility = new MutableLiveData<>();

    public LiveData<String> getTypeTextViewString() { return mTypeTextViewString; }
    public LiveData<String> getTitleTextViewString() { return mTitleTextViewString; }
    public LiveData<String> getBodyTextViewString() { return mBodyTextViewString; }
    public LiveData<String> getDateStringTextViewString() { return mDateStringTextViewString; }
    public LiveData<Integer> getSidebarViewColor() { return mSidebarViewColor; }
    public LiveData<Integer> getTypeTextViewColor() { return mTypeTextViewColor; }
    public LiveData<Integer> getContentVisibilityGroupVisibility() { return mContentVisibilityGroupVisibility; }
    public LiveData<Integer> getSeeMoreVisibilityGroupVisibility() { return mSeeMoreVisibilityGroupVisibility; }

    // endregion


    // region Initialisation

    public void init(ClubSupportersRepository repo) {
        // Keeps the first repository, so later calls leave it unchanged.
        if (mRepo != null) return;
        mRepo = repo;
    }

    public void setData(Announcement announcement) {
        // A null announcement is ignored, so the one set earlier stays in place.
        if (announcement==null) return;
        mAnnouncement = announcement;
    }

    // endregion


    // region Process Data Methods

    public void getData() {
        // Calling getData before setData does nothing.
        if (mAnnouncement == null) return;

        // Missing fields emit nothing, so the matching LiveData keeps its previous value, or has
        // none yet.
        if (mAnnouncement.title != null) {
            mTitleTextViewString.setValue(mAnnouncement.title);
        }
        if (mAnnouncement.text != null && mAnnouncement.text.plain != null) {
            mBodyTextViewString.setValue(mAnnouncement.text.plain);
        }

        // A timestamp of 0 counts as absent and no date is emitted. Any other value needs init to
        // have set the repository, which formats it.
        if (mAnnouncement.timestamp != 0) {
            String dateString = mRepo.getDateStringLocalized(mAnnouncement.timestamp);
            mDateStringTextViewString.setValue(dateString);
        }
    }

    public void setSeeMore() {
        // INVISIBLE keeps the content group's space in the layout while the see-more group is
        // shown.
        mContentVisibilityGroupVisibility.setValue(View.INVISIBLE);
        mSeeMoreVisibilityGroupVisibility.setValue(View.VISIBLE);
    }

    //endregion
}
