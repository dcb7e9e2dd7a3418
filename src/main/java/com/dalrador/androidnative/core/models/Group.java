/*
 * Holds one group as parsed from JSON. Gson's @SerializedName maps snake_case keys onto the Java
 * fields, and nested inner classes mirror the nested objects for the cover photo, payment key, the
 * current user's membership and permissions, livestream settings and admin counts. The group also
 * serves as suggested content: the interface getters read displayName, the small avatar and
 * membership.isMember, and getSuggestedContent packs their results into one SuggestedContent
 * value. The other getters walk the nested objects with null checks and turn missing or empty
 * strings into null, so callers test one value instead of every level.
 */
package com.dalrador.androidnative.core.models;

import com.google.gson.annotations.SerializedName;

public class Group implements com.dalrador.androidnative.core.interfaces.SuggestedContent {

	/**
	 * Group's ID
	 */
	public int id;

	/**
	 * The type of object
	 */
	public String type;

	/**
	 * group's visibility
	 */
	@SerializedName("is_public")
	public boolean isPublic;

	/**
	 * Whether the group is verified
	 */
	@SerializedName("is_verified")
	public boolean isVerified;

	/**
	 * Whether members can leave the group
	 */
	@SerializedName("can_members_leave")
	public boolean canMembersLeave;

	/**
	 * Whether join requests are allowed
	 */
	@SerializedName("requests_allowed")
	public boolean requestsAllowed;

	/**
	 * Whether posts in the group require approval
	 */
	@SerializedName("requires_post_approval")
	public boolean requiresPostApproval;

	/**
	 * The group display name
	 */
	@SerializedName("display_name")
	public String displayName;

	/**
	 * Avatar included small and large URLs
	 */
	public Avatar avatar;

	/**
	 * Cover photo included URL
	 */
	@SerializedName("cover_photo")
	public CoverPhoto coverPhoto;

	/**
	 * Membership status for the current user
	 */
	public GroupMembership membership;

	/**
	 * Stripe object which has a publishable_key
	 */
	public Stripe stripe;

	/**
	 * Group Metrics, admin statistics...
	 */
	public Statistics statistics;

	/**
	 * The group's stream key
	 */
	@SerializedName("stream_key")
	public String streamKey;

	/**
	 * The group's livestream settings
	 */
	public Stream stream;

	/**
	 * The group's information
	 */
	public String info;

	@Override
	public String getSuggestedContentTitle() {
		return displayName;
	}

	@Override
	public String getSuggestedContentDescription() {
		// Groups supply no description, so the SuggestedContent built below always gets null in
		// this slot.
		return null;
	}

	@Override
	public String getSuggestedContentAvatar() {
		// Unlike getSmallAvatar, an empty small URL is passed through as an empty string; only a
		// missing avatar object gives null.
		return avatar != null ? avatar.small : null;
	}

	@Override
	public boolean isFollowed() {
		// For a group, followed means the user is a member; with no membership object in the
		// payload the group counts as not followed.
		return membership != null ? membership.isMember : false;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public SuggestedContent getSuggestedContent() {
		// Built through the getters rather than the fields, so the rules above decide each slot:
		// raw title, null description, unfiltered small avatar and the member flag.
		return new SuggestedContent(getId(), getSuggestedContentTitle(), getSuggestedContentDescription(),
		                            getSuggestedContentAvatar(), isFollowed());
	}

	public String getSmallAvatar() {
		// Null when the avatar object, its small URL or that URL's text is missing, so a caller
		// needs only one null check before loading an image.
		return (avatar != null && avatar.small != null && !avatar.small.isEmpty())
				? avatar.small
				: null;
	}

	public String getLargeAvatar() {
		// Same rule as getSmallAvatar, applied to the large URL; there is no fallback from large
		// to small.
		return (avatar != null && avatar.large != null && !avatar.large.isEmpty())
				? avatar.large
				: null;
	}

	/**
	 * Mirrors the nested cover_photo object; getCoverPhoto below reads image.universal from it.
	 */
	public class CoverPhoto {

		public Image image;

		public class Image {

			public String universal;
		}
	}

	public String getCoverPhoto() {
		// Each level may be absent from the payload, so the chain is tested outermost first and &&
		// stops at the first null before the next field is read. Example: coverPhoto present but
		// image null gives null, as does an empty universal string.
		return (coverPhoto != null
				&& coverPhoto.image != null
				&& coverPhoto.image.universal != null
				&& !coverPhoto.image.universal.isEmpty())
				? coverPhoto.image.universal
				: null;
	}

	/**
	 * Carries only the publishable key from the payment object.
	 */
	public class Stripe {

		@SerializedName("publishable_key")
		public String publishableKey;
	}

	/**
	 * The current user's standing in this group: role flags, any pending join request, an
	 * invitation key and a fine-grained permission set.
	 */
	public class GroupMembership {

		public Request request;
		public Invitation invitation;
		public Permissions permissions;
		/**
		 * Inside GroupMembership this names GroupMembership.Stream, not Group.Stream, because the
		 * inner class shadows the outer one; both hold a key and a url.
		 */
		public Stream stream;

		/**
		 * Each boolean mirrors one permission key; a key absent from the payload leaves its field
		 * false, so a missing key cannot be told apart from an explicit false.
		 */
		public class Permissions {

			@SerializedName("read_admin_flags")
			public boolean readAdminFlags;
			@SerializedName("write_admin_flags")
			public boolean writeAdminFlags;
			@SerializedName("read_admin_file")
			public boolean readAdminFile;
			@SerializedName("write_admin_file")
			public boolean writeAdminFile;
			@SerializedName("write_file")
			public boolean writeFile;
			@SerializedName("read_file")
			public boolean readFile;
			@SerializedName("read_admin_albums")
			public boolean readAdminAlbums;
			@SerializedName("write_admin_albums")
			public boolean writeAdminAlbums;
			@SerializedName("write_albums")
			public boolean writeAlbums;
			@SerializedName("read_group_albums")
			public boolean readGroupAlbums;
			@SerializedName("read_admin_event")
			public boolean readAdminEvent;
			@SerializedName("write_admin_event")
			public boolean writeAdminEvent;
			@SerializedName("write_event")
			public boolean writeEvent;
			@SerializedName("read_event")
			public boolean readEvent;
			@SerializedName("read_admin_listing")
			public boolean readAdminListing;
			@SerializedName("write_admin_listing")
			public boolean writeAdminListing;
			@SerializedName("write_listing")
			public boolean writeListing;
			@SerializedName("read_listing")
			public boolean readListing;
			@SerializedName("read_streams")
			public boolean readStreams;
			@SerializedName("write_streams")
			public boolean writeStreams;
			@SerializedName("write_streams_chat")
			public boolean writeStreamsChat;
			@SerializedName("write_admin_streams")
			public boolean writeAdminStreams;
			@SerializedName("read_streams_chat")
			public boolean readStreamsChat;
			@SerializedName("write_comment")
			public boolean writeComment;
			@SerializedName("read_comment")
			public boolean readComment;
			@SerializedName("read_like")
			public boolean readLike;
			@SerializedName("write_like")
			public boolean writeLike;
			@SerializedName("read_admin_poll")
			public boolean readAdminPoll;
			@SerializedName("write_admin_poll")
			public boolean writeAdminPoll;
			@SerializedName("write_poll")
			public boolean writePoll;
			@SerializedName("read_group_event")
			public boolean readGroupEvent;
			@SerializedName("read_group_broadcast")
			public boolean readGroupBroadcast;
			@SerializedName("write_admin_broadcast")
			public boolean writeAdminBroadcast;
			@SerializedName("read_group_listing")
			public boolean readGroupListing;
			@SerializedName("read_group_file")
			public boolean readGroupFile;
			@SerializedName("write_vote")
			public boolean writeVote;
			@SerializedName("read_group_poll")
			public boolean readGroupPoll;
			@SerializedName("read_poll")
			public boolean readPoll;
			@SerializedName("read_post")
			public boolean readPost;
			@SerializedName("write_post")
			public boolean writePost;
			@SerializedName("write_comment_without_approval")
			public boolean writeCommentWithoutApproval;
			@SerializedName("write_post_without_approval")
			public boolean writePostWithoutApproval;
			@SerializedName("read_members")
			public boolean readMembers;
			@SerializedName("read_admin_members")
			public boolean readAdminMembers;
			@SerializedName("write_admin_members")
			public boolean writeAdminMembers;
			@SerializedName("write_admin_members_admin")
			public boolean writeAdminMembersAdmin;
			@SerializedName("read_checkins")
			public boolean readCheckins;
			@SerializedName("write_checkins")
			public boolean writeCheckins;
			@SerializedName("write_post_share")
			public boolean writePostShare;
			@SerializedName("write_admin_settings")
			public boolean writeAdminSettings;
			@SerializedName("read_group_streams")
			public boolean readGroupStreams;
		}


		public class Invitation {

			public String key;
		}

		public class Request {

			public boolean pending;
		}

		public class Stream {

			public String key;
			public String url;
		}

		/**
		 * Role flags for the current user; they sit beside the nested objects above in the same
		 * membership JSON object.
		 */
		@SerializedName("is_payment_required")
		public boolean isPaymentRequired;
		@SerializedName("group_role")
		public String groupRole;
		@SerializedName("is_member")
		public boolean isMember;
		@SerializedName("is_admin")
		public boolean isAdmin;
		@SerializedName("is_owner")
		public boolean isOwner;
	}

	/**
	 * Group-level livestream settings read from the top-level stream key, separate from the
	 * per-user GroupMembership.Stream.
	 */
	public class Stream {

		public String url;
		public String key;
	}

	/**
	 * Counts for admins, members and pending join requests. Each count sits one or more objects
	 * deep and no getter here guards those levels, so callers must null-check statistics and each
	 * child themselves.
	 */
	public class Statistics {

		public Admins admins;
		public Members members;
		public Requests requests;

		public class Members {

			public int count;
		}

		public class Requests {

			public Pending pending;

			/**
			 * Pending is nested under requests, so the pending total is read as
			 * statistics.requests.pending.count.
			 */
			public class Pending {

				public int count;
			}
		}

		public class Admins {

			public int count;
		}
	}

	public String getDisplayName() {
		// Empty names become null so a caller can fall back with a single null test;
		// getSuggestedContentTitle does not apply this rule.
		return (displayName != null && !displayName.isEmpty())
				? displayName
				: null;
	}
}
