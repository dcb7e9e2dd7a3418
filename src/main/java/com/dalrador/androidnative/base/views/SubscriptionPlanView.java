/*
 * Shows one subscription plan's name, price and optional trial period beside a radio button, and
 * reports the plan's id to a RadioGroupListener when that button becomes checked. setData stores
 * the plan that getData returns and that the checked handler reads. getRadioButton hands the
 * button out so a caller can check or uncheck it directly.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.RadioGroupListener;
import com.dalrador.androidnative.core.models.SubscriptionPlan;

public class SubscriptionPlanView extends FrameLayout {

  private RadioGroupListener mListener;
  private RadioButton mPlanRadioButton;
  private SubscriptionPlan mPlan;
  private TextView mPlanNameText;
  private TextView mPlanPriceText;
  private TextView mPlanTrialPeriodText;

  public SubscriptionPlanView(Context context) {
    super(context);
    initView();
  }

  public SubscriptionPlanView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public SubscriptionPlanView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  private void initView() {
    inflate(getContext(), R.layout.subscription_plan_view, this);
    mPlanNameText = findViewById(R.id.subscription_plan_name_text);
    mPlanPriceText = findViewById(R.id.subscription_plan_price_text);
    mPlanTrialPeriodText = findViewById(R.id.subscription_plan_trial_period_text);
    mPlanRadioButton = findViewById(R.id.subscription_plan_radio_button);
    // This callback fires on both checks and unchecks. Only the checked state is reported, so
    // deselecting a plan sends nothing.
    mPlanRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.isChecked() && mListener != null) {
          mListener.onChoiceSelected(mPlan.id);
        }
      }
    });
  }

  public SubscriptionPlan getData() {
    return mPlan;
  }

  public void setData(SubscriptionPlan plan) {
    if (plan != null) {
      mPlan = plan;
      mPlanNameText.setText(mPlan.name);
      // The price format receives the amount first and the interval second, so its placeholders
      // must follow that order.
      mPlanPriceText.setText(
        String.format(
          getResources().getString(R.string.subscription_plan_price),
          mPlan.amount,
          mPlan.interval
        )
      );
      // A trial of zero days or fewer hides the trial line. For example, 14 fills the trial string
      // with 14 and shows it.
      if (mPlan.trialPeriodDays > 0) {
        mPlanTrialPeriodText.setText(
          String.format(getResources().getString(R.string.subscription_plan_trial_period), mPlan.trialPeriodDays)
        );
        mPlanTrialPeriodText.setVisibility(VISIBLE);
      } else {
        mPlanTrialPeriodText.setVisibility(GONE);
      }
    }
  }

  public RadioButton getRadioButton() {
    return mPlanRadioButton;
  }

  /**
   * Replaces any earlier listener; after null is set, checks are no longer reported.
   */
  public void setSelectedListener(RadioGroupListener listener) {
    mListener = listener;
  }
}
