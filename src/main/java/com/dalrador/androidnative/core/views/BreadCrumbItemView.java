/*
 * One clickable segment of a folder breadcrumb trail. setData binds a DriveFile and shows its
 * name. A click anywhere on the view passes that file to the BreadcrumbSelectedListener. The
 * remaining setters hide the disclosure icon for the first segment and bold the active one.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.BreadcrumbSelectedListener;
import com.dalrador.androidnative.core.models.DriveFile;

public class BreadCrumbItemView extends LinearLayout {
    
    private TextView                 mNameText;
    private AppCompatImageView       mDisclosureIcon;
    
    private BreadcrumbSelectedListener mBreadcrumbSelectedListener;
    
    private DriveFile                mDriveFile;
    
    public BreadCrumbItemView( Context context ) {
        
        super( context );
        initView();
        
    }
    
    public BreadCrumbItemView( Context context, AttributeSet attrs ) {
        
        super( context, attrs );
        initView();
        
    }
    
    public BreadCrumbItemView( Context context, AttributeSet attrs, int defStyleAttr ) {
        
        super( context, attrs, defStyleAttr );
        initView();
        
    }
    
    private void initView() {
        
        inflate( getContext(), R.layout.breadcrumb_item_view, this );
    
        mNameText = findViewById( R.id.breadcrumb_view_name_text );
        mDisclosureIcon = findViewById( R.id.breadcrumb_view_disclosure_icon );
    
        setOnClickListener( new OnClickListener() {
        
            @Override
            public void onClick( View view ) {
            
                // Both the listener and the file must be present; a click before setData or before
                // a listener is attached is ignored.
                if ( mBreadcrumbSelectedListener != null && mDriveFile != null ) {
                    mBreadcrumbSelectedListener.onBreadcrumbSelected( mDriveFile );
                }
            
            }
        
        } );
        
    }
    
    /**
     * Changes only the label; the bound DriveFile, and so what a click reports, stays as it was.
     */
    public void setText( String text ) {
        
        mNameText.setText( text );
        
    }
    
    public void setData( DriveFile driveFile ) {
        
        // A null file is ignored, keeping the previous file and label rather than clearing them.
        if ( driveFile != null ) {
            
            mDriveFile = driveFile;
            mNameText.setText( driveFile.name );
            
        }
        
    }
    
    public void setIsFirstBreadcrumb() {
        
        // Nothing in this view shows the icon again once it is hidden.
        mDisclosureIcon.setVisibility( View.GONE );
        
    }
    
    public void setOnBreadcrumbSelectedListener( BreadcrumbSelectedListener breadcrumbSelectedListener ) {
        
        mBreadcrumbSelectedListener = breadcrumbSelectedListener;
        
    }
    
    public void setIsActiveBreadcrumb( boolean isActiveBreadcrumb ) {
        
        if ( isActiveBreadcrumb ) {
            mNameText.setTypeface( Typeface.DEFAULT_BOLD );
        } else {
            mNameText.setTypeface( Typeface.DEFAULT );
        }
        
    }
    
}
