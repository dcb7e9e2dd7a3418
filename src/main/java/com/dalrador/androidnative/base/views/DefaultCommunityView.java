package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.models.DalradorMembership;

/**
 * Row for one community the account belongs to, with a radio button marking the default one.
 * Tapping the row or the button reports the community through the callback; the list decides
 * which row is marked.
 */
public class DefaultCommunityView extends FrameLayout {

    public interface DefaultCommunityCallback {
        void onSelectedAsDefault(DalradorMembership communityInfo);
    }

    private TextView mNameText;
    private RadioButton mRadioButton;

    private DalradorMembership mCommunityInfo;
    private DefaultCommunityCallback mCallback;

    public DefaultCommunityView(Context context) {
        super(context);
        initView();
    }

    public DefaultCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DefaultCommunityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.default_community_view, this);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mNameText = findViewById(R.id.default_community_view_name_text);
        mRadioButton = findViewById(R.id.default_community_view_radio_button);

        OnClickListener selectListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's state is set from the data on the next bind, not by the tap.
                mRadioButton.setChecked(mCommunityInfo != null && mCommunityInfo.isDefaultMembership());
                if (mCallback != null && mCommunityInfo != null) {
                    mCallback.onSelectedAsDefault(mCommunityInfo);
                }
            }
        };
        setOnClickListener(selectListener);
        mRadioButton.setOnClickListener(selectListener);
    }

    public void setData(DalradorMembership communityInfo) {
        if (communityInfo == null) {
            return;
        }

        mCommunityInfo = communityInfo;

        if (communityInfo.community != null) {
            mNameText.setText(communityInfo.community.name);
        }
        mRadioButton.setChecked(communityInfo.isDefaultMembership());
    }

    public void setCallback(DefaultCommunityCallback callback) {
        mCallback = callback;
    }
}
