/*
 * Animates a view's layout height from a start value to a target value, writing the height and
 * requesting layout each frame; willChangeBounds returns true because the view's size changes.
 */
package com.dalrador.androidnative.core.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {
	private View mView;
	private int mTargetHeight;
	private int mStartHeight;
	private int mHeightDifference;

	public ExpandAnimation(View view, int startHeight, int targetHeight) {
		this.mView = view;
		this.mTargetHeight = targetHeight;
		this.mStartHeight = startHeight;

		// Set the height to be updated no less than 1px
		if (mTargetHeight < 1) {
			this.mTargetHeight = 1;
		}

		if (mStartHeight < 1) {
			this.mStartHeight = 1;
		}

		mHeightDifference = mTargetHeight - mStartHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in interpolatedTime and truncated to int: start 1 and target 101 give a
		// difference of 100, so at 0.5 the height is 51. A negative difference shrinks the view.
		mView.getLayoutParams().height = (int) (mStartHeight + mHeightDifference * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
