/*
 * Shows one album as a vertical, selectable list row with its title, item count, medium thumbnail
 * and a content-options icon. Each constructor calls initView, which inflates the layout, looks up
 * the child widgets and installs two click listeners. Both listeners read mAlbum, the album that
 * setData last stored, so a tap sends whatever album was bound most recently. Tapping the row
 * opens the album's detail activity. Tapping the icon serialises the album to JSON and shows a
 * dialog fragment, which receives an AlbumContentOptionsView once it reports that it is
 * initialised.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.AlbumDetailActivity;
import com.dalrador.androidnative.base.util.contentoptions.AlbumContentOptionsUtils;
import com.dalrador.androidnative.base.views.contentoptions.AlbumContentOptionsView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.interfaces.FragmentInitializationCompleteListener;
import com.dalrador.androidnative.core.models.Album;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.HashMap;

public class AlbumView extends LinearLayout {
    private TextView mAlbumTitleLabel;
    private ImageView mAlbumThumbnail;
    private TextView mAlbumItemCountLabel;
    private ContentOptionsCompoundIcon mContentOptions;

    /**
     * Album bound by the latest setData call; it is null before the first call or after
     * setData(null), and both click listeners read it at tap time.
     */
    private Album mAlbum;

    public AlbumView(Context context) {
        super(context);
        initView();
    }

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as the root attaches the layout's children here, so it must run
        // before the findViewById lookups below or they return null.
        inflate(getContext(), R.layout.album_view, this);

        setOrientation(VERTICAL);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is built from the field's current value, not from the album
                // bound when the listener was created.
                getContext().startActivity(AlbumDetailActivity.newIntent(getContext(), mAlbum));
            }
        });

        mAlbumTitleLabel = findViewById(R.id.album_title_text);
        mAlbumThumbnail = findViewById(R.id.album_thumbnail);
        mAlbumItemCountLabel = findViewById(R.id.album_count_text);
        mContentOptions = findViewById(R.id.album_view_content_options);

        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no album bound, a tap on the options icon does nothing.
                if (mAlbum != null) {
                    final HashMap<String, String> params = new HashMap<>();
                    // The params map holds only strings, so the album travels to the options view
                    // as Gson JSON under the "content" key.
                    params.put("content", Dalrador.mGson.toJson(mAlbum));

                    AppCompatActivity appCompatActivity = ContextUtils.findAppCompatActivity(v.getContext());
                    if (appCompatActivity != null) {
                        FragmentTransaction ft = appCompatActivity.getSupportFragmentManager().beginTransaction();
                        final ContentOptionsDialogFragment newFragment = ContentOptionsDialogFragment.newInstance();
                        // The options view is created inside this callback rather than before
                        // show, so it is added only after the fragment signals that its
                        // initialisation is complete.
                        newFragment.setOnFragmentInitializationCompleteListener(new FragmentInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete() {
                                AlbumContentOptionsView contentOptionsView = new AlbumContentOptionsView(newFragment, params);
                                newFragment.addView(contentOptionsView);
                            }
                        });
                        // DialogFragment.show with a transaction adds the fragment under the tag
                        // "dialog" and commits that transaction.
                        newFragment.show(ft, "dialog");
                    } else {
                        // If no AppCompatActivity can be found for the context, no dialog is shown
                        // and an error is reported instead.
                        Exception exception = new Exception("An error occurred trying to open AlbumView content options dialog");
                        RavenUtils.reportError(exception, null);
                    }
                }
            }
        });
    }

    /**
     * Passing null clears mAlbum but leaves the widgets showing the previous album's values.
     */
    public void setData(Album album) {
        mAlbum = album;
        if (mAlbum != null) {
            // The options icon is shown only when at least one content option applies to this
            // album; otherwise it is removed from layout.
            if (AlbumContentOptionsUtils.getContentOptions(mAlbum).size() > 0) {
                mContentOptions.setData(mAlbum);
                mContentOptions.setVisibility(VISIBLE);
            } else {
                mContentOptions.setVisibility(GONE);
            }

            if (mAlbum.name != null && !mAlbum.name.isEmpty()) {
                mAlbumTitleLabel.setText(mAlbum.name);
                mAlbumTitleLabel.setVisibility(VISIBLE);
            } else {
                mAlbumTitleLabel.setVisibility(GONE);
            }
            // The total is used twice: first to pick the plural form and then as the format
            // argument, so a total of 1 selects the "one" form and a total of 5 selects the
            // "other" form in English.
            mAlbumItemCountLabel.setText(getResources().getQuantityString(R.plurals.album_item_count, mAlbum.total, mAlbum.total));

            // Without a medium thumbnail no load starts, and any earlier load is cleared so the
            // image view shows the placeholder colour.
            if (mAlbum.thumbnails != null && mAlbum.thumbnails.medium != null) {
                GlideApp.with(getContext())
                        .load(mAlbum.thumbnails.medium)
                        .priority(Priority.HIGH)
                        .placeholder(R.color.placeholder_grey)
                        .into(mAlbumThumbnail);
            } else {
                GlideApp.with(getContext()).clear(mAlbumThumbnail);
                mAlbumThumbnail.setImageResource(R.color.placeholder_grey);
            }
        }
    }
}
