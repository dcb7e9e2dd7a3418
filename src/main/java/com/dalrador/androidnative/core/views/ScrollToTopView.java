/*
 * Card button that slides in from above when an attached RecyclerView or ScrollView is scrolled
 * down, and slides back out near the top; a tap scrolls the attached view to its start. init
 * inflates the layout and applies default text, color and icon, which XML attributes can override.
 * setRecyclerView or setScrollView registers a listener that calls show() or hide(). Both animate
 * the top margin and use mVisibilityState, so each starts only from a settled state. The parent
 * must supply MarginLayoutParams, because both methods cast getLayoutParams() to that type.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.util.SimpleAnimationListener;

/**
 * Card button that scrolls an attached {@link RecyclerView} or
 * {@link ScrollView} back to the top
 */
public class ScrollToTopView extends CardView
{
	/**
	 * While ANIMATING, both show() and hide() return without acting until the animation's end
	 * listener sets the final state, so a call made mid-animation is dropped rather than queued.
	 */
	private enum VisibilityState {HIDDEN, VISIBLE, ANIMATING}

	private RecyclerView mRecyclerView;
	private ScrollView mScrollView;
	private TextView mTextView;
	private ImageView mIconImageView;
	
	private VisibilityState mVisibilityState;
	
	/**
	 * Offset seen by the ScrollView listener on its previous event; comparing it with the new
	 * offset gives the scroll direction.
	 */
	private int mScrollY = 0;
	/**
	 * When true, any upward scroll hides the card, not only reaching the top.
	 */
	private boolean mHideOnEveryScroll = false;

	public ScrollToTopView(Context context)
	{
		super(context);
		init(null, 0);
	}

	public ScrollToTopView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs, 0);
	}

	public ScrollToTopView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle)
	{
		// Inflates the button layout into this card, so the text and icon lookups below find its
		// children.
		inflate(getContext(), R.layout.scroll_top_to_view, this);

		String text = getResources().getString(R.string.common__scroll_to_top);
		int textColor = getResources().getColor(R.color.blue_500);
		Drawable icon = getResources().getDrawable(R.drawable.ic_chevron_up_24dp);

		// Starts as HIDDEN while the view is GONE. show() only acts from HIDDEN, so the first
		// show() makes the card appear.
		mVisibilityState = VisibilityState.HIDDEN;
		setVisibility(View.GONE);

		mTextView = findViewById(R.id.scroll_to_top_text);
		mIconImageView = findViewById(R.id.scroll_to_top_icon);

		// Load attributes
		if(attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(
					attrs, R.styleable.ScrollToTopView, defStyle, 0);

			// Each attribute present in XML replaces its default from resources; missing ones keep
			// the defaults.
			if(a.hasValue(R.styleable.ScrollToTopView_android_text)) {
				text = a.getString(R.styleable.ScrollToTopView_android_text);
			}

			if(a.hasValue(R.styleable.ScrollToTopView_android_textColor)) {
				textColor = a.getColor(R.styleable.ScrollToTopView_android_textColor, getResources().getColor(R.color.blue_500));
			}

			if(a.hasValue(R.styleable.ScrollToTopView_icon)) {
				icon = a.getDrawable(R.styleable.ScrollToTopView_icon);
			}

			a.recycle();
		}

		mTextView.setText(text);
		mTextView.setTextColor(textColor);
		mIconImageView.setImageDrawable(icon);

		// The tap scrolls the attached view and then hides the card.
		setOnClickListener(view -> scrollToTop());
	}
	
	/**
	 * recyclerView must be non-null; each call adds another listener, so calling twice registers
	 * two.
	 */
	public void setRecyclerView(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;

		// To detect scrolling down
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				// Positive dy means the content is scrolling down. Otherwise the card hides when
				// mHideOnEveryScroll is set or the list cannot scroll further up; for example, dy
				// of -5 at the very top hides it.
				if(dy > 0) {
					show();
				} else if(mHideOnEveryScroll || !recyclerView.canScrollVertically(-1)) {
					hide();
				}
			}
		});
	}

	public void setScrollView(ScrollView scrollView) {
		mScrollView = scrollView;

		// To detect scrolling down
		mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
			// Shows only when the offset grew and is past 50 px, so 40 to 60 shows but 20 to 40
			// does not. Hides at 50 or below, or on an upward move with mHideOnEveryScroll. A move
			// from 60 to 55 with the flag off matches neither branch and leaves the card as it is.
			if(mScrollView.getScrollY() > mScrollY && mScrollView.getScrollY() > 50) {
				show();
			} else if((mHideOnEveryScroll && mScrollView.getScrollY() < mScrollY) || mScrollView.getScrollY() <= 50) {
				hide();
			}

			// Stored after the comparison so the next event measures against this one.
			mScrollY = mScrollView.getScrollY();
		});
	}

	public void setText(String text)
	{
		mTextView.setText(text);
	}

	public void setTextColor(int textColor)
	{
		mTextView.setTextColor(textColor);
	}

	public void setIcon(Drawable icon)
	{
		mIconImageView.setImageDrawable(icon);
	}

	public void setHideOnEveryScroll(boolean hideOnEveryScroll)
	{
		mHideOnEveryScroll = hideOnEveryScroll;
	}

	/**
	 * The RecyclerView wins if both are set; with neither, the tap only hides the card.
	 */
	private void scrollToTop() {
		if(mRecyclerView != null) {
			mRecyclerView.smoothScrollToPosition(0);
		} else if(mScrollView != null) {
			mScrollView.fullScroll(ScrollView.FOCUS_UP);
		}

		hide();
	}

	public void hide() {
		if(mVisibilityState == VisibilityState.VISIBLE) {
			mVisibilityState = VisibilityState.ANIMATING;

			final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
			final int startMargin = params.topMargin;
			// A margin equal to minus the height moves the card fully above its slot; for example,
			// height 120 gives -120.
			final int endMargin = -1 * getHeight();

			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t)
				{
					// Linear blend of start and end margins; OvershootInterpolator briefly passes
					// 1, so the margin overshoots the end before settling.
					params.topMargin = startMargin + (int)((endMargin - startMargin) * interpolatedTime);
					setLayoutParams(params);
				}
			};
			animation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation)
				{
					super.onAnimationEnd(animation);
					// The view keeps VISIBLE visibility but sits out of view; the HIDDEN state
					// lets show() run again.
					mVisibilityState = VisibilityState.HIDDEN;
				}
			});
			animation.setDuration(300);
			animation.setInterpolator(new OvershootInterpolator());
			startAnimation(animation);
		}
	}

	public void show() {
		if(mVisibilityState == VisibilityState.HIDDEN) {
			mVisibilityState = VisibilityState.ANIMATING;

			final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
			final int startMargin = params.topMargin;
			// Target margin is 16 scaled by Dalrador.mDensity; at 2.0 this gives 32.
			final int endMargin = (int) (16f * Dalrador.mDensity);

			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t)
				{
					params.topMargin = startMargin + (int)((endMargin - startMargin) * interpolatedTime);
					setLayoutParams(params);
				}
			};
			animation.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation)
				{
					super.onAnimationEnd(animation);
					mVisibilityState = VisibilityState.VISIBLE;
				}
			});
			animation.setDuration(300);
			animation.setInterpolator(new OvershootInterpolator());
			startAnimation(animation);

			// Set after starting the animation, so the first show takes the card out of GONE.
			setVisibility(View.VISIBLE);
		}
	}
}
