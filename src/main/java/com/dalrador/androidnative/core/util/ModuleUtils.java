/*
 * Holds static helpers and shared constants that let one module launch another. isModuleLoaded
 * maps a ModuleTypes value to a launch activity's class name via getModuleLaunchActivity, points
 * an explicit intent at that class in the caller's package, and asks PackageManager whether it
 * resolves. This lets callers check that a target module's activity is present in the build before
 * linking to it. ExplicitIntents lists activity class names and IntentExtras lists extra keys, so
 * sender and receiver agree on both; PushUtils builds its notification intents from them.
 * shouldShowVideoAndStreamsHome switches behaviour on the app's package name.
 */
package com.dalrador.androidnative.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dalrador.androidnative.core.enums.ModuleTypes;

import java.util.List;

public class ModuleUtils
{
	/**************************************************************************************
	 *
	 */
	private ModuleUtils()
	{
		// Throwing here, and not only keeping the constructor private, also stops reflection from
		// creating an instance.
		throw new InstantiationError("Instances of this class are not allowed.");
	}


	/**
	 * Check if a module is loaded inside another module (cross-module activity linking).
	 *
	 * @param   context     Context from which to determine if the intended Activity is loaded
	 * @param   module      The identifier for the module from ModuleTypes enum
	 * @return              The boolean value of whether or not the activity is loaded
	 */
	public static boolean isModuleLoaded(Context context, ModuleTypes module)
	{
		// A null context cannot reach a PackageManager, so it is treated as "not loaded" and
		// returns false.
		if (context != null)
		{
			// The ACTION_VIEW action is incidental; the explicit component set below decides which
			// activity is looked up.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			PackageManager pm = context.getPackageManager();
			// ComponentName(context, className) takes the package from the context, so the module
			// activity must be declared in this app's own package, not in another installed app.
			ComponentName cn = new ComponentName(context, getModuleLaunchActivity(module));
			intent.setComponent(cn);

			// For an explicit component, queryIntentActivities returns a match only if that class
			// is declared as an activity, so an empty list means the module is not in this build.
			List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);

			// The null check guards the returned list; any non-empty result counts as loaded.
			if (resolveInfoList != null && resolveInfoList.size() > 0)
			{
				return true;
			}
		}

		return false;
	}


	/**************************************************************************************
	 *
	 * @param   module      The identifier for the module from ModuleTypes enum
	 * @return              The String representation of the full package name of activity needed to launch module
	 */
	private static String getModuleLaunchActivity(ModuleTypes module)
	{
		// module must not be null: a switch on a null enum throws NullPointerException before any
		// case is tested.
		switch (module)
		{
			// These class names must stay in step with the matching ExplicitIntents constants, for
			// example LOGIN_ACTIVITY and HOME_ACTIVITY, or the load check and the actual launch
			// would disagree.
			case LOGIN:
				return "com.dalrador.androidnative.home.activities.LoginActivity";
			case HOME:
				return "com.dalrador.androidnative.home.activities.HomeActivity";
            case PROFILE:
                return "com.dalrador.androidnative.profile.activities.ProfileActivity";
            case EVENT:
                return "com.dalrador.androidnative.events.activities.EventsActivity";
            case MESSAGES:
                // MESSAGES is checked through the thread-details activity, the same class that
                // message pushes open in PushUtils.
                return "com.dalrador.androidnative.messages.activities.MessageThreadDetailsActivity";
            case CHECKOUT:
                return "com.dalrador.androidnative.checkout.activities.CartActivity";
            case DONATIONS:
                return "com.dalrador.androidnative.drunddonations.activities.DonationCauseListActivity";
            case FORUMS:
                return "com.dalrador.androidnative.forums.activities.ForumsActivity";
            case STORE:
                return "com.dalrador.androidnative.drundstore.activities.StoreActivity";
            case STREAMING:
                return "com.dalrador.androidnative.streaming.activities.StreamBroadcastActivity";
			// ModuleTypes values with no case land here, so a new module needs its own case before
			// isModuleLoaded can report it present.
			default:
				return "";
		}
	}

	/*****************************************************
	 * Check whether the videos and streams home should be shown for this app's package
	 * @param context
	 * @return
     */
	public static boolean shouldShowVideoAndStreamsHome(Context context)
	{
		// context must not be null. The String switch compares with equals, so only one exact
		// package name returns true; every other package, including its variants, returns false.
		switch (context.getPackageName())
		{
			case "com.dalrador.buckeyescoop":
				return true;
			default:
				return false;
		}
	}



	/**************************************************************************************
	 * Fully qualified class names of the activities, used to link activities
	 * ACROSS modules.
	 */
	public class ExplicitIntents
	{
		// Base Module
		public static final String ABOUT_ACTIVITY = "com.dalrador.androidnative.base.activities.AboutActivity";
		/**
		 * Opened by PushUtils for broadcast and group_broadcast pushes, with ID and GROUP_ID
		 * extras.
		 */
		public static final String ANNOUNCEMENT_DETAIL_ACTIVITY = "com.dalrador.androidnative.base.activities.AnnouncementDetailActivity";
		public static final String POST_DETAIL_ACTIVITY = "com.dalrador.androidnative.base.activities.PostDetailActivity";
		public static final String CHECKIN_DETAIL_ACTIVITY = "com.dalrador.androidnative.base.activities.CheckinDetailActivity";
		public static final String ALBUM_CONTENT_DETAIL_ACTIVITY = "com.dalrador.androidnative.base.activities.AlbumContentDetailActivity";
		public static final String ALBUM_DETAIL_ACTIVITY = "com.dalrador.androidnative.base.activities.AlbumDetailActivity";
		public static final String POLL_DETAIL_ACTIVITY = "com.dalrador.androidnative.base.activities.PollDetailActivity";
		public static final String SUBSCRIPTION_SELECT_ACTIVITY = "com.dalrador.androidnative.base.activities.SubscriptionSelectActivity";
		public static final String SUBSCRIPTION_REQUIRED_ACTIVITY = "com.dalrador.androidnative.base.activities.SubscriptionRequiredActivity";
        /**
         * Unlike its neighbours, this class sits under base.modules.groups, so it must not be
         * "corrected" to the shorter activities package.
         */
        public static final String GROUP_DETAIL_ACTIVITY = "com.dalrador.androidnative.base.modules.groups.activities.GroupDetailActivity";
        public static final String SEARCH_ACTIVITY = "com.dalrador.androidnative.base.activities.SearchActivity";

		// Checkout Module
        public static final String CART_ACTIVITY = "com.dalrador.androidnative.checkout.activities.CartActivity";
        /**
         * CART_ACTIVITY above is also the class that the CHECKOUT module check in
         * getModuleLaunchActivity resolves.
         */
        public static final String ORDER_HISTORY_ACTIVITY = "com.dalrador.androidnative.checkout.activities.OrderHistoryActivity";

		// Donations Module
		public static final String DONATION_CAUSE_LIST_ACTIVITY = "com.dalrador.androidnative.drunddonations.activities.DonationCauseListActivity";

		// Events Module
		public static final String EVENT_LIST_ACTIVITY = "com.dalrador.androidnative.events.activities.EventsActivity";
		/**
		 * EVENT_SEARCH_DETAILS_ACTIVITY is the event screen that PushUtils opens for every event
		 * push type.
		 */
		public static final String EVENT_SEARCH_ACTIVITY = "com.dalrador.androidnative.events.activities.EventSearchActivity";
		public static final String EVENT_SEARCH_DETAILS_ACTIVITY = "com.dalrador.androidnative.events.activities.EventSearchDetailsActivity";
		public static final String MEMBERSHIP_EVENTS_ACTIVITY = "com.dalrador.androidnative.events.activities.MembershipEventsActivity";
		public static final String EVENT_DETAIL_ACTIVITY = "com.dalrador.androidnative.events.activities.EventDetailsActivity";

		// Forums Module
		public static final String FORUMS_ACTIVITY = "com.dalrador.androidnative.forums.activities.ForumsActivity";
		public static final String FORUM_DISCUSSIONS_ACTIVITY = "com.dalrador.androidnative.forums.activities.ForumDiscussionsActivity";
		public static final String FORUM_DISCUSSION_CREATE_ACTIVITY = "com.dalrador.androidnative.forums.activities.ForumDiscussionCreateActivity";
		public static final String DISCUSSION_REPLIES_ACTIVITY = "com.dalrador.androidnative.forums.activities.DiscussionRepliesActivity";

		// Home Module
		public static final String HOME_ACTIVITY = "com.dalrador.androidnative.home.activities.HomeActivity";
		/**
		 * getLoginIntent launches this activity and hands it the real target under
		 * IntentExtras.PENDING_INTENT.
		 */
		public static final String LOGIN_ACTIVITY = "com.dalrador.androidnative.home.activities.LoginActivity";
        public static final String COMMUNITY_POSTS_ACTIVITY = "com.dalrador.androidnative.home.activities.CommunityPostsActivity";
		//Messages Module
		public static final String MESSAGE_THREADS_ACTIVITY = "com.dalrador.androidnative.messages.activities.MessageThreadsActivity";
		/**
		 * Message pushes put their ID extra here as a String, not an int, so this activity must
		 * read it as a string.
		 */
		public static final String MESSAGE_THREAD_DETAILS_ACTIVITY = "com.dalrador.androidnative.messages.activities.MessageThreadDetailsActivity";
		public static final String MESSAGE_THREAD_CREATE_ACTIVITY = "com.dalrador.androidnative.messages.activities.MessageThreadCreateActivity";
		public static final String MESSAGE_THREAD_PARTICIPANT_ACTIVITY = "com.dalrador.androidnative.messages.activities.MessageThreadParticipantsActivity";

		// Profile Module
		public static final String PROFILE_ACTIVITY = "com.dalrador.androidnative.profile.activities.ProfileActivity";

		// store module
		public static final String STORE_ACTIVITY = "com.dalrador.androidnative.drundstore.activities.StoreActivity";

		// streaming module
		public static final String STREAM_VIEWER_ACTIVITY = "com.dalrador.androidnative.streaming.activities.StreamViewerActivity";
		/**
		 * Stream pushes open STREAM_VIEWER_ACTIVITY instead; this broadcast activity is what the
		 * STREAMING module check resolves.
		 */
		public static final String STREAM_BROADCAST_ACTIVITY = "com.dalrador.androidnative.streaming.activities.StreamBroadcastActivity";

	}



	/**************************************************************************************
	 * List of all extras to be shared across modules
	 */
	public class IntentExtras
	{
		// Globally used extras
		public static final String CHILD_DATA = "child_data";
		/**
		 * CHILD_ID, PARENT_ID and ID carry different entities depending on the sender; in
		 * PushUtils a comment push puts the comment in CHILD_ID and its post in ID.
		 */
		public static final String PARENT_DATA = "parent_data";
        /**
         * Each key must be read with the same type it was put with on the sending side.
         */
        public static final String DATA = "data";
		public static final String ACTION_TYPE = "action_type";
		/**
		 * Usually an int, but message pushes store it as a String.
		 */
		public static final String ID = "id";
		public static final String CHILD_ID = "child_id";
		public static final String PARENT_ID = "parent_id";
		/**
		 * PushUtils always puts this key for post, stream, event and album pushes, using -1 when
		 * the push carried no group.
		 */
		public static final String GROUP_ID = "group_id";
		/**
		 * Set by PushUtils only when the push contains a community id, so receivers must handle
		 * its absence.
		 */
		public static final String COMMUNITY_ID = "community_id";
        public static final String GROUP = "group";
		/**
		 * Holds a whole Intent, which is Parcelable, so the login screen can start the original
		 * destination afterwards.
		 */
		public static final String PENDING_INTENT = "pending_intent";
        @SuppressWarnings("unused")
		public static final String FOCUS_COMMENT_FIELD = "focus_comment_field";
		/**
		 * A boolean flag for the login screen, read under this exact key.
		 */
		public static final String LOGIN_IS_MODAL = "login_is_modal";
        /**
         * A boolean that PushUtils sets true for community streams, events, polls and albums and
         * false for their group or user variants.
         */
        public static final String IS_COMMUNITY = "is_community";

		// Order receipt extra
		public static final String ORDER_RECEIPT_IS_CONFIRMATION = "order_receipt_is_confirmation";

        // Stream upload target
        public static final String STREAM_TARGET = "stream_target";

		// Album image activity
		public static final String ALBUM_PAGE = "album_page";
		/**
		 * The album keys below are shared between the album activities listed in ExplicitIntents.
		 */
		public static final String ALBUM_CONTENT_TOTAL = "album_content_total";
		/**
		 * Kept apart from ID, which already carries other ids in album intents.
		 */
		public static final String ALBUM_POST_ID = "album_post_id";
	}
}
