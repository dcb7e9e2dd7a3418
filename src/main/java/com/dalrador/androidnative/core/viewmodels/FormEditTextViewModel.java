/*
 * Holds the display state of one form text field and exposes it as LiveData for the bound view.
 * init fixes whether the field is required, whether the required label may show at the start, and
 * whether the field acts as a selector. setData, validate and setValid then push matching icons,
 * hint color, background drawable and required label. init should come first, since every style
 * choice reads its flags. All updates use setValue, so calls belong on the main thread.
 */
package com.dalrador.androidnative.core.viewmodels;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrador.androidnative.core.R;

public class FormEditTextViewModel extends ViewModel {
    
    private boolean                 mIsRequired;
    private boolean                 mShowRequiredTextIndicator;
    private boolean                 mIsSelectorField;
    
    /**
     * Current field text; it is written only through setData and read, trimmed, through getText.
     */
    private MutableLiveData<String>  mText                    = new MutableLiveData<>();
    private MutableLiveData<Integer> mErrorIconVisibility     = new MutableLiveData<>();
    private MutableLiveData<Integer> mSelectorIconVisibility  = new MutableLiveData<>();
    private MutableLiveData<Integer> mBackgroundDrawable      = new MutableLiveData<>();
    private MutableLiveData<Integer> mHintTextColor           = new MutableLiveData<>();
    private MutableLiveData<Integer> mSelectorIconColor       = new MutableLiveData<>();
    private MutableLiveData<Integer> mRequiredTextVisibility  = new MutableLiveData<>();
    
    public void init( boolean isRequired, boolean showRequiredTextIndicator, boolean isSelectorField ) {
        
        mIsRequired = isRequired;
        mShowRequiredTextIndicator = showRequiredTextIndicator;
        mIsSelectorField = isSelectorField;
        
        // The required label appears at the start only when both flags are set; after that, the
        // style methods show or hide it regardless of mShowRequiredTextIndicator.
        if ( mIsRequired && mShowRequiredTextIndicator ) {
            mRequiredTextVisibility.setValue( View.VISIBLE );
        } else {
            mRequiredTextVisibility.setValue( View.GONE );
        }
        
        if ( mIsSelectorField ) {
            mSelectorIconVisibility.setValue( View.VISIBLE );
        } else {
            mSelectorIconVisibility.setValue( View.GONE );
        }
        
    }
    
    public boolean validate() {
        
        if ( !mIsRequired ) {
            return true;
        }
        
        // Whitespace-only text counts as empty. For example, a required field holding three spaces
        // is reset to an empty string, gets the invalid styles and fails validation.
        if ( mText.getValue() == null || mText.getValue().trim().isEmpty() ) {
            setData( "" );
            return false;
        }
        
        return true;
    }
    
    public String getText() {
        
        // Returns the trimmed text, or an empty string when nothing was set, so callers never get
        // null.
        if ( mText.getValue() != null ) {
            return mText.getValue().trim();
        } else {
            return "";
        }
        
    }
    
    public void setData( String text ) {
    
        mText.setValue( text );
    
        // Empty text on an optional field changes no styles, so an earlier error look stays until
        // text arrives or setValid is called. Any non-blank text applies the valid look, even
        // after setValid(false).
        if ( text == null || text.trim().isEmpty() ) {
        
            if ( mIsRequired ) {
                applyInvalidStyles();
            }
        
        } else{
        
            applyValidStyles();
        
        }
        
    }
    
    /**
     * Lets callers apply the result of their own checks without changing the text.
     */
    public void setValid( boolean valid ) {
        
        if ( valid ) {
            applyValidStyles();
        } else {
            applyInvalidStyles();
        }
        
    }
    
    private void applyValidStyles() {
        
        mErrorIconVisibility.setValue( View.GONE );
        // A valid field also loses the required label that init may have shown.
        mRequiredTextVisibility.setValue( View.GONE );
        mHintTextColor.setValue( R.color.default_hint_text );
        mSelectorIconColor.setValue( R.color.primary_black_opaque );
        mBackgroundDrawable.setValue( R.drawable.form_edit_text_background_drawable );
        
        if ( mIsSelectorField ) {
            mSelectorIconVisibility.setValue( View.VISIBLE );
        } else {
            mSelectorIconVisibility.setValue( View.GONE );
        }
        
    }
    
    private void applyInvalidStyles() {
        
        mRequiredTextVisibility.setValue( View.VISIBLE );
        mHintTextColor.setValue( R.color.torch_red );
        mSelectorIconColor.setValue( R.color.torch_red );
        mBackgroundDrawable.setValue( R.drawable.form_edit_text_error_background_drawable );
        
        // A selector field keeps its selector icon, tinted red by the line above, instead of
        // showing the error icon; a plain field shows the error icon in its place.
        if ( mIsSelectorField ) {
            mSelectorIconVisibility.setValue( View.VISIBLE );
            mErrorIconVisibility.setValue( View.GONE );
        } else {
            mErrorIconVisibility.setValue( View.VISIBLE );
            mSelectorIconVisibility.setValue( View.GONE );
        }
        
    }
    
    public LiveData<Integer> getErrorIconVisibility() {
        
        return mErrorIconVisibility;
        
    }
    
    public LiveData<Integer> getSelectorIconVisibility() {
        
        return mSelectorIconVisibility;
        
    }
    
    public LiveData<Integer> getBackgroundDrawable() {
        
        return mBackgroundDrawable;
        
    }
    
    public LiveData<Integer> getHintTextColor() {
        
        return mHintTextColor;
        
    }
    
    public LiveData<Integer> getSelectorIconColor() {
        
        return mSelectorIconColor;
        
    }
    
    public LiveData<Integer> getRequiredTextVisibility() {
        
        return mRequiredTextVisibility;
        
    }
    
}
