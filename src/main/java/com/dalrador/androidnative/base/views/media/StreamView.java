/*
 * Renders a stream as a card with a thumbnail, title, author, timestamp and live or recorded
 * status, plus a content options icon that opens a dialog. setData stores the stream and binds
 * each part. It shows the options icon only when StreamContentOptionsUtils yields at least one
 * option for the stream. Tapping the options icon serializes the current stream to JSON and opens
 * ContentOptionsDialogFragment, which receives its StreamContentOptionsView only after the
 * fragment reports that its initialization is complete. A tap on the card itself does something
 * only after enableClickListener has been called.
 */
package com.dalrador.androidnative.base.views.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.util.StreamUtils;
import com.dalrador.androidnative.base.util.contentoptions.StreamContentOptionsUtils;
import com.dalrador.androidnative.base.views.contentoptions.StreamContentOptionsView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.interfaces.FragmentInitializationCompleteListener;
import com.dalrador.androidnative.core.interfaces.PostMedia;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.core.views.MediaView;
import com.dalrador.androidnative.core.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.HashMap;

public class StreamView extends MediaView {

    private ImageView mThumbnailImage;

    private TextView mTitleLabel;

    private TextView mAuthorDisplayNameLabel;

    private TextView mTimestampLabel;

    private TextView mLiveStatusText;

    private View mLiveIndicatorIcon;

    private ContentOptionsCompoundIcon mContentOptions;

    /**
     * The last non-null stream bound; both click handlers read it at tap time.
     */
    private Stream mStream;

    public StreamView(@NonNull Context context) {
        super(context);
        initView();
    }

    public StreamView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        inflate(getContext(), R.layout.stream_view_large, this);

        setBackgroundColor(ResourcesCompat.getColor(
                getResources(),
                android.R.color.transparent,
                null
        ));

        mThumbnailImage = findViewById(R.id.stream_view_thumbnail);
        mTitleLabel = findViewById(R.id.stream_view_title);
        mAuthorDisplayNameLabel = findViewById(R.id.stream_view_author_display_name);
        mTimestampLabel = findViewById(R.id.stream_view_timestamp);
        mContentOptions = findViewById(R.id.stream_view_content_options);
        mLiveIndicatorIcon = findViewById(R.id.stream_view_live_indicator);
        mLiveStatusText = findViewById(R.id.stream_view_live_text);

        initViewListeners();

    }

    private void initViewListeners() {
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Before any stream is bound, the options tap does nothing.
                if (mStream == null) {
                    return;
                }

                final HashMap<String, String> params = new HashMap<>();
                // The stream is serialized at tap time, so the dialog receives the data from the
                // latest bind.
                params.put("content", Dalrador.mGson.toJson(mStream));

                final AppCompatActivity activity = ContextUtils.findAppCompatActivity(view.getContext());

                // Without an AppCompatActivity there is no fragment manager to show the dialog, so
                // the failure is reported and the tap ends.
                if (activity == null) {

                    RavenUtils.reportError(
                            new Exception("An error occurred trying to open " +
                                    "StreamView content options dialog"),
                            null
                    );

                    return;

                }

                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                        .beginTransaction();
                final ContentOptionsDialogFragment newFragment =
                        ContentOptionsDialogFragment.newInstance();
                // The options view is created and added only when the fragment signals that its
                // initialization is complete, not right after newInstance.
                newFragment.setOnFragmentInitializationCompleteListener(new FragmentInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete() {
                                StreamContentOptionsView contentOptionsView = new StreamContentOptionsView(newFragment, params);
                                newFragment.addView(contentOptionsView);
                            }
                        });
                // show commits the transaction begun above and tags the dialog "dialog".
                newFragment.show(fragmentTransaction, "dialog");

            }
        });
    }

    @Override
    public void setData(PostMedia postMedia) {

        if (postMedia instanceof Stream) {
            setData((Stream)postMedia);
        }

    }

    public void setData(Stream stream) {

        if (stream == null) {
            return;
        }

        mStream = stream;

        // The icon receives the stream before its visibility is decided from the same stream's
        // option list.
        mContentOptions.setData(stream);

        if (StreamContentOptionsUtils.getContentOptions(stream).size() > 0) {
            mContentOptions.setVisibility(VISIBLE);
        } else {
            mContentOptions.setVisibility(GONE);
        }

        // With no thumbnail URL, any image loaded for an earlier stream is cleared.
        if (stream.getLargeCroppedThumbnail() != null) {

            // The grey placeholder fills the thumbnail until the image arrives.
            GlideApp
                    .with(getContext())
                    .load(stream.getLargeCroppedThumbnail())
                    .priority(Priority.HIGH)
                    .placeholder(R.color.placeholder_grey)
                    .into(mThumbnailImage);

        } else {
            GlideApp.with(getContext()).clear(mThumbnailImage);
        }

        // Each label is shown when its value is present and hidden otherwise.
        if (stream.title != null) {
            mTitleLabel.setText(stream.title);
            mTitleLabel.setVisibility(VISIBLE);
        } else {
            mTitleLabel.setVisibility(GONE);
        }

        if (stream.getAuthorDisplayName() != null) {
            mAuthorDisplayNameLabel.setText(stream.getAuthorDisplayName());
            mAuthorDisplayNameLabel.setVisibility(VISIBLE);
        } else {
            mAuthorDisplayNameLabel.setVisibility(GONE);
        }

        if (stream.getTimestamp() != null) {
            mTimestampLabel.setText(TimestampUtils.getMonthDayTimeString(
                    getContext(),
                    stream.getTimestamp()
            ));
            mTimestampLabel.setVisibility(VISIBLE);
        } else {
            mTimestampLabel.setVisibility(GONE);
        }

        // The status text is set in both cases; only the live icon is hidden for recorded streams.
        if (stream.isOnline) {
            mLiveIndicatorIcon.setVisibility(VISIBLE);
            mLiveStatusText.setText(getResources().getString(R.string.streams__streams_list__streaming_now));
        } else {
            mLiveIndicatorIcon.setVisibility(GONE);
            mLiveStatusText.setText(getResources().getString(R.string.streams__broadcaster__status_recorded));
        }

    }

    @Override
    public void enableClickListener() {

        // Callers decide whether the card gets a listener; until this runs, a tap on the card has
        // no action.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When an upgrade is required, the target activity is resolved by class name
                // within this context's package instead of opening the stream viewer.
                if (Dalrador.isCommunityRoleUpgradeRequired()) {
                    Intent purchaseSubscriptionIntent = new Intent(Intent.ACTION_VIEW);
                    purchaseSubscriptionIntent.setComponent(new ComponentName(
                            getContext(),
                            "com.dalrador.androidnative.base.activities.SubscriptionRequiredActivity")
                    );

                    getContext().startActivity(purchaseSubscriptionIntent);
                } else {
                    // mStream is passed as it is at tap time, which is null if no stream has been
                    // bound.
                    StreamUtils.openStreamViewerActivity(
                            getContext(),
                            mStream
                    );
                }

            }
        });

    }

    /**
     * No-op for this view.
     */
    @Override
    public void enableMediaStyle() {

    }

}
