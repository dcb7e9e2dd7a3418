/*
 * Displays one tweet: the author's avatar, name and handle, linkified text, a timestamp and, when
 * the first media item has a large size, an image scaled to the content container's width. That
 * width is known only after layout, so a pre-draw listener registered while the view is attached
 * records it. The first time a width arrives with a tweet already bound, the listener calls
 * setData again and cancels that draw, so the image is set up before the view is shown.
 * enableFeaturedFeedStyle and enableClickListener are optional add-ons that open the account or
 * the tweet through an ACTION_VIEW intent.
 */
package com.dalrador.androidnative.base.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.models.content.twitter.Tweet;
import com.dalrador.androidnative.base.util.SocialMediaUtils;
import com.dalrador.androidnative.core.layout.LinkifiedTextView;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.request.GlideRequest;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class TweetView extends LinearLayout {

  private RoundedImageView mAuthorAvatar;
  private ImageView mMediaImage;
  private LinearLayout mTweetViewContentContainer;
  private LinkifiedTextView mText;
  private TextView mAuthorName;
  private TextView mAuthorScreenName;
  private TextView mTimestampText;
  private TextView mViewOnTwitterText;
  private Tweet mTweet;
  /**
   * -1 means the container width has not been measured yet, and setData skips the media image
   * while it holds this value.
   */
  private float mImageViewMaxWidth = -1;
  /**
   * Kept in a field so the same instance can be removed in onDetachedFromWindow.
   */
  private ViewTreeObserver.OnPreDrawListener mPreDrawListener;

  public TweetView(Context context) {
    super(context);
    initView();
  }

  public TweetView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public TweetView(
    Context context,
    AttributeSet attrs,
    Integer defStyleAttr
  ) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    inflate(getContext(), R.layout.tweet_view, this);
    setBackground(ResourcesCompat.getDrawable(
      getResources(),
      R.drawable.list_view_white_row_background_selector,
      null
    ));
    mAuthorAvatar = findViewById(R.id.tweet_author_avatar);
    mAuthorName = findViewById(R.id.tweet_author_name);
    mAuthorScreenName = findViewById(R.id.tweet_author_screen_name);
    mText = findViewById(R.id.tweet_text);
    mMediaImage = findViewById(R.id.tweet_post_media_image);
    mTweetViewContentContainer = findViewById(R.id.tweet_view_content_container);
    mTimestampText = findViewById(R.id.tweet_timestamp_text);
    mViewOnTwitterText = findViewById(R.id.tweet_view_on_twitter_text);
    // Records the container's width before each draw. The listener is registered while the view is
    // attached, so the value follows re-layouts. Returning true lets the draw go ahead.
    mPreDrawListener =
        new ViewTreeObserver.OnPreDrawListener() {
          @Override
          public boolean onPreDraw() {
            float width = mTweetViewContentContainer.getMeasuredWidth();
            // Only the first measured width triggers a rebind, and only when a tweet is already
            // stored. Later widths are just recorded, so an image already loaded keeps its size
            // until setData runs again.
            if (mImageViewMaxWidth == -1 && mTweet != null) {
              mImageViewMaxWidth = width;
              setData(mTweet);
              // Returning false cancels this frame, so the next draw already includes the media
              // image set up by the rebind.
              return false;
            }
            mImageViewMaxWidth = width;
            return true;
          }
        };
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Added on attach and removed on detach, so the observer drops the listener when the view
    // leaves the window and gets it back when the view is reattached.
    getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
  }

  @Override
  protected void onDetachedFromWindow() {
    getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
    super.onDetachedFromWindow();
  }

  /**
   * Sets the tweet data.
   * @param tweet Twitter content
   */
  public void setData(Tweet tweet) {
    // A null tweet is ignored. tweet.user is read without a check, so it must be non-null.
    if (tweet != null) {
      mTweet = tweet;
      GlideApp.with(getContext())
        .load(tweet.user.profileImageUrlHttps)
        .priority(Priority.LOW)
        .placeholder(R.drawable.default_avatar)
        .error(R.drawable.default_avatar)
        .into(mAuthorAvatar);
      mAuthorName.setText(tweet.user.name);
      mAuthorScreenName.setText(
        String.format(
          getResources().getString(R.string.twitter_author_name),
          tweet.user.screenName
        )
      );
      mText.setLinkifiedText(tweet.text);
      mTimestampText.setText(
        TimestampUtils.getFormattedTwitterTimestamp(getContext(), tweet.createdAt)
      );
      // The media image shows only after the width has been measured and when the first media item
      // has a large size. A tweet bound before the first draw is bound again once the width is known.
      if (
        mImageViewMaxWidth != -1 &&
        tweet.entities != null &&
        tweet.entities.media != null &&
        tweet.entities.media.length > 0 &&
        tweet.entities.media[0] != null &&
        tweet.entities.media[0].sizes != null &&
        tweet.entities.media[0].sizes.large != null
      ) {
        mMediaImage.setVisibility(VISIBLE);
        Tweet.Entities.Media.Sizes.Size size = tweet.entities.media[0].sizes.large;
        // The image is requested at the container's width, with its height scaled by the large
        // size's aspect ratio. For example, a width of 1000 and a size 1200 wide by 800 high give
        // an override of 1000 by 666.
        GlideRequest<Drawable> request = GlideApp.with(getContext())
          .load(tweet.entities.media[0].mediaUrlHttps);
        request
          .override(
            (int)mImageViewMaxWidth,
            (int)(mImageViewMaxWidth * ((float)size.h / (float)size.w))
          )
          .priority(Priority.HIGH)
          .into(mMediaImage);
      } else {
        mMediaImage.setVisibility(GONE);
      }
    }
  }

  /**
   * Sets up specific styling for when being used in the featured feed.
   */
  public void enableFeaturedFeedStyle() {
    // Changes the label's text and makes only that label open the tweet author's account page.
    // Clicks on the rest of the view are left unchanged.
    mViewOnTwitterText.setText(getResources().getString(R.string.action_view_all_twitter));
    mViewOnTwitterText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mTweet != null) {
          getContext().startActivity(
            new Intent(
              Intent.ACTION_VIEW,
              Uri.parse(SocialMediaUtils.getTwitterAccountUrl(mTweet))
            )
          );
        }
      }
    });
  }

  /**
   * Enables click listener, will launch Twitter on device with the app available or will
   * render the view in the browser.
   */
  public void enableClickListener() {
    // Replaces any existing click listener on the whole view. The URL is built from whatever tweet
    // is stored at the moment of the tap.
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getContext().startActivity(
          new Intent(
            Intent.ACTION_VIEW,
            Uri.parse(SocialMediaUtils.getTweetUrl(mTweet))
          )
        );
      }
    });
  }
}
