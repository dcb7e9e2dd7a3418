/*
 * Renders an album photo or video as one row of tag search results and opens its detail screen
 * when tapped. setData stores the AlbumContent and fills the thumbnail, a title with the post type
 * and album name in bold, the description and the creation time. The click handler set up in
 * initView reads that stored content at tap time. A null argument to setData is ignored.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.core.models.AlbumContent;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.TimestampUtils;

public class TagResultAlbumContentView extends FrameLayout {

  private AlbumContent mAlbumContent;
  private ImageView mThumbnailImage;
  private TextView mDescriptionText;
  private TextView mTimestampText;
  private TextView mTitleText;

  public TagResultAlbumContentView(Context context) {
    super(context);
    initView();
  }

  public TagResultAlbumContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public TagResultAlbumContentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  private void initView() {
    inflate(getContext(), R.layout.tag_result_album_content_view, this);
    // The whole row is clickable. Taps before setData, or on content without an album, do nothing.
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mAlbumContent != null && mAlbumContent.album != null) {
          // Content without a group passes -1 as the group id, and hasNoAuthor is true when the
          // content has no author.
          int groupId = mAlbumContent.group != null ? mAlbumContent.group.id : -1;
          boolean hasNoAuthor = mAlbumContent.author == null;
          getContext().startActivity(
            AlbumContentDetailActivity.newIntent(
              getContext(),
              mAlbumContent.id,
              mAlbumContent.album.id,
              groupId,
              hasNoAuthor
            )
          );
        }
      }
    });
    mThumbnailImage = findViewById(R.id.tag_result_album_content_view_image);
    mTitleText = findViewById(R.id.tag_result_album_content_view_title_text);
    mDescriptionText = findViewById(R.id.tag_result_album_content_view_description_text);
    mTimestampText = findViewById(R.id.tag_result_album_content_view_timestamp_text);
  }

  public void setData(AlbumContent albumContent) {
    if (albumContent != null) {
      mAlbumContent = albumContent;
      // The thumbnail is loaded only for a non-empty mobile URL; otherwise no load is started.
      if (
        mAlbumContent.thumbnails != null &&
        mAlbumContent.thumbnails.mobile != null &&
        !mAlbumContent.thumbnails.mobile.isEmpty()
      ) {
        GlideApp.with(getContext())
          .load(mAlbumContent.thumbnails.mobile)
          .into(mThumbnailImage);
      }
      if (mAlbumContent.album != null) {
        // postType is the singular photo or video word, chosen by isPhoto.
        String postType;
        if (mAlbumContent.isPhoto) {
          postType = getResources().getString(R.string.common_photos_one);
        } else {
          postType = getResources().getString(R.string.common_videos_one);
        }
        String titleText = String.format(
          getResources().getString(R.string.tag_result_album_content_title),
          postType,
          mAlbumContent.album.name
        );
        Spannable titleSpan = new SpannableString(titleText);
        // Each bold span covers the first place its text occurs in the formatted title, found with
        // indexOf. For example, a type word of five letters at index 0 is bolded from 0 to 5.
        titleSpan.setSpan(
          new StyleSpan(Typeface.BOLD),
          titleText.indexOf(postType),
          titleText.indexOf(postType) + postType.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        titleSpan.setSpan(
          new StyleSpan(Typeface.BOLD),
          titleText.indexOf(mAlbumContent.album.name),
          titleText.indexOf(mAlbumContent.album.name) + mAlbumContent.album.name.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        mTitleText.setText(titleSpan, TextView.BufferType.SPANNABLE);
        mTitleText.setVisibility(VISIBLE);
      } else {
        mTitleText.setVisibility(GONE);
      }
      if (mAlbumContent.description != null && !mAlbumContent.description.isEmpty()) {
        mDescriptionText.setText(mAlbumContent.description);
        mDescriptionText.setVisibility(VISIBLE);
      } else {
        mDescriptionText.setVisibility(GONE);
      }
      // created is in seconds. Multiplying by 1000L turns it into milliseconds and does the
      // product in long arithmetic; for example, 1,700,000,000 becomes 1,700,000,000,000, which
      // would overflow an int.
      mTimestampText.setText(
        String.format(
          getResources().getString(R.string.tag_result_album_timestamp),
          TimestampUtils.getMonthDayTimeString(getContext(), mAlbumContent.created * 1000L)
        )
      );
    }
  }
}
