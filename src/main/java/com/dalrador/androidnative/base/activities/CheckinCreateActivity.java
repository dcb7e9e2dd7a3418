/*
 * Lets the user pick a nearby place and create a checkin at it. The place list is fetched around
 * the device's location; typing at least MIN_SEARCH_LENGTH characters switches to a text search.
 * getData cannot run until mLocation is set. It first asks for permission or a location fix, and
 * the location callbacks call getData again once a fix arrives. Both fetches share mDataset and
 * mPaginatorToken through renderData, which appends each page. Tapping an item toggles a single
 * selection in mSelectedLocation. The create menu item posts that place, broadcasts the server
 * response and closes the screen.
 */
package com.dalrador.androidnative.base.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.CheckinCreateRecyclerAdapter;
import com.dalrador.androidnative.base.interfaces.CheckinLocationSelectedListener;
import com.dalrador.androidnative.base.models.responses.LocationsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.RecyclerDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Location;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class CheckinCreateActivity extends RecyclerDalradorActivity {

  /**
   * The same list is handed to the adapter, so every change here is followed by
   * notifyDataSetChanged.
   */
  private ArrayList<Location.Google.Place.Data> mDataset;

  private EditText              mLocationInput;

  /**
   * The one place marked clicked, or null when nothing is chosen; creating a checkin requires it.
   */
  private Location.Google.Place.Data mSelectedLocation;

  /**
   * Null until the first location fix; both getData and searchLocations send no request while it
   * is null.
   */
  private android.location.Location mLocation;
  private FusedLocationProviderClient mFusedLocationClient;
  private LocationCallback      mLocationCallback;

  /**
   * Null means the next request fetches the first page; otherwise it is sent as the "page"
   * parameter.
   */
  private String                mPaginatorToken;
  /**
   * Blocks a second create request while one is pending.
   */
  private boolean               mRequestInFlight = false;

  /**
   * Must match the case handled in onRequestPermissionsResult.
   */
  private static final int      REQUEST_PERMISSION_LOCATION = 0;

  /**
   * Queries shorter than this are never sent. One character keeps the current list, and zero
   * characters reloads the nearby places.
   */
  private static final int      MIN_SEARCH_LENGTH = 2;

  public static Intent newIntent(Context context) {
    return new Intent(context, CheckinCreateActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_checkin_create);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar_checkin_create_activity));

    mDataset = new ArrayList<>();
    mAdapter = new CheckinCreateRecyclerAdapter(mDataset);
    ((CheckinCreateRecyclerAdapter) mAdapter).setListener(new CheckinLocationSelectedListener() {
      @Override
      public void onItemClicked(Location.Google.Place.Data location) {
        // The item is looked up again in mDataset by id, so the selection flags change on the list
        // the adapter shows.
        Location.Google.Place.Data checkedLocation = findLocationWithId(location.id);

        if (checkedLocation != null) {
          int index = mDataset.indexOf(checkedLocation);

          if (checkedLocation.isClicked()) {
            // Tapping the selected item clears it. Passing null to setCheckedOnLocationWithId
            // matches no id, so every item is unchecked.
            mSelectedLocation = null;
            setCheckedOnLocationWithId(null);

          } else if (!checkedLocation.isClicked()) {
            mSelectedLocation = checkedLocation;
            // Checks only this item and unchecks all others, keeping at most one place selected.
            setCheckedOnLocationWithId(checkedLocation.id);
          }

          mDataset.set(index, checkedLocation);
          mAdapter.notifyDataSetChanged();
        }
      }
    });

    mLocationCallback = new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult locationResult) {
        for (android.location.Location location : locationResult.getLocations()) {
          // Updates stop at the first fix, so location is a one-shot lookup.
          mFusedLocationClient.removeLocationUpdates(mLocationCallback);
          // The null check keeps getData from running twice when getLastLocation and this callback
          // both deliver a fix.
          if (mLocation == null) {
            mLocation = location;
            getData();
          }
        }
      }
    };

    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

    initViews();
    finishViewInit();
    // The first call usually finds mLocation null and only starts the permission and location
    // lookup; the callbacks call getData again afterwards.
    getData();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_checkin_create, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item != null) {
      if (item.getItemId() == R.id.action_create_checkin) {
        if (mSelectedLocation != null) {
          createCheckin();
        } else {
          // Without a selection nothing is sent; the user is asked to choose a place first.
          Toast.makeText(this,
                         R.string.checkins__checkin_create_location_error_message,
                         Toast.LENGTH_LONG)
               .show();
        }
      }
    }
    return super.onOptionsItemSelected(item);
  }

  public void createCheckin() {
    if (mRequestInFlight) {
      return;
    }
    // The flag is set before the loader appears and the post is sent, so repeated taps return at
    // the check above.
    mRequestInFlight = true;
    if (mRecyclerLayout != null) {
      mRecyclerLayout.showLoader();
    }

    Map<String, Object> params = new HashMap<>();
    params.put("google_maps_place_id", mSelectedLocation.placeId);

    if (mRequestInFlight) {
      Request.post(CheckinCreateActivity.this, Endpoints.createCheckin(), params, new CustomHttpResponseHandler() {
        @Override
        protected void onSuccess(int statusCode, Headers headers, String responseString) {
          // Other screens can learn of the new checkin through this local broadcast; the raw
          // response body travels in the "data" extra.
          Intent intent = new Intent("com.dalrador.checkin.created");
          intent.putExtra("data", responseString);
          LocalBroadcastManager
                  .getInstance(CheckinCreateActivity.this)
                  .sendBroadcast(intent);

          finish();
          mRequestInFlight = false;
        }

        @Override
        protected void onFailure(int statusCode, Headers headers, String responseString) {
          Toast.makeText(CheckinCreateActivity.this,
                         R.string.checkins__checkin_create_error_message,
                         Toast.LENGTH_LONG)
              .show();
          HashMap<String, String> extra = new HashMap<>();
          extra.put("server_error", responseString);
          // The server's response body is attached to the error report to help diagnose the
          // failure.
          RavenUtils.reportError(new Exception("There was an error creating the checkin."), extra);
        }

        @Override
        protected void onFailureCompletion() {
          if (mRecyclerLayout != null) {
            mRecyclerLayout.hideLoader();
          }
          // Clearing the flag here lets the user tap create again after the error.
          mRequestInFlight = false;
        }
      });
    }
  }

  /**
   * Walks the whole list, marking only the item whose id equals the argument and unmarking every
   * other. A null id unmarks all items and leaves mSelectedLocation unchanged. Each item's id must
   * be non-null, because equals is called on it.
   */
  private void setCheckedOnLocationWithId(String id) {
    int number = mDataset.size();

    for (int i = 0; i < number; i++) {
      if (mDataset.get(i).id.equals(id)) {
        mDataset.get(i).setClicked(true);
        mSelectedLocation = mDataset.get(i);
      } else {
        mDataset.get(i).setClicked(false);
      }
    }
  }

  /**
   * Linear scan that returns the first item with this id, or null when none matches.
   */
  private Location.Google.Place.Data findLocationWithId(String id) {
    int number = mDataset.size();

    for (int i = 0; i < number; i++) {
      if (mDataset.get(i).id.equals(id)) {
        return mDataset.get(i);
      }
    }
    return null;
  }

  protected void initViews() {
    mRecyclerLayout               = (RecyclerLayout) findViewById(R.id.checkin_create_recycler_layout);
    mLocationInput                = (EditText) findViewById(R.id.checkin_create_search_edit_text);

    // Set Horizontal Divider
    if (mRecyclerLayout != null) {
      mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
              .showLastDivider()
              .colorResId(R.color.divider_black)
              .margin((int)(16 * Dalrador.mDensity))
              .build());
    }

    mLocationInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // Any edit starts a new query, so the old page token must not be sent with it.
        mPaginatorToken = null;

        // For example, "ca" clears the list and searches, "" clears it and reloads nearby places,
        // and "c" keeps the list but marks pagination ended so no further page is requested.
        if (s.toString().length() >= MIN_SEARCH_LENGTH) {
          mDataset.clear();
          mAdapter.notifyDataSetChanged();
          searchLocations(s.toString());
        } else if (s.toString().length() == 0) {
          mDataset.clear();
          mAdapter.notifyDataSetChanged();
          getData();
        } else if (mRecyclerLayout != null) {
          mRecyclerLayout.setPaginationEnded(true);
        }
      }
    });
  }

  @Override
  protected void finishViewInit() {
    super.finishViewInit();
  }

  private void searchLocations(String search) {
    // Runs the same base-class step as getData before the request is built.
    super.getData();

    // Without a device location there is nothing to search around, so skip the search
    if (mLocation == null) {
      return;
    }

    Map<String, Object> params = new HashMap<>();

    params.put("latitude",  Double.toString(mLocation.getLatitude()));
    params.put("longitude", Double.toString(mLocation.getLongitude()));
    params.put("q", search);

    // Check if a paginator token is provided. If so, add it to the request data.
    if (mPaginatorToken != null) {
      // A token means a later page is being appended, so the full-screen loader is not shown; only
      // the first page shows it.
      params.put("page", mPaginatorToken);
    } else {
      if (mRecyclerLayout != null) {
        mRecyclerLayout.showLoader();
      }
    }

    final String endpoint = getResources().getString(R.string.search_locations);

    Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Headers headers, String responseString) {
        // Stale responses are dropped. If the user typed "caf" and then "cafe", the "caf" reply no
        // longer matches the field and is ignored.
        if (search.equals(mLocationInput.getText().toString())) {
          LocationsResponse response = Dalrador.mGson.fromJson(responseString, LocationsResponse.class);
          renderData(response);
        } else if (mLocationInput.getText().length() > 0
                && mLocationInput.getText().length() < MIN_SEARCH_LENGTH
                && mRecyclerLayout != null) {
          mRecyclerLayout.setLoadingData(false);
          mRecyclerLayout.hideLoader();
        }
      }

      @Override
      public void onFailure(int statusCode, Headers headers, String responseString) {
        onGetDataFailure(endpoint, statusCode, responseString, getResources().getString(R.string.get_location_error));
      }

      @Override
      protected void onFailureCompletion() {
        onGetDataFailureComplete();
      }
    });
  }

  @Override
  protected void getData() {
    super.getData();

    // Check GPS permission. If we don't have permission, skip data population and call
    // this method again in the permission callback
    if (mLocation == null) {
      // Permission and a fix are fetched first; a callback calls this method again once mLocation
      // is set.
      checkPermissionAndGetFusedLocation();
      return;
    }

    Map<String, Object> params = new HashMap<>();

    params.put("latitude",  Double.toString(mLocation.getLatitude()));
    params.put("longitude", Double.toString(mLocation.getLongitude()));

    // Check if a paginator token is provided. If so, add it to the request data.
    if (mPaginatorToken != null) {
      params.put("page", mPaginatorToken);
    } else {
      if (mRecyclerLayout != null) {
        mRecyclerLayout.showLoader();
      }
    }

    final String endpoint = getResources().getString(R.string.search_locations);

    Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Headers headers, String responseString) {
        // Nearby results arriving after the user has begun a text search are discarded so they do
        // not mix into the search list.
        if (mLocationInput.getText().length() < MIN_SEARCH_LENGTH) {
          LocationsResponse response = Dalrador.mGson.fromJson(responseString, LocationsResponse.class);
          renderData(response);
        }
      }

      @Override
      public void onFailure(int statusCode, Headers headers, String responseString) {
        onGetDataFailure(endpoint, statusCode, responseString, getResources().getString(R.string.get_location_error));
      }

      @Override
      protected void onFailureCompletion() {
        onGetDataFailureComplete();
      }
    });
  }

  /**
   * Appends rather than replaces, so callers clear mDataset before any fresh query. For later
   * pages, the items already shown stay.
   */
  protected void renderData(final LocationsResponse response) {

    // add response data to the end of our current dataset
    if (response.data.length != 0) {
      Collections.addAll(mDataset, response.data);

      // Update which locations are checked
      if (mSelectedLocation != null) {
        // New items arrive unmarked here, so items whose id matches the earlier choice are checked
        // again and the selection survives a reload.
        for (Location.Google.Place.Data location : mDataset) {
          if (location.id.equals(mSelectedLocation.id)) {
            location.setClicked(true);
          }
        }
      }

      mAdapter.notifyDataSetChanged();

    }

    if (mRecyclerLayout != null) {
      // The empty-state view depends on the total item count, so an empty later page does not hide
      // items already shown.
      if (mAdapter.getItemCount() == 0) {
        mRecyclerLayout.showNoContentView();
      } else {
        mRecyclerLayout.hideNoContentView();
      }
    }

    // If the response paginator data exists, set up the next token. Also allow for
    // pagination.
    if (response.paginator != null && response.paginator.token != null) {
      mPaginatorToken = response.paginator.token;

      if (mRecyclerLayout != null) {
        mRecyclerLayout.setPaginationEnded(false);
      }
    } else {
      if (mRecyclerLayout != null) {
        mRecyclerLayout.setPaginationEnded(true);
      }
    }

    // Reset loading booleans
    if (mRecyclerLayout != null) {
      mRecyclerLayout.setLoadingData(false);
      mRecyclerLayout.hideLoader();
    }
  }

  private void checkPermissionAndGetFusedLocation() {

    // Either coarse or fine permission is enough to ask for a location.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

      LocationRequest locationRequest = new LocationRequest()
              .setInterval(1000)
              .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

      // Updates and the last known location are requested together; getLastLocation can deliver
      // null, and the updates then supply the fix.
      mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);

      mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<android.location.Location>() {
        @Override
        public void onSuccess(android.location.Location location) {
          // The first source with a fix wins; it stops the updates and calls getData again.
          if (location != null && mLocation == null) {
            mLocation = location;
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            getData();
          }
        }
      });
    } else {
      requestPermissionsForLocation();
    }
  }

  private void requestPermissionsForLocation() {
    // Marshmallow+ Permission APIs
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // On versions before M no request is made, so without the permission the list stays empty.
      requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {

      // Request for access to device location
      case REQUEST_PERMISSION_LOCATION: {

        // Both permissions are requested together, so two results are expected, and either being
        // granted is enough. getData then finds the permission and starts the location lookup.
        if (grantResults.length > 1 &&
           (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

          getData();

        } else {

          DLog.w("User does not have sufficient permissions to access device location.");
          new AlertDialog.Builder(this)
                  .setTitle(R.string.permission_device_location_title)
                  .setMessage(R.string.permission_device_location_message)
                  .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Open Settings
                      Intent intent = new Intent();
                      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                      intent.addCategory(Intent.CATEGORY_DEFAULT);
                      // Opens this app's own details page in system settings, where the user can
                      // grant location access.
                      intent.setData(Uri.parse("package:" + getPackageName()));
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                      startActivity(intent);
                    }
                  }).create().show();
        }
      }
    }
  }

  @Override
  public void onNextPage() {
    // The next page goes through the search or getData with the stored token.
    String search = mLocationInput.getText().toString();
    // Uses the same length rule as the text watcher, so the next page continues whichever query
    // filled the list, with mPaginatorToken giving the page.
    if (search.length() >= MIN_SEARCH_LENGTH) {
      searchLocations(search);
    } else {
      getData();
    }
  }

  @Override
  protected void onDestroy() {
    // Stops location updates so the callback cannot call getData after the activity is gone.
    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    super.onDestroy();
  }

  @Override
  public void refresh() {
    super.refresh();

    mDataset.clear();
    mPaginatorToken = null;
    mAdapter.notifyDataSetChanged();
    // Setting empty text fires the text watcher's zero-length branch, which reloads the nearby
    // places from page one.
    mLocationInput.setText("");
  }
}
