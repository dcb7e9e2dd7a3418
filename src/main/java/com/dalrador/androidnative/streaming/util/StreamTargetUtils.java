package com.dalrador.androidnative.streaming.util;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.Group;

/**
 * This singleton keeps track of the stream target setup of a live broadcast.
 */
public class StreamTargetUtils {

	/**
	 * Sending the stream to the user's dalrador.
	 */
	public static final int STREAM_TARGET_PERSONAL = 0;

	/**
	 * Sending the stream to the user's currently selected community.
	 */
	public static final int STREAM_TARGET_COMMUNITY = 1;

	/**
	 * Sending the stream to a user specified group.
	 */
	public static final int STREAM_TARGET_GROUP = 2;

	private static StreamTargetUtils mInstance;

	/** Keeps track of the selected stream target (personal, community etc.). */
	private int mStreamTarget = STREAM_TARGET_PERSONAL;

	/** The currently active membership. */
	private DalradorMembership mMembership;

	/** The group being streamed to. */
	private Group mGroup;

	/**
	 * Private constructor prevents outside instantiation.
	 */
	private StreamTargetUtils() {
	}

	/**
	 * Get the stored instance of this singleton.
	 * 
	 * @return StreamTargetUtils returns the singleton instance.
	 */
	public static StreamTargetUtils getInstance() {
		// Created on first request. Later calls return the same object until updateInstance
		// replaces it.
		if (mInstance != null) {
			return mInstance;
		}
		mInstance = new StreamTargetUtils();

		return mInstance;
	}

	/**
	 * Get a copy of the stored instance of this singleton.
	 * 
	 * @return StreamTargetUtils returns a new instance of the singleton.
	 */
	public static StreamTargetUtils getInstanceCopy() {
		if (mInstance != null) {
			// The Gson round trip gives a detached copy, membership and group included. Edits to
			// it leave the stored instance alone until it is passed to updateInstance.
			return Dalrador.mGson.fromJson(Dalrador.mGson.toJson(mInstance), StreamTargetUtils.class);
		}
		// With nothing stored yet, a default (personal target) is returned but not stored.
		return new StreamTargetUtils();
	}

	/**
	 * Override the stored StreamTargetUtils object.
	 * 
	 * @param streamTargetUtils The StreamTargetUtils object to store.
	 */
	public static void updateInstance(StreamTargetUtils streamTargetUtils) {
		// Passing null makes the next getInstance create a fresh default.
		mInstance = streamTargetUtils;
	}

	/**
	 * Get the display name of the current stream target.
	 * 
	 * @return String the name of the stream target.
	 */
	public String getDisplayName() {
		// A personal target without a membership falls through to the community check, which also
		// fails, and then ends at the group lookup. An unknown target value returns "" without
		// looking at the group.
		switch (mStreamTarget) {
			case STREAM_TARGET_PERSONAL:
				if (mMembership != null) {
					return mMembership.getMembershipDisplayName();
				}
				// fall through
			case STREAM_TARGET_COMMUNITY:
				if (mMembership != null) {
					return mMembership.getCommunityDisplayName();
				}
				break;
			case STREAM_TARGET_GROUP:
				break;
			default:
				return "";
		}

		if (mGroup != null) {
			return mGroup.displayName;
		}

		return "";
	}

	/**
	 * Get the ID of the current stream target.
	 * 
	 * @return int the ID of the stream target.
	 * Returns -1 if no target is set.
	 */
	public int getTargetId() {
		switch (mStreamTarget) {
			case STREAM_TARGET_PERSONAL:
				// If the membership has no inner membership, the community id is used instead.
				if (mMembership != null && mMembership.membership != null) {
					return mMembership.membership.id;
				}
				// fall through
			case STREAM_TARGET_COMMUNITY:
				if (mMembership != null) {
					return mMembership.getCommunityId();
				}
				break;
			case STREAM_TARGET_GROUP:
				break;
			default:
				return -1;
		}

		if (mGroup != null) {
			return mGroup.id;
		}

		return -1;
	}

	/**
	 * Get the avatar image URL of the current stream target.
	 * 
	 * @return String the URL to the stream target's avatar image.
	 * Returns null if no target is set.
	 */
	public String getAvatar() {
		switch (mStreamTarget) {
			case STREAM_TARGET_PERSONAL:
				if (mMembership != null) {
					return mMembership.getMembershipAvatar();
				}
				// fall through
			case STREAM_TARGET_COMMUNITY:
				if (mMembership != null) {
					return mMembership.getCommunityAvatar();
				}
				break;
			case STREAM_TARGET_GROUP:
				break;
			default:
				return null;
		}

		if (mGroup != null) {
			// A group without an avatar yields null, the same as having no target.
			if (mGroup.avatar != null) {
				return mGroup.avatar.large;
			}
		}

		return null;
	}

	public void setMembership(DalradorMembership membership){
		this.mMembership = membership;
	}

	public Group getGroup() {
		return mGroup;
	}

	public void setGroup(Group group) {
		this.mGroup = group;
	}

	public int getStreamTarget() {
		return mStreamTarget;
	}

	public void setStreamTarget(int streamTarget) {
		this.mStreamTarget = streamTarget;
	}

}
