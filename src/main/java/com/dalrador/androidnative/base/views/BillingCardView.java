/*
 * Displays one saved billing card with a card image, number text, expiry text and a
 * content-options icon. setData passes the card to BillingCardViewViewModel, which derives the
 * image resource and the display strings; it also gives the card directly to the options icon.
 * initViewModel observes the view model's values with the hosting activity as lifecycle owner,
 * copies them into the widgets and caches the card in mBillingCard. getData, getCardId and the
 * options click all read that cached card. If no AppCompatActivity is found for the context, no
 * observers are registered, so the widgets stay empty and the cached card stays null.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.viewmodels.BillingCardViewViewModel;
import com.dalrador.androidnative.base.views.contentoptions.BillingCardContentOptionsView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.interfaces.FragmentInitializationCompleteListener;
import com.dalrador.androidnative.core.models.BillingCard;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.HashMap;

public class BillingCardView extends FrameLayout {
    /**
     * Card cached by the data observer; it is null until the view model emits a card.
     */
    private BillingCard mBillingCard;

    private ImageView mCardImage;
    private TextView mCardNumberText;
    private TextView mCardExpiryText;
    private ContentOptionsCompoundIcon mCardContentOptionsIcon;

    private BillingCardViewViewModel mViewModel;

    public BillingCardView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BillingCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BillingCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initViewModel() {
        // The callback lets the view model turn string resource ids into text through this view's
        // Resources.
        BillingCardViewViewModel.BillingCardViewCallback callback = new BillingCardViewViewModel.BillingCardViewCallback() {
            @Override
            public String getStringResource(int resId) {
                return getResources().getString(resId);
            }
        };
        mViewModel = new BillingCardViewViewModel();
        mViewModel.init(callback);

        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            // Using the activity as lifecycle owner means updates arrive only while the activity
            // is at least started, and the observers are removed when the activity is destroyed.
            mViewModel.getData().observe(activity, new Observer<BillingCard>() {
                @Override
                public void onChanged(BillingCard billingCard) {
                    mBillingCard = billingCard;
                }
            });

            mViewModel.getCardImageResource().observe(activity, new Observer<Integer>() {
                @Override
                public void onChanged(Integer resource) {
                    mCardImage.setImageResource(resource);
                }
            });

            mViewModel.getCardNumberText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String cardNumberText) {
                    mCardNumberText.setText(cardNumberText);
                }
            });

            mViewModel.getCardExpiryText().observe(activity, new Observer<String>() {
                @Override
                public void onChanged(String cardExpiryText) {
                    mCardExpiryText.setText(cardExpiryText);
                }
            });
        }
    }

    /**
     * The order matters: inflate, then look up widgets, then install the listener, then the view
     * model, so every widget field exists before an observer can write to it.
     */
    private void initView() {
        inflate(getContext(), R.layout.billing_card_view, this);

        mCardImage = findViewById(R.id.billing_card_card_icon);
        mCardNumberText = findViewById(R.id.billing_card_number_text);
        mCardExpiryText = findViewById(R.id.billing_cird_expiry_text);
        mCardContentOptionsIcon = findViewById(R.id.billing_card_view_content_options);

        mCardContentOptionsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no cached card, a tap on the options icon does nothing.
                if (mBillingCard != null) {
                    final HashMap<String, String> params = new HashMap<>();
                    // The card reaches the options view as Gson JSON under the "content" key,
                    // because the params map holds only strings.
                    params.put("content", Dalrador.mGson.toJson(mBillingCard));

                    AppCompatActivity appCompatActivity = ContextUtils.findAppCompatActivity(getContext());
                    if (appCompatActivity != null) {
                        FragmentTransaction ft = appCompatActivity.getSupportFragmentManager().beginTransaction();
                        final ContentOptionsDialogFragment newFragment = ContentOptionsDialogFragment.newInstance();
                        // The options view is created only after the dialog fragment reports that
                        // it is initialised, and is then added to that fragment.
                        newFragment.setOnFragmentInitializationCompleteListener(new FragmentInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete() {
                                BillingCardContentOptionsView contentOptionsView = new BillingCardContentOptionsView(newFragment, params);
                                newFragment.addView(contentOptionsView);
                            }
                        });
                        newFragment.show(ft, "dialog");
                    } else {
                        Exception exception = new Exception("An error occurred trying to open BillingCardView content options dialog");
                        RavenUtils.reportError(exception, null);
                    }
                }
            }
        });

        initViewModel();
    }

    /**
     * Returns the cached card, which is null when no activity was found or before the view model
     * has emitted one.
     */
    public BillingCard getData() {
        return mBillingCard;
    }

    public void setData(BillingCard data) {
        // A null card is ignored, which keeps the previously displayed card.
        if (data != null) {
            mViewModel.setData(data);
            // The options icon receives the card directly rather than through the view model.
            mCardContentOptionsIcon.setData(data);
        }
    }

    /**
     * Returns null when no card has been cached.
     */
    public String getCardId() {
        if (mBillingCard != null) {
            return mBillingCard.id;
        }

        return null;
    }
}
