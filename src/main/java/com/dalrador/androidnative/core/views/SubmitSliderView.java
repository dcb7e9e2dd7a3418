/*
 * Slide-to-confirm control in which a handle inside this frame follows the finger horizontally,
 * reports progress, and fires completion when it reaches the right end. All logic is in the
 * handle's touch listener. mTouchDownXPosition keeps the grab offset inside the handle so the
 * handle does not jump, and mSubmitted pins the handle at the end after completion.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.core.R;

public class SubmitSliderView extends FrameLayout
{
	/**
	 * Progress is the handle's right edge over the frame width, reported from 0 to 1.
	 */
	public interface SubmitSliderViewListener
	{
		void onSlideProgress(float progress);

		void onSlideComplete();
	}

	private CustomFrameLayout mSlider;
	private TextView mHint;

	private float mSliderStartXPosition;


	private SubmitSliderViewListener mListener;

	private Rect mParentRect;
	private float mTouchDownXPosition = 0f;

	private boolean mSubmitted = false;

	public SubmitSliderView(Context context)
	{
		super(context);
		initView();
	}

	public SubmitSliderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public SubmitSliderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	private void initView()
	{
		inflate(getContext(), R.layout.store_submit_slider_view, this);

		mSlider = findViewById(R.id.store_submit_slider_icon_container);
		mHint = findViewById(R.id.store_submit_slider_text);

		// This frame's own x, read before layout, so it is 0; the handle is reset to it.
		mSliderStartXPosition = getX();


		mSlider.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				int viewPos[] = new int[2];

				getLocationOnScreen(viewPos);

				// Finger position relative to this frame, minus the grab offset, is the handle's
				// desired left edge; screen x 100, raw x 250 and offset 30 give 120.
				float relX = motionEvent.getRawX() - viewPos[0] - mTouchDownXPosition;

				switch(motionEvent.getAction()) {
					//when finger has started to touch slider
					case MotionEvent.ACTION_DOWN:
						mTouchDownXPosition = motionEvent.getX();
						// Stops parents from taking over the drag.
						requestDisallowInterceptTouchEvent(true);
						break;

					//when the gesture is taken away from the slider
					case MotionEvent.ACTION_CANCEL:
						mTouchDownXPosition = 0;
						if(!mSubmitted) {
							mSlider.setX(mSliderStartXPosition);
							if(mListener != null) mListener.onSlideProgress(0f);
						}
						break;

					//when finger has lifted up from slider
					case MotionEvent.ACTION_UP:
						mTouchDownXPosition = 0;
						//reset the position if not confirmed
						if(!mSubmitted) {
							mSlider.setX(mSliderStartXPosition);
						}
						break;

					//when finger is moving on slider
					case MotionEvent.ACTION_MOVE:
						if(mSubmitted) {
							view.setX(getMeasuredWidth() - view.getWidth());
							break;
						}

						// Past the left edge, the handle is pinned at 0 and the grab offset is
						// re-anchored.
						if(relX < 0) {
							mTouchDownXPosition = motionEvent.getX();
							view.setX(0);
							if(mListener != null) mListener.onSlideProgress(0f);
						} else if(relX + view.getWidth() <= getMeasuredWidth()) {
							// A finger that leaves the frame to the right or vertically resets the
							// handle and returns false, handing the gesture back to the parents;
							// one to the left is ignored.
							if(isMoveOutsideViewBounds(view, motionEvent)) {
								if(motionEvent.getX() < 0) {
									break;
								}
								view.setX(0);
								if(mListener != null) mListener.onSlideProgress(0f);
								requestDisallowInterceptTouchEvent(false);
								return false;
							}
							view.setX(relX);
							if(mListener != null) mListener.onSlideProgress((relX + view.getWidth()) / getMeasuredWidth());
						} else {
							mTouchDownXPosition = motionEvent.getX();
							view.setX(getMeasuredWidth() - view.getWidth());
							if(mListener != null) {
								mSubmitted = true;
								mListener.onSlideComplete();
								mListener.onSlideProgress(1f);
							}
						}
				}

				// Returning true keeps the move and up events of this gesture coming to the
				// handle.
				return true;                                                //this is essential
			}
		});
	}

	/**
	 * Event coordinates are relative to the handle, so adding the handle's position converts them
	 * to this frame's space.
	 */
	private boolean isMoveOutsideViewBounds(View view, MotionEvent event) {
		mParentRect = new Rect(0, 0, getWidth(), getHeight());
		return !mParentRect.contains(Math.round(view.getX() + event.getX()), Math.round(view.getY() + event.getY()));
	}

	public void setText(String text) {
		mHint.setText(text);
	}

	public void setOnSubmitListener(SubmitSliderViewListener listener) {
		mListener = listener;
	}
}
