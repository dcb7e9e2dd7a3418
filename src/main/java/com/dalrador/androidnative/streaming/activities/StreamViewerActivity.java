/*
 * Plays a live or recorded stream over HLS with ExoPlayer and runs a socket.io chat beside it. The
 * stream either arrives as JSON in the launch intent or is fetched by id. Once it is known,
 * performSetup builds the player and views and, for an online stream, opens the socket. A fetched
 * stream that is offline is handed to RecordedStreamViewerActivity instead. The first video-size
 * callback decides whether the video is landscape, which fixes the chat layout and unlocks
 * rotation. Socket events are posted to the main thread, where they change mDataset (the chat
 * list), the viewer count and the muting state; pausing stops the player and disconnects the
 * socket, and resuming restores both.
 */
package com.dalrador.androidnative.streaming.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.activities.RecordedStreamViewerActivity;
import com.dalrador.androidnative.base.interfaces.StreamViewerInfoBottomSheetEventListener;
import com.dalrador.androidnative.base.views.StreamViewerInfoBottomSheet;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.adapters.StreamViewerChatMessagesListRecyclerAdapter;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.SocketMessageTypes;
import com.dalrador.androidnative.core.enums.StatActionTypes;
import com.dalrador.androidnative.core.enums.StatContentTypes;
import com.dalrador.androidnative.core.models.NoContentModel;
import com.dalrador.androidnative.core.models.SocketChatMessage;
import com.dalrador.androidnative.core.models.SocketChatMessageResponse;
import com.dalrador.androidnative.core.models.SocketStreamMutingEvent;
import com.dalrador.androidnative.core.models.SocketStreamMutingEventResponse;
import com.dalrador.androidnative.core.models.SocketViewersChangedMessage;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.StreamSocketPostConnectData;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.dalrador.androidnative.core.util.StatUtils;
import com.dalrador.androidnative.core.views.CustomSimpleExoPlayerView;
import com.dalrador.androidnative.core.views.StreamViewerChatLogView;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.views.StreamViewersListView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that shows one stream, with chat, viewer count and muting handled through the socket
 * listeners registered in setupSocket.
 */
public class StreamViewerActivity extends BaseDalradorActivity {

  public static final String TAG = "StreamViewerActivity";

  /**
   * How long, in milliseconds, each chat batch stays in the portrait overlay before
   * renderChatMessage's delayed task removes it; 10 * 1000 is ten seconds.
   */
  private static final int PORTRAIT_CHAT_VISIBLITY_DURATION = 10 * 1000;

  // number of messages to achieve visually... Any larger and we'll end up with scroll problems.
  private static final int MAX_CHAT_LOG_SIZE = 500;
  // number of items to remove at a time when the MAX is reached.
  private static final int CHAT_LOG_CHUNK_SIZE = 25;


  /**
   * Number of off-screen chat item views the RecyclerView keeps bound, applied in initViews.
   */
  private static final int RECYCLER_CACHE_SIZE = 30;

  private FrameLayout mExoPlayerContainer;
  private CustomSimpleExoPlayerView mCustomSimpleExoPlayerView;

  /**
   * Created in onCreate over mDataset; every change to mDataset in this class is followed by a
   * notify call on this adapter.
   */
  private RecyclerView.Adapter mAdapter;
  private LinearLayoutManager mRecyclerViewManager;
  private RecyclerView mRecyclerView;
  private FrameLayout mRecyclerViewContainer;
  private ImageView mLiveIcon;
  private LinearLayout mLiveIconContainer;
  private ImageView mExoBackButton;
  private FrameLayout mStreamOverlay;
  private LinearLayout mStreamInnerOverlay;
  private ProgressBar mBufferingProgressBar;
  private EditText mChatEditText;
  private ImageView mChatCreateSendIcon;
  private ImageView mChatOptionsIcon;
  /**
   * Bottom sheet listing viewers, opened from the info sheet's viewer count and told via
   * onViewOpened when it expands.
   */
  private StreamViewersListView mViewerListBottomSheet;
  private FrameLayout mChatCreateView;
  /**
   * Bottom sheet holding the full chat log; renderChatMessage adds to it and removeChatByMutedUser
   * removes from it, independent of the trimmed overlay list.
   */
  private StreamViewerChatLogView mChatLogBottomSheet;
  /**
   * Both alert dialogs are created once in onCreate and reused, each show replacing their content
   * view.
   */
  private AlertDialog mMutedByStreamerAlertDialog;
  private AlertDialog mUnMutedByStreamerAlertDialog;

  // web sockets
  private Socket mSocket;

  /**
   * Items shown in the chat RecyclerView: SocketChatMessage entries and, for landscape video, a
   * leading NoContentModel placeholder. It is touched only on the main thread, because socket
   * callbacks post their work before changing it.
   */
  private ArrayList<Object> mDataset;

  private Stream mStream;
  /**
   * Mirrors the player's loading flag from onLoadingChanged.
   */
  private boolean mIsLoadingStreamData;
  /**
   * Set once the player first reaches STATE_READY; it decides which idle handler runs when the
   * player later goes idle or ends.
   */
  private boolean mStreamStartedPlayback;
  private int mStreamId;
  /**
   * -1 means no group; getStream then picks the community or plain endpoint instead.
   */
  private int mGroupId = -1;
  private boolean mIsCommunity = false;

  /**
   * Created in initViews, so it stays null until a stream is available; onPause, onResume and
   * onDestroy check for that.
   */
  private SimpleExoPlayer mPlayer;
  /**
   * Kept so the same source can be prepared again after falling behind the live window or when
   * resuming from pause; cleared in onDestroy.
   */
  private HlsMediaSource mMediaSource;
  private StreamViewerInfoBottomSheet mInfoBottomSheet;

  private long mLatestTimestamp = 0;

  /**
   * True while the user has moved the chat away from the bottom; renderChatMessage auto-scrolls
   * only when it is false. It starts true and is cleared only by onScrolled, once a downward or
   * zero scroll shows the last item.
   */
  private boolean mUserScrolledChat = true;
  private boolean mNewMessagesBelowScrollPosition = false;

  /**
   * Set from the first reported video size, where width greater than height counts as landscape;
   * mVideoSizeDetermined keeps later size changes from running setupChat again.
   */
  private boolean mIsVideoLandscape = false;
  private boolean mVideoSizeDetermined = false;

  public StreamViewerActivity() {
  }

  /**
   * Serializes the whole stream with Gson under "data", so onCreate can set up at once without a
   * network fetch.
   */
  public static Intent newIntent(Context context, Stream streamData) {
    Intent newStreamIntent = new Intent(context, StreamViewerActivity.class);
    newStreamIntent.putExtra("data", Dalrador.mGson.toJson(streamData));

    return newStreamIntent;
  }

  /**
   * Passes only ids; onCreate then has no stream object and fetches one through getStream, whose
   * endpoint depends on groupId and isCommunity.
   */
  public static Intent newIntent(Context context, int streamId, int groupId, boolean isCommunity) {
    Intent newStreamIntent = new Intent(context, StreamViewerActivity.class);
    newStreamIntent.putExtra("id", streamId);
    newStreamIntent.putExtra("group_id", groupId);
    newStreamIntent.putExtra("is_community", isCommunity);

    return newStreamIntent;
  }

  /**
   * Resolves the stream from the intent, then either sets up immediately or fetches first. Extras
   * are read in order, so an explicit id, group_id or is_community overrides what a serialized
   * stream supplied.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stream_viewer);

    // just start portrait
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // A serialized stream supplies the id and group; a stream with no author is treated as a
    // community stream.
    if (getIntent().hasExtra("data")) {
      mStream = Dalrador.mGson.fromJson(getIntent().getStringExtra("data"), Stream.class);
      mStreamId = mStream.id;
      if (mStream.group != null) {
        mGroupId = mStream.group.id;
      }
      if (mStream.author == null) {
        mIsCommunity = true;
      }
    }

    // These extras come from the id-only newIntent; the -1 defaults apply only if a key is present
    // but holds another type.
    if (getIntent().hasExtra("id")) {
      mStreamId = getIntent().getIntExtra("id", -1);
    }

    if (getIntent().hasExtra("group_id")) {
      mGroupId = getIntent().getIntExtra("group_id", -1);
    }

    if (getIntent().hasExtra("is_community")) {
      mIsCommunity = getIntent().getBooleanExtra("is_community", true);
    }

    // The dataset and adapter must exist before performSetup, since initViews attaches this
    // adapter to the RecyclerView.
    mDataset = new ArrayList<>();
    mAdapter = new StreamViewerChatMessagesListRecyclerAdapter(mDataset);

    // With no serialized stream the data is fetched first, and getStream then calls performSetup
    // only for an online stream. With one, setup runs at once whether the stream is online or not.
    if (mStream == null) {
      getStream();
    } else {
      performSetup();
    }
    // Both dialogs start empty and get a layout each time an alert is shown, so clearUIBeforeAlert
    // can check and dismiss them at any time.
    mMutedByStreamerAlertDialog = new AlertDialog.Builder(StreamViewerActivity.this).create();
    mUnMutedByStreamerAlertDialog = new AlertDialog.Builder(StreamViewerActivity.this).create();

    // Records an open stat with the id and group resolved so far; while the stream is still being
    // fetched these come from the extras alone.
    StatUtils.trackStat(this, StatContentTypes.STREAM, StatActionTypes.OPEN, mStreamId, mGroupId);
  }

  /**
   * Builds the player, prepares the HLS source and wires every view, so mStream must be non-null.
   * When the stream has neither a live nor a recorded URL it finishes the activity and returns
   * early, with the player created but only the chat container view assigned.
   */
  private void initViews() {
    mRecyclerViewContainer = findViewById(R.id.chat_messages_recycler_layout_container);
    // One bandwidth meter feeds both the adaptive track selection and the data source, so measured
    // download speed drives the chosen video quality.
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
    TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

    mPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
    // Playback starts by itself as soon as enough is buffered after prepare.
    mPlayer.setPlayWhenReady(true);

    String userAgent = Util.getUserAgent(this, getResources().getString(R.string.app_name));
    DataSource.Factory dataSourceFactory =
        new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);

    String liveHlsUrl = null;

    // The live URL wins and the recorded URL is the fallback, so an ended stream opened through
    // the serialized intent can still play.
    if (mStream.getLiveHlsUrl() != null) {
      liveHlsUrl = mStream.getLiveHlsUrl();
    } else {
      liveHlsUrl = mStream.getRecordedHlsUrl();
    }

    if (liveHlsUrl == null) {
      DLog.e("Could not find a valid HLS Url for the stream. Verify one exists and try again.");

      Toast.makeText(StreamViewerActivity.this, R.string.streams__broadcaster__stream_not_available_error_message, Toast.LENGTH_SHORT)
          .show();
      finish();

      return;
    }

    Uri liveUri = Uri.parse(liveHlsUrl);

    // The 3 is this constructor's minimum loadable retry count; the two nulls omit an event
    // handler and listener.
    mMediaSource = new HlsMediaSource(liveUri, dataSourceFactory, 3, null, null);
    mPlayer.prepare(mMediaSource);

    mRecyclerView = findViewById(R.id.chat_messages_recycler_view);
    mRecyclerView.setAdapter(mAdapter);

    mRecyclerViewManager = new LinearLayoutManager(this);
    mRecyclerViewManager.setOrientation(RecyclerView.VERTICAL);
    mRecyclerView.setLayoutManager(mRecyclerViewManager);

    // Fixed size and no item animator keep the frequent full notifyDataSetChanged calls cheap and
    // avoid animating each chat row.
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setItemViewCacheSize(RECYCLER_CACHE_SIZE);
    mRecyclerView.setItemAnimator(null);

    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // scrolling up
        if (dy < 0) {
          mUserScrolledChat = true;
          return;
        }

        // scrolling down
        int visibleItemCount = mRecyclerView.getChildCount();
        int totalItemCount = mRecyclerView.getLayoutManager().getItemCount();
        int firstVisibleItemPosition =
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // the user is back at the bottom, so resume auto scrolling
        if (mUserScrolledChat && ((firstVisibleItemPosition + visibleItemCount) >= totalItemCount)) {
          mUserScrolledChat = false;
        }
      }
    });

    // The chat list is shown only for online streams; setupChat may hide it again once the video
    // size is known.
    if (mStream != null && mStream.isOnline) {
      mRecyclerView.setVisibility(View.VISIBLE);
    }

    mExoBackButton = findViewById(R.id.exo_back_button);
    mExoBackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    mStreamOverlay = findViewById(R.id.stream_overlay);
    // Tapping toggles the overlays by their alpha. Landscape video watched in portrait fades only
    // the inner overlay and leaves the chat list in place; every other case fades the whole
    // overlay, which also hides the chat list.
    mStreamOverlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // a landscape video shown in portrait only fades the inner overlay
        if (mIsVideoLandscape && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
          if (mStreamInnerOverlay.getAlpha() == 1) { // hide it
            // if the bottom sheet is in the middle of animating, the below call will be ignored,
            // but we're going to animate it down anyway, so that won't be a problem.
            BottomSheetBehavior.from(mInfoBottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);

            mStreamInnerOverlay.animate().setDuration(250).alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    // set the visibility after animation is complete
                    mLiveIconContainer.setVisibility(View.GONE);
                    mExoBackButton.setVisibility(View.GONE);
                  }
                });
          } else { // show it
            mStreamInnerOverlay.animate().setDuration(250).alpha(1)
                .setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationStart(Animator animation) {
                    // set the visibility before animating so the fade is visible.
                    mExoBackButton.setVisibility(View.VISIBLE);
                    if (mStream.isOnline) {
                      mLiveIconContainer.setVisibility(View.VISIBLE);
                    }
                  }
                });
          }
        } else { // completely fade this one to hide the recycler view too.
          // Only an exact alpha of 1 counts as shown, so a tap during a fade-out (alpha 0.5, say)
          // takes the else branch and fades back in.
          if (mStreamOverlay.getAlpha() == 1) {
            // if the bottom sheet is in the middle of animating, the below call will be ignored,
            // but we're going to animate it down anyway, so that won't be a problem.
            BottomSheetBehavior.from(mInfoBottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);

            mStreamOverlay.animate().setDuration(250).alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    // set the visibilities after animation is complete
                    mRecyclerView.setVisibility(View.GONE);
                    mLiveIconContainer.setVisibility(View.GONE);
                    mExoBackButton.setVisibility(View.GONE);
                  }
                });
          } else {
            // The chat list returns only for an online stream viewed in portrait; in landscape it
            // stays gone.
            mStreamOverlay.animate().setDuration(250).alpha(1)
                .setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationStart(Animator animation) {
                    // set the visibility before animating so the fade is visible.
                    mStreamInnerOverlay.setVisibility(View.VISIBLE);
                    mExoBackButton.setVisibility(View.VISIBLE);
                    if (mStream.isOnline) {
                      mLiveIconContainer.setVisibility(View.VISIBLE);
                      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                      }
                    }
                  }
                });
          }
        }
      }
    });

    mBufferingProgressBar = findViewById(R.id.stream_viewer_buffering_progress_bar);

    // Assigned after the overlay click listener is registered; that listener reads these fields
    // only when tapped, by which time they are set.
    mStreamInnerOverlay = findViewById(R.id.stream_inner_overlay);

    mInfoBottomSheet = findViewById(R.id.stream_viewer_info_bottom_sheet);
    mInfoBottomSheet.setData(mStream);
    // The callbacks expand the viewer list or chat log sheets, which are assigned just below; this
    // works because they run only on user clicks.
    mInfoBottomSheet.addEventListener(new StreamViewerInfoBottomSheetEventListener() {
      @Override
      public void onViewerCountClicked() {
        BottomSheetBehavior.from(mViewerListBottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        mViewerListBottomSheet.onViewOpened();
      }

      @Override
      public void onChatLogButtonClicked() {
        BottomSheetBehavior.from(mChatLogBottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
      }
    });

    // A recorded stream switches the info sheet to its recorded layout.
    if (mStream != null && !mStream.isOnline) {
      mInfoBottomSheet.updateViewForRecordedStream();
    }

    mViewerListBottomSheet = findViewById(R.id.stream_viewer_viewer_list_bottom_sheet);
    mViewerListBottomSheet.setData(mStream);

    mChatLogBottomSheet = findViewById(R.id.stream_viewer_chat_log_bottom_sheet);

    // Only the first size report counts: it sets mIsVideoLandscape and then runs setupChat and
    // setOrientationVars, which both depend on it, so the chat layout waits for the video.
    mPlayer.setVideoDebugListener(new SimpleVideoRendererEventListener() {
      @Override
      public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (!mVideoSizeDetermined) {
          mVideoSizeDetermined = true;

          mIsVideoLandscape = width > height;
          setupChat();
          setOrientationVars();
        }
      }

      @Override
      public void onRenderedFirstFrame(Surface surface) {

      }
    });

    mPlayer.addListener(new Player.EventListener() {

      @Override
      public void onTimelineChanged(Timeline timeline, Object manifest) {

      }

      @Override
      public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

      }

      @Override
      public void onLoadingChanged(boolean isLoading) {
        mIsLoadingStreamData = isLoading;
      }

      // BUFFERING shows the spinner and READY hides it and records that playback began. Every
      // other state, including IDLE after stop in onPause and ENDED, hides the spinner and calls
      // one of two idle handlers chosen by mStreamStartedPlayback.
      @Override
      public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
          case Player.STATE_BUFFERING:
            DLog.v("Player State changed: BUFFERING");

            mBufferingProgressBar.setVisibility(View.VISIBLE);

            break;
          case Player.STATE_READY:
            DLog.v("Player State changed: READY");

            mStreamStartedPlayback = true;
            mBufferingProgressBar.setVisibility(View.GONE);

            break;
          case Player.STATE_ENDED:
          case Player.STATE_IDLE:
          default:
            DLog.v("Player State changed: IDLE, ENDED, or other: " + playbackState);

            mBufferingProgressBar.setVisibility(View.GONE);

            if (mStreamStartedPlayback) {
              playerIdleAfterPlayback();
            } else {
              playerIdleBeforePlayback();
            }

            break;
        }
      }

      @Override
      public void onRepeatModeChanged(int repeatMode) {

      }

      @Override
      public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

      }

      // A source error caused by falling behind the live window is handled by preparing the same
      // source again; other errors are left as they are.
      @Override
      public void onPlayerError(ExoPlaybackException error) {
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
          IOException cause = error.getSourceException();
          if (cause instanceof BehindLiveWindowException) {
            mPlayer.prepare(mMediaSource);
          }
        }
      }

      @Override
      public void onPositionDiscontinuity(int reason) {

      }

      @Override
      public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

      }

      @Override
      public void onSeekProcessed() {

      }
    });

    mCustomSimpleExoPlayerView = findViewById(R.id.stream_viewer_simple_exo_player_view);
    mCustomSimpleExoPlayerView.setPlayer(mPlayer);
    // Fixed width suits portrait; onConfigurationChanged switches to fixed height for landscape
    // video held in landscape.
    mCustomSimpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

    mExoPlayerContainer = findViewById(R.id.stream_viewer_exo_player_container);

    mChatEditText = findViewById(R.id.stream_viewer_chat_edit_text);
    // The send icon tint follows the text, white for any character and disabled white when empty.
    // A lone space tints it white, but validateAndSendChatMessage trims it and sends nothing.
    mChatEditText.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
          mChatCreateSendIcon.setColorFilter(
              new PorterDuffColorFilter(
                  getResources().getColor(R.color.primary_white), PorterDuff.Mode.SRC_IN));
        } else {
          mChatCreateSendIcon.setColorFilter(
              new PorterDuffColorFilter(
                  getResources().getColor(R.color.disabled_white), PorterDuff.Mode.SRC_IN));
        }
      }
    });

    mChatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either the configured IME action or IME_NULL, as from a hardware Enter key, sends the
        // message; returning true consumes the action.
        if (actionId == getResources().getInteger(R.integer.stream_chat_create_ime) || actionId == EditorInfo.IME_NULL) {
          validateAndSendChatMessage();

          return true;
        }

        return false;
      }
    });

    // Assigned after the text watcher that tints it is registered; the watcher runs only on text
    // changes, so the field is set by then.
    mChatCreateSendIcon = findViewById(R.id.stream_viewer_chat_send_icon);
    mChatCreateSendIcon.setColorFilter(
        new PorterDuffColorFilter(
            getResources().getColor(R.color.disabled_white), PorterDuff.Mode.SRC_IN));
    mChatCreateSendIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        validateAndSendChatMessage();
      }
    });

    mChatCreateView = findViewById(R.id.stream_viewer_chat_create_view);
    
    mChatOptionsIcon = findViewById(R.id.stream_viewer_chat_content_options);
    mChatOptionsIcon.setColorFilter(
        new PorterDuffColorFilter(
            getResources().getColor(R.color.disabled_white), PorterDuff.Mode.SRC_IN));
    // The options icon only expands the info bottom sheet, and does nothing if that sheet was
    // never found.
    mChatOptionsIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mInfoBottomSheet != null) {
          // expand the bottom sheet
          BottomSheetBehavior.from(mInfoBottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
      }
    });

    // Only visibility is set here; setupChat and the muting handlers later change whether the
    // input is usable.
    if (!mStream.isChatEnabled) {
      // disable chat
      Log.d(TAG, "initViews: chat is disabled, disabling chat views");
      mChatEditText.setVisibility(View.GONE);
      mChatCreateSendIcon.setVisibility(View.GONE);
    } else {
      Log.d(TAG, "initViews: chat is enabled, enabling chat views");
      mChatEditText.setVisibility(View.VISIBLE);
      mChatCreateSendIcon.setVisibility(View.VISIBLE);
    }
    
    mLiveIconContainer = findViewById(R.id.stream_viewer_live_icon_container);
    mLiveIcon = findViewById(R.id.stream_viewer_live_light_icon);
    // The live icon shows and pulses only for an online stream.
    if (mStream != null && mStream.isOnline) {
      mLiveIconContainer.setVisibility(View.VISIBLE);
      Animation pulse = AnimationUtils.loadAnimation(this, R.anim.recording_icon_pulse);
      mLiveIcon.startAnimation(pulse);
    }

    // seek
    if (mStream != null) {
      // For example, a currentTime of 90 seeks to 90000 ms.
      DLog.d(TAG, "mStream.currentTime: " + mStream.currentTime);
      mPlayer.seekTo(mStream.currentTime * 1000); // time is returned in seconds, seekTo takes milliseconds.
    }
  }

  /**
   * Sends the trimmed text as the "new message" event only when something remains after trimming
   * and the socket is connected; otherwise it does nothing and leaves the typed text. The message
   * is not added to mDataset here; it appears only through the "new message" listener.
   */
  private void validateAndSendChatMessage() {
    if (mChatEditText.getText().toString().trim().length() > 0) {
      if (mSocket != null && mSocket.connected()) {
        try {
          mSocket.emit("new message", new JSONObject()
              .put("text", mChatEditText.getText().toString().trim()));

          // reset view
          mChatEditText.setText("");

          // if user sends a message in landscape mode, regardless of state, force UI to show normal views.
          mStreamOverlay.setVisibility(View.VISIBLE);
          // Alpha is restored as well as visibility, because the overlay click handler hides by
          // fading alpha to 0.
          mStreamOverlay.setAlpha(1);
          mRecyclerView.setVisibility(View.VISIBLE);
          mLiveIconContainer.setVisibility(View.VISIBLE);
          mExoBackButton.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Fetches the stream using the ids from the intent. With groupId 4 and community true, for
   * example, the group endpoint is used; with groupId -1 and community true, the community one.
   */
  private void getStream() {
    Request.get(
        this,
        // fetch the endpoint according to the type of stream we're getting. Group IDs take preference.
        mGroupId != -1 ?
            Endpoints.getGroupStream(mGroupId, mStreamId) :
            mIsCommunity ? Endpoints.getCommunityStream(mStreamId) : Endpoints.getStream(mStreamId),
        null,
        new CustomHttpResponseHandler() {
          @Override protected void onSuccess(int statusCode, Headers headers, String responseBody) {
            DLog.d(TAG, "onSuccess: ");
            DLog.logLongResponse(responseBody, TAG);
            Log.d(TAG, "onSuccess: long response start:  ");
            DLog.logLongResponse(responseBody);
            Log.d(TAG, "onSuccess: long response end:  ");

            // The response body replaces any stream so far; online streams continue to
            // performSetup, and offline ones are handed to the recorded viewer.
            mStream = Dalrador.mGson.fromJson(responseBody, Stream.class);

            if (mStream.isOnline) {
              performSetup();
            } else {
              launchRecordedStreamViewer();
            }
          }

          @Override protected void onFailure(int statusCode, Headers headers, String responseBody) {
            DLog.e("onFailure for getStreamDetails");
            DLog.e(responseBody);

            Toast.makeText(StreamViewerActivity.this, R.string.streams__broadcaster__loading_stream_error_message, Toast.LENGTH_SHORT)
                .show();

            HashMap<String, String> extras = new HashMap<>();
            extras.put("server_error", responseBody);
            RavenUtils.reportError(new Exception("There was an error loading the stream details"), extras);
          }

          // With no stream to show, the activity finishes after a failed fetch.
          @Override protected void onFailureCompletion() {
            finish();
          }
        }
    );
  }

  /**
   * Runs initViews, then opens the chat socket only for online streams; both callers have set
   * mStream before calling it.
   */
  private void performSetup() {
    initViews();

    if (mStream != null && mStream.isOnline) {
      setupSocket();
    }
  }

  /**
   * Runs once, after the first video size report. Offline streams and members without the
   * read-chat permission get a hidden list and disabled input. Otherwise landscape video gets a
   * white chat panel under the player, starting with a placeholder, while portrait video gets a
   * light-text overlay sized to 40% of the screen height. In both layouts, members who cannot
   * create chat get a one-line permission hint and disabled input.
   */
  private void setupChat() {
    if (!mStream.isOnline
        || Dalrador.getMembership() == null
        || Dalrador.getMembership().permissions == null
        || !Dalrador.getMembership().permissions.readStreamsChat) {
      disableCreateChatView();
      mRecyclerView.setVisibility(View.GONE);
      return;
    }

    if (mIsVideoLandscape) {
      RelativeLayout.LayoutParams containerParams
          = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      // The container is stretched between the player and the chat input row, and the player is
      // pinned to the top below, so the list fills the height the player leaves.
      containerParams.addRule(RelativeLayout.ABOVE, mChatCreateView.getId());
      containerParams.addRule(RelativeLayout.BELOW, mCustomSimpleExoPlayerView.getId());

      mRecyclerViewContainer.setLayoutParams(containerParams);

      FrameLayout.LayoutParams recyclerParams
          = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      mRecyclerView.setLayoutParams(recyclerParams);

      mRecyclerView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

      // The placeholder goes in as item 0; renderChatMessage removes it when the first real
      // messages arrive.
      mDataset.add(new NoContentModel());
      mAdapter.notifyDataSetChanged();

      mInfoBottomSheet.hideChatLogButton();

      RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      playerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      mCustomSimpleExoPlayerView.setLayoutParams(playerParams);

      if (!PermissionUtils.canCreateStreamChat(mStream.group)) {
        mChatEditText.setHint(getResources().getString(R.string.streams__viewer__chat__permission_error_message));
        mChatEditText.setMaxLines(1);
        mChatEditText.setEllipsize(TextUtils.TruncateAt.END);

        disableCreateChatView();
      }
    } else {
      // portrait
      ((StreamViewerChatMessagesListRecyclerAdapter) mAdapter).setUseLightText(true);

      DisplayMetrics displaymetrics = new DisplayMetrics();
      WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      if (manager != null) {
        manager.getDefaultDisplay().getMetrics(displaymetrics);

        // set height manually for portrait mode.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerViewContainer.getLayoutParams();

        // A display 1920 pixels tall, for example, gives a 768-pixel container; the cast drops any
        // fraction.
        int height = (int) (displaymetrics.heightPixels * 0.4);

        layoutParams.height = height;

        mRecyclerViewContainer.setLayoutParams(layoutParams);
      }

      if (!PermissionUtils.canCreateStreamChat(mStream.group)) {
        mChatEditText.setHint(getResources().getString(R.string.streams__viewer__chat__permission_error_message));
        mChatEditText.setMaxLines(1);
        mChatEditText.setEllipsize(TextUtils.TruncateAt.END);

        disableCreateChatView();
      }
    }
  }

  /**
   * Turns the input off, reads the alpha from the float stored as the dimen disabled_white and
   * applies it to the field and the send icon, then removes the icon's click listener so taps no
   * longer send.
   */
  private void disableCreateChatView() {
    // disable chat edit text and send icon
    mChatEditText.setEnabled(false);
    mChatEditText.setClickable(false);
    mChatEditText.setFocusable(false);

    TypedValue value = new TypedValue();
    getResources().getValue(R.dimen.disabled_white, value, true);
    float disabledAlpha = value.getFloat();
    mChatEditText.setAlpha(disabledAlpha);

    // chat create, send, and option icons have already had their filter set. View visibilities
    // are independent of the parent visibility, so even though we've lowered the alpha on the parent,
    // if we don't handle it the other visual elements will show.
    mChatCreateSendIcon.setAlpha(disabledAlpha);

    mChatCreateSendIcon.setOnClickListener(null);
  }

  /**
   * Only landscape video lets the sensor choose the orientation; portrait video stays in the
   * portrait lock set in onCreate. Fading edge and padding are dropped for the landscape chat
   * panel.
   */
  private void setOrientationVars() {
    if (mIsVideoLandscape) {
      // landscape or portrait depending on the device
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      mRecyclerView.setFadingEdgeLength(0);
      mRecyclerView.setPadding(0,0,0,0);
    }
  }

  /**
   * Creates a websocket-only client for the stream chat endpoint, registers each listener and then
   * connects. Listeners that touch views post their work to the main thread. A malformed endpoint
   * URI only prints the trace and leaves mSocket unset, so onResume tries setupSocket again.
   */
  private void setupSocket() {
    try {
      IO.Options options = new IO.Options();
      options.transports = new String[]{"websocket"};

      mSocket = IO.socket(Endpoints.getStreamChat, options);

      // On each connect, including reconnects from onResume, the session id and stream key are
      // sent as "post connect", built by serializing StreamSocketPostConnectData with Gson and
      // parsing that back as a JSONObject.
      mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
        @Override
        public void call(Object... args) {
          StreamSocketPostConnectData postConnectData = new StreamSocketPostConnectData(Dalrador.getSessionId(), mStream.key);
          try {
            mSocket.emit("post connect", new JSONObject(Dalrador.mGson.toJson(postConnectData)));
          } catch (JSONException e) {
            DLog.e("Exception trying to emit POST_CONNECT");
          }
        }
      });

      mSocket.on("post connect", new Emitter.Listener() {
        @Override
        public void call(Object... args) {
          // not necessary to act on this.
        }
      });

      // Parses the first argument as a muting response and acts only on its first entry's message,
      // passing it to handleMutedSocketEvent on the main thread. A parse failure is logged and
      // reported with the raw message.
      mSocket.on("stream muting", new Emitter.Listener() {
        @Override
        public void call(Object... args) {
          if (args != null && args.length > 0) {
            try {
              SocketStreamMutingEventResponse mutingEventResponse = Dalrador.mGson.fromJson(args[0].toString(), SocketStreamMutingEventResponse.class);

              Log.d(TAG, "SOCKET_EVENT_STREAM_MUTING message: " + args[0]);
              if (mutingEventResponse.data != null
                  && mutingEventResponse.data.size() > 0
                  && mutingEventResponse.data.get(0).message != null) {
                final SocketStreamMutingEvent.Message mutingEventMessage = mutingEventResponse.data.get(0).message;
                mRecyclerView.post(new Runnable() {
                  @Override
                  public void run() {
                    Log.d(TAG, "SOCKET_EVENT_STREAM_MUTING run: ");
                    handleMutedSocketEvent(mutingEventMessage);
                  }
                });
              }
            } catch (Exception e) {
              e.printStackTrace();
              DLog.e("There was an error parsing the message");

              HashMap<String, String> errorExtras = new HashMap<>();
              errorExtras.put("message_string", args[0].toString());
              RavenUtils.reportError(new Exception("An error occurred parsing a socket message"), errorExtras);
            }
          }
        }
      });

      // Accepts a response only when its first entry carries a message, then renders the whole
      // batch on the main thread. Payloads without that first message are dropped; ones that fail
      // to parse are reported.
      mSocket.on("new message", new Emitter.Listener() {
        @Override
        public void call(Object... args) {
          if (args != null && args.length > 0) {
            try {
              final SocketChatMessageResponse message = Dalrador.mGson.fromJson(args[0].toString(), SocketChatMessageResponse.class);

              if (message != null && message.data != null && message.data.length > 0
                  && message.data[0].message != null) {
                mRecyclerView.post(new Runnable() {
                  @Override
                  public void run() {
                    renderChatMessage(message);
                  }
                });
              }
            } catch (Exception e) {
              e.printStackTrace();
              DLog.e("There was an error parsing the message");

              HashMap<String, String> errorExtras = new HashMap<>();
              errorExtras.put("message_string", args[0].toString());
              RavenUtils.reportError(new Exception("An error occurred parsing a socket message"), errorExtras);
            }
          }
        }
      });

      // Posts the new count to the info sheet through a main-looper Handler, and skips messages
      // missing viewers or their current entry.
      mSocket.on("update viewers", new Emitter.Listener() {
        @Override
        public void call(Object... args) {
          if (args != null && args.length > 0) {
            try {
              final SocketViewersChangedMessage message = Dalrador.mGson.fromJson(args[0].toString(), SocketViewersChangedMessage.class);
              if (message != null && message.viewers != null && message.viewers.current != null) {
                new Handler(getMainLooper()).post(new Runnable() {
                  @Override
                  public void run() {
                    if (mInfoBottomSheet != null) {
                      mInfoBottomSheet.updateViewerCount(message.viewers.current.count);
                    }
                  }
                });
              }
            } catch (Exception e) {
              e.printStackTrace();

              HashMap<String, String> errorExtras = new HashMap<>();
              errorExtras.put("message_string", args[0].toString());
              RavenUtils.reportError(new Exception("An error occurred parsing a socket viewer changed message"), errorExtras);
            }
          }
        }
      });

      // Only reports a warning holding the first argument's text, or null when no argument came.
      mSocket.on("stream error", new Emitter.Listener() {
        @Override
        public void call(Object... args) {
          DLog.e("STREAM_ERROR event.");
          String messageStr = null;
          if (args != null && args.length > 0) {
            try {
              messageStr = args[0].toString();
            } catch (Exception e) {
              e.printStackTrace();
              messageStr = e.getMessage();
            }
          }

          HashMap<String, String> errorExtras = new HashMap<>();
          errorExtras.put("arg", messageStr);
          RavenUtils.reportWarning(new Exception("stream error"), errorExtras);

        }
      });

      // Logs every argument and adds the code of any EngineIOException to the warning; with
      // several, the last code wins because they share one key.
      mSocket.on("disconnect", new Emitter.Listener() {
        @Override
        public void call(Object... args) {
          DLog.e("Event Disconnect");

          HashMap<String, String> errorExtras = new HashMap<>();

          for (Object object : args) {
            DLog.e(object.toString());

            if (object instanceof EngineIOException) {
              EngineIOException exception = (EngineIOException) object;
              DLog.e("Status code: " + exception.code);
              errorExtras.put("status_code", exception.code + "");
            }
          }


          RavenUtils.reportWarning(new Exception("disconnect"), errorExtras);

        }
      });

      // Handled like disconnect, but reported as an error rather than a warning.
      mSocket.on("connect_error", new Emitter.Listener() {
        @Override
        public void call(Object... args) {

          DLog.e("socket event connect error");
          HashMap<String, String> errorExtras = new HashMap<>();

          for (Object object : args) {
            DLog.e(object.toString());

            if (object instanceof EngineIOException) {
              EngineIOException exception = (EngineIOException) object;
              DLog.e("Status code: " + exception.code);
              errorExtras.put("status_code", exception.code + "");
            }
          }


          RavenUtils.reportError(new Exception("connect_error"), errorExtras);
        }
      });

      // always call connect after listeners!
      mSocket.connect();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }

  /**
   * For landscape video, a landscape device fills by height and hides the chat list, and a
   * portrait device fills by width and shows the list for online streams. The chat input hides in
   * landscape for any video. All overlays are then reset to visible and fully opaque, so a fade
   * from before the rotation does not carry over.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (mIsVideoLandscape) {
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        mCustomSimpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        mRecyclerView.setVisibility(View.GONE);
      } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        mCustomSimpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

        if (mStream != null && mStream.isOnline) {
          mRecyclerView.setVisibility(View.VISIBLE);
        }
      }
    }

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      mChatCreateView.setVisibility(View.GONE);
    } else {
      mChatCreateView.setVisibility(View.VISIBLE);
    }

    mStreamInnerOverlay.setVisibility(View.VISIBLE);
    mStreamOverlay.setVisibility(View.VISIBLE);
    mExoBackButton.setVisibility(View.VISIBLE);
    if (mStream.isOnline) {
      mLiveIconContainer.setVisibility(View.VISIBLE);
    }
    mStreamOverlay.setAlpha(1);
    mStreamInnerOverlay.setAlpha(1);
  }

  /**
   * The author on the muting message is the user being muted or unmuted. If that is the current
   * member, a mute shows the alert, removes their messages and blocks input, while an unmute shows
   * the other alert and restores input; for anyone else only a mute has effect. A missing author
   * or id 0 is ignored.
   */
  private void handleMutedSocketEvent(SocketStreamMutingEvent.Message mutingEventMessage) {
    if (mutingEventMessage.author == null || mutingEventMessage.author.id == 0) {
      return;
    }
    int streamAuthorId = mutingEventMessage.author.id;
    if (streamAuthorId == Dalrador.getMembershipId()) {
      if (mutingEventMessage.muted) {
        showUserMutedByStreamerAlert(streamAuthorId);
        removeChatByMutedUser(streamAuthorId);
        disableChatDueToMuting();
      } else {
        showUserUnMutedByStreamerAlert(streamAuthorId);
        enableChatDueToUnMuting();
      }
    } else {
      if (mutingEventMessage.muted) {
        removeChatByMutedUser(streamAuthorId);
      }
    }
  }

  /**
   * Drops touch focus, fills the field with the disabled notice in a dark colour and swaps in an
   * empty send listener, so the icon still takes clicks but sends nothing.
   */
  private void disableChatDueToMuting() {
    Log.d(TAG, "disableChatDueToMuting: ");
    mChatEditText.clearFocus();
    mChatEditText.setFocusableInTouchMode(false);
    mChatEditText.setTextColor(getResources().getColor(R.color.black_500));
    mChatEditText.setText(getResources().getString(com.dalrador.androidnative.core.R.string.streams__broadcaster__chat__commenting_disabled_message));

    mChatCreateSendIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });
  }

  /**
   * Reverses disableChatDueToMuting: touch focus back, white text, an empty field and a send
   * listener that sends again.
   */
  private void enableChatDueToUnMuting() {
    Log.d(TAG, "enableChat: ");
    mChatEditText.setFocusableInTouchMode(true);
    mChatEditText.setTextColor(getResources().getColor(R.color.white));
    mChatEditText.setText("");
    mChatCreateSendIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        validateAndSendChatMessage();
      }
    });
  }

  /**
   * Clears the user's messages from the chat log sheet at once and from mDataset on the main
   * thread. The scan runs backward so a removal never shifts an index still to be checked: with
   * three items where 0 and 2 match, it removes 2, keeps 1, then removes 0.
   */
  public void removeChatByMutedUser(final int userIdToMute) {
    mChatLogBottomSheet.removeChatForMutedUser(userIdToMute);
    mRecyclerView.post(new Runnable() {
      @Override
      public void run() {
        for (int i = mDataset.size() - 1; i > -1; i--) {
          if (mDataset.get(i) instanceof SocketChatMessage) {
            SocketChatMessage chatMessage = (SocketChatMessage) mDataset.get(i);
            if (chatMessage != null && chatMessage.message != null && chatMessage.message.author != null && chatMessage.message.author.id == userIdToMute) {
              mDataset.remove(i);
            }
          }
        }
        mAdapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * Hides the keyboard for whichever view has focus, dismisses either mute dialog already showing
   * so only one appears at a time, and clears focus from the chat field.
   */
  private void clearUIBeforeAlert() {
    View view = getCurrentFocus();
    if (view != null) {
      InputMethodManager imMngr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imMngr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    if (mMutedByStreamerAlertDialog != null && mMutedByStreamerAlertDialog.isShowing()) {
      mMutedByStreamerAlertDialog.dismiss();
    }
    if (mUnMutedByStreamerAlertDialog != null && mUnMutedByStreamerAlertDialog.isShowing()) {
      mUnMutedByStreamerAlertDialog.dismiss();
    }
    if (mChatEditText != null && mChatEditText.hasFocus()) {
      mChatEditText.clearFocus();
    }
  }

  /**
   * Rechecks the id against the current member, then gives the reused dialog a fresh layout whose
   * button dismisses it. Back and outside touches cannot cancel it, so that button is the only way
   * to close it; if the dialog has no window, nothing is shown.
   */
  public void showUserMutedByStreamerAlert(int streamAuthorId) {
    Log.d(TAG, "showUserMutedByStreamerAlert: ");
    if (streamAuthorId != Dalrador.getMembershipId()) {
      return;
    }
    clearUIBeforeAlert();
    Log.d(TAG, "showUserMutedByStreamerAlert: you were muted.");
    View view = getLayoutInflater().inflate(R.layout.alert_dialog_confirm_user_was_muted, null);
    FrameLayout alertDisplayButton = view.findViewById(R.id.alert_dialog_confirm_user_was_muted_button_frame_layout);
    alertDisplayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d(TAG, "showUserMutedByStreamerAlert: onClick: dismiss alert");
        mMutedByStreamerAlertDialog.dismiss();
      }
    });
    mMutedByStreamerAlertDialog.setView(view);
    if (mMutedByStreamerAlertDialog.getWindow() == null) return;
    mMutedByStreamerAlertDialog.getWindow().setDimAmount(0.25f);
    mMutedByStreamerAlertDialog.setCancelable(false);
    mMutedByStreamerAlertDialog.setCanceledOnTouchOutside(false);
    mMutedByStreamerAlertDialog.show();
  }

  /**
   * Same flow as the muted alert, but the dialog's cancel settings are left as they are.
   */
  public void showUserUnMutedByStreamerAlert(int streamAuthorId) {
    Log.d(TAG, "showUserUnMutedByStreamerAlert: ");
    if (streamAuthorId != Dalrador.getMembershipId()) {
      return;
    }
    clearUIBeforeAlert();
    View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_confirm_user_was_un_muted, null);
    FrameLayout alertDisplayButton = view.findViewById(R.id.alert_dialog_confirm_user_was_un_muted_confirmation_button_frame_layout);
    alertDisplayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mUnMutedByStreamerAlertDialog.dismiss();
      }
    });
    mUnMutedByStreamerAlertDialog.setView(view);
    if (mUnMutedByStreamerAlertDialog.getWindow() == null) return;
    mUnMutedByStreamerAlertDialog.getWindow().setDimAmount(0.25f);
    mUnMutedByStreamerAlertDialog.show();
  }

  /**
   * Appends a batch of messages to the chat list and the chat log sheet. A TERMINATE message
   * anywhere in the batch shows the terminated alert and stops playback once. When the list passes
   * MAX_CHAT_LOG_SIZE the oldest CHAT_LOG_CHUNK_SIZE entries are dropped, and auto-scroll happens
   * only while the user has not scrolled away.
   */
  private void renderChatMessage(SocketChatMessageResponse message) {
    if (message.data == null) {
      return;
    }

    // Only index 0 is checked, which is where setupChat puts the placeholder.
    if (message.data.length > 0
        && mDataset.size() > 0
        && mDataset.get(0) instanceof NoContentModel) {
      // there is content, we should remove the no content header.
      mDataset.remove(0);
    }

    Collections.addAll(mDataset, message.data);
    mAdapter.notifyDataSetChanged();

    for (SocketChatMessage chatMessage : message.data) {
      if (chatMessage.message != null
          && chatMessage.message.type.equals(SocketMessageTypes.TERMINATE.toString())) {
        // stream has been terminated.
        showStreamTerminatedAlert();
        forceStopVideoPlayback();
        break;
      }
    }

    for (SocketChatMessage chatMessage : message.data) {
      mChatLogBottomSheet.addChatMessage(chatMessage);
    }
    // Trimming runs once per batch: 501 items drop to 476, while a 50-message batch onto 480 gives
    // 530 and then 505. Each removal is notified as item 0.
    if (mDataset.size() > MAX_CHAT_LOG_SIZE) {
      for (int i = 0; i < CHAT_LOG_CHUNK_SIZE; i++) {
        mDataset.remove(0);
        mAdapter.notifyItemRemoved(0);
      }
    }
    if (!mUserScrolledChat) {
      // Scrolls to the new last index, for example 475 when the list holds 476 items.
      mRecyclerView.smoothScrollToPosition(mDataset.size() - 1);
    }

    // only if portrait, the messages are removed again after a delay
    if (!mIsVideoLandscape) {
      // The batch array is captured so the delayed task removes exactly these messages, through
      // remove(Object), and leaves later ones in place; one already trimmed away is simply not
      // found.
      final SocketChatMessage[] tempData = message.data;

      mRecyclerView.postDelayed(new Runnable() {
        @Override
        public void run() {
          for (SocketChatMessage optimisticMessage : tempData) {
            mDataset.remove(optimisticMessage);
          }

          mAdapter.notifyDataSetChanged();
        }
      }, PORTRAIT_CHAT_VISIBLITY_DURATION);
    }
  }

  /**
   * Uses the platform AlertDialog rather than the AppCompat one used for the mute alerts; OK only
   * dismisses it.
   */
  private void showStreamTerminatedAlert() {
    new android.app.AlertDialog.Builder(this)
        .setTitle(R.string.streams__admin__stream_terminate_error_title_mobile)
        .setMessage(R.string.streams__admin__stream_terminate_error_message_mobile)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .create()
        .show();
  }

  /**
   * Stops and releases the player and hides its view.
   */
  private void forceStopVideoPlayback() {
    mPlayer.stop();
    mPlayer.release();
    mCustomSimpleExoPlayerView.setVisibility(View.GONE);
  }

  /**
   * Opens the recorded viewer with the fetched stream and finishes this activity, so going back
   * skips past it.
   */
  private void launchRecordedStreamViewer() {
    startActivity(RecordedStreamViewerActivity.newIntent(this, mStream));
    finish();
  }

  /**
   * Stopping leaves the player idle, which onResume checks before preparing the saved source
   * again. The socket is disconnected but kept, so onResume reconnects the same client with its
   * listeners.
   */
  @Override
  public void onPause() {
    if (mPlayer != null) {
      mPlayer.stop();
    }

    if (mSocket != null) {
      mSocket.disconnect();
    }

    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // An existing client is reconnected; with none yet, one is created only for an online stream.
    if (mSocket != null) {
      if (!mSocket.connected()) {
        mSocket.connect();
      }
    } else {
      if (mStream != null && mStream.isOnline) {
        setupSocket();
      }
    }
    if (mMediaSource != null && mPlayer.getPlaybackState() == Player.STATE_IDLE) {
      // Passing false for resetPosition and resetState keeps the position and state the player had
      // before it was stopped.
      mPlayer.prepare(mMediaSource, false, false);
    }
  }

  /**
   * Releases the player if one was built and drops the media source reference.
   */
  @Override
  protected void onDestroy() {
    if(mPlayer != null) {
      mPlayer.release();
    }

    mMediaSource = null;
    super.onDestroy();
  }

  private void playerIdleAfterPlayback() {
  }

  private void playerIdleBeforePlayback() {
  }

  private void simulateGetData() {
  }

  // no-op defaults so listeners only override what they need.
  private abstract class SimpleVideoRendererEventListener implements VideoRendererEventListener {
    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }
  }

}
