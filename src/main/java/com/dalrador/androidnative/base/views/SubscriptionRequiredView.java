package com.dalrador.androidnative.base.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dalrador.androidnative.base.R;

/**
 * Notice shown in place of content the member's community role cannot see. Its button opens the
 * subscription screen so the member can upgrade.
 */
public class SubscriptionRequiredView extends FrameLayout {

    private Button mSubscribeButton;

    public SubscriptionRequiredView(Context context) {
        super(context);
        initView();
    }

    public SubscriptionRequiredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SubscriptionRequiredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.subscription_required_view, this);

        mSubscribeButton = findViewById(R.id.subscription_required_view_subscribe_button);
        mSubscribeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscription screen is addressed by class name, as the other views that
                // open it do.
                Intent purchaseSubscriptionIntent = new Intent(Intent.ACTION_VIEW);
                purchaseSubscriptionIntent.setComponent(new ComponentName(
                        getContext(),
                        "com.dalrador.androidnative.base.activities.SubscriptionRequiredActivity"));
                getContext().startActivity(purchaseSubscriptionIntent);
            }
        });
    }
}
