/*
 * Shows one event in full and lets the user act on it from the toolbar menu. The event id, group
 * id and community flag come from the launching intent and are handed to
 * EventDetailsActivityViewModel, which loads the event and publishes each piece of screen state as
 * its own LiveData. Observers copy that state into views, menu items and a few fields; the map,
 * the hosted-by label and the menu are rebuilt from those fields as values arrive, in any order.
 * Menu actions are ignored until the first event object arrives, and deleting posts a request,
 * broadcasts the deleted event locally and closes the screen.
 */
package com.dalrador.androidnative.events.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dalrador.androidnative.base.activities.MembershipListActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.MembershipActivityTypes;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.enums.ReportContent;
import com.dalrador.androidnative.core.enums.StatActionTypes;
import com.dalrador.androidnative.core.enums.StatContentTypes;
import com.dalrador.androidnative.core.fragments.MemberActionRowFragment;
import com.dalrador.androidnative.core.interfaces.ReportContentListener;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.RequestErrorResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.ContentOptionsUtils;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.LoginUtils;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.StatUtils;
import com.dalrador.androidnative.core.views.ExpandableLinkifiedTextView;
import com.dalrador.androidnative.core.views.OverlayLoader;
import com.dalrador.androidnative.events.R;
import com.dalrador.androidnative.events.enums.EventDetailsState;
import com.dalrador.androidnative.events.repositories.EventsRepository;
import com.dalrador.androidnative.events.util.EventAlertDialogs;
import com.dalrador.androidnative.events.viewmodels.EventDetailsActivityViewModel;
import com.dalrador.androidnative.events.views.EventView;
import com.dalrador.androidnative.events.views.TaggedGroupView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

/**
 * Holds no event logic of its own beyond the map, the label and the delete request. It mirrors
 * view model state into views and routes menu taps to the view model or to other screens.
 */
public class EventDetailsActivity extends BaseDalradorActivity {

	private ImageView mHeaderImageView;
	private FrameLayout mHeaderImageViewContainer;
	private TextView mDateTextView;
	private TextView mTitleTextView;
	private TextView mDescriptionHeaderTextView;
	private ExpandableLinkifiedTextView mDescriptionTextView;
	private TextView mAddressTextView;
	private TextView mVisibilityAndHostTextView;
	private RelativeLayout mAddressContainer;
	private OverlayLoader mOverlayLoader;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RelativeLayout mVisibilityAndHostContainer;
	private RelativeLayout mMapFragmentWrapperRelativeLayout;
	private LinearLayout mRelatedEventsSection;
	private LinearLayout mRelatedEventsContainer;
	private AppCompatTextView mRelatedEventsSeeAllText;
	private FlexboxLayout mTaggedGroupsContainer;
	private GoogleMap mGoogleMap;
	private EventDetailsActivityViewModel mViewModel;
	/**
	 * Set once from the intent; stays 0 when the intent carries neither "data" nor "id".
	 */
	private int  mEventId;
	/**
	 * -1 means the event is not tied to a group; it is passed as is to the view model, stats and
	 * the attendees screen.
	 */
	private int  mGroupId = -1;
	/**
	 * Latest address from the view model, used as the query text of the geo link that opens an
	 * external map.
	 */
	private String mEventAddress;
	private String mHostName;
	private String mLocationName;
	/**
	 * Latitude, longitude and location name are boxed so that null means "not received yet"; the
	 * map draws only once all three are non-null.
	 */
	private Double mLocationLat;
	private Double mLocationLong;
	/**
	 * Set by the privacy observer and read by the hosted-by label, which expects it to be set
	 * before the label is built.
	 */
	private Boolean mIsPublicEvent;
	/**
	 * Menu item references stay null until onCreateOptionsMenu runs, so each observer that touches
	 * one checks for null first.
	 */
	private MenuItem mViewAttendeesMenuItem;
	private MenuItem mAttendMenuItem;
	private MenuItem mAcceptMenuItem;
	private MenuItem mDeclineMenuItem;
	private MenuItem mUnattendMenuItem;
	private MenuItem mShareMenuItem;
	private MenuItem mFlagContentMenuItem;
	private MenuItem mDeleteMenuItem;
	private MenuItem mEditMenuItem;
	private MenuItem mInviteMenuItem;
	/**
	 * Null until the view model's data observer first fires; the menu handler, delete and report
	 * all depend on it.
	 */
	private Event mEvent;
	/**
	 * True when the intent says so or when an event passed in whole has no author.
	 */
	private boolean mIsCommunity = false;

	/* Intents */
	public static Intent newIntent(Context context, Event event) {
		DLog.v("EventDetailsActivity: newIntent(Context context, Event event):");
		// The whole event is serialized with the shared Gson instance under "data";
		// handleIntentExtras reads it back the same way.
		Intent intent = new Intent(context, EventDetailsActivity.class);
		intent.putExtra("data", Dalrador.mGson.toJson(event));
		return intent;
	}

	/**
	 * Builds a launch intent from ids only, for callers without an Event object; the three values
	 * travel as separate extras.
	 */
	public static Intent newIntent(Context context, int eventId, int groupId, boolean isCommunity) {
		DLog.v(" : Context context, int eventId, int groupId, boolean isCommunity):");
		DLog.v("EventDetailsActivity: eventId: " + eventId + ", groupId: " + groupId + " isCommunity: " + isCommunity);
		Intent intent = new Intent(context, EventDetailsActivity.class);
		intent.putExtra("id", eventId);
		intent.putExtra("group_id", groupId);
		intent.putExtra("is_community", isCommunity);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initViews must run first because it calls setContentView; handleIntentExtras then fills
		// mEventId, mGroupId and mIsCommunity, which init below needs.
		initViews();
		handleIntentExtras();

		// Failure paths of the view model's network actions end here; each logs the message and
		// shows a fixed localized toast rather than the server text.
		EventDetailsActivityViewModel.EventDetailsCallbacks eventDetailsCallbacks
				= new EventDetailsActivityViewModel.EventDetailsCallbacks() {
			@Override
			public void onAttendEventError(String errorMessage) {
				DLog.e("Failed to attend Event: " + errorMessage);
				Toast.makeText(EventDetailsActivity.this,
						R.string.events__event_details__attend_event_error_message,
						Toast.LENGTH_LONG
				).show();
			}

			@Override
			public void onUnattendEventError(String errorMessage) {
				DLog.e("Failed to unattend Event: " + errorMessage);
				Toast.makeText(EventDetailsActivity.this,
					R.string.events__event_details__unattend_event_error_message,
					Toast.LENGTH_LONG
				).show();
			}

			@Override
			public void onAcceptInvitationError(String errorMessage) {
				DLog.e("Failed to accept invitation: " + errorMessage);
				Toast.makeText(EventDetailsActivity.this,
					R.string.events__event_details__accept_invite_error_message,
					Toast.LENGTH_LONG
				).show();
			}

			@Override
			public void onDeclineInvitationError(String errorMessage) {
				DLog.e("Failed to decline invitation: " + errorMessage);
				Toast.makeText(EventDetailsActivity.this,
					R.string.events__event_details__decline_invite_error_message,
					Toast.LENGTH_LONG
				).show();
			}

			@Override
			public void onShareEventSuccess() {
				Toast.makeText(
					EventDetailsActivity.this,
					getResources().getString(R.string.events__event__share_success_message__mobile),
					Toast.LENGTH_SHORT
				).show();
			}

			@Override
			public void onShareEventError(String errorMessage) {
				Toast.makeText(
					EventDetailsActivity.this,
					getResources().getString(R.string.events__event__share_error_message),
					Toast.LENGTH_LONG
				).show();

				// Share failures are also sent to the error reporter with the server message under
				// "server_error", unlike the other callbacks, which only log.
				DLog.e("There was an error sharing the event: " + errorMessage);
				HashMap<String, String> map = new HashMap<>();
				map.put("server_error", errorMessage);
				RavenUtils.reportError(new Exception("There was an error sharing the event"), map);
			}

			@Override
			public void handleGetRelatedEventsError() {
				Toast.makeText(
					EventDetailsActivity.this,
					R.string.events__event_details__get_related_events_error_message,
					Toast.LENGTH_SHORT
				).show();
			}
		};

		EventsRepository eventsRepository = EventsRepository.getInstance();
		// The view model is scoped to this activity, so it outlives a configuration change;
		// observers are attached before init hands it the ids from the intent.
		mViewModel = new ViewModelProvider(this).get(EventDetailsActivityViewModel.class);
		bindViewModelObservers();
		mViewModel.init(eventsRepository, eventDetailsCallbacks, mEventId, mGroupId, mIsCommunity);

		// Records one open of this event for stats, with the ids read from the intent.
		StatUtils.trackStat(this, StatContentTypes.EVENT, StatActionTypes.OPEN, mEventId, mGroupId);

	}


	/**
	 * Reads launch data: a serialized event under "data" wins over the id extras, which are read
	 * only when "data" is absent.
	 */
	private void handleIntentExtras() {
		if (getIntent().hasExtra("data")) {
			final Event event = Dalrador.mGson.fromJson(getIntent().getStringExtra("data"), Event.class);
			mEventId = event.id;
			if(event.group != null){
				mGroupId = event.group.id;
			}
			// An event with no author is treated as a community event.
			if(event.author == null){
				mIsCommunity = true;
			}
		} else if (getIntent().hasExtra("id")) {
			// The -1 default is never used here because hasExtra was checked first.
			mEventId = getIntent().getIntExtra("id", -1);
			if (getIntent().hasExtra("group_id")) {
				mGroupId = getIntent().getIntExtra("group_id", -1);
			}
			if (getIntent().hasExtra("is_community")) {
				mIsCommunity = getIntent().getBooleanExtra("is_community", false);
			}
		}
	}

	/**
	 * Inflates the layout, finds every view and sets up the static listeners; the map fragment,
	 * swipe refresh and related-events link are wired here.
	 */
	public void initViews() {
		setContentView(R.layout.activity_event_details);

		Toolbar toolbar = findViewById(R.id.toolbar_event_details_activity);
		setSupportActionBar(toolbar);

		mHeaderImageViewContainer = findViewById(R.id.event_details_header_image_container);
		mHeaderImageView = findViewById(R.id.event_details_header_image);
		mDateTextView = findViewById(R.id.event_details_date_text);
		mTitleTextView = findViewById(R.id.event_details_title);
		mDescriptionHeaderTextView = findViewById(R.id.event_details_event_details_label);
		mDescriptionTextView = findViewById(R.id.event_details_description_text);
		// The description is shown folded to six lines, with see more and see less text on its own
		// line.
		mDescriptionTextView.setMaxLines(6);
		mDescriptionTextView.setBoldSeeMoreText(false);
		mDescriptionTextView.setEllipsizedSeeMoreText(
				getResources().getString(R.string.events__event_details__see_more_details_text)
		);
		mDescriptionTextView.setEllipsizedSeeLessText(
				getResources().getString(R.string.events__event_details__see_less_details_text)
		);
		mDescriptionTextView.setSeeMoreOnNewLine(true);
		mVisibilityAndHostTextView = findViewById(R.id.event_details_visibility_and_host_text);
		mAddressContainer = findViewById(R.id.event_details_address_container);
		mAddressTextView = findViewById(R.id.event_details_address_text);
		// Tapping the address opens an external map, which does nothing until both coordinates are
		// known.
		mAddressContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGoogleMapsToLocation();
			}
		});
		mVisibilityAndHostContainer = findViewById(R.id.event_details_visibility_and_host_container);

		mOverlayLoader = findViewById(R.id.event_details_overlay_loader);
		mSwipeRefreshLayout = findViewById(R.id.event_details_swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(
				R.color.colorPrimary,
				R.color.colorPrimaryDark,
				R.color.colorPrimaryLight
		);
		// Pull to refresh reloads both the event and its related events through the view model.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		// The map only exists when the layout holds the fragment; without it mGoogleMap stays null
		// and updateGoogleMapData does nothing.
		SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.event_details_google_map);
		if(supportMapFragment != null) {
			// Size the map to 9:16 of the screen width, falling back to a fixed height
			DisplayMetrics outMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Fallback of 250dp, used only when no window manager is available; for example, at
			// density 3.0 this gives 750px.
			int supportMapHeightPx = (int) (250 * Dalrador.mDensity);
			if(wm != null) {
				wm.getDefaultDisplay().getMetrics(outMetrics);
				// 0.5625 is 9/16; a 1080px-wide screen gives (int)(1080 × 0.5625) = 607px.
				supportMapHeightPx = (int) (outMetrics.widthPixels * 0.5625);
			}
			if(supportMapFragment.getView() != null) {
				ViewGroup.LayoutParams params = supportMapFragment.getView().getLayoutParams();
				params.height = supportMapHeightPx;
				supportMapFragment.getView().setLayoutParams(params);
			}
			// The map arrives asynchronously; once it is ready, any location values already
			// received are drawn right away.
			supportMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mGoogleMap = googleMap;
					updateGoogleMapData();
				}
			});
		}
		mMapFragmentWrapperRelativeLayout = findViewById(R.id.event_details_activity_location_relative_layout);

		mRelatedEventsSection = findViewById(R.id.event_details_activity_related_events_section);
		mRelatedEventsContainer = findViewById(R.id.event_details_activity_related_events_container);
		mRelatedEventsSeeAllText = findViewById(R.id.events_details_activity_see_all_text);
		mRelatedEventsSeeAllText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full related-events list for the event held at the time of the tap.
				startActivity(RelatedEventsListActivity.newIntent(EventDetailsActivity.this, mEvent));
			}
		});
		mTaggedGroupsContainer = findViewById(R.id.event_details_tagged_groups_layout);
		initClickListeners();
	}

	private void initClickListeners() {
		mVisibilityAndHostContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickHostedByRegion();
			}
		});
	}

	/**
	 * Subscribes to every view model LiveData, tied to this activity's lifecycle, so updates stop
	 * while it is destroyed. Most observers either set one view or store a field and rebuild a
	 * widget built from several fields.
	 */
	private void bindViewModelObservers() {
		mViewModel.getData().observe(this, new Observer<Event>() {
			@Override
			public void onChanged(Event event) {
				// mEvent is the source for the menu actions, the attendees and invite screens, and
				// the related-events list. Until this first fires, those actions are skipped or
				// guarded. The menu is built again, as its delete item is decided from mEvent.
				mEvent = event;
				invalidateOptionsMenu();
			}
		});

		// Shows or hides the full-screen loader; the swipe spinner below is driven by a separate
		// value.
		mViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean isLoading) {
				if(isLoading) {
					mOverlayLoader.show();
				} else {
					mOverlayLoader.hide();
				}
			}
		});

		mViewModel.getIsSwipeRefreshDisplayed().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean isSwipeRefreshDisplayed) {
				mSwipeRefreshLayout.setRefreshing(isSwipeRefreshDisplayed);
			}
		});

		// The view model sends an error object every time; only those with showError set produce a
		// toast with its string resource.
		mViewModel.getShouldShowGetEventDetailsError().observe(this, new Observer<RequestErrorResponse>() {
			@Override
			public void onChanged(RequestErrorResponse response) {
				if(response.showError) {
					Toast.makeText(EventDetailsActivity.this, response.stringRef, Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		// Glide loads the image URL into the header view.
		mViewModel.getHeaderImage().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String imageUrl) {
				Glide.with(EventDetailsActivity.this)
						.load(imageUrl)
						.into(mHeaderImageView);
			}
		});

		mViewModel.getDateText().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String dateText) {
				mDateTextView.setText(dateText);
			}
		});

		mViewModel.getTitleText().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String title) {
				mTitleTextView.setText(title);
			}
		});

		mViewModel.getEventDescription().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String s) {
				mDescriptionTextView.setExpandableText(s);
			}
		});

		mViewModel.getAddressText().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String address) {
				// The address is kept as well as shown, because the external map link needs it as
				// its query.
				mEventAddress = address;
				mAddressTextView.setText(address);
			}
		});

		// Latitude, longitude and location name each call updateGoogleMapData; the marker appears
		// on whichever of them, or map readiness, comes last.
		mViewModel.getLocationLat().observe(this, new Observer<Double>() {
			@Override
			public void onChanged(Double locationLat) {
				mLocationLat = locationLat;
				updateGoogleMapData();
			}
		});

		mViewModel.getLocationLong().observe(this, new Observer<Double>() {
			@Override
			public void onChanged(Double locationLong) {
				mLocationLong = locationLong;
				updateGoogleMapData();
			}
		});

		mViewModel.getAttendButtonEnabled().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean enabled) {
				// Both this enabled flag and the attend visibility value below set the same item's
				// visibility, so whichever is emitted last decides.
				if (mAttendMenuItem != null) mAttendMenuItem.setVisible(enabled);
			}
		});

		// The attending count is observed but not shown anywhere on this screen.
		mViewModel.getAttendingCount().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer integer) {
			}
		});
		mViewModel.getHeaderImageContainerVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				mHeaderImageViewContainer.setVisibility(visibility);
			}
		});
		mViewModel.getEventDescriptionVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				mDescriptionTextView.setVisibility(visibility);
				mDescriptionHeaderTextView.setVisibility(visibility);
			}
		});
		mViewModel.getAddressContainerVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				mAddressContainer.setVisibility(visibility);
			}
		});
		mViewModel.getMapFragmentContainerVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				mMapFragmentWrapperRelativeLayout.setVisibility(visibility);
			}
		});
		mViewModel.getShareButtonVisibility().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean visibility) {
				if (mShareMenuItem != null) mShareMenuItem.setVisible(visibility);
			}
		});
		// Menu visibility values arrive as View visibility constants; only View.VISIBLE shows the
		// item, GONE or INVISIBLE hide it.
		mViewModel.getAttendButtonVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				if (mAttendMenuItem != null) mAttendMenuItem.setVisible(getViewVisibility(visibility));
			}
		});
		mViewModel.getAcceptInviteButtonVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				if (mAcceptMenuItem != null) mAcceptMenuItem.setVisible(getViewVisibility(visibility));
			}
		});
		mViewModel.getDeclineInviteButtonVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				if (mDeclineMenuItem != null) mDeclineMenuItem.setVisible(getViewVisibility(visibility));
			}
		});
		mViewModel.getAttendingButtonVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				if (mUnattendMenuItem != null) mUnattendMenuItem.setVisible(getViewVisibility(visibility));
			}
		});
		mViewModel.getEditButtonVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				if (mEditMenuItem != null) mEditMenuItem.setVisible(getViewVisibility(visibility));
			}
		});
		mViewModel.getInviteButtonVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				if (mInviteMenuItem != null) mInviteMenuItem.setVisible(getViewVisibility(visibility));
			}
		});

		// The options visibility value is observed but changes nothing here.
		mViewModel.getOptionsButtonVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {

			}
		});
		mViewModel.getLocationName().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String locationName) {
				mLocationName = locationName;
				updateGoogleMapData();
			}
		});
		// Privacy and host name each rebuild the same label, so it is correct after either one
		// changes.
		mViewModel.getEventPrivacy().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean isPublicEvent) {
				mIsPublicEvent = isPublicEvent;
				updateVisibilityAndHostedByLabel();
			}
		});
		mViewModel.getHostName().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String hostName) {
				mHostName = hostName;
				updateVisibilityAndHostedByLabel();
			}
		});
		// Rebuilds the related events list from scratch: old rows are removed, then one EventView
		// is added per event; a null or empty list leaves it empty.
		mViewModel.getRelatedEvents().observe(this, new Observer<List<Event>>() {
			@Override
			public void onChanged(List<Event> events) {
				mRelatedEventsContainer.removeAllViews();
				if(events != null && events.size() > 0){
					for (Event event : events) {
						EventView eventView = new EventView(EventDetailsActivity.this);
						eventView.setData(event);
						mRelatedEventsContainer.addView(eventView);
					}
				}
			}
		});
		mViewModel.getRelatedEventsSectionVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				mRelatedEventsSection.setVisibility(visibility);
			}
		});
		// Same rebuild pattern as related events, with one TaggedGroupView per tagged group.
		mViewModel.getTaggedGroups().observe(this, new Observer<List<Group>>() {
			@Override
			public void onChanged(List<Group> groups) {
				mTaggedGroupsContainer.removeAllViews();
				for (Group group : groups) {
					TaggedGroupView taggedGroup = new TaggedGroupView(EventDetailsActivity.this);
					taggedGroup.setData(group);
					mTaggedGroupsContainer.addView(taggedGroup);
				}
			}
		});
		mViewModel.getTaggedGroupsVisibility().observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer visibility) {
				mTaggedGroupsContainer.setVisibility(visibility);
			}
		});
	}

	/**
	 * Builds the "visibility, hosted by" line from the privacy flag and host name, bolding only
	 * the host name. Without a host name only the privacy text is shown.
	 */
	private void updateVisibilityAndHostedByLabel() {
		String privacy;
		if(mIsPublicEvent){
			privacy = getResources().getString(R.string.events__event_details__privacy_public_event);
		} else {
			privacy = getResources().getString(R.string.events__event_details__privacy_private_event);
		}

		if(mHostName != null) {
			String hostedBy = String.format(
				getResources().getString(R.string.events__event_details__hosted_by_format),
				mHostName
			);
			String visibilityHostedBy = String.format(
				getResources().getString(R.string.events__event_details__visibility_hosted_by_format),
				privacy,
				hostedBy
			);
			Spannable spannable = new SpannableString(visibilityHostedBy);
			// The bold range is found by searching for the host name in the formatted text and
			// covers its first occurrence; if the text were "Public event · Hosted by Chess Club",
			// the span would run from 25 to 35.
			spannable.setSpan(new StyleSpan(Typeface.BOLD),
					visibilityHostedBy.indexOf(mHostName),
					visibilityHostedBy.indexOf(mHostName) + mHostName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mVisibilityAndHostTextView.setText(spannable, TextView.BufferType.SPANNABLE);
		} else {
			mVisibilityAndHostTextView.setText(privacy);
		}

	}

	/**
	 * Reloads the event and its related events; the swipe spinner is then driven by the view
	 * model's flag.
	 */
	private void refresh() {
		mViewModel.getEventDetails();
		mViewModel.getRelatedEvents();
	}

	/**
	 * Draws a single titled marker at the event location and makes the whole map a link to an
	 * external map. Callers reach it from map readiness and from three observers, so it runs
	 * several times.
	 */
	private void updateGoogleMapData() {
		// All four values must be present; any missing one makes the call a no-op, to be repeated
		// when the missing value arrives.
		if(mGoogleMap != null && mLocationLat != null && mLocationLong != null && mLocationName != null) {
			LatLng eventLocation = new LatLng(mLocationLat, mLocationLong);
			MarkerOptions markerOptions = new MarkerOptions().visible(true).position(eventLocation);
			markerOptions.title(mLocationName);
			// Clearing first keeps only one marker no matter how many times this runs.
			mGoogleMap.clear();
			mGoogleMap.addMarker(markerOptions).showInfoWindow();
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(eventLocation, 16));
			// Scrolling is off so the small map stays centered on the event at zoom level 16; taps
			// go to the external map instead.
			mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
			mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					openGoogleMapsToLocation();
				}
			});
			mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					openGoogleMapsToLocation();
					// Returning true consumes the marker tap, so the map does not run its own
					// marker click handling.
					return true;
				}
			});
		}
	}

	/**
	 * Opens any app that handles geo links at the event coordinates, with the address as the
	 * search text; with coordinates 51.5 and -0.12 and address "1 Main St" the link is
	 * "geo:51.5,-0.12?q=1%20Main%20St".
	 */
	private void openGoogleMapsToLocation() {
		if(mLocationLat != null && mLocationLong != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:" + mLocationLat + "," + mLocationLong + "?q=" + Uri.encode(mEventAddress)));
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// If the member invite fragment tagged "InviteTAG" is showing, Back closes it instead of
		// leaving the screen.
		MemberActionRowFragment inviteFragment = (MemberActionRowFragment) fm.findFragmentByTag("InviteTAG");
		if (inviteFragment != null && inviteFragment.isVisible()){
			inviteFragment.closeFragment();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Opens the invite screen for the event's group and the event; the menu path calls it only
	 * after mEvent is set.
	 */
	public void onClickInviteButton() {
		DLog.v(TAG + ": onClickInviteButton:");
		startActivity(
				EventInviteCreateActivity.newIntent(
						this,
						mEvent.group,
						mEvent
				)
		);
	}

	public void onClickShareButton() {
		DLog.v(TAG + ": onClickShareButton:");
		// Anonymous users get a registration prompt instead of the share dialog.
		if(Dalrador.isUserAnonymous()) {
			LoginUtils.showRegistrationAlert(
					EventDetailsActivity.this,
					getResources().getString(R.string.anonymous_alert_dialog_message_share_event)
			);
		} else {
			// Sharing runs only after the user confirms; cancel just dismisses.
			final AlertDialog alertDialog = new AlertDialog.Builder(EventDetailsActivity.this)
					.setTitle(getResources().getString(R.string.events__event__share_button_title))
					.setMessage(getResources().getString(R.string.events__event__share_confirmation_message))
					.setPositiveButton(getResources().getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							mViewModel.shareEvent();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					}).create();

			// Button colors are set in the show listener because the dialog's buttons exist only
			// once it is shown.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
							.setTextColor(getResources().getColor(R.color.colorPrimary));
					alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
							.setTextColor(getResources().getColor(R.color.disabled_black));
				}
			});
			alertDialog.show();
		}
	}
	/**
	 * Opens the attendee membership list for this event and its group id, -1 when there is no
	 * group.
	 */
	public void openEventAttendeesActivity() {
		DLog.v(TAG + ": openEventAttendeesActivity: ");
		startActivity(MembershipListActivity.newIntent(
			EventDetailsActivity.this,
			mEvent.id,
			MembershipActivityTypes.ATTENDEES,
			mGroupId
		));
	}

	/**
	 * Opens the author's profile only when the event has an author and the profile module is
	 * loaded; otherwise the tap does nothing.
	 */
	public void onClickHostedByRegion() {
		DLog.v(TAG + ": onClickHostedByRegion: ");
		if (mEvent != null && mEvent.author != null) {
			if (ModuleUtils.isModuleLoaded(EventDetailsActivity.this, ModuleTypes.PROFILE)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("id", mEvent.author.id);
				// The profile screen is addressed by class name, with the author id passed under
				// "id".
				intent.setComponent(new ComponentName(EventDetailsActivity.this, "com.dalrador.androidnative.profile.activities.ProfileActivity"));
				startActivity(intent);
			}
		}
	}


	/**
	 * Inflates the menu, keeps references to its items and sets each item's first visibility from
	 * the view model's current values. It runs again after each invalidateOptionsMenu, such as
	 * when new event data arrives.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_event_details_activity, menu);

		mAttendMenuItem = menu.findItem(R.id.menu_event_details_activity_attend_menu_item);
		mAcceptMenuItem = menu.findItem(R.id.menu_event_details_activity_accept_menu_item);
		mDeclineMenuItem = menu.findItem(R.id.menu_event_details_activity_decline_menu_item);
		mUnattendMenuItem = menu.findItem(R.id.menu_event_details_activity_unattend_menu_item);
		mShareMenuItem = menu.findItem(R.id.menu_event_details_activity_share_menu_item);
		mViewAttendeesMenuItem = menu.findItem(R.id.menu_event_details_activity_view_attendees_menu_item);
		mFlagContentMenuItem = menu.findItem(R.id.menu_event_details_activity_flag_content_menu_item);
		mDeleteMenuItem = menu.findItem(R.id.menu_event_details_activity_delete_menu_item);
		mEditMenuItem = menu.findItem(R.id.menu_event_details_activity_edit_menu_item);
		mInviteMenuItem = menu.findItem(R.id.menu_event_details_activity_invite_menu_item);

		// Values not yet emitted are null and map to hidden, so items start hidden until the view
		// model reports them.
		setMenuItemVisibility(mAttendMenuItem, canUserAttendEvent());
		setMenuItemVisibility(mAcceptMenuItem, canUserAcceptEvent());
		setMenuItemVisibility(mUnattendMenuItem, canUserUnattendEvent());
		setMenuItemVisibility(mShareMenuItem, canUserShareEvent());
		setMenuItemVisibility(mViewAttendeesMenuItem, canUserViewAttendeesEvent());
		setMenuItemVisibility(mFlagContentMenuItem, canUserFlagContentEvent());
		setMenuItemVisibility(mDeleteMenuItem, canDeleteEvent());
		setMenuItemVisibility(mDeclineMenuItem, canDeclineEvent());
		setMenuItemVisibility(mEditMenuItem, canEditEvent());
		setMenuItemVisibility(mInviteMenuItem, canInviteToEvent());

		return super.onCreateOptionsMenu(menu);
	}

	private void setMenuItemVisibility(MenuItem menuItem, boolean isVisible) {
		if (isVisible)
			menuItem.setVisible(true);
		else
			menuItem.setVisible(false);
	}

	/**
	 * True only for View.VISIBLE; null also counts as hidden.
	 */
	private boolean getViewVisibility(Integer visibility) {
		return  visibility != null && visibility == View.VISIBLE;
	}

	/**
	 * A null Boolean counts as hidden.
	 */
	private boolean getViewVisibility(Boolean isVisible) {
		return  isVisible != null ? isVisible : false;
	}


	private boolean canUserAttendEvent() { return getViewVisibility(mViewModel.getAttendButtonVisibility().getValue());}
	private boolean canUserAcceptEvent() { return getViewVisibility(mViewModel.getAcceptInviteButtonVisibility().getValue());}
	private boolean canUserUnattendEvent() { return getViewVisibility(mViewModel.getAttendingButtonVisibility().getValue());}
	private boolean canUserShareEvent() { return getViewVisibility(mViewModel.getShareButtonVisibility().getValue());}
	/**
	 * The attendees item is always shown.
	 */
	private boolean canUserViewAttendeesEvent() { return getViewVisibility(true);}
	private boolean canUserFlagContentEvent() { return PermissionUtils.canFlagContent();}
	/**
	 * Delete cannot be offered before the event is loaded; afterwards the permission check uses
	 * the event and its group.
	 */
	private boolean canDeleteEvent() {
		if(mEvent == null) {
			return false;
		} else {
			return PermissionUtils.canDeleteEvent(mEvent, mEvent.group);
		}
	}
	private boolean canDeclineEvent() { return getViewVisibility(mViewModel.getDeclineInviteButtonVisibility().getValue());}
	private boolean canEditEvent() { return getViewVisibility(mViewModel.getEditButtonVisibility().getValue()); }
	private boolean canInviteToEvent() { return getViewVisibility(mViewModel.getInviteButtonVisibility().getValue()); }

	/**
	 * Handles each menu item; several independent checks on the item id, of which at most one
	 * matches. Every path ends by passing the item to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem persistentMenuItem) {

		// Before the event is loaded no action runs, since most of them read mEvent.
		if(persistentMenuItem == null || mViewModel == null || mEvent == null) {
			return super.onOptionsItemSelected(persistentMenuItem);
		}

		if (persistentMenuItem.getItemId() == R.id.menu_event_details_activity_attend_menu_item) {
			// An ended event is refused first; then an event whose invitationOptions is "I" shows
			// the invitation-required message; only otherwise does the view model attend.
			if (mViewModel.getUIState() != null
					&& mViewModel.getUIState().getValue() == EventDetailsState.DATE_PASSED) {
				Toast.makeText(
					EventDetailsActivity.this,
					getResources().getString(R.string.events__event__event_ended_error_message),
					Toast.LENGTH_LONG
				).show();
			} else if (mEvent.invitationOptions.equals("I")) {
				Toast.makeText(
						EventDetailsActivity.this,
						getResources().getString(R.string.events__event__attend_invitation_required_error_message),
						Toast.LENGTH_LONG
				).show();
			} else {
				mViewModel.attendEvent();
			}
		}

		// Unattend, accept and decline go straight to the view model, which reports failures
		// through the callbacks set in onCreate.
		if (persistentMenuItem.getItemId() == R.id.menu_event_details_activity_unattend_menu_item) {
			mViewModel.unattendEvent();
		}

		if (persistentMenuItem.getItemId() == R.id.menu_event_details_activity_share_menu_item) {
			onClickShareButton();
		}

		if (persistentMenuItem.getItemId() == R.id.menu_event_details_activity_view_attendees_menu_item) {
			openEventAttendeesActivity();
		}

		if (persistentMenuItem.getItemId() == R.id.menu_event_details_activity_accept_menu_item) {
			mViewModel.acceptEventInvitation();
		}
		if (persistentMenuItem.getItemId() == R.id.menu_event_details_activity_decline_menu_item) {
			mViewModel.declineEventInvitation();
		}
		// Deleting needs confirmation in a dialog; only confirming calls deleteEvent.
		if (persistentMenuItem.getItemId() == R.id.menu_event_details_activity_delete_menu_item) {
			EventAlertDialogs.DeleteEvent.showDeleteEventDialog(
				EventDetailsActivity.this,
				new EventAlertDialogs.DeleteEvent.DeleteEventCallback() {
					@Override
					public void onDeleteEventConfirmed() {
						deleteEvent(mEvent);
					}
				}
			);

		}

		if (persistentMenuItem.getItemId() == R.id.menu_event_details_activity_invite_menu_item) {
			onClickInviteButton();
		}

		// Reporting also needs confirmation; the event's in-progress flag is set before the report
		// and cleared on both success and failure.
		if (persistentMenuItem.getItemId() == R.id.menu_event_details_activity_flag_content_menu_item) {
			EventAlertDialogs.ReportEvent.showReportEventDialog(
					EventDetailsActivity.this,
					new EventAlertDialogs.ReportEvent.ReportEventCallback() {
						@Override
						public void onReportEventConfirmed() {
							mEvent.setPerformingContentOptionsAction(true);
							ContentOptionsUtils.reportContent(
									EventDetailsActivity.this,
									ReportContent.EVENT,
									mEvent.id,
									mEvent.group,
									new ReportContentListener() {
										@Override
										public void onSuccess() {
											mEvent.setPerformingContentOptionsAction(false);
											Toast.makeText(
													EventDetailsActivity.this,
													com.dalrador.androidnative.base.R.string.content_options_event_reported_toast,
													Toast.LENGTH_SHORT
											).show();
										}

										@Override
										public void onFailure() {
											mEvent.setPerformingContentOptionsAction(false);
											Toast.makeText(
													EventDetailsActivity.this,
													com.dalrador.androidnative.base.R.string.content_options_report_error,
													Toast.LENGTH_SHORT
											).show();
										}
									}
							);

						}
					});
		}
		return super.onOptionsItemSelected(persistentMenuItem);
	}

	/**
	 * Deletes the event through the group endpoint when it has a group, or the plain endpoint
	 * otherwise, then closes the screen.
	 */
	private void deleteEvent(final Event event) {
		mEvent.setPerformingContentOptionsAction(true);
		if (event != null) {
			String requestUrl = event.group != null
					? Endpoints.deleteGroupEvent(event.group.id, event.id)
					: Endpoints.deleteEvent(event.id);
			// The request is a POST with no body; results arrive in the handler below.
			Request.post(EventDetailsActivity.this, requestUrl, null,
					new CustomHttpResponseHandler() {
						@Override
						protected void onSuccess(int statusCode, Headers headers, String response) {
							Toast.makeText(
								EventDetailsActivity.this,
								com.dalrador.androidnative.base.R.string.events__event__delete_success_message__mobile,
								Toast.LENGTH_SHORT
							).show();

							if (EventDetailsActivity.this != null) {
								// Receivers registered locally for "com.dalrador.event.deleted" get
								// the deleted event as JSON under "data".
								Intent localIntent = new Intent("com.dalrador.event.deleted");
								localIntent.putExtra("data", Dalrador.mGson.toJson(event));
								LocalBroadcastManager.getInstance(EventDetailsActivity.this).sendBroadcast(localIntent);
							}
						}

						// On failure the user gets a toast and the server response is sent to the
						// error reporter under "server_error".
						@Override
						protected void onFailure(int statusCode, Headers headers, String errorResponse) {
							Toast.makeText(
								EventDetailsActivity.this,
								com.dalrador.androidnative.base.R.string.events__event__delete_button_title,
								Toast.LENGTH_SHORT
							).show();

							HashMap<String, String> map = new HashMap<>();
							map.put("server_error", errorResponse);
							RavenUtils.reportError(new Exception("There was an error deleting the event."), map);
						}

						@Override
						protected void onFailureCompletion() {
							mEvent.setPerformingContentOptionsAction(false);
						}
					}
			);
			// The screen closes right after the request is sent, without waiting for its result.
			finish();
		}
	}
}
