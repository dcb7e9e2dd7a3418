/*
 * Shows one Stream as a list row: the row inflates its layout, owns a DrundpressStreamViewModel,
 * and observers copy the view model's thumbnail URL, length, title, description, author, date and
 * description-visibility outputs onto child views. setData hands the stream to the view model,
 * which keeps it in its getData LiveData; both click handlers read the stream back from there. A
 * tap on the author opens that author's profile, and a tap anywhere else on the row opens the
 * stream viewer.
 */
package com.dalrador.androidnative.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;

import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.views.ScalingBackgroundImageView;
import com.dalrador.androidnative.home.R;
import com.dalrador.androidnative.home.viewmodels.DrundpressStreamViewModel;
import com.dalrador.androidnative.profile.activities.ProfileActivity;
import com.dalrador.androidnative.streaming.activities.StreamViewerActivity;

public class DrundpressStreamView extends LinearLayout {
    private AppCompatTextView mTitleTextView, mDescriptionTextView, mAuthorTextView, mDatePostedTextView;
    private ScalingBackgroundImageView mVideoThumbnailImageView;
    private TextView mVideoLengthOverlayTextView;
    /**
     * Created in initViewModel before the constructor returns; its getData value is the single
     * place the current Stream is read from.
     */
    private DrundpressStreamViewModel mViewModel;

    public DrundpressStreamView(Context context) {
        super(context);

        initView();
    }

    public DrundpressStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.drundpress_stream_view, this);

        mVideoLengthOverlayTextView = findViewById(R.id.drundpress_stream_video_length_overlay);
        mVideoThumbnailImageView = findViewById(R.id.drundpress_stream_thumbnail);
        mTitleTextView = findViewById(R.id.drundpress_stream_title_text);
        mDescriptionTextView = findViewById(R.id.drundpress_stream_description_text);
        mAuthorTextView = findViewById(R.id.drundpress_stream_author_text);
        mDatePostedTextView = findViewById(R.id.drundpress_stream_date_posted_text);

        setBackground(ResourcesCompat.getDrawable(getResources(), com.dalrador.androidnative.base.R.drawable.list_view_white_row_background_selector, null));

        // Set the on click listeners for everything
        mAuthorTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each link of the chain is checked, so tapping the author before data arrives, or
                // on a stream without an author, does nothing instead of opening a profile.
                if (mViewModel != null && mViewModel.getData() != null &&
                        mViewModel.getData().getValue() != null && mViewModel.getData().getValue().author != null) {
                    getContext().startActivity(ProfileActivity.newIntent(getContext(), mViewModel.getData().getValue().author));
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch the stream viewer activity
                if (mViewModel.getData().getValue() != null) {
                    // Only the data value is null-checked here, because initView assigns
                    // mViewModel before any click can be delivered.
                    getContext().startActivity(StreamViewerActivity.newIntent(getContext(), mViewModel.getData().getValue()));
                }
            }
        });

        // Runs after the children are bound, since every observer writes into one of those fields.
        initViewModel();
    }

    private void initViewModel() {
        mViewModel = new DrundpressStreamViewModel();

        // As in the article row, observers are attached only when an AppCompatActivity is found;
        // otherwise setData changes the view model but the row stays as inflated.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        if (activity != null) {
            mViewModel.getVideoThumbnail().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    // The request is sized to the thumbnail's measured width and height at the
                    // moment the URL changes, with black_50 shown while loading and on error.
                    GlideApp.with(getContext())
                            .load(s)
                            .override(mVideoThumbnailImageView.getMeasuredWidth(), mVideoThumbnailImageView.getMeasuredHeight())
                            .placeholder(R.color.black_50)
                            .error(R.color.black_50)
                            .into(mVideoThumbnailImageView);
                }
            });

            mViewModel.getVideoLengthText().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mVideoLengthOverlayTextView.setText(s);
                }
            });

            mViewModel.getTitleText().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mTitleTextView.setText(s);
                }
            });

            mViewModel.getDescriptionText().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    // An empty description hides the text view; a non-empty one only sets the text
                    // and leaves visibility alone, so a view hidden here reappears only through
                    // the visibility observer below.
                    if(s.equals("")){
                        mDescriptionTextView.setVisibility(View.GONE);
                    }
                    else{
                        mDescriptionTextView.setText(s);
                    }
                }
            });

            mViewModel.getAuthorText().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mAuthorTextView.setText(s);
                }
            });

            mViewModel.getDateText().observeForever(new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    mDatePostedTextView.setText(s);
                }
            });

            // Shares the description view with the observer above, so whichever of the two is
            // delivered last decides whether the description shows.
            mViewModel.getDescriptionTextVisibility().observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    mDescriptionTextView.setVisibility(integer);
                }
            });
        }
    }

    public void setData(Stream stream) {
        // The stream goes to the view model as given, without a null check; the display then
        // changes through the observers.
        mViewModel.setData(stream);
    }
}
