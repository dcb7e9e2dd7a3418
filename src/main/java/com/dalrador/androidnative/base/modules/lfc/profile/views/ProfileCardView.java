/*
 * A self-contained membership card view. On construction it inflates its layout into itself, looks
 * up its text and image children, builds its own ProfileCardViewViewModel on the ProfileRepository
 * singleton, and observes that model's LiveData with the hosting AppCompatActivity as lifecycle
 * owner. Each emitted value is written straight into a TextView or loaded by Glide into an
 * ImageView, so the card offers no setter and changes only through the view model. initViewModel
 * must run before initObservers, which reads mViewModel.
 */
package com.dalrador.androidnative.base.modules.lfc.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.profile.repositories.ProfileRepository;
import com.dalrador.androidnative.base.modules.lfc.profile.views.viewmodels.ProfileCardViewViewModel;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.DLog;
import com.makeramen.roundedimageview.RoundedImageView;

public class ProfileCardView extends FrameLayout {

    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Properties
     */

    private ProfileCardViewViewModel mViewModel;

    /**
     * These views are written only by the observers in initObservers.
     */
    private TextView mClubMembershipTypeTextView;
    private TextView mClubNameTextView;
    private TextView mCustomerNameTextView;
    private TextView mIssuePartOneTextView;
    private TextView mMemberSinceTextView;
    private TextView mSupportClubTextView;
    private TextView mCustomerNumberTextView;

    private ImageView mClubAvatarImageView;

    /**
     * The badge and profile avatar use RoundedImageView so the loaded images are drawn with
     * rounded corners; the club logo uses a plain ImageView.
     */
    private RoundedImageView mDisplayBadgeImageView;
    private RoundedImageView mProfileAvatarImageView;

    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Constructors
     */

    public ProfileCardView(Context context) {
        super(context);

        // Every constructor ends in initView, so the card is set up the same way whether it is
        // built in code or inflated from XML with attributes and a style.
        initView();
    }

    public ProfileCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ProfileCardView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Inflates with this view as the root, so the layout's views become children of this
        // FrameLayout and the findViewById calls below search inside it.
        inflate(getContext(), R.layout.lfc_profile_profile_card_view, this);

        mClubAvatarImageView = (ImageView) findViewById(R.id.profile__profile_card_view__club_avatar_image_view);
        mDisplayBadgeImageView = (RoundedImageView) findViewById(R.id.profile__profile_card_view__display_badge_image_view);
        mProfileAvatarImageView = (RoundedImageView) findViewById(R.id.profile__profile_card_view__profile_avatar_image_view);
        mClubNameTextView = (TextView) findViewById(R.id.profile__profile_card_view__club_name_text_view);
        mCustomerNameTextView = (TextView) findViewById(R.id.profile__profile_card_view__customer_name_text_view);
        mMemberSinceTextView = (TextView) findViewById(R.id.profile__profile_card_view__member_since_text_view);
        mSupportClubTextView = (TextView) findViewById(R.id.profile__profile_card_view__support_club_text_view);
        mCustomerNumberTextView = (TextView) findViewById(R.id.profile__profile_card_view__customer_number_text_view);
        mIssuePartOneTextView = (TextView) findViewById(R.id.profile__profile_card_view__issue_part_one_text_view);
        mClubMembershipTypeTextView = (TextView) findViewById(R.id.profile__profile_card_view__club_membership_type_text_view);

        // Order matters: initObservers calls getters on mViewModel, which is null until
        // initViewModel has run.
        initViewModel();
        initObservers();
    }

    private void initObservers() {
        // If the context does not lead to an AppCompatActivity, no observers are attached. The
        // card then keeps the layout's default text and images permanently.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity == null) {
            return;
        }

        // With the activity as owner, values are delivered only while it is at least started, and
        // the observers are removed when it is destroyed. A LiveData that already holds a value
        // delivers it as soon as the observer is attached.
        mViewModel.getClubMembershipTypeTextViewStringValue().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String value) {

                mClubMembershipTypeTextView.setText(value);
            }
        });

        mViewModel.getClubNameTextViewStringValue().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String value) {

                mClubNameTextView.setText(value);
            }
        });

        mViewModel.getCustomerNameTextViewStringValue().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String value) {

                mCustomerNameTextView.setText(value);
            }
        });

        mViewModel.getIssueText().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String value) {

                // The raw issue value is not shown directly. It is passed as the format argument
                // of the issue-number resource string, and String.format uses the default locale.
                mIssuePartOneTextView.setText(String.format(getResources().getString(R.string.lfc_personal_profile__membership_card__issue_number_placeholder), value));
            }
        });

        mViewModel.getMemberSinceTextViewStringValue().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String value) {

                mMemberSinceTextView.setText(value);
            }
        });

        mViewModel.getSupportClubTextViewStringValue().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String value) {

                mSupportClubTextView.setText(value);
            }
        });

        mViewModel.getCustomerNumberTextViewStringValue().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String value) {

                mCustomerNumberTextView.setText(value);
            }
        });

        mViewModel.getClubLogoImage().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String value) {
                // Only a NullPointerException from the Glide chain is caught and logged; the card
                // then keeps its current image. Other exceptions are not caught here.
                try {
                    // HIGH priority asks Glide to schedule this load ahead of lower-priority
                    // requests. Unlike the avatar and badge loads below, this one sets no
                    // placeholder or error drawable.
                    GlideApp
                            .with(getContext())
                            .load(value)
                            .priority(Priority.HIGH)
                            .into(mClubAvatarImageView);
                } catch (NullPointerException nullPointerException) {
                    DLog.e("Skipping image retrieval");
                }

            }
        });

        mViewModel.getMemberAvatarImage().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String value) {
                try {
                    // The member avatar is loaded into mProfileAvatarImageView. default_avatar
                    // shows while loading and, as the error drawable, on failure or a null URL.
                    GlideApp
                            .with(getContext())
                            .load(value)
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .into(mProfileAvatarImageView);
                } catch (NullPointerException nullPointerException) {
                    DLog.e("Skipping image retrieval");
                }
            }
        });

        mViewModel.getFeaturedBadgeImage().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String value) {
                try {
                    // The featured badge is loaded into mDisplayBadgeImageView, with the same
                    // default_avatar fallback.
                    GlideApp
                            .with(getContext())
                            .load(value)
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .into(mDisplayBadgeImageView);
                } catch (NullPointerException nullPointerException) {
                    DLog.e("Skipping image retrieval");
                }
            }
        });
    }

    private void initViewModel() {
        // Each card builds its view model directly rather than through a ViewModelProvider, so the
        // view model lives only as long as this view. Every card shares the one repository
        // instance.
        ProfileRepository repository = ProfileRepository.getInstance();
        mViewModel = new ProfileCardViewViewModel();
        // init gives the view model the repository before initObservers asks it for its LiveData.
        mViewModel.init(repository);
    }
}
