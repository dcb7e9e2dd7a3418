/*
 * Shows a live or recorded stream's owner, title, description and viewer count in a collapsible
 * bottom sheet, and routes taps on it to a profile screen, the share screen, a content-options
 * dialog or a registered listener. Every constructor calls initView, which inflates the layout
 * once and wires all click handlers. setData later fills the views from a Stream and keeps it in
 * mStream, which the avatar, share and options handlers read at tap time. The owner shown is the
 * author if there is one, else the group, else the community's own avatar and name.
 * updateViewerCount, hideChatLogButton and updateViewForRecordedStream adjust a sheet that is
 * already bound.
 */
package com.dalrador.androidnative.base.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.ShareContentActivity;
import com.dalrador.androidnative.base.interfaces.StreamViewerInfoBottomSheetEventListener;
import com.dalrador.androidnative.base.views.contentoptions.StreamContentOptionsView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.interfaces.FragmentInitializationCompleteListener;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.contentoptions.ContentOptionsCompoundIcon;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

public class StreamViewerInfoBottomSheet extends LinearLayout {

  private RoundedImageView mAvatar;
  private ContentOptionsCompoundIcon mContentOptionsIcon;
  private LinearLayout mShareView;
  private RelativeLayout mViewerCountChatLogContainer;
  private ImageView mMinimizeIcon;
  private ImageView mShareIcon;
  /**
   * There is only one listener, and addEventListener replaces any earlier one. While it is null,
   * viewer-count and chat-log taps are ignored.
   */
  private StreamViewerInfoBottomSheetEventListener mListener;
  /**
   * Holds the stream most recently passed to setData and stays null until then. The avatar, name
   * and options handlers do nothing while it is null.
   */
  private Stream mStream;
  private TextView mAuthorDisplayNameText;
  private TextView mAuthorTitleText;
  private TextView mAuthorRoleText;
  private TextView mStreamTitleText;
  private TextView mStreamDescriptionText;
  private TextView mViewerCountText;
  private TextView mChatLogText;

  public StreamViewerInfoBottomSheet(Context context) {
    super(context);
    initView();
  }

  public StreamViewerInfoBottomSheet(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public StreamViewerInfoBottomSheet(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  /**
   * Runs from every constructor, so all child views exist and are wired before any public method
   * can touch them.
   */
  private void initView() {
    inflate(getContext(), R.layout.stream_viewer_info_view, this);
    mAvatar = findViewById(R.id.stream_viewer_info_avatar);
    mAuthorDisplayNameText = findViewById(R.id.stream_viewer_info_author_display_name);
    mAuthorTitleText = findViewById(R.id.stream_viewer_info_author_title);
    mAuthorRoleText = findViewById(R.id.stream_viewer_info_author_role);
    // The avatar and the display name share this one listener, so a tap on either opens the
    // author's profile.
    View.OnClickListener avatarClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only author-owned streams open a profile; group- and community-owned streams do
          // nothing here. The activity is named by a class-name string, and it is started only
          // when ModuleUtils reports the PROFILE module as loaded.
          if (mStream != null &&
              mStream.author != null &&
              ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.PROFILE)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("id", mStream.author.id);
            intent.setComponent(new ComponentName(
              getContext(),
              "com.dalrador.androidnative.profile.activities.ProfileActivity"
            ));
            getContext().startActivity(intent);
          }
        }
      };
    mAvatar.setOnClickListener(avatarClickListener);
    mAuthorDisplayNameText.setOnClickListener(avatarClickListener);
    mMinimizeIcon = findViewById(R.id.stream_viewer_info_minimize_icon);
    mMinimizeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Needs this view to be a child of a CoordinatorLayout with a BottomSheetBehavior
        // attached; BottomSheetBehavior.from throws IllegalArgumentException otherwise.
        BottomSheetBehavior.from(StreamViewerInfoBottomSheet.this).setState(BottomSheetBehavior.STATE_COLLAPSED);
      }
    });
    mStreamTitleText = findViewById(R.id.stream_viewer_info_stream_title);
    mStreamDescriptionText = findViewById(R.id.stream_viewer_info_stream_description);
    mViewerCountText = findViewById(R.id.stream_viewer_info_viewer_count_text);
    mViewerCountText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onViewerCountClicked();
        }
      }
    });
    mChatLogText = findViewById(R.id.stream_viewer_info_chat_log_text);
    mChatLogText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onChatLogButtonClicked();
        }
      }
    });
    mShareIcon = findViewById(R.id.stream_viewer_info_share_icon);
    // Tints the share icon with colorPrimary. SRC_IN keeps the icon's alpha shape and replaces its
    // colours.
    PorterDuffColorFilter filter =
      new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
    mShareIcon.setColorFilter(filter);
    mShareView = findViewById(R.id.stream_viewer_info_share_view);
    mShareView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A stream with neither an author nor a group is treated as community-owned.
        boolean isCommunityOwned = mStream != null && mStream.author == null && mStream.group == null;
        getContext().startActivity(
          ShareContentActivity.newIntent(
            getContext(),
            mStream.getSharedContent(),
            mStream.group,
            SharedContentTypes.STREAM,
            -1,
            isCommunityOwned
          )
        );
      }
    });
    mContentOptionsIcon = findViewById(R.id.stream_viewer_info_content_options);
    mContentOptionsIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // The dialog opens only while the stream reports no content-options action in progress, so
        // taps made during one do nothing.
        if (mStream != null && !mStream.isPerformingContentOptionsAction()) {
          final HashMap<String,String> params = new HashMap<>();
          // The stream is serialized to JSON at tap time, so the options view gets a snapshot
          // string rather than a reference to mStream.
          params.put("content", Dalrador.mGson.toJson(mStream));
          // The dialog needs a support fragment manager, so the tap's context is resolved to an
          // AppCompatActivity. If none is found, the error is reported and no dialog appears.
          final AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());
          if (activity != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            ContentOptionsDialogFragment newFragment = ContentOptionsDialogFragment.newInstance();
            // The options view is built and added only in the fragment's initialization-complete
            // callback, not straight after newInstance.
            newFragment.setOnFragmentInitializationCompleteListener(new FragmentInitializationCompleteListener() {
              @Override
              public void onInitializationComplete() {
                StreamContentOptionsView streamContentOptionsView = new StreamContentOptionsView(newFragment, params);
                newFragment.addView(streamContentOptionsView);
              }
            });
            newFragment.show(transaction, "dialog");
          } else {
            RavenUtils.reportError(
              new Exception("An error occurred trying to open StreamViewerInfoBottomSheet content options dialog"),
              null
            );
          }
        }
      }
    });
    mViewerCountChatLogContainer = findViewById(R.id.stream_viewer_info_viewer_chat_log_container);
  }

  /**
   * A null stream is ignored and leaves the sheet as it was. On every owner path, the title and
   * role lines are set either visible or gone, so a reused sheet does not keep an earlier author's
   * lines.
   */
  public void setData(Stream stream) {
    if (stream != null) {
      mStream = stream;
      if (mStream.author != null) {
        GlideApp.with(getContext())
          .load(mStream.author.getSmallAvatar())
          .placeholder(R.drawable.default_avatar)
          .error(R.drawable.default_avatar)
          .into(mAvatar);
        mAuthorDisplayNameText.setText(mStream.author.displayName);
        if (mStream.author.getTitle() != null) {
          mAuthorTitleText.setText(mStream.author.getTitle());
          mAuthorTitleText.setVisibility(VISIBLE);
        } else {
          mAuthorTitleText.setVisibility(GONE);
        }
        if (mStream.author.getCommunityRole() != null) {
          mAuthorRoleText.setText(mStream.author.getCommunityRole());
          mAuthorRoleText.setVisibility(VISIBLE);
        } else {
          mAuthorRoleText.setVisibility(GONE);
        }
      } else if (mStream.group != null) {
        GlideApp.with(getContext())
          .load(mStream.group.getSmallAvatar())
          .placeholder(R.drawable.default_avatar)
          .error(R.drawable.default_avatar)
          .into(mAvatar);
        mAuthorDisplayNameText.setText(mStream.group.displayName);
        mAuthorTitleText.setVisibility(GONE);
        mAuthorRoleText.setVisibility(GONE);
      } else {
        // With no community avatar, no image load is started for this path.
        if (Dalrador.getCommunityAvatar() != null) {
          GlideApp.with(getContext())
            .load(Dalrador.getCommunityAvatar())
            .placeholder(R.drawable.default_avatar)
            .error(R.drawable.default_avatar)
            .into(mAvatar);
        }
        mAuthorDisplayNameText.setText(Dalrador.getCommunityDisplayName());
        mAuthorTitleText.setVisibility(GONE);
        mAuthorRoleText.setVisibility(GONE);
      }
      mStreamTitleText.setText(mStream.title);
      // An empty description hides the line, just as a null one does.
      if (mStream.description != null && !mStream.description.isEmpty()) {
        mStreamDescriptionText.setText(mStream.description);
        mStreamDescriptionText.setVisibility(VISIBLE);
      } else {
        mStreamDescriptionText.setVisibility(GONE);
      }
      // getQuantityString picks the plural form from the count and also formats the count into the
      // text. When viewers is null, the label is not touched.
      if (mStream.viewers != null) {
        mViewerCountText.setText(
          getContext().getResources().getQuantityString(
            R.plurals.common__streaming_viewers_count,
            mStream.viewers.count,
            mStream.viewers.count
          )
        );
      }
    }
  }

  /**
   * Writes the count into the stored stream as well as the label, so a later options snapshot
   * carries the new value. Before setData, or when the stream has no viewers object, the count is
   * dropped.
   */
  public void updateViewerCount(int count) {
    if (mStream != null && mStream.viewers != null) {
      mStream.viewers.count = count;
      mViewerCountText.setText(
        getContext().getResources().getQuantityString(
          R.plurals.common__streaming_viewers_count,
          mStream.viewers.count,
          mStream.viewers.count
        )
      );
    }
  }

  public void addEventListener(StreamViewerInfoBottomSheetEventListener listener) {
    mListener = listener;
  }

  public void hideChatLogButton() {
    mChatLogText.setVisibility(GONE);
  }

  /**
   * Hides the whole viewer-count and chat-log row, which removes both tap targets at once.
   */
  public void updateViewForRecordedStream() {
    mViewerCountChatLogContainer.setVisibility(GONE);
  }
}
