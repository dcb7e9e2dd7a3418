/*
 * Holds the observable text and image values for a profile card, plus the repository the card is
 * tied to. Each value lives in its own MutableLiveData, created with the ViewModel and holding no
 * value until one is set. Views read these values only through the LiveData getters, which do not
 * expose the setters. init binds the repository once.
 */
package com.dalrador.androidnative.base.modules.lfc.profile.views.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.base.modules.lfc.profile.repositories.ProfileRepository;

public class ProfileCardViewViewModel extends ViewModel {

  private ProfileRepository mRepo;
  /**
   * Each holder is created at construction, so every getter returns a non-null LiveData from the
   * start, though getValue on it returns null until a value is set.
   */
  private MutableLiveData<String> mClubNameTextViewStringValue = new MutableLiveData<>();
  private MutableLiveData<String> mCustomerNameTextViewStringValue = new MutableLiveData<>();
  private MutableLiveData<String> mMemberSinceTextViewStringValue = new MutableLiveData<>();
  private MutableLiveData<String> mSupportClubTextViewStringValue = new MutableLiveData<>();
  private MutableLiveData<String> mCustomerNumberTextViewStringValue = new MutableLiveData<>();
  private MutableLiveData<String> mIssueText = new MutableLiveData<>();
  private MutableLiveData<String> mClubMembershipTypeTextViewStringValue = new MutableLiveData<>();
  private MutableLiveData<String> mClubLogoImage = new MutableLiveData<>();
  private MutableLiveData<String> mMemberAvatarImage = new MutableLiveData<>();
  private MutableLiveData<String> mFeaturedBadgeImage = new MutableLiveData<>();

  /**
   * Only the first call stores a repository, and later calls return early. A ViewModel kept across
   * configuration changes therefore keeps the repository it was first given, even if a new one is
   * passed.
   */
  public void init(ProfileRepository repo) {
    if (mRepo != null) {
      return;
    }
    this.mRepo = repo;
  }

  /**
   * Each getter returns the mutable holder typed as LiveData, so observers can watch the value but
   * cannot change it through this reference.
   */
  public LiveData<String> getClubNameTextViewStringValue() {return this.mClubNameTextViewStringValue;}
  public LiveData<String> getCustomerNameTextViewStringValue() {return this.mCustomerNameTextViewStringValue;}
  public LiveData<String> getMemberSinceTextViewStringValue() {return this.mMemberSinceTextViewStringValue;}
  public LiveData<String> getSupportClubTextViewStringValue() {return this.mSupportClubTextViewStringValue;}
  public LiveData<String> getCustomerNumberTextViewStringValue() {return this.mCustomerNumberTextViewStringValue;}
  public LiveData<String> getIssueText() {return this.mIssueText;}
  public LiveData<String> getClubMembershipTypeTextViewStringValue() {return this.mClubMembershipTypeTextViewStringValue;}
  public LiveData<String> getClubLogoImage() {return this.mClubLogoImage;}
  public LiveData<String> getMemberAvatarImage() {return this.mMemberAvatarImage;}
  public LiveData<String> getFeaturedBadgeImage() {return this.mFeaturedBadgeImage;}
}
