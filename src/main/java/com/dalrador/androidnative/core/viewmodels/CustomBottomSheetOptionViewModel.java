/*
 * Backs one row of a custom bottom sheet. setCustomBottomSheetOption copies an option's title,
 * colors, icon, disabled flag and selected flag into LiveData that a bound view observes.
 * handleClickEvent turns a tap into a call on the option's listener. The option must be set before
 * setDisabled or handleClickEvent run, because both read it. setData supplies the payload handed
 * to the listener, and setBottomSheetFragment supplies the sheet that is dismissed after a
 * selection.
 */
package com.dalrador.androidnative.core.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.fragments.CustomBottomSheetFragment;
import com.dalrador.androidnative.core.models.CustomBottomSheetOption;

public class CustomBottomSheetOptionViewModel extends ViewModel {
    
    /**
     * Source option. Its own mIsDisabled flag, not the isDisabled field, decides whether clicks
     * fire, and its colors are restored when the row is re-enabled.
     */
    private CustomBottomSheetOption    mCustomBottomSheetOption;
    
    /**
     * Payload passed unchanged to the option's listener on click; it is null if setData was never
     * called.
     */
    private Object                                mData;
    
    private MutableLiveData<String>               mTitle                = new MutableLiveData<>();
    private MutableLiveData<Integer>              mIcon                 = new MutableLiveData<>();
    private MutableLiveData<Integer>              mTextColor            = new MutableLiveData<>();
    private MutableLiveData<Integer>              mIconColor            = new MutableLiveData<>();
    private MutableLiveData<Integer>              mIconVisibility       = new MutableLiveData<>();
    private boolean                               isDisabled;
    private MutableLiveData<Integer>              mSelectedIconVisibility = new MutableLiveData<>();
    
    private CustomBottomSheetFragment mBottomSheetFragment;
    
    public void setCustomBottomSheetOption( CustomBottomSheetOption option ) {
        
        mCustomBottomSheetOption = option;
        
        // Order matters here. The field is assigned first because setDisabled reads it, and
        // setDisabled runs after setTextColor and setIconColor, so a disabled option's grey colors
        // are the last values posted.
        setTitle( option.mTitle );
        setTextColor( option.mTextColor );
        setIcon( option.mIconResId );
        setIconColor( option.mIconTintColor );
        setDisabled( option.mIsDisabled );
        setIsSelected( option.mIsSelected );
        
    }
    
    public void setData( Object data ) {
        
        mData = data;
        
    }
    
    public LiveData<String> getTitle() {
        
        return mTitle;
        
    }
    
    public void setTitle( String title ) {
        
        // postValue hands the value to the main thread later, so observers see it asynchronously;
        // of several posts made before dispatch, only the last one arrives.
        mTitle.postValue( title );
        
    }
    
    public LiveData<Integer> getIcon() {
        
        return mIcon;
        
    }
    
    public void setIcon( Integer icon ) {
        
        // The Integer is unboxed here, so a null icon throws. A value of zero or less hides the
        // icon and leaves mIcon holding whatever was posted before.
        if ( icon > 0 ) {
            mIcon.postValue( icon );
            mIconVisibility.postValue( View.VISIBLE );
        } else {
            mIconVisibility.postValue( View.GONE );
        }
        
    }
    
    public LiveData<Integer> getTextColor() {
        
        return mTextColor;
        
    }
    
    public void setTextColor( Integer color ) {
        
        mTextColor.postValue( color );
        
    }
    
    public LiveData<Integer> getIconColor() {
        
        return mIconColor;
        
    }
    
    public void setIconColor( Integer color ) {
        
        mIconColor.postValue( color );
        
    }
    
    public LiveData<Integer> getIconVisibility() {
        
        return mIconVisibility;
        
    }
    
    public boolean isDisabled() {
        
        return isDisabled;
        
    }
    
    public void setDisabled(
            boolean isDisabled ) {
        
        this.isDisabled = isDisabled;
        
        if ( isDisabled ) {
            // Disabled rows get fixed color resource ids. Re-enabling restores the option's own
            // colors, which needs mCustomBottomSheetOption to be set.
            mIconColor.postValue( R.color.secondary_black_opaque );
            mTextColor.postValue( R.color.secondary_black );
        } else {
            mIconColor.postValue( mCustomBottomSheetOption.mIconTintColor );
            mTextColor.postValue( mCustomBottomSheetOption.mTextColor );
        }
        
    }
    
    public void setIsSelected( boolean isSelected ) {
        
        if ( isSelected ) {
            // setValue, unlike the postValue calls above, updates observers at once and must run
            // on the main thread.
            mSelectedIconVisibility.setValue( View.VISIBLE );
        } else {
            mSelectedIconVisibility.setValue( View.GONE );
        }
        
    }
    
    public LiveData<Integer> getSelectedIconVisibility() {
        
        return mSelectedIconVisibility;
        
    }
    
    public void setBottomSheetFragment( CustomBottomSheetFragment bottomSheetFragment ) {
        
        mBottomSheetFragment = bottomSheetFragment;
        
    }
    
    public void handleClickEvent() {
        
        // A disabled option ignores the tap entirely. The sheet is dismissed only after the
        // listener returns, and only if a fragment was supplied.
        if ( !mCustomBottomSheetOption.mIsDisabled ) {
            mCustomBottomSheetOption.mOnSelectedListener.onOptionSelected( mData );
            
            if ( mBottomSheetFragment != null ) {
                mBottomSheetFragment.dismiss();
            }
        }
    }
    
}
