/*
 * Renders one announcement as a card with type, title, body, date and an accent colour bar, or
 * alternatively as a See More tile. Each card owns a ClubAnnouncementCardViewViewModel built on
 * the repository singleton. setData hands the Announcement to it and requests the data. Eight
 * LiveData streams then push strings, colour resource ids and visibilities back into the child
 * views. Observers use the host activity as owner; they are cleared on detach and cleared then
 * registered again on every attach, so a card only updates while attached. A click on the
 * container opens AnnouncementDetailActivity with the stored announcement.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.AnnouncementDetailActivity;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.viewmodels.ClubAnnouncementCardViewViewModel;
import com.dalrador.androidnative.core.models.Announcement;
import com.dalrador.androidnative.core.util.ContextUtils;

public class ClubAnnouncementCardView extends FrameLayout {
    public static final String TAG = "ClubAnnouncementCardView";
    private FrameLayout mContainerView;
    private View mAccentColorView;
    private TextView mTypeTextView;
    private TextView mTitleTextView;
    private TextView mBodyTextView;
    private TextView mDateTimeTextView;

    private TextView mSeeMoreTextView;
    private ImageView mSeeMoreArrowImageView;

    private boolean isInflated = false;
    /**
     * Set by getData and never reset, so each later attach repeats the fetch.
     */
    private boolean isDataGettable = false;

    private ClubAnnouncementCardViewViewModel mViewModel;

    /**
     * Kept only for the detail intent; the carousel passes null for its See More card.
     */
    private Announcement mAnnouncement;

    public ClubAnnouncementCardView(Context context) {
        super(context);
        initViews();
    }

    public ClubAnnouncementCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ClubAnnouncementCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The view model must exist before observers are registered, and the child views must be found
     * before listeners and observers use them.
     */
    private void initViews() {
        View view = inflate(getContext(), R.layout.view_lfc_supporters_club_club_announcement_card_view, this);

        mContainerView = view.findViewById(R.id.supporters_club__club_announcement_card_view__container_view);
        mAccentColorView = view.findViewById(R.id.supporters_club__club_announcement_card_view__accent_color_view);

        mTypeTextView = view.findViewById(R.id.supporters_club__club_announcement_card_view__type_text_view);
        mTitleTextView = view.findViewById(R.id.supporters_club__club_announcement_card_view__title_text_view);
        mBodyTextView = view.findViewById(R.id.supporters_club__club_announcement_card_view__body_text_view);
        mDateTimeTextView = view.findViewById(R.id.supporters_club__club_announcement_card_view__date_time_text_view);

        mSeeMoreTextView = view.findViewById(R.id.supporters_club__club_announcement_card_view__see_more_text_view);
        mSeeMoreArrowImageView = view.findViewById(R.id.supporters_club__club_announcement_card_view__see_more_arrow_image_view);

        initViewModel();
        initClickListeners();
        initObservers();

        onFinishInflate();
    }

    /**
     * No click handling is attached when no AppCompatActivity hosts this card.
     */
    private void initClickListeners() {
        if (ContextUtils.findAppCompatActivity(getContext()) == null) return;

        mContainerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnnouncementDetailActivity();
            }
        });
    }

    /**
     * Observers are bound to the host activity, not this view. They are removed when the card is
     * detached from its window and registered again when it is attached.
     */
    private void initObservers() {
        final AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity == null) {
            return;
        }

        // Each stream below writes into one child view. Text arrives as ready strings from the
        // view model.
        mViewModel.getBodyTextViewString().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String string) {
                if (mBodyTextView != null) {
                    mBodyTextView.setText(string);
                }
            }
        });

        mViewModel.getDateStringTextViewString().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String string) {
                if (mBodyTextView != null) {
                    mDateTimeTextView.setText(string);
                }
            }
        });

        mViewModel.getTitleTextViewString().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String string) {
                if (mTitleTextView != null) {
                    mTitleTextView.setText(string);
                }
            }
        });

        mViewModel.getTypeTextViewString().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (mTypeTextView != null) {
                    mTypeTextView.setText(s);
                }
            }
        });

        // The Integer is a colour resource id, resolved here to an actual colour value.
        mViewModel.getSidebarViewColor().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer color) {
                if (mAccentColorView != null) {
                    mAccentColorView.setBackgroundColor(getResources().getColor(color));
                }
            }
        });

        mViewModel.getTypeTextViewColor().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer color) {
                if (mTypeTextView != null) {
                    mTypeTextView.setTextColor(getResources().getColor(color));
                }
            }
        });

        // One visibility value drives all four content text views together.
        mViewModel.getContentVisibilityGroupVisibility().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mTypeTextView.setVisibility(visibility);
                mTitleTextView.setVisibility(visibility);
                mBodyTextView.setVisibility(visibility);
                mDateTimeTextView.setVisibility(visibility);
            }
        });

        // One visibility value drives both the See More label and its arrow.
        mViewModel.getSeeMoreVisibilityGroupVisibility().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer visibility) {
                mSeeMoreTextView.setVisibility(visibility);
                mSeeMoreArrowImageView.setVisibility(visibility);
            }
        });
    }


    /**
     * removeObservers(activity) drops every observer registered with that owner on these LiveData.
     * Because the view model belongs only to this card, that is exactly this card's observers.
     */
    private void clearObservers() {
        final AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity == null) {
            return;
        }
        mViewModel.getBodyTextViewString().removeObservers(activity);
        mViewModel.getDateStringTextViewString().removeObservers(activity);
        mViewModel.getTitleTextViewString().removeObservers(activity);
        mViewModel.getTypeTextViewString().removeObservers(activity);
        mViewModel.getSidebarViewColor().removeObservers(activity);
        mViewModel.getTypeTextViewColor().removeObservers(activity);
        mViewModel.getContentVisibilityGroupVisibility().removeObservers(activity);
        mViewModel.getSeeMoreVisibilityGroupVisibility().removeObservers(activity);
    }

    /**
     * Each card gets its own view model, so cards in a carousel never share state.
     */
    private void initViewModel() {
        ClubSupportersRepository repository = ClubSupportersRepository.getInstance();
        mViewModel = new ClubAnnouncementCardViewViewModel();
        mViewModel.init(repository);
    }


    private void startAnnouncementDetailActivity() {
        Intent intent = AnnouncementDetailActivity.newIntent(getContext(), mAnnouncement);
        getContext().startActivity(intent);
    }


    /**
     * This method starts the retrieval of the data.
     */
    public void setData(Announcement announcement) {
        mAnnouncement = announcement;
        mViewModel.setData(announcement);
        getData();
    }

    /**
     * Only changes view-model state; it does not request any data.
     */
    public void setSeeMore() {
        mViewModel.setSeeMore();
    }

    public void getData() {
        isDataGettable = true;
        if (isAttachedToWindow()) {
            mViewModel.getData();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing first is needed because initObservers creates new observer instances each time.
        // Without it, a card attached twice would update every view twice.
        clearObservers();
        initObservers();
        if (isDataGettable) {
            getData();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The activity usually outlives the card, so observers are removed here rather than left
        // to the lifecycle.
        clearObservers();
        super.onDetachedFromWindow();
    }
}
