/*
 * Renders one chat-log entry (author name, message text, avatar) and lets the viewer mute that
 * author for the current stream. initView inflates the row and builds one confirmation dialog. The
 * mute icon opens that dialog, and its confirm button calls muteUserForThisStream. That method
 * reads the message stored by setData and the stream stored by setStream, so both must be set
 * before a confirm sends anything. The request goes to the group, member or community mute
 * endpoint, depending on which stream fields are present.
 */
package com.dalrador.androidnative.streaming.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.SocketChatMessage;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.repositories.StreamingRepository;

import java.util.HashMap;

import okhttp3.Headers;

public class StreamChatLogRow extends LinearLayout {

	/**
	 * Last message passed to setData; the mute click and the mute request both do nothing while it
	 * or its author is null.
	 */
	private SocketChatMessage.Message mMessage;

	private TextView mMessageText;
	private TextView mDisplayNameText;
	private ImageView mAvatarView;
	private ImageView mMuteImageView;

	/**
	 * Set only through setStream; while it is null, confirming the mute sends no request.
	 */
	private Stream mStream;

	/**
	 * Created once per row in initView and reused for every mute attempt on it.
	 */
	private AlertDialog mMuteUserAlertDialog;

	public StreamChatLogRow(Context context) {
		super(context);
		initView();
	}

	public StreamChatLogRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StreamChatLogRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView(){
		setGravity(Gravity.START);
		inflate(getContext(), R.layout.broadcast_chat_log_widget, this);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mDisplayNameText = findViewById(R.id.broadcast_chat_log_display_name);
		mMessageText = findViewById(R.id.broadcast_chat_log_message);
		mAvatarView = findViewById(R.id.broadcast_chat_log_avatar);
		mMuteImageView = findViewById(R.id.broadcast_chat_log_mute_image_view);
		// The dialog field is assigned later in initView, but clicks only arrive after
		// construction finishes, so it is set by then. An author id of 0 also shows no dialog.
		mMuteImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mMessage == null || mMessage.author == null){
					return;
				}

				if(mMessage.author.id == 0){
					return;
				}

				// show mute dialog
				mMuteUserAlertDialog.show();
			}
		});

		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Moves the background ripple's hotspot to the touch point so the highlight starts
				// under the finger; returning false leaves the event unconsumed so clicks still
				// reach their listeners.
				view.findViewById(R.id.broadcast_chat_log_widget).getBackground().setHotspot(event.getX(), event.getY());
				return false;
			}
		});

		// create the alert dialog that relates to this view (used for mute)
		mMuteUserAlertDialog = new AlertDialog.Builder(getContext()).create();
		View dialogView = inflate(getContext(), R.layout.alert_dialog_confirm_mute_as_streamer, null);
		FrameLayout cancelFrameLayout = dialogView.findViewById(R.id.alert_dialog_confirm_mute_as_streamer_cancel_button_frame_layout);
		FrameLayout confirmFrameLayout = dialogView.findViewById(R.id.alert_dialog_confirm_mute_as_streamer_confirm_button_frame_layout);

		cancelFrameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMuteUserAlertDialog.dismiss();
			}
		});

		confirmFrameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				muteUserForThisStream();
				mMuteUserAlertDialog.dismiss();
			}
		});

		// attach the content & configure the dialog window
		mMuteUserAlertDialog.setView(dialogView);
		// With no window, the dim and non-cancelable settings below are skipped, so the dialog
		// would stay cancelable by back or an outside tap.
		if(mMuteUserAlertDialog.getWindow() == null){
			return;
		}

		mMuteUserAlertDialog.getWindow().setDimAmount(0.25f);
		// Together with the next line, this leaves the cancel and confirm buttons as the only ways
		// to close the dialog.
		mMuteUserAlertDialog.setCancelable(false);
		mMuteUserAlertDialog.setCanceledOnTouchOutside(false);
	}

	private void muteUserForThisStream(){
		if(mMessage == null || mMessage.author == null || mStream == null){
			return;
		}

		// Success needs no handling; a failure sends the server's response body to the error
		// reporter along with a generic exception.
		CustomHttpResponseHandler customHttpResponseHandler = new CustomHttpResponseHandler() {
			@Override
			protected void onSuccess(int statusCode, Headers headers, String responseString) {

			}

			@Override
			protected void onFailure(int statusCode, Headers headers, @Nullable String responseString) {
				HashMap<String, String> map = new HashMap<>();
				map.put("server_error", responseString);
				RavenUtils.reportError(new Exception("There was an error muting a user"), map);
			}

			@Override
			protected void onFailureCompletion() {
				DLog.d("muteUserForThisStream: onFailureCompletion: ");
			}
		};

		// Group takes precedence: a stream with a group uses the group endpoint even if it also
		// has an author, and only when both are null is the community endpoint used.
		if(mStream.group != null){
			StreamingRepository.getInstance().muteMemberInGroupStream(customHttpResponseHandler, mStream.group.id,
					  mStream.id, mMessage.author.id);
		} else if(mStream.author != null){
			StreamingRepository.getInstance().muteMemberInStream(customHttpResponseHandler, mStream.id, mMessage.author.id);
		} else {
			StreamingRepository.getInstance().muteMemberInCommunityStream(customHttpResponseHandler, mStream.id, mMessage.author.id);
		}
	}

	/**
	 * The message must be non-null. The name and avatar are written only when their data exists,
	 * so otherwise those views keep what they last showed.
	 */
	public void setData(SocketChatMessage.Message message){
		mMessage = message;

		if(mMessage.author != null){
			mDisplayNameText.setText(mMessage.author.displayName);
		}
		mMessageText.setText(mMessage.text);

		// Loads the small avatar only when its URL is non-null and non-empty, showing the default
		// avatar until the image arrives.
		if((mMessage.author != null && mMessage.author.avatar != null) && (mMessage.author.avatar.small != null && !mMessage.author.avatar.small.isEmpty())){
			GlideApp.with(getContext()).load(mMessage.author.avatar.small).placeholder(R.drawable.default_avatar).into(mAvatarView);
		}

		// prevent users from muting themselves
		if(mMessage.author != null && mMessage.author.id == Dalrador.getMembershipId()){
			// Visibility is set on both branches, so each setData call overwrites the state left
			// by a previous message.
			mMuteImageView.setVisibility(View.GONE);
		} else {
			mMuteImageView.setVisibility(View.VISIBLE);
		}
	}

	public void setDisplayNameColor(String displayNameColor){
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
		// malformed hex value.
		mDisplayNameText.setTextColor(Color.parseColor(displayNameColor));
	}

	public void setAvatarTintColor(String avatarTintColor){
		avatarTintColor = addAlphaToColor(avatarTintColor);
		mAvatarView.setColorFilter(Color.parseColor(avatarTintColor));
	}

	/**
	 * Inserts the alpha byte right after the '#'. For "#FF0000" nothing precedes the '#', so the
	 * result is "#73FF0000", an #AARRGGBB value for Color.parseColor. The input must contain '#',
	 * or parts[1] throws ArrayIndexOutOfBoundsException.
	 */
	private String addAlphaToColor(String color){
		String parts[] = color.split("#");
		String colorAlpha = "73"; // 45%
		String newColor = "#"+parts[0]+colorAlpha+parts[1];
		Log.i("ColorTesting", "New Color: " + newColor);
		return newColor;
	}

	/**
	 * Must be called before a mute is confirmed; the stream's group and author fields choose the
	 * mute endpoint.
	 */
	public void setStream(Stream stream) {
		mStream = stream;
	}
}
