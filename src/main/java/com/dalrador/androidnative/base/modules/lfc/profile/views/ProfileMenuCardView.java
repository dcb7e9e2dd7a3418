/*
 * A coloured menu tile. It inflates a CardView layout into itself and creates its own
 * ProfileMenuCardViewViewModel. It then observes that view model for card colour, title, subtitle,
 * text colour, icon tint and icon drawable, using the hosting AppCompatActivity as the lifecycle
 * owner. Callers pass a ProfileMenuItem to setData, which only forwards it to the view model, and
 * the observers apply the values. The integer values are resource ids, resolved through
 * getResources().
 */
package com.dalrador.androidnative.base.modules.lfc.profile.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.profile.models.ProfileMenuItem;
import com.dalrador.androidnative.base.modules.lfc.profile.repositories.ProfileRepository;
import com.dalrador.androidnative.base.modules.lfc.profile.views.viewmodels.ProfileMenuCardViewViewModel;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.DLog;

public class ProfileMenuCardView extends FrameLayout {

    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Properties
     */

    private CardView mCardView;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private AppCompatImageView mIconImageView;

    private ProfileMenuCardViewViewModel mViewModel;


    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Constructors
     */

    public ProfileMenuCardView(Context context) {
        super(context);

        initView();
    }

    public ProfileMenuCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ProfileMenuCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Setup methods
     */

    /**
     * Initialization of elements within the view
     */
    private void initView() {
        // Attaches the layout as children of this FrameLayout, so the following lookups find the
        // card, texts and icon inside it.
        inflate(getContext(), R.layout.personal_profile_menu_card_view, this);

        mCardView = (CardView) findViewById(R.id.personal_profile_menu_card_view_card_view);
        mTitleTextView = (TextView) findViewById(R.id.personal_profile_menu_card_view_title_text_view);
        mSubtitleTextView = (TextView) findViewById(R.id.personal_profile_menu_card_view_subtitle_text_view);
        mIconImageView = (AppCompatImageView) findViewById(R.id.personal_profile_menu_card_view_icon_image_view);

        initViewModel();
        initObservers();
    }

    private void initObservers() {
        // Without an AppCompatActivity no observers are attached. setData then still reaches the
        // view model, but the tile never changes from its layout defaults.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity == null) {
            return;
        }

        mViewModel.getCardViewColor().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer cardViewColor) {

                // getColor resolves a colour resource id, so a raw ARGB value here would throw
                // Resources.NotFoundException. A null Integer would throw when it is unboxed.
                mCardView.setCardBackgroundColor(getResources().getColor(cardViewColor));
            }

        });

        mViewModel.getTitleTextViewString().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String title) {

                mTitleTextView.setText(title);
            }
        });

        mViewModel.getSubtitleTextViewString().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String subtitle) {

                mSubtitleTextView.setText(subtitle);
            }
        });

        mViewModel.getTextColor().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer textColor) {

                // A single colour is applied to both texts; the tile has no separate subtitle
                // colour.
                mSubtitleTextView.setTextColor(getResources().getColor(textColor));
                mTitleTextView.setTextColor(getResources().getColor(textColor));
            }
        });

        mViewModel.getIconColor().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer iconColor) {

                // SRC_IN keeps the icon's shape and alpha but replaces its pixels with iconColor,
                // drawing it as a single tint. The filter is set on the ImageView, so it still
                // applies after a later setImageDrawable.
                mIconImageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(iconColor), PorterDuff.Mode.SRC_IN));
            }
        });

        mViewModel.getIconResId().observe(activity, new Observer<Integer>() {

            @Override
            public void onChanged(Integer iconResId) {
                DLog.i("Setting imageView with drawable: " + iconResId);
                // iconResId is a drawable resource id; the log records that id, not the drawable.
                mIconImageView.setImageDrawable(getResources().getDrawable(iconResId));
            }
        });
    }

    private void initViewModel() {
        ProfileRepository repository = ProfileRepository.getInstance();
        // Each tile gets its own view model instance, so the four tiles on the profile screen are
        // driven separately while sharing the repository singleton.
        mViewModel = new ProfileMenuCardViewViewModel();
        mViewModel.init(repository);
    }

    public void setData(ProfileMenuItem menuItem) {

        // The views change only through the observers above, once the view model publishes the
        // item's values.
        mViewModel.setData(menuItem);
    }
}
