/*
 * Dialog-styled screen that lists every time zone the runtime knows, sorted by raw UTC offset, and
 * returns the one tapped. The caller passes a default zone, a caller id and a date through
 * newIntent. onCreate reads them, wires the click listener, builds the views, then fills and sorts
 * the list and scrolls to the default zone. A tap sets RESULT_OK with the chosen zone and echoes
 * the caller id back, so a caller with several pickers can tell which one answered. Cancel
 * finishes without setting a result.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.TimezoneListRecyclerAdapter;
import com.dalrador.androidnative.core.interfaces.RecyclerViewClickListener;
import com.dalrador.androidnative.core.util.PreCachingLayoutManager;
import com.dalrador.androidnative.core.views.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TimezonePickerDialogActivity extends AppCompatActivity {

    public static final String KEY_DATE = "date";
    public static final String KEY_DEFAULT_TIMEZONE = "defaultTimezone";
    /**
     * Used for both the incoming request and the returned result.
     */
    public static final String KEY_CALLER_ID = "callerId";
    public static final String KEY_TIMEZONE = "timezone";

    private TimezoneListRecyclerAdapter mAdapter;
    /**
     * Stays -1 when the caller sent no id and is returned unchanged in the result.
     */
    private int mCallerId = -1;
    private ArrayList<TimeZone> mTimezones;
    private TimeZone mDefaultTimezone;
    private Date mCurrentlySelectedDate;
    private MaxHeightRecyclerView mRecyclerView;
    private Button mCancelButton;

    /**
     * TimeZone and Date are Serializable, so they travel as serializable extras.
     */
    public static Intent newIntent(Context context, TimeZone defaultTimezone, int callerId, Date selectedDate) {
        Intent intent = new Intent(context, TimezonePickerDialogActivity.class);
        intent.putExtra(KEY_CALLER_ID, callerId);
        intent.putExtra(KEY_DEFAULT_TIMEZONE, defaultTimezone);
        intent.putExtra(KEY_DATE, selectedDate);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timezone_select_dialog);

        // Touches outside the dialog do not dismiss it, so only Cancel or a selection closes the
        // screen.
        setFinishOnTouchOutside(false);

        if (getIntent().hasExtra(KEY_CALLER_ID)) {
            mCallerId = getIntent().getIntExtra(KEY_CALLER_ID, -1);
        }

        // The instanceof check rejects a missing or differently typed extra and leaves the field
        // null, so getTimezonesForList falls back to the device zone.
        if (getIntent().hasExtra(KEY_DEFAULT_TIMEZONE) && getIntent().getSerializableExtra(KEY_DEFAULT_TIMEZONE) instanceof TimeZone) {
            mDefaultTimezone = (TimeZone) getIntent().getSerializableExtra(KEY_DEFAULT_TIMEZONE);
        }

        if (getIntent().hasExtra(KEY_DATE) && getIntent().getSerializableExtra(KEY_DATE) instanceof Date) {
            mCurrentlySelectedDate = (Date) getIntent().getSerializableExtra(KEY_DATE);
        }

        mTimezones = new ArrayList<>();
        mAdapter = new TimezoneListRecyclerAdapter(mTimezones);
        mAdapter.setClickListener(new RecyclerViewClickListener() {
            @Override
            public void onItemSelected(Object selectedObject) {
                // Clicked objects that are not TimeZone instances are ignored.
                if (selectedObject instanceof TimeZone) {
                    closeActivityForResult((TimeZone) selectedObject);
                }
            }
        });

        // initViews must run before getTimezonesForList, because the latter scrolls mRecyclerView.
        initViews();
        getTimezonesForList();

    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.timezone_select_view);
        mRecyclerView.setAdapter(mAdapter);
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Screen height drives two settings: it is the extra layout space for pre-caching, and
        // half of it caps the list, e.g. 1920 px gives a 960 px maximum height. If the window
        // service is null, neither is applied.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            layoutManager.setExtraLayoutSpace(displayMetrics.heightPixels);
            mRecyclerView.setMaxHeight(displayMetrics.heightPixels / 2);
        }
        mRecyclerView.setLayoutManager(layoutManager);

        mCancelButton = findViewById(R.id.timezone_select_dialog_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void closeActivityForResult(TimeZone selectedTimezone) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(KEY_TIMEZONE, selectedTimezone);
        returnIntent.putExtra(KEY_CALLER_ID, mCallerId);
        // The result is set before finish so it is delivered to the caller.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void getTimezonesForList() {
        // One TimeZone per available id, so zones that share an offset still appear as separate
        // rows.
        String[] TIME_ZONE_IDS = TimeZone.getAvailableIDs();
        for (String id : TIME_ZONE_IDS) {
            mTimezones.add(TimeZone.getTimeZone(id));
        }
        // Sort by raw offset, largest first
        Collections.sort(mTimezones, new Comparator<TimeZone>() {
            @Override
            public int compare(TimeZone a, TimeZone b) {
                // Descending order: a UTC+5:30 zone (19,800,000 ms) sorts before a UTC+0 zone (0
                // ms). Collections.sort is stable, so zones with equal offsets keep their id
                // order.
                return b.getRawOffset() - a.getRawOffset();
            }
        });

        mAdapter.notifyDataSetChanged();

        // With no default zone supplied, the device's current zone is highlighted instead.
        if (mDefaultTimezone == null) {
            mDefaultTimezone = TimeZone.getDefault();
        }

        List<TimeZone> defaultTimezoneAsList = new ArrayList<>();
        defaultTimezoneAsList.add(mDefaultTimezone);
        // indexOfSubList with a one-element list returns the first index whose zone equals the
        // default, or -1 if none matches.
        final int scrollPosition = Collections.indexOfSubList(mTimezones, defaultTimezoneAsList);
        mRecyclerView.scrollToPosition(scrollPosition);
    }
}
