/*
 * Shows a short-lived chat bubble that removes itself. Each row starts a timer when it is
 * constructed and waits messageDuration (3500 ms). It then fades its content over fadeDuration
 * (5000 ms) and detaches from its parent about 8.5 seconds after creation. setData fills the name,
 * text and avatar but does not restart the timer.
 */
package com.dalrador.androidnative.streaming.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.models.SocketChatMessage;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.streaming.R;

public class StreamChatRow extends LinearLayout {

	private View view;
	private SocketChatMessage mMessage;

	private TextView mMessageText;
	private TextView mDisplayNameText;
	private ImageView mAvatarView;

	/**
	 * Both values are milliseconds: full opacity for the first, fading for the second.
	 */
	private int messageDuration = 3500;
	private int fadeDuration = 5000;

	/**
	 * Lets the inner Runnables reach this row to find its parent and remove it.
	 */
	private StreamChatRow mRow;

	public StreamChatRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public StreamChatRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StreamChatRow(Context context) {
		super(context);
		initView();
	}

	private void initView(){

		mRow = this;
		setGravity(Gravity.RIGHT);
		// Inflated without a parent and then added, so the fade in setupRemoval targets this child
		// view alone.
		view = inflate(getContext(), R.layout.broadcast_chat_widget, null);
		addView(view);

		mDisplayNameText = findViewById(R.id.chat_message_display_name);
		mMessageText = findViewById(R.id.chat_message_text);
		mAvatarView = findViewById(R.id.chat_message_avatar);
		// Runs in every constructor, so the countdown starts at creation, even before setData or
		// attachment.
		setupRemoval();
	}

	public void setData(SocketChatMessage message){
		mMessage = message;
		if(mMessage.message != null){
			if(mMessage.message.author != null){
				mDisplayNameText.setText(mMessage.message.author.displayName);
			}
			mMessageText.setText(mMessage.message.text);

			// The avatar is only loaded when a small avatar URL is available; the default avatar
			// shows while it loads.
			if(mMessage.getSmallAuthorAvatar() != null){
				GlideApp.with(getContext()).load(mMessage.getSmallAuthorAvatar()).placeholder(R.drawable.default_avatar).into(mAvatarView);
			}
		}
	}

	public void setDisplayNameColor(String displayNameColor){
		mDisplayNameText.setTextColor(Color.parseColor(displayNameColor));
	}

	public void setAvatarTintColor(String avatarTintColor){
		avatarTintColor = addAlphaToColor(avatarTintColor);
		mAvatarView.setColorFilter(Color.parseColor(avatarTintColor));
	}

	private String addAlphaToColor(String color){
		String parts[] = color.split("#");
		String colorAlpha = "73"; // 45%
		String newColor = "#"+parts[0]+colorAlpha+parts[1];
		Log.i("ColorTesting", "New Color: " + newColor);
		return newColor;
	}

	private void setupRemoval(){
		// new Handler() binds to the looper of the constructing thread, so rows must be built on a
		// thread with a looper, normally the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeOutAnimation.setDuration(fadeDuration);
				// Keeps the content at zero opacity after the fade ends, so it does not flash back
				// before removal.
				fadeOutAnimation.setFillAfter(true);
				view.startAnimation(fadeOutAnimation);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The parent must be a LinearLayout for this cast; the delay equals the
						// fade length, so removal happens as the fade completes.
						LinearLayout layout = (LinearLayout) mRow.getParent();
						layout.removeView(mRow);
					}
				}, fadeDuration);

			}
		}, messageDuration);
	}

}
