/*
 * A card row that draws on two sources. The brand icon, number and expiry come from a
 * BillingCardViewViewModel whose LiveData are observed only while the row is attached under an
 * activity, while the default and expired labels and the selected mark are set directly. setData
 * feeds both, and it keeps the card so the click handlers and getData can return it. A tap on the
 * row marks only this row as selected and reports the card; the options button reports the card
 * separately.
 */
package com.dalrador.androidnative.checkout.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.base.viewmodels.BillingCardViewViewModel;
import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.checkout.interfaces.PaymentMethodSelectedListener;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.util.BillingUtils;
import com.dalrador.androidnative.core.util.ContextUtils;

/**
 * Row for one saved billing card: brand icon, last four digits, expiry, a default label and an
 * options button. When selectable, a tap marks the row selected and reports the card.
 */
public class UpdatePaymentMethodCardView extends FrameLayout {

    /**
     * Null until the first non-null setData; both click handlers do nothing while it is null.
     */
    private BillingCard mBillingCard;
    private PaymentMethodSelectedListener mListener;
    /**
     * Rows start out selectable.
     */
    private boolean mIsSelectable = true;

    private ImageView mCardImage;
    private TextView mCardNumberText;
    private TextView mCardExpiryText;
    private TextView mDefaultText;
    private TextView mExpiredText;
    private AppCompatImageView mSelectedIcon;
    private View mContentOptionsButton;

    private BillingCardViewViewModel mViewModel;

    public UpdatePaymentMethodCardView(@NonNull Context context) {
        super(context);
        initView();
    }

    public UpdatePaymentMethodCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UpdatePaymentMethodCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.update_payment_method_card_view, this);

        mCardImage = findViewById(R.id.update_payment_method_card_icon);
        mCardNumberText = findViewById(R.id.update_payment_method_card_number_text);
        mCardExpiryText = findViewById(R.id.update_payment_method_card_expiry_text);
        mDefaultText = findViewById(R.id.update_payment_method_card_default_text);
        mExpiredText = findViewById(R.id.update_payment_method_card_expired_text);
        mSelectedIcon = findViewById(R.id.update_payment_method_card_selected_icon);
        mContentOptionsButton = findViewById(R.id.update_payment_method_card_content_options);

        // The whole row is the tap target for selection.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsSelectable && mBillingCard != null) {
                    setCardSelected(true);
                    if (mListener != null) {
                        mListener.onCardSelected(mBillingCard);
                    }
                }
            }
        });

        // The options button works whether or not the row is selectable.
        mContentOptionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mBillingCard != null) {
                    mListener.onContentOptionsSelected(mBillingCard);
                }
            }
        });

        initViewModel();
    }

    private void initViewModel() {
        mViewModel = new BillingCardViewViewModel();
        // Initialised with a string callback before any setData, so the view model can resolve
        // string resources for its labels.
        mViewModel.init(new BillingCardViewViewModel.BillingCardViewCallback() {
            @Override
            public String getStringResource(int resId) {
                return getResources().getString(resId);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        // Registered on every attach and removed on every detach, so observers do not pile up
        // across reuse; with no activity the three fields are never bound.
        if (activity != null) {
            mViewModel.getCardImageResource().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer resource) {
                    mCardImage.setImageResource(resource);
                }
            });

            mViewModel.getCardNumberText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mCardNumberText.setText(text);
                }
            });

            mViewModel.getCardExpiryText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mCardExpiryText.setText(text);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the observers that this activity holds on these three LiveData.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            mViewModel.getCardImageResource().removeObservers(activity);
            mViewModel.getCardNumberText().removeObservers(activity);
            mViewModel.getCardExpiryText().removeObservers(activity);
        }
    }

    /**
     * The card is kept here at once, so getData answers right after this call. A null card is
     * ignored.
     */
    public void setData(BillingCard data) {
        if (data == null) {
            return;
        }
        mBillingCard = data;
        mViewModel.setData(data);
        // These labels are set directly rather than through the view model, so they update even
        // while the row is detached.
        mDefaultText.setVisibility(data.isDefault ? VISIBLE : GONE);
        // The same expiry rule as the bottom sheet: a missing month or year counts as not expired.
        boolean isExpired = data.expMonth != null && data.expYear != null && BillingUtils.isCardExpired(data);
        mExpiredText.setVisibility(isExpired ? VISIBLE : GONE);
    }

    public BillingCard getData() {
        return mBillingCard;
    }

    public void setPaymentMethodSelectedListener(PaymentMethodSelectedListener listener) {
        mListener = listener;
    }

    /**
     * A row that is not selectable ignores taps and never shows the selected mark.
     */
    public void setIsSelectable(boolean isSelectable) {
        mIsSelectable = isSelectable;
        if (!isSelectable) {
            setCardSelected(false);
        }
    }

    public void setCardSelected(boolean isSelected) {
        // A row that is not selectable stays unmarked even for true, so setCardSelected(true)
        // there yields INVISIBLE; INVISIBLE keeps the icon's space, so the row's layout does not
        // shift.
        mSelectedIcon.setVisibility(isSelected && mIsSelectable ? VISIBLE : INVISIBLE);
    }

    /**
     * Changes the held card object in place, and the label is updated even when no card is set
     * yet.
     */
    public void setIsDefault(boolean isDefault) {
        if (mBillingCard != null) {
            mBillingCard.isDefault = isDefault;
        }
        mDefaultText.setVisibility(isDefault ? VISIBLE : GONE);
    }
}
