/*
 * A side navigation drawer that inflates its layout and, once at construction, shows or hides each
 * menu row from feature toggles, permissions and the current account mode. Row clicks start the
 * matching activity, and most then report the click through a listener held in a static field, so
 * every instance shares it. initView must find every row before initClickListeners runs, because
 * the listeners are attached to those fields. The header then shows either a sign-up prompt for
 * anonymous users or the community's cover photo. Later header refreshes go through
 * setDataForCommunityHeader, while row visibility is never re-evaluated after construction.
 */
package com.dalrador.androidnative.home.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.AboutActivity;
import com.dalrador.androidnative.base.activities.AlbumsActivity;
import com.dalrador.androidnative.base.activities.CommunityJoinActivity;
import com.dalrador.androidnative.base.activities.GroupsActivity;
import com.dalrador.androidnative.base.activities.PagesActivity;
import com.dalrador.androidnative.base.activities.StreamsActivity;
import com.dalrador.androidnative.base.modules.communityswitcher.CommunitySwitcherActivity;
import com.dalrador.androidnative.base.modules.scheduledstreams.activities.ScheduledStreamsListActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.ComponentGalleryActivity;
import com.dalrador.androidnative.core.activities.DriveActivity;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.interfaces.DrawerItemClickedListener;
import com.dalrador.androidnative.core.interfaces.PageSwitcherPageSelectedListener;
import com.dalrador.androidnative.core.layout.RatioRelativeLayout;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.views.ScalingBackgroundImageView;
import com.dalrador.androidnative.events.activities.EventsActivity;
import com.dalrador.androidnative.home.activities.CommunityPostsActivity;
import com.dalrador.androidnative.home.activities.LoginActivity;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Root view of the drawer; the inflated layout is merged into this LinearLayout, so all child
 * lookups below search its own subtree.
 */
public class HomeNavigationLeftDrawer extends LinearLayout {

	// - Views
	private LinearLayout mCommunityPostsRow;
	/**
	 * Each row field is assigned in initView and is non-null afterwards only if the layout has the
	 * matching id; the listeners in initClickListeners assume it does.
	 */
	private LinearLayout mCommunityDriveRow;
	private LinearLayout mCommunityAlbumsRow;

	private LinearLayout mCommunityProfileLayout;
	private LinearLayout mCommunityStreamsRow;

	private LinearLayout mCommunityForumsRow;
	private LinearLayout mCommunityDonateRow;

	private LinearLayout mCommunityGroupsRow;
	private LinearLayout mCommunityPagesRow;

	private LinearLayout mCommunityEventsRow;
	private LinearLayout mCommunityAboutRow;
	private LinearLayout mCommunityJoinRow;
	private LinearLayout mCommunityStoreRow;

	private LinearLayout mSwitchCommunityView;
	private LinearLayout mCommunityScheduledRow;
	private LinearLayout mSwitchToUserAccountView;

	/**
	 * The debug section holds the component gallery row; it is hidden in initView regardless of
	 * build or account.
	 */
	private LinearLayout mDebugSection;
	private LinearLayout mComponentGalleryRow;

	// Community Header
	private RatioRelativeLayout mCommunityHeaderCoverPhotoBackgroundColorView;
	/**
	 * The cover photo image and the color background view below are shown one at a time by
	 * setDataForCommunityHeader.
	 */
	private ScalingBackgroundImageView mCommunityHeaderCoverPhotoImage;
	private RoundedImageView mCommunityHeaderAvatarImage;
	private TextView mCommunityHeaderDisplayNameText;
	private FrameLayout mCommunityHeaderContainer;

	// Anonymous User Header
	private LinearLayout mAnonymousHeaderContainer;
	/**
	 * Receives the formatted, partly bold prompt built in setDataForAnonymousUser.
	 */
	private TextView mAnonymousHeaderText;
	private AppCompatButton mAnonymousHeaderButton;

	// - Statics
	static public DrawerItemClickedListener mListener;

	private PageSwitcherPageSelectedListener mPageSwitcherPageSelectedListener;

	// - CTORS
	public HomeNavigationLeftDrawer(Context ctx) {
		super(ctx);
		// Every constructor runs the same setup after super, so the view works whether it is
		// created in code or inflated from XML.
		initView();

	}
	
	public HomeNavigationLeftDrawer(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		initView();

	}
	
	public HomeNavigationLeftDrawer(Context ctx, AttributeSet attrs, int defStyleAttr) {
		super(ctx, attrs, defStyleAttr);

		initView();

	}
	
	// - Create our View
	private void initView() {

		// Inflate our View
		inflate(getContext(), R.layout.home_navigation_left_drawer, this);

		//
		// Join Dalrador Button
		//
		mCommunityJoinRow = findViewById(R.id.left_nav_drawer_community_section_community_join_row);

		//
		// Content Views
		//
		// - Community Posts Row
		mCommunityPostsRow = findViewById(R.id.left_nav_drawer_community_section_community_posts_row);
		// Rows use the same pattern: VISIBLE when the checks pass, otherwise GONE, so hidden rows
		// take no space in the drawer.
		if (PermissionUtils.canReadCommunityPosts()) {
			mCommunityPostsRow.setVisibility(View.VISIBLE);
		} else {
			mCommunityPostsRow.setVisibility(View.GONE);
		}

		// - Drive Row
		mCommunityDriveRow = findViewById(R.id.left_nav_drawer_community_section_drive_row);
		if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.DRIVE)) {
			mCommunityDriveRow.setVisibility(View.VISIBLE);
		} else {
			mCommunityDriveRow.setVisibility(View.GONE);
		}

		// - Albums Row
		mCommunityAlbumsRow = findViewById(R.id.left_nav_drawer_community_section_albums_row);
		// The row needs both the feature toggle and the read permission; the toggle is checked
		// first, so the permission call is skipped when the feature is off.
		if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.ALBUMS) && PermissionUtils.canReadAlbums(null, true)) {
			mCommunityAlbumsRow.setVisibility(View.VISIBLE);
		} else {
			mCommunityAlbumsRow.setVisibility(View.GONE);
		}

		// - Profile Layout for Community Header
		mCommunityProfileLayout = findViewById(R.id.left_nav_drawer_community_section_profile_row);

		// - Community Streams Row
		mCommunityStreamsRow = findViewById(R.id.left_nav_drawer_community_section_community_streams_row);
		// Streams uses the same two-step check as albums: feature toggle first, then read
		// permission.
		if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.STREAMS) && PermissionUtils.canReadStreams(null, true)) {
			mCommunityStreamsRow.setVisibility(View.VISIBLE);
		} else {
			mCommunityStreamsRow.setVisibility(View.GONE);
		}

		// - Community Forums Row
		mCommunityForumsRow = findViewById(R.id.left_nav_drawer_community_section_community_forums_row);
		if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.FORUMS) && PermissionUtils.canReadForums()) {
			mCommunityForumsRow.setVisibility(View.VISIBLE);
		} else {
			mCommunityForumsRow.setVisibility(View.GONE);
		}

		// - Community Donate Row
		mCommunityDonateRow = findViewById(R.id.left_nav_drawer_community_section_community_donations_row);
		if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.DONATIONS)) {
			mCommunityDonateRow.setVisibility(View.VISIBLE);
		} else {
			mCommunityDonateRow.setVisibility(View.GONE);
		}

		// - Groups Row
		mCommunityGroupsRow = findViewById(R.id.left_nav_drawer_community_section_groups_row);
		if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.GROUPS)) {
			mCommunityGroupsRow.setVisibility(View.VISIBLE);
		} else {
			mCommunityGroupsRow.setVisibility(View.GONE);
		}

		// - Community Pages Row
		mCommunityPagesRow = findViewById(R.id.left_nav_drawer_community_section_pages_row);
		if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.PAGES)) {
			mCommunityPagesRow.setVisibility(View.VISIBLE);
		} else {
			mCommunityPagesRow.setVisibility(View.GONE);
		}

		// - Community Events Row
		mCommunityEventsRow = findViewById(R.id.left_nav_drawer_community_section_events_row);
		if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.EVENTS)) {
			mCommunityEventsRow.setVisibility(View.VISIBLE);
		} else {
			mCommunityEventsRow.setVisibility(View.GONE);
		}

		// - Community About Row
		mCommunityAboutRow = findViewById(R.id.left_nav_drawer_about_view);

		// - Community Store Row
		mCommunityStoreRow = findViewById(R.id.left_nav_drawer_community_section_store_row);
		if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.STORE)) {
			mCommunityStoreRow.setVisibility(View.VISIBLE);
		} else {
			mCommunityStoreRow.setVisibility(View.GONE);
		}

		// - Community Switch View
		mSwitchCommunityView = findViewById(R.id.left_nav_drawer_switch_community_view);
		// The click listener is attached here, but whether the row can be seen is decided further
		// down, together with the join row.
		mSwitchCommunityView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Launch our Community Switcher
				getContext().startActivity(CommunitySwitcherActivity.newIntent(getContext()));
			}
		});

		// - Scheduled Row
		mCommunityScheduledRow = findViewById(R.id.left_nav_drawer_community_scheduled_row);
		// The scheduled row needs three things: the streams feature, permission to create an admin
		// stream, and the app acting as a community rather than a member.
		if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.STREAMS) &&
				PermissionUtils.canCreateAdminStream(null) && Dalrador.isUsingAsCommunity()) {
			mCommunityScheduledRow.setVisibility(View.VISIBLE);
		} else {
			mCommunityScheduledRow.setVisibility(View.GONE);
		}

		mCommunityScheduledRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the scheduled list with a null first argument and -1 for both numeric
				// arguments; unlike most rows, it does not notify the drawer listener.
				getContext().startActivity(ScheduledStreamsListActivity.newIntent(getContext(), null, -1, -1));
			}

		});

		// - If we are acting as a member and have memberships, show this row
		if (Dalrador.isUsingAsMember() && Dalrador.getMembership() != null &&
				Dalrador.getMembership().membership != null &&
				FeatureToggleUtils.isFeatureEnabled(FeatureTypes.COMMUNITY_SWITCHER)) {

			// Show our switch and join rows
			mSwitchCommunityView.setVisibility(View.VISIBLE);
			// The join row shares the switcher's condition: member mode, a non-null membership
			// with a non-null inner membership, and the switcher feature. Its click listener is
			// attached later in initClickListeners.
			mCommunityJoinRow.setVisibility(View.VISIBLE);
		} else {
			mSwitchCommunityView.setVisibility(View.GONE);
			mCommunityJoinRow.setVisibility(View.GONE);
		}

		//
		// Switch to User View
		//
		mSwitchToUserAccountView = findViewById(R.id.left_nav_drawer_switch_to_user_account_view);
		// Tapping this row leaves community mode and restarts the home screen; see
		// switchToUserAccount.
		mSwitchToUserAccountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				switchToUserAccount();
			}
		});

		// If we're acting as a Community, show this view
		if (Dalrador.isUsingAsCommunity()) {
			// Shown only in community mode, because switching to the user account makes sense only
			// from there.
			mSwitchToUserAccountView.setVisibility(View.VISIBLE);
		} else {
			// If acting as User, Hide our view
			mSwitchToUserAccountView.setVisibility(View.GONE);
		}


		// Debug Section, always hidden
		mDebugSection = findViewById(R.id.left_nav_drawer_debug_view);
		mComponentGalleryRow = findViewById(R.id.left_nav_drawer_debug_section_component_gallery_row);

		// The gallery row still gets a listener in initClickListeners, but it cannot be tapped
		// while its parent section is GONE.
		mDebugSection.setVisibility(View.GONE);

		// Community Header
		mCommunityHeaderContainer = findViewById(R.id.left_nav_drawer_community_header);
		mCommunityHeaderCoverPhotoImage = findViewById(R.id.left_nav_drawer_community_header_community_cover_photo);
		mCommunityHeaderCoverPhotoBackgroundColorView = findViewById(R.id.left_nav_drawer_community_header_community_cover_photo_color_background);
		mCommunityHeaderAvatarImage = findViewById(R.id.left_nav_drawer_community_header_community_avatar);
		mCommunityHeaderDisplayNameText = findViewById(R.id.left_nav_drawer_community_header_community_display_name);

		// Anonymous Header
		mAnonymousHeaderContainer = findViewById(R.id.left_nav_drawer_anonymous_header);
		mAnonymousHeaderText = findViewById(R.id.left_nav_drawer_anonymous_get_access_text);

		mAnonymousHeaderButton = findViewById(R.id.left_nav_drawer_anonymous_get_access_button);
		mAnonymousHeaderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(LoginActivity.newIntent(getContext(), true));
			}
		});


		//
		// Click Listeners
		//
		initClickListeners();

		// Fill Header with Community Data
		mCommunityHeaderDisplayNameText.setText(Dalrador.getCommunityDisplayName());
		// The display name is set on the community header for both user types. The avatar is
		// loaded only when one exists, so with no avatar the image view keeps its layout default.
		if (Dalrador.getCommunityAvatar() != null) {
			GlideApp.with(getContext())
					.load(Dalrador.getCommunityAvatar())
					.into(mCommunityHeaderAvatarImage);
		}

		//
		// Show our Data ONLY if we have it
		//
		if (Dalrador.isUserAnonymous()) {
			// Exactly one of the two headers ends up visible: each branch shows its own container
			// and hides the other.
			setDataForAnonymousUser();
		} else {
			setDataForCommunityHeader();
		}


	}

	/**
	 * Must run after initView has assigned every row, or setOnClickListener would be called on
	 * null. Each row starts its activity first and then calls onItemSelected, so the host can
	 * react, for example by closing the drawer.
	 */
	private void initClickListeners() {

		mCommunityPostsRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				DLog.v("mCommunityPostsRow onClick: ");
				getContext().startActivity(CommunityPostsActivity.newIntent(getContext()));
				onItemSelected();
			}
		});

		mCommunityAlbumsRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				DLog.v("mCommunityAlbumsRow onClick: ");
				getContext().startActivity(AlbumsActivity.newIntent(getContext(), null, true));
				onItemSelected();
			}
		});

		mCommunityDriveRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				DLog.v("mCommunityDriveRow onClick: ");
				getContext().startActivity(DriveActivity.newIntent(getContext(), false, -1, null, true));
				onItemSelected();
			}
		});

		mCommunityStreamsRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getContext().startActivity(StreamsActivity.newIntent(getContext(), null));
				onItemSelected();
			}
		});

		mCommunityForumsRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forums lives in a separate module, so its activity is named by class string
				// instead of a class reference. It is launched only if the module is loaded, but
				// onItemSelected runs either way.
				if (ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.FORUMS)){
					Intent intent  = new Intent(Intent.ACTION_VIEW);
					intent.setComponent(new ComponentName(getContext(),
							"com.dalrador.androidnative.forums.activities.ForumsActivity"));
					getContext().startActivity(intent);
				}
				onItemSelected();
			}
		});

		mCommunityDonateRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same module check as forums: the donations activity is started by class name
				// only when the module is loaded, and the listener is notified in both cases.
				if(ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.DONATIONS)){

					Intent intent = new Intent( Intent.ACTION_VIEW );
					intent.setComponent( new ComponentName( getContext(),
							"com.dalrador.androidnative.drunddonations.activities.DonationCauseListActivity" ) );
					getContext().startActivity( intent );
				}
				onItemSelected();
			}
		});

		mCommunityGroupsRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getContext().startActivity(GroupsActivity.newIntent(getContext()));
				onItemSelected();
			}
		});

		mCommunityPagesRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v ) {
				getContext().startActivity(PagesActivity.newIntent( getContext() ));
				onItemSelected();
			}
		} );

		mCommunityEventsRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v ) {
				getContext().startActivity(EventsActivity.newIntent( getContext(), null ));
				onItemSelected();
			}
		});

		mCommunityAboutRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v ) {
				getContext().startActivity(AboutActivity.newIntent( getContext() ));
				onItemSelected();
			}
		});

		mCommunityJoinRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v ) {
				getContext().startActivity(new Intent(getContext(), CommunityJoinActivity.class));
				onItemSelected();
			}
		});



		mCommunityStoreRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here onItemSelected sits inside the module check, so the listener hears about
				// the tap only when the store activity is actually started.
				if (ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.STORE)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setComponent(new ComponentName(getContext(),
							"com.dalrador.androidnative.drundstore.activities.StoreActivity"));
					getContext().startActivity(intent);
					onItemSelected();
				}
			}
		});



		// The gallery row starts its activity without calling onItemSelected.
		mComponentGalleryRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(ComponentGalleryActivity.newIntent(getContext()));
			}
		});
	}

	/**
	 * Builds the anonymous prompt by placing the community name into the string resource and
	 * making that name bold. The span covers the first occurrence of the name, so the formatted
	 * text must contain it. Example: if the formatted text were "Welcome to Acme", indexOf gives
	 * 11 and the span covers 11 to 15. When the name is null, the text view keeps its layout text,
	 * but the anonymous header is still shown.
	 */
	private void setDataForAnonymousUser() {
		String communityDisplayName = Dalrador.getCommunityDisplayName();
		// Set our text with the Community DisplayName
		if (communityDisplayName != null)  {
			String preformattedAnonymousHeaderText = getResources().getString(R.string.left_drawer_anon_header_text);
			String anonymousHeaderText = String.format(preformattedAnonymousHeaderText, communityDisplayName);

			Spannable spans = new SpannableString(anonymousHeaderText);
			spans.setSpan(new StyleSpan(Typeface.BOLD),
					anonymousHeaderText.indexOf(communityDisplayName),
					anonymousHeaderText.indexOf(communityDisplayName) + communityDisplayName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			mAnonymousHeaderText.setText(spans, TextView.BufferType.SPANNABLE);
		}

		mAnonymousHeaderContainer.setVisibility(View.VISIBLE);
		mCommunityHeaderContainer.setVisibility(View.GONE);
	}

	/**
	 * The headers are swapped before the membership is checked. If the membership or its community
	 * is null, neither cover view changes, so both keep their earlier or layout visibility.
	 */
	private void setDataForCommunityHeader() {
		mCommunityHeaderContainer.setVisibility(View.VISIBLE);
		mAnonymousHeaderContainer.setVisibility(View.GONE);

		DalradorMembership membership = Dalrador.getMembership();
		if (membership != null && membership.community != null) {

			// Try setting the Cover Photo
			if (membership.community.coverPhoto != null &&
					membership.community.coverPhoto.image != null &&
					membership.community.coverPhoto.image.universal != null &&
					!membership.community.coverPhoto.image.universal.isEmpty()) {

				// A cover image is used only when the universal URL is non-null and non-empty; the
				// color view is hidden so the two never stack.
				mCommunityHeaderCoverPhotoImage.setVisibility(View.VISIBLE);
				mCommunityHeaderCoverPhotoBackgroundColorView.setVisibility(View.GONE);
				GlideApp.with(getContext())
						.load(membership.community.coverPhoto.image.universal)
						.into(mCommunityHeaderCoverPhotoImage);

			} else { // Set our Color Background View

				// Fallback when any link in the cover photo chain is missing or the URL is empty.
				mCommunityHeaderCoverPhotoBackgroundColorView.setVisibility(View.VISIBLE);
				mCommunityHeaderCoverPhotoImage.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Calls the shared static listener if one is set; with no listener, row taps still start their
	 * activities.
	 */
	private void onItemSelected() {
		if (mListener != null) {
			mListener.onItemClicked();
		}
	}

	/**
	 * Order matters: the mode is switched to member and the current page is cleared before the
	 * restart, so the restarted home screen reads the new state instead of the old community page.
	 */
	private void switchToUserAccount() {
		//  Setup for Member Usage
		Dalrador.setUsingAsMember();

		// Clear the current Page
		Dalrador.setCurrentPage(null);

		// Restart Home with the correct state
		Dalrador.restartHomeActivityForMembershipChange();
	}

	// - Set the Drawer Listener
	public void setDrawerItemClickedListener(DrawerItemClickedListener listener) {
		// The field is static, so this replaces the listener for all drawer instances, and the
		// last call wins. The listener stays referenced after this view is gone, until another
		// call replaces it.
		HomeNavigationLeftDrawer.mListener = listener;
	}


	// - If the avatar was updated, we need to update that data
	public void handleAvatarUpdated() {

		// Re-reads the membership's cover photo through setDataForCommunityHeader, which also
		// shows the community header and hides the anonymous one.
		setDataForCommunityHeader();
	}

	public void handleInfoUpdated() {
		// Refreshes the header in the same way as handleAvatarUpdated, from whatever membership
		// Dalrador currently returns.
		setDataForCommunityHeader();
	}
}
