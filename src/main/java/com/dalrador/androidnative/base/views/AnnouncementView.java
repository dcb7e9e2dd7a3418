/*
 * Renders one announcement card with a header or title, three-line expandable body text, media, a
 * timestamp, a sponsor block and a content-options icon. Data moves one way: setData hands the
 * announcement to AnnouncementViewViewModel, and initViewModel observes that model's LiveData
 * values and copies each of them into a widget. The announcement observer also caches
 * mAnnouncement, which the media refresh check, the delete request and the update broadcast all
 * read. Expanding or collapsing the body stores the state in the view model and broadcasts the
 * announcement locally. Choosing delete in the bottom sheet posts to an endpoint and broadcasts a
 * deleted event when the request succeeds.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.fragments.AnnouncementContentOptionsBottomSheet;
import com.dalrador.androidnative.base.viewmodels.AnnouncementViewViewModel;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.interfaces.ExpandableTextListener;
import com.dalrador.androidnative.core.models.Announcement;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.views.ExpandableLinkifiedTextView;
import com.dalrador.androidnative.core.views.MediaFactory;
import com.dalrador.androidnative.core.views.contentoptions.ContentOptionsCompoundIcon;
import com.makeramen.roundedimageview.RoundedImageView;

import okhttp3.Headers;

public class AnnouncementView extends LinearLayout {
    private LinearLayout mAnnouncementLabelContainer;
    private TextView mHeaderTitleText;
    private TextView mTitleText;
    private ContentOptionsCompoundIcon mContentOptions;
    private LinearLayout mMediaContainer;
    private ExpandableLinkifiedTextView mBodyText;
    private TextView mTimestampText;
    private LinearLayout mSponsorContainer;
    private TextView mSponsorText;
    private RoundedImageView mSponsorAvatar;
    private TextView mSponsorName;
    private TextView mSponsorUrl;

    /**
     * Announcement last delivered by the view model's announcement observer; it stays null if no
     * activity was found, because then no observer is registered.
     */
    private Announcement mAnnouncement;
    private AnnouncementViewViewModel mViewModel;

    private ExpandableTextListener mExpandListener;

    /**
     * Click debounce flag; it is true from the moment the bottom sheet is shown until 500 ms
     * later.
     */
    private boolean mIsOpeningBottomSheet = false;

    /**
     * A single bottom sheet instance is created per view and reused for every tap on the options
     * icon.
     */
    private AnnouncementContentOptionsBottomSheet mContentOptionsBottomSheet;

    public AnnouncementView(Context context) {
        super(context);
        initView();
    }

    public AnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnnouncementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.announcement_view, this);

        setOrientation(VERTICAL);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mBodyText = findViewById(R.id.announcement_body_text);
        // The body starts collapsed to three lines until the user expands it.
        mBodyText.setMaxLines(3);
        // The listener runs only on user action after construction, by which time initViewModel
        // has assigned mViewModel.
        mBodyText.setExpandListener(new ExpandableTextListener() {
            @Override
            public void onTextExpanded() {
                // The expanded state is kept in the view model, so its observer later re-applies
                // it when the text is reset.
                mViewModel.setIsExpanded(true);
                handleAnnouncementUpdated();
            }

            @Override
            public void onTextCollapsed() {
                mViewModel.setIsExpanded(false);
                handleAnnouncementUpdated();
            }
        });
        mAnnouncementLabelContainer = findViewById(R.id.announcement_label_container);
        mTimestampText = findViewById(R.id.announcement_timestamp_text);
        mTitleText = findViewById(R.id.announcement_title_text);
        mHeaderTitleText = findViewById(R.id.announcement_header_title_text);
        mMediaContainer = findViewById(R.id.announcement_media_container);
        mSponsorContainer = findViewById(R.id.announcement_sponsor_container);
        mSponsorAvatar = findViewById(R.id.announcement_sponsor_avatar);
        mSponsorName = findViewById(R.id.announcement_sponsor_display_name);
        mSponsorText = findViewById(R.id.announcement_sponsor_text);
        mSponsorUrl = findViewById(R.id.announcement_sponsor_url);

        mContentOptions = findViewById(R.id.announcement_content_options);
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
                // A tap does nothing when no activity is found or while the debounce flag is still
                // set.
                if (activity != null && !mIsOpeningBottomSheet) {
                    mIsOpeningBottomSheet = true;
                    mContentOptionsBottomSheet.show(activity.getSupportFragmentManager(), "announcement_content_options");

                    // Ignore repeated clicks for a short while after opening the bottom sheet.
                    Handler handler = new Handler();
                    // The no-argument Handler posts to the current thread's looper, which is the
                    // main thread inside a click callback. For example, a second tap 200 ms after
                    // the first is ignored, while a tap at 600 ms shows the sheet again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsOpeningBottomSheet = false;
                        }
                    }, 500);
                }

            }
        });

        // The sheet is created after the click listener is installed, but the listener reads this
        // field only when a tap arrives, and the field is set by then.
        mContentOptionsBottomSheet = AnnouncementContentOptionsBottomSheet.newInstance();
        mContentOptionsBottomSheet.setAnnouncementContentOptionsCallbackListener(
                new AnnouncementContentOptionsBottomSheet.AnnouncementContentOptionsCallbackListener() {
                    @Override
                    public void onEditAnnouncementSelected() {
                    }

                    @Override
                    public void onDeleteAnnouncementSelected() {
                        // Delete is the only option here that triggers any work.
                        deleteAnnouncement();
                    }
                });

        // The view model is set up last, after every widget field has been assigned, because its
        // observers write to those widgets.
        initViewModel();
    }

    public void setData(Announcement announcement) {
        // mViewModel is always assigned by the time construction ends, so in practice only a null
        // announcement is skipped, and it leaves the previous content displayed.
        if (mViewModel != null && announcement != null) {
            mViewModel.setData(announcement);

            mContentOptions.setData(announcement);

            // The media are rebuilt only when there was no earlier announcement, the id differs,
            // or media presence flips. For example, rebinding the same id with media both times
            // keeps the existing media views, while moving from id 7 to id 9 rebuilds them.
            boolean requiresRefresh = (mAnnouncement == null || (
                    (mAnnouncement.id != announcement.id) ||
                            mAnnouncement.hasMedia() != announcement.hasMedia()
            ));

            if (requiresRefresh) {
                // Old media views are cleared before anything is built for the new announcement,
                // so media from two announcements never stack up.
                mMediaContainer.removeAllViews();

                if (announcement.hasMedia()) {
                    MediaFactory.createInContainer(getContext(), announcement.getMedia(), mMediaContainer, announcement.id);
                } else {
                    mMediaContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initViewModel() {
        mViewModel = new AnnouncementViewViewModel();

        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        // Without an activity no observers are registered, so the widgets never receive view model
        // data.
        if (activity != null) {

            // The view model is referenced only by this view, so these observers are collected
            // together with the view instead of being held until the activity is destroyed.
            mViewModel.getAnnouncement().observeForever(new Observer<Announcement>() {
                @Override
                public void onChanged(Announcement announcement) {
                    mAnnouncement = announcement;
                }
            });

            mViewModel.getAnnouncementLabelVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mAnnouncementLabelContainer.setVisibility(visibility);
                }
            });

            mViewModel.getHeaderTitleTextVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mHeaderTitleText.setVisibility(visibility);
                }
            });

            mViewModel.getTitleTextVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mTitleText.setVisibility(visibility);
                }
            });

            mViewModel.getTitleText().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    // The same text feeds both the title and the header title, and the visibility
                    // observers decide which of the two is shown.
                    mTitleText.setText(text);
                    mHeaderTitleText.setText(text);
                }
            });

            mViewModel.getBodyText().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String text) {
                    mBodyText.setText(text);
                }
            });

            mViewModel.getBodyTextVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mBodyText.setVisibility(visibility);
                }
            });

            mViewModel.getIsBodyTextExpanded().observeForever(new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isExpanded) {
                    // Nothing happens until an announcement that has text has been cached; the
                    // expansion flag is applied first and then the plain text is set again.
                    if (mAnnouncement != null && mAnnouncement.text != null) {
                        mBodyText.setExpanded(isExpanded);

                        mBodyText.setExpandableText(mAnnouncement.text.plain);
                    }
                }
            });

            mViewModel.getContentOptionsVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mContentOptions.setVisibility(visibility);
                }
            });

            mViewModel.getMediaContainerVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mMediaContainer.setVisibility(visibility);
                }
            });

            mViewModel.getTimestampText().observeForever(new Observer<CharSequence>() {
                @Override
                public void onChanged(CharSequence timestampText) {
                    mTimestampText.setText(timestampText);
                }
            });

            mViewModel.getSponsorVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mSponsorContainer.setVisibility(visibility);
                }
            });

            mViewModel.getSponsorName().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String sponsorDisplayName) {
                    mSponsorName.setText(sponsorDisplayName);
                }
            });

            mViewModel.getSponsorText().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String sponsorText) {
                    mSponsorText.setText(sponsorText);
                }
            });

            mViewModel.getSponsorTextVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer visibility) {
                    mSponsorText.setVisibility(visibility);
                }
            });

            mViewModel.getSponsorUrl().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String sponsorUrl) {
                    mSponsorUrl.setText(sponsorUrl);
                }
            });

            mViewModel.getSponsorAvatar().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String url) {
                    // The default avatar is shown while the image loads and also when the load
                    // fails.
                    GlideApp.with(getContext())
                            .load(url)
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .into(mSponsorAvatar);
                }
            });
        }
    }

    private void deleteAnnouncement() {
        if (mAnnouncement != null) {
            // Announcements that belong to a group use the group endpoint, built from both the
            // group id and the announcement id; all others use the endpoint built from the
            // announcement id alone.
            String endpoint = mAnnouncement.group != null ?
                    Endpoints.deleteGroupAnnouncement(mAnnouncement.group.id, mAnnouncement.id) :
                    Endpoints.deleteAnnouncement(mAnnouncement.id);

            // The delete request is a POST with no parameters, and the result is reported to the
            // user only through a toast.
            Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    Toast.makeText(getContext(), R.string.content_options_announcement_deleted, Toast.LENGTH_SHORT).show();

                    // The local broadcast stays inside the app process, and receivers find the
                    // announcement as JSON under the "data" extra.
                    Intent intent = new Intent("com.dalrador.announcement.deleted");
                    intent.putExtra("data", Dalrador.mGson.toJson(mAnnouncement));

                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {
                    Toast.makeText(getContext(), R.string.content_options_announcement_delete_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onFailureCompletion() {

                }
            });
        }
    }

    private void editContent() {
    }

    /**
     * List styling is decided entirely by the view model; its visibility changes reach the widgets
     * through the observers registered in initViewModel.
     */
    public void enableListStyle() {
        mViewModel.enableListStyle();
    }

    /**
     * Nothing is broadcast when no announcement has been cached yet.
     */
    private void handleAnnouncementUpdated() {
        if (mAnnouncement != null) {
            Intent intent = new Intent("com.dalrador.announcement.updated");
            intent.putExtra("data", Dalrador.mGson.toJson(mAnnouncement));

            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }
}
