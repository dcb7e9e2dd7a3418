package com.dalrador.androidnative.streaming.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.interfaces.StreamBroadcastDescriptionOverlayCallbacks;
import com.dalrador.androidnative.core.layout.NoEnterAutoCompleteTextView;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.util.StreamTargetUtils;

/**
 * This view is for the description overlay displayed before a
 * person is broadcasting. It contains a title field and
 * the go live button.
 */
public class StreamBroadcastDescriptionOverlay extends FrameLayout {

	/** The field with the overwritten keyboard back pressed handler. */
	private NoEnterAutoCompleteTextView mTitleField;

	/** The text view displaying the stream user display name. */
	private TextView mDescriptionDisplayName;

	/** The text view displaying the stream target name. */
	private TextView mDescriptionStreamTarget;

	/** The layout holding the go live button. */
	private RelativeLayout mGoLiveLayout;

	/** Keep a reference to the callback listener for the parent activity. */
	private StreamBroadcastDescriptionOverlayCallbacks mListener;

	public StreamBroadcastDescriptionOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	public StreamBroadcastDescriptionOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public StreamBroadcastDescriptionOverlay(Context context) {
		super(context);

		initView(context);
	}

	private void initView(Context context) {
		// Attaches the layout to this view. Every findViewById below depends on it.
		inflate(context, R.layout.broadcast_description_overlay, this);

		mGoLiveLayout = (RelativeLayout) findViewById(R.id.broadcast_description_layout);
		mDescriptionDisplayName = (TextView) findViewById(R.id.broadcast_description_display_name);
		mDescriptionStreamTarget = (TextView) findViewById(R.id.broadcast_description_stream_target);

		mTitleField = (NoEnterAutoCompleteTextView) findViewById(R.id.broadcast_description_field);
		RelativeLayout goLiveButton = (RelativeLayout) findViewById(R.id.broadcast_go_live_button);

		RelativeLayout toggleCameraLayout = (RelativeLayout) findViewById(R.id.broadcast_description_toggle_camera_layout);
		LinearLayout optionsLayout = (LinearLayout) findViewById(R.id.broadcast_description_options_layout);

		// Clicks before setListener are ignored, because each callback checks mListener first.
		toggleCameraLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Make sure we have a listener before calling his callback
						if (mListener != null) {
							mListener.toggleCamera();
						}
					}
				}
				);

		optionsLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Make sure we have a listener before calling his callback
						if (mListener != null) {
							mListener.launchStreamOptionsActivity();
						}
					}
				}
				);

		// Go live only forwards updateDefaultSettings to the listener. Nothing else happens here.
		goLiveButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Make sure we have a listener before calling his callback
						if (mListener != null) {
							mListener.updateDefaultSettings();
						}
					}
				}
		);
	}

	public void setDisplayName(String displayName) {
		mDescriptionDisplayName.setText(displayName);
	}

	public void setButtonPadding(int left, int top, int right, int bottom) {
		mGoLiveLayout.setPadding(left, top, right, bottom);
	}

	public void setListener(StreamBroadcastDescriptionOverlayCallbacks listener) {
		mListener = listener;
	}

	public String getTitle() {
		// Surrounding whitespace is dropped, so a field holding only spaces gives "".
		return mTitleField.getText().toString().trim();
	}

	public void setTitle(String title) {
		mTitleField.setText(title);
	}

	/**
	 * The argument may be a copy from getInstanceCopy. The community fallback below reads
	 * Dalrador.getMembership(), not the membership held by the argument.
	 */
	public void updateStreamTargetViews(StreamTargetUtils streamTargetUtils) {
		mDescriptionDisplayName.setText(
				streamTargetUtils.getDisplayName()
				);

		// For community and group targets, the second line is hidden. Personal (or any other
		// value) shows the group name if one is set, else the community name.
		if (streamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_COMMUNITY ||
				streamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_GROUP) {
			mDescriptionStreamTarget.setVisibility(GONE);
		}
		else {
			if (streamTargetUtils.getGroup() != null) {
				mDescriptionStreamTarget.setText(streamTargetUtils.getGroup().displayName);
			}
			else {
				DalradorMembership membership = Dalrador.getMembership();
				// With no group and no membership, the text keeps its previous value but is still
				// made visible.
				if (membership != null) {
					mDescriptionStreamTarget.setText(membership.getCommunityDisplayName());
				}
			}
			mDescriptionStreamTarget.setVisibility(VISIBLE);
		}
	}

}
