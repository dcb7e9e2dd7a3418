/*
 * A side drawer that lists the choices for one checkout field: a country, a card expiry month or
 * an expiry year. setType must come before loadData, since it stores the selector type that
 * loadData switches on and sets the title. loadData fills the mDataset list that the
 * CheckoutSelectorAdapter displays, fetching countries over the network and building months and
 * years locally. It hides the overlay loader once items are in. setCallbackListener forwards the
 * adapter's selections to the caller, tagged with the drawer's current type.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.adapters.CheckoutSelectorAdapter;
import com.dalrador.androidnative.core.enums.CheckoutSelectorTypes;
import com.dalrador.androidnative.core.interfaces.CheckoutSelectorRightDrawerCallbackListener;
import com.dalrador.androidnative.core.models.SelectorItem;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Headers;

public class CheckoutSelectorRightDrawer extends FrameLayout {
    
    private CheckoutSelectorTypes                   mSelectorType;
    
    private TextView                                mTitleText;
    private RecyclerView                            mRecyclerView;
    private CheckoutSelectorAdapter                 mAdapter;
    /**
     * The adapter is built over this list in initView; loadData changes the list and then notifies
     * the adapter.
     */
    private ArrayList<SelectorItem>                 mDataset;
    private OverlayLoader mOverlayLoader;
    /**
     * Counts loadData calls. A network reply whose captured generation no longer matches this
     * value belongs to an earlier load and is dropped.
     */
    private int                                     mLoadGeneration;
    
    public CheckoutSelectorRightDrawer( Context context ) {
        
        super( context );
        initView();
        
    }
    
    public CheckoutSelectorRightDrawer( Context context, AttributeSet attrs ) {
        
        super( context, attrs );
        initView();
        
    }
    
    public CheckoutSelectorRightDrawer( Context context, AttributeSet attrs, int defStyleAttr ) {
        
        super( context, attrs, defStyleAttr );
        initView();
        
    }
    
    private void initView() {
        
        inflate( getContext(), R.layout.checkout_selector_right_drawer, this );
    
        mDataset = new ArrayList<>();
    
        mTitleText = findViewById( R.id.checkout_selector_right_drawer_title_text );
        mRecyclerView = findViewById( R.id.checkout_selector_right_drawer_recycler_view );
        mOverlayLoader = findViewById( R.id.checkout_selector_right_drawer_overlay_loader );
    
        mAdapter = new CheckoutSelectorAdapter( mDataset );
        mRecyclerView.setAdapter( mAdapter );
        mRecyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
        
    }
    
    public void loadData() {
        
        mDataset.clear();
        // Example: two quick calls capture 1 and then 2. If the first reply arrives after the
        // second call, it sees 1 != 2 and returns without touching the list.
        final int generation = ++mLoadGeneration;
        
        // If setType was never called, the type is null and this switch throws a
        // NullPointerException.
        switch ( mSelectorType ) {
            case COUNTRY:
                Request.get( getContext(), "https://mobileapi.company.example/v3.1.0/settings/countries/", null, new CustomHttpResponseHandler() {
                    
                    @Override
                    protected void onSuccess( int statusCode, Headers headers, String responseString ) {
                        
                        if ( generation != mLoadGeneration ) {
                            return;
                        }
                        // Gson parses the response body as a JSON array of SelectorItem objects,
                        // which are appended in order.
                        SelectorItem[] items = Dalrador.mGson.fromJson( responseString, SelectorItem[].class );
                        Collections.addAll( mDataset, items );
                        mAdapter.notifyDataSetChanged();
                        mOverlayLoader.hide();
                    }
                    
                    @Override
                    protected void onFailure( int statusCode, Headers headers, String responseString ) {
                        
                        // On failure the body is logged, a short toast is shown, and the error is
                        // reported with the raw server body attached; hiding the loader is left to
                        // onFailureCompletion.
                        DLog.e( "There was an error loading the Countries." );
                        DLog.e( responseString );
                        Toast.makeText( getContext(), R.string.checkout__selector__get_countries_error_message, Toast.LENGTH_SHORT ).show();
    
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put( "server_error", responseString );
                        RavenUtils.reportError( new Exception( "There was an error loading the list of countries" ), extras );
                    
                    }
                    
                    @Override
                    protected void onFailureCompletion() {
                        
                        mOverlayLoader.hide();
                        
                    }
                    
                } );
                break;
            case EXP_MONTH:
                // Month names come from the default locale. getMonths returns 13 entries, so the
                // loop reads only the first 12 and pairs each with a two-digit code; for example,
                // index 0 gets "01".
                String[] months = DateFormatSymbols.getInstance( Locale.getDefault() ).getMonths();
                String[] monthNumber = new String[]{"01", "02", "03", "04", "05", "06","07", "08", "09", "10", "11", "12"};
                for ( int i = 0; i < 12; i++ ) {
                    SelectorItem item = new SelectorItem();
                    item.name = months[i];
                    item.code = monthNumber[i];
                    mDataset.add( item );
                    mAdapter.notifyDataSetChanged();
                    mOverlayLoader.hide();
                }
                break;
            case EXP_YEAR:
                // The list starts at the current year and holds 100 entries, Y through Y+99 for a
                // current year Y, each with the same name and code.
                int currentYear = Calendar.getInstance().get( Calendar.YEAR );
                for ( int i = 0; i < 100; i++ ) {
                    SelectorItem item = new SelectorItem();
                    item.name = String.valueOf( currentYear + i );
                    item.code = String.valueOf( currentYear + i );
                    mDataset.add( item );
                    mAdapter.notifyDataSetChanged();
                    mOverlayLoader.hide();
                }
                break;
            default:
                break;
        }
        
    }
    
    public void setType( CheckoutSelectorTypes type ) {
        
        mSelectorType = type;
        
        // Only the title changes here; the list keeps its old items until loadData runs.
        switch ( type ) {
            
            case COUNTRY:
                mTitleText.setText( getResources().getString( R.string.checkout__selector__country_title ) );
                break;
            case EXP_MONTH:
                mTitleText.setText( getResources().getString( R.string.checkout__selector__month_title ) );
                break;
            case EXP_YEAR:
                mTitleText.setText( getResources().getString( R.string.checkout__selector__year_title ) );
                break;
            default:
                break;
        }
        
    }
    
    public void setCallbackListener( final CheckoutSelectorRightDrawerCallbackListener listener ) {
        
        // The wrapper ignores the type the adapter passes and substitutes mSelectorType as read at
        // selection time, so a drawer reused through setType reports the type it currently shows.
        mAdapter.setItemSelectedListener( new CheckoutSelectorRightDrawerCallbackListener() {
            
            @Override
            public void onItemSelected( CheckoutSelectorTypes type, SelectorItem item ) {
                
                listener.onItemSelected( mSelectorType, item );
                
            }
            
        });
        
    }
    
}
