/*
 * Chat row that renders "author message" as one spannable string, with a bold, smaller, colored
 * author name, and loads the author's avatar with Glide. setUseLightText picks between the light
 * and dark color pairs and must be called before setData to take effect. setData changes nothing
 * unless the message, its inner message and its author are all non-null, so a reused row keeps its
 * old content in that case.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.models.SocketChatMessage;
import com.dalrador.androidnative.core.request.GlideApp;

/**
 * Chat message row showing the author's avatar and name followed by the message text
 */

public class StreamViewerChatMessageView extends LinearLayout {
	/**
	 * Read only inside setData, so changing it later has no effect until the next setData.
	 */
	private boolean mUseLightText = false;

    private TextView mChatMessageLabel;
    private ImageView mChatMessageAvatar;

    public StreamViewerChatMessageView(Context context) {
        super(context);
        initView();
    }

    public StreamViewerChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamViewerChatMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.chat_message_view, this);

        setOrientation(LinearLayout.VERTICAL);

        mChatMessageAvatar = findViewById(R.id.chat_message_avatar);
        mChatMessageLabel = findViewById(R.id.chat_message_text);
    }

    public void setData(SocketChatMessage message)
    {
    	if(message != null && message.message != null && message.message.author != null) {
	    	// The name and text are joined by one space; with displayName "Kai" and text "hi" the
	    	// string is "Kai hi". The name spans 0–3 and the text color spans 4–6, after the
	    	// space.
	    	String textStr = message.message.author.displayName + " " + message.message.text;
			Spannable spanText = new SpannableString(textStr);
			
			//Make the author name bold
			spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, message.message.author.displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Sets the name's size to 12 scaled by Dalrador.mDensity in pixels; the null family
			// keeps the existing typeface family.
			spanText.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, (int) (12f * Dalrador.mDensity), null, null), 0, message.message.author.displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(mUseLightText) {
				spanText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.chat_light_author, null)), 0, message.message.author.displayName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.chat_light_text, null)), message.message.author.displayName.length() + 1, textStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spanText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.chat_dark_author, null)), 0, message.message.author.displayName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.chat_dark_text, null)), message.message.author.displayName.length() + 1, textStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			mChatMessageLabel.setText(spanText, TextView.BufferType.SPANNABLE);
			
			// With no avatar URL, any pending load is cleared and default_avatar is shown. default_avatar
			// shows while loading and on failure.
			if(message.getSmallAuthorAvatar() != null) {
				GlideApp.with(getContext())
					.load(message.getSmallAuthorAvatar())
					.priority(Priority.LOW)
					.placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar)
					.into(mChatMessageAvatar);
			} else {
				GlideApp.with(getContext()).clear(mChatMessageAvatar);
				mChatMessageAvatar.setImageResource(R.drawable.default_avatar);
			}
    	}
    }
    
    public void setUseLightText(boolean useLightText) {
    	mUseLightText = useLightText;
    }
}
