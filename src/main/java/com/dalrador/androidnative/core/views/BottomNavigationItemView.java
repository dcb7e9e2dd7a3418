/*
 * A single icon tab of a bottom navigation bar. It inflates its layout into itself, and
 * setActiveDrawable and setInactiveDrawable load the two icons. setTabSelected then swaps between
 * them and tints the shown icon with the primary or the inactive color. Both drawables should be
 * set before setTabSelected, or the image is cleared to null.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.dalrador.androidnative.core.R;

public class BottomNavigationItemView extends FrameLayout {
    
    private AppCompatImageView    mImageView;
    
    private Drawable mActiveDrawable;
    private Drawable mInactiveDrawable;
    
    private boolean           mIsTabSelected = false;
    
    public BottomNavigationItemView( Context context ) {
        
        super( context );
        initView();
        
    }
    
    public BottomNavigationItemView( Context context, AttributeSet attrs ) {
        
        super( context, attrs );
        initView();
        
    }
    
    public BottomNavigationItemView( Context context, AttributeSet attrs, int defStyleAttr ) {
        
        super( context, attrs, defStyleAttr );
        initView();
        
    }
    
    private void initView() {
        
        inflate( getContext(), R.layout.bottom_navigation_item_view, this );
        
        // With weight 1, every item in a horizontal LinearLayout parent takes an equal share of
        // the row's spare width; the weight only applies inside a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        layoutParams.weight = 1.0f;
        setLayoutParams( layoutParams );
        
        setBackground( ResourcesCompat.getDrawable( getResources(), R.drawable.home_bottom_nav_selector, null ) );
        
        mImageView = findViewById( R.id.bottom_navigation_item_view_icon );
        
    }
    
    public void setActiveDrawable( int resId ) {
    
        // Each setter shows its drawable at once, so until setTabSelected runs, the icon is
        // whichever of the two was set last, untinted.
        mActiveDrawable = getResources().getDrawable( resId );
        mImageView.setImageDrawable( mActiveDrawable );
    
    }
    
    public void setInactiveDrawable( int resId ) {
    
        mInactiveDrawable = getResources().getDrawable( resId );
        mImageView.setImageDrawable( mInactiveDrawable );
    
    }
    
    public boolean getTabSelected() {
        
        return mIsTabSelected;
        
    }
    
    public void setTabSelected( boolean selected ) {
        
        mIsTabSelected = selected;
        
        if ( selected ) {
            mImageView.setImageDrawable( mActiveDrawable );
            // SRC_IN keeps the icon's shape, from its alpha, and replaces its colors with the
            // tint, so the same drawable works for both states.
            mImageView.setColorFilter( new PorterDuffColorFilter( getResources().getColor( R.color.colorPrimary ), PorterDuff.Mode.SRC_IN ) );
        } else {
            mImageView.setImageDrawable( mInactiveDrawable );
            mImageView.setColorFilter( new PorterDuffColorFilter( getResources().getColor( R.color.home_tab_icon_inactive ), PorterDuff.Mode.SRC_IN ) );
        }
        
    }
    
}
