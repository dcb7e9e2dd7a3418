/*
 * A circular character-count indicator. setProgressValue compares a current count with the maximum
 * from setMaxProgressValue, fills the ring by percentage, and switches between blue, yellow and
 * red, showing either a remaining-count text or a warning text. The three thresholds are counts of
 * characters left and can be changed through the setters. mCurrentState records the last color, so
 * yellow and red are applied only on entering those states. setMaxProgressValue must be called
 * before setProgressValue.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalrador.androidnative.core.R;

public class CircleProgressBar extends FrameLayout {
    
    /**
     * Last color band applied. It is null until the first update, so the first yellow or red value
     * always applies its color.
     */
    private enum CurrentState {
        blue,
        yellow,
        red,
    };
    
    private ProgressBar           mProgressBar;
    private TextView              mTextView;
    
    private int                   mMaxProgressValue;
    
    /**
     * Defaults: blue above 20 left, yellow from 20 down to 0, red at -1 or lower, and the warning
     * text at -20 or lower. The bands stay disjoint only while the red threshold is below the
     * yellow one; otherwise the blue and red branches can both run in one call.
     */
    private int                   mStartYellowAtCharactersLeft    = 20;
    private int                   mStartRedAtCharactersLeft       = -1;
    private int                   mStartSymbolWarningAtCharactersLeft = -20;
    
    private String                mWarningCharacter;
    
    private CurrentState mCurrentState;
    
    public CircleProgressBar( Context context ) {
        
        super( context );
        initViews( context );
        
    }
    
    public CircleProgressBar( Context context, AttributeSet attrs ) {
        
        super( context, attrs );
        initViews( context );
        
    }
    
    public CircleProgressBar( Context context, AttributeSet attrs, int defStyle ) {
        
        super( context, attrs, defStyle );
        initViews( context );
        
    }
    
    public CircleProgressBar( Context context, AttributeSet attrs, int defStyle, int defStyleres ) {
        
        super( context, attrs, defStyle, defStyleres );
        initViews( context );
        
    }
    
    public void initViews( Context context ) {
        
        inflate( context, R.layout.circle_combo_progress_bar, this );
        
        mProgressBar = findViewById( R.id.circle_combo_progress_bar );
        mTextView = findViewById( R.id.circle_combo_text_view );
        mWarningCharacter = getResources().getString( R.string.circle_progress_bar_error_string_over_text_limit_characters );
        
    }
    
    public void setProgressValue( int currentValue ) {
        
        // Example: a max of 280 and a current value of 140 give 50. setMaxProgressValue must be
        // called first; with a max of zero the float division gives NaN or infinity instead of
        // throwing.
        int progressValueInPercentage = (int)(( (float)currentValue / (float)mMaxProgressValue ) * 100f );
        
        // Only the top is capped, so counts above the maximum still show a full ring.
        if ( progressValueInPercentage >= 100 ) {
            progressValueInPercentage = 100;
        }
        
        // Example with a maximum of 280: a count of 270 leaves 10, so the yellow branch shows "10"
        // and a 96 percent ring. A count of 290 leaves -10, turns the ring red and shows "-10". A
        // count of 300 leaves -20 and shows the warning text.
        int charactersLeft = mMaxProgressValue - currentValue;
        
        // Blue is reapplied on every call and hides the count text.
        if ( charactersLeft > mStartYellowAtCharactersLeft ) {
            setProgressBarColor( R.color.twitter_blue );
            mCurrentState = CurrentState.blue;
            mProgressBar.setVisibility( View.VISIBLE );
            mTextView.setVisibility( View.GONE );
            mProgressBar.setProgress( progressValueInPercentage );
        }

        if ( charactersLeft > mStartRedAtCharactersLeft && charactersLeft <= mStartYellowAtCharactersLeft ) {
            mTextView.setText( String.valueOf( charactersLeft ) );
            
            // Color and text visibility change only on entering yellow; the count text and the
            // progress update on every call.
            if ( mCurrentState != CurrentState.yellow ) {
                setProgressBarColor( R.color.corn_yellow );
                mCurrentState = CurrentState.yellow;
                mTextView.setVisibility( View.VISIBLE );
            }
            
            mProgressBar.setProgress( progressValueInPercentage );
        }
        
        if ( charactersLeft <= mStartRedAtCharactersLeft ) {

            // On entering red the ring is filled to 100 once; later red updates leave the progress
            // unchanged and change only the text.
            if ( mCurrentState != CurrentState.red ) {
                setProgressBarColor( R.color.torch_red );
                mProgressBar.setProgress( 100 );
                mCurrentState = CurrentState.red;
                mTextView.setVisibility( View.VISIBLE );
            }
            
            if ( charactersLeft > mStartSymbolWarningAtCharactersLeft ) {
                mTextView.setText( String.valueOf( charactersLeft ) );
            }
            
            if ( charactersLeft <= mStartSymbolWarningAtCharactersLeft ) {
                mTextView.setText( mWarningCharacter );
            }
            
        }
        
    }
    
    private void setProgressBarColor( int resId ) {
        
        // The cast requires the layout's progress drawable to be a GradientDrawable; any other
        // drawable type throws a ClassCastException.
        GradientDrawable progressDrawable = (GradientDrawable)mProgressBar.getProgressDrawable();
        progressDrawable.setColor( ContextCompat.getColor( getContext(), resId ) );
        
    }
    
    public void setMaxProgressValue( int max ) { mMaxProgressValue = max; }
    
    public int getStartYellowAtCharactersLeft() { return mStartYellowAtCharactersLeft; }
    
    public void setStartYellowAtCharactersLeft( int startYellowAtCharactersLeft ) { mStartYellowAtCharactersLeft = startYellowAtCharactersLeft; }
    
    public int getStartRedAtCharactersLeft() { return mStartRedAtCharactersLeft; }
    
    public void setStartRedAtCharactersLeft( int startRedAtCharactersLeft ) { mStartRedAtCharactersLeft = startRedAtCharactersLeft; }
    
    public int getStartSymbolWarningAtCharactersLeft() { return mStartSymbolWarningAtCharactersLeft; }
    
    public void setStartSymbolWarningAtCharactersLeft( int startSymbolWarningAtCharactersLeft ) { mStartSymbolWarningAtCharactersLeft = startSymbolWarningAtCharactersLeft; }
    
    public String getWarningCharacter() { return mWarningCharacter; }
    
    /**
     * Replaces the resource text loaded in initViews; the new text applies from the next update at
     * or past the warning threshold.
     */
    public void setWarningCharacter( String warningCharacter ) { mWarningCharacter = warningCharacter; }
    
}
