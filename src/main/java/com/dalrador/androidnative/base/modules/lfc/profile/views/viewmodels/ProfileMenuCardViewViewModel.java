/*
 * Carries the title, subtitle, colors and icon for one profile menu card as observable values.
 * setData copies a ProfileMenuItem into the LiveData fields, and a view observes them through the
 * read-only getters. init binds a repository once, ignoring any later call.
 */
package com.dalrador.androidnative.base.modules.lfc.profile.views.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.modules.lfc.profile.models.ProfileMenuItem;
import com.dalrador.androidnative.base.modules.lfc.profile.repositories.ProfileRepository;

public class ProfileMenuCardViewViewModel extends ViewModel {

  private ProfileRepository mRepo;
  private MutableLiveData<String> mTitleTextViewString = new MutableLiveData<>();
  private MutableLiveData<String> mSubtitleTextViewString = new MutableLiveData<>();
  private MutableLiveData<Integer> mCardViewColor = new MutableLiveData<>();
  private MutableLiveData<Integer> mTextColor = new MutableLiveData<>();
  private MutableLiveData<Integer> mIconColor = new MutableLiveData<>();
  private MutableLiveData<Integer> mIconResId = new MutableLiveData<>();

  /**
   * Only the first repository passed in is kept, and later calls return without changing it.
   */
  public void init(ProfileRepository repo) {
    if (mRepo != null) {
      return;
    }
    this.mRepo = repo;
  }

  public LiveData<String> getTitleTextViewString() {return this.mTitleTextViewString;}
  public LiveData<String> getSubtitleTextViewString() {return this.mSubtitleTextViewString;}
  public LiveData<Integer> getCardViewColor() {return this.mCardViewColor;}
  public LiveData<Integer> getTextColor() {return this.mTextColor;}
  public LiveData<Integer> getIconColor() {return this.mIconColor;}
  public LiveData<Integer> getIconResId() {return this.mIconResId;}

  /**
   * setValue must run on the main thread, so setData must too. The item must not be null, since
   * its fields are read directly.
   */
  public void setData(ProfileMenuItem profileMenuItem) {
    // A null title or subtitle is skipped and the previous value stays in place, so rebinding with
    // an item that has no subtitle keeps the old subtitle on screen.
    if(profileMenuItem.mTitleTextViewString != null) this.mTitleTextViewString.setValue(profileMenuItem.mTitleTextViewString);
    if(profileMenuItem.mSubtitleTextViewString != null) this.mSubtitleTextViewString.setValue(profileMenuItem.mSubtitleTextViewString);
    // The color and icon values are written on every call with no null check, so their observers
    // are notified each time setData runs.
    this.mCardViewColor.setValue(profileMenuItem.mCardViewColor);
    this.mIconResId.setValue(profileMenuItem.mIconResId);
    this.mIconColor.setValue(profileMenuItem.mIconColor);
    this.mTextColor.setValue(profileMenuItem.mTextColor);
  }
}
