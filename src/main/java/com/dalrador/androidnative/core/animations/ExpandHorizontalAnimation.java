package com.dalrador.androidnative.core.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width from a start width to a target width, with both clamped to at
 * least 1px.
 */
public class ExpandHorizontalAnimation extends Animation {
	private View mView;
	private int mTargetWidth;
	private int mStartWidth;
	private int mWidthDifference;

	public ExpandHorizontalAnimation(View view, int startWidth, int targetWidth) {
		this.mView = view;
		this.mTargetWidth = targetWidth;
		this.mStartWidth = startWidth;

		// Set the width to be updated no less than 1px
		if (mTargetWidth < 1) {
			this.mTargetWidth = 1;
		}

		if (mStartWidth < 1) {
			this.mStartWidth = 1;
		}

		mWidthDifference = mTargetWidth - mStartWidth;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mView.getLayoutParams().width = (int) (mStartWidth + mWidthDifference * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
