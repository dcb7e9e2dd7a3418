/*
 * Runs a live broadcast screen. It first shows a camera preview on a SurfaceView. Going live saves
 * the stream settings to the server, then hands the camera to a BroadcastView that publishes,
 * while a timer, an orientation lock, connection warnings and a socket.io chat feed run alongside.
 * Going live calls updateDefaultSettings, setupPublishingUi and startPublishing in turn, and a
 * delayed stream search then turns on chat and the viewers list. Lifecycle callbacks, dialogs and
 * countdowns share flags such as mStreamPublished, mPaused, mRecordingPaused and
 * mStreamingFinished to choose between previewing, pausing, resuming and ending. Ending the stream
 * restarts the activity with the same group.
 */
package com.dalrador.androidnative.streaming.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dailymotion.sdk.broadcast.BroadcastView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.SocketMessageTypes;
import com.dalrador.androidnative.core.interfaces.StreamBroadcastDescriptionOverlayCallbacks;
import com.dalrador.androidnative.core.interfaces.StreamDeviceConnectionCallbacks;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.SocketChatMessage;
import com.dalrador.androidnative.core.models.SocketChatMessageResponse;
import com.dalrador.androidnative.core.models.SocketStreamError;
import com.dalrador.androidnative.core.models.SocketStreamMutingEvent;
import com.dalrador.androidnative.core.models.SocketStreamMutingEventResponse;
import com.dalrador.androidnative.core.models.SocketViewersChangedMessage;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.StreamOptions;
import com.dalrador.androidnative.core.models.StreamSocketPostConnectData;
import com.dalrador.androidnative.core.models.responses.StreamSearchResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.CameraUtils;
import com.dalrador.androidnative.core.util.ChatColors;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.DevicePermissionUtils;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.fragments.StreamViewersListFragment;
import com.dalrador.androidnative.streaming.util.BroadcastWarningHelper;
import com.dalrador.androidnative.streaming.util.DeviceConnectionManager;
import com.dalrador.androidnative.streaming.util.StreamTargetUtils;
import com.dalrador.androidnative.streaming.views.StreamBroadcastDescriptionOverlay;
import com.dalrador.androidnative.streaming.views.StreamBroadcastRightDrawer;
import com.dalrador.androidnative.streaming.views.StreamChatRow;
import com.dalrador.androidnative.streaming.views.StreamEndCountdown;
import com.dalrador.androidnative.streaming.views.StreamStartCountdown;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamBroadcastActivity extends BaseDalradorActivity implements StreamBroadcastDescriptionOverlayCallbacks, StreamDeviceConnectionCallbacks {
    /**
     * Request code for StreamOptionsActivity. onActivityResult reloads settings only when the
     * result carries this code together with RESULT_OK.
     */
    private static final int REQUEST_STREAM_OPTIONS = 0;
    /**
     * Length in milliseconds of each alpha fade in hideStreamOverlay and showStreamOverlay.
     */
    private static final int SHOW_HIDE_ANIMATION_DURATION = 250;
    private static final int SHOW_MEDIA_CONTROLLER_DURATION = 3000;
    /**
     * Delay in milliseconds (5000) before the "stream error" listener tries to reconnect or
     * re-send post connect.
     */
    private static final int SOCKET_CONNECT_RETRY_INTERVAL = 5 * 1000;
    /**
     * The retry counter is incremented before it is compared with this limit, so a limit of 10
     * allows at most nine scheduled retries. The counter is not reset anywhere in this class.
     */
    private static final int SOCKET_CONNECT_MAX_RETRIES = 10;
    /**
     * Caps attempts to open the camera. Attempts are 100 ms apart, and mCurrentCameraRetries
     * counts Camera.open calls since the last successful open.
     */
    private static final int OPEN_CAMERA_MAX_RETRIES = 10;
    /**
     * Fraction of the display width given to the right drawer when the broadcast is locked to
     * landscape; for example, 0.65 of 1920 px gives 1248 px.
     */
    private static final float DRAWER_WIDTH_LANDSCAPE = 0.65f;
    /**
     * Fraction used when the broadcast is locked to portrait; for example, 0.8 of 1080 px gives
     * 864 px.
     */
    private static final float DRAWER_WIDTH_PORTRAIT = 0.8f;

    /**
     * Default display captured in initVars. setupPublishingUi reads its metrics to size the
     * drawer.
     */
    private Display mDisplay;

    private DrawerLayout mDrawerLayout;
    private StreamBroadcastRightDrawer mRightDrawerLayout;

    private DalradorMembership mCurrentMembership;

    /**
     * Server record of the live stream. It stays null until getStreamAfterPublish finds it, and
     * chat, the viewers list and post connect all wait for it.
     */
    private Stream mStream;
    /**
     * Settings sent by updateDefaultSettings. getDefaultSettings replaces them with the server's
     * copy, and onActivityResult replaces them with the shared instance after the options screen
     * returns.
     */
    private StreamOptions mStreamOptions;
    private StreamTargetUtils mStreamTargetUtils;

    private ScrollView mChatContainer;
    private LinearLayout mChatView;

    private RelativeLayout mBroadcastOverlayLayout;
    private RelativeLayout mBroadcastOverlayInnerLayout;

    private StreamBroadcastDescriptionOverlay mDescriptionOverlayView;

    private RelativeLayout mLoaderView;
    private RelativeLayout mFinishedLoaderView;
    private ProgressBar mLoader;

    /**
     * Makes pauseRecording and resumeRecording one-shot, so BroadcastView is never told to stop,
     * or to resume, twice in a row.
     */
    private boolean mRecordingPaused = false;
    /**
     * Set by startPublishing. onPause, onResume, onBackPressed, onConfigurationChanged and
     * changeRotation read it to switch between preview behaviour and broadcast behaviour.
     */
    private boolean mStreamPublished = false;
    private Socket mSocket;

    private TextView mStreamTimer;
    /**
     * Background ticker started by startStreamTimer; interrupting it stops the clock.
     */
    private Thread mTimerThread;

    private RelativeLayout mFlashIconContainer;
    private ImageView mFlashActivateIcon;
    private ImageView mFlashDeactivateIcon;

    private RelativeLayout mMuteIconContainer;
    private AppCompatImageView mMuteActivateIcon;
    private AppCompatImageView mMuteDeactivateIcon;

    private ImageView mRecordingIcon;

    private LinearLayout mEndStreamLayout;

    private TextView mViewersCountText;
    private StreamViewersListFragment mStreamViewersListFragment;
    private FrameLayout mViewersFragmentFrameLayout;

    private StreamStartCountdown mStreamStartCountdownLayout;
    private StreamEndCountdown mStreamEndCountdownLayout;

    // Dialogs
    private AlertDialog mStreamLimitDialog;
    private AlertDialog mResumePublishingDialog;
    private AlertDialog mConnectionLostDialog;

    /**
     * True between stopPublishing and a resume. While it is set, the BroadcastView error listener
     * does not show the connection-lost dialog.
     */
    private boolean mPaused = false;
    /**
     * True when the display's natural orientation is landscape, that is, when it is wider than
     * tall at rotation 0 or 180. setupPublishingUi uses it to map rotations to locked
     * orientations.
     */
    private boolean mIsDisplayLandscape = false;
    private boolean mFlashActivated = false;
    /**
     * Seconds broadcast so far. The timer thread increments it, and it is kept across
     * stopPublishing and resumePublishing, so the clock continues rather than restarting.
     */
    private int mElapsedStreamTime = 0;

    private boolean mIsRearFacingCamera = true;
    /**
     * Cleared in onStop and set in onResume. BroadcastView errors raise a dialog only while it is
     * true.
     */
    private boolean mActivityRunning = true;
    /**
     * Set by endStream. It makes stopPublishing end the stream instead of pausing, stops back
     * presses from acting, and keeps the connection-lost dialog from showing.
     */
    private boolean mStreamingFinished = false;

    /**
     * The two countdown flags stop showStreamEndingUi from starting while either countdown is on
     * screen.
     */
    private boolean mStreamStartCountdownLayoutShown = false;
    private boolean mStreamEndCountdownLayoutShown = false;

    /**
     * Latest device rotation as a Surface.ROTATION_* value, read first from the display and
     * afterwards from the orientation sensor.
     */
    private int mOrientation = Surface.ROTATION_0;
    /**
     * Rotation captured when going live; it stays -1 until setupPublishingUi runs.
     */
    private int mPublishedOrientation = -1;
    private OrientationEventListener mOrientationEventListener;

    private BroadcastWarningHelper mBroadcastWarningHelper;

    private DeviceConnectionManager mDeviceConnectionManager;

    private BroadcastView mBroadcastView;
    private LinearLayout mBroadcastViewContainer;

    private FrameLayout mBroadcastOverlayContainer;
    private FrameLayout mBroadcastOverlayContainerInnerLayout;

    /**
     * Posted on overlay taps. It hides the overlay when it is shown and shows it when it is
     * hidden.
     */
    private Runnable mShowHideRunnable;

    private BroadcastReceiver mStreamerMutedViewerReceiver;
    private BroadcastReceiver mStreamerUnMutedViewerReceiver;
    /**
     * Guards restartActivity. Both pauseRecordingAndEndStream and onRecordingStopped schedule a
     * restart, and the flag lets only the first one run.
     */
    private boolean mRestartingActivity = false;

    private boolean mIsFlashAvailable = true;

    private boolean mMicMuted = false;

    /**
     * mIsStreamOverlayShown holds the target state of the last toggle. The showing and hiding
     * flags are true only while the matching fade runs, and they tell its end callback whether to
     * finish the change.
     */
    private boolean mIsStreamOverlayShown = true;
    private boolean mIsStreamOverlayShowing = false;
    private boolean mIsStreamOverlayHiding = false;

    private boolean mIsStreamOptionsButtonEnabled = true;
    /**
     * Set in handlePostStreamCreateSetup for limited personal streams. updateStreamTimer then
     * stops publishing once mElapsedStreamTime reaches mStreamLimitSecondsRemaining.
     */
    private boolean mMonitorStreamLimit;
    private int mStreamLimitSecondsRemaining;
    private int mUserIdToMute;
    private int userIdToUnMute;
    /**
     * Counts "stream error" events; compared against SOCKET_CONNECT_MAX_RETRIES.
     */
    private int mSocketConnectRetryCount = 0;

    private Camera mCamera;
    private SurfaceHolder mPreviewHolder;
    /**
     * Starts true, so an onPause before any preview still calls releaseCamera. releaseCamera
     * clears it and startPreview sets it.
     */
    private boolean inPreview = true;
    /**
     * Set once configureCamera has applied its parameters to the open camera. toggleCamera clears
     * it so that startPreview configures the new camera.
     */
    private boolean mCameraConfigured = false;
    /**
     * Chosen preview size, stored as floats. The layout listener uses it to keep the preview's
     * aspect ratio in rotated layouts; it stays 0 until configureCamera picks a size.
     */
    private float mBestWidth = 0;
    private float mBestHeight = 0;
    /**
     * Last size reported by surfaceChanged. A width of 0 means the surface has not been sized yet,
     * and startPreview then waits for surfaceChanged.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private SurfaceView mPreview;
    private View mView;

    /**
     * Camera id passed to Camera.open. toggleCamera changes it, and startPublishing asks
     * BroadcastView for this id when it is not 0.
     */
    private int mCurrentCamera = 0;
    /**
     * Facing of the open camera, read in configureCamera. toggleCamera uses it to pick the
     * opposite facing.
     */
    private int mCurrentCameraFacing;
    /**
     * Debounce for the switch-camera button: a click clears it and it is set again two seconds
     * later.
     */
    private boolean mCanSwitchCamera = true;

    private CameraUtils mCameraUtils;
    private DevicePermissionUtils mDevicePermissionUtils;
    private int mCurrentCameraRetries = 0;
    private ChatColors mChatColors;
    /**
     * True while the viewers list panel is shown. onBackPressed hides the panel before it will
     * start ending the stream.
     */
    private boolean isViewingViewerList;

    // Return an Intent to start this Activity.
    public static Intent newIntent(Context context) {
        // No group extra is added, so initVars sets the group to null and setViewData picks a
        // personal or community target.
        Log.d(StreamBroadcastActivity.class.getCanonicalName(), "newIntent: ");
        return new Intent(context, StreamBroadcastActivity.class);
    }

    // Return an Intent to start this Activity.
    public static Intent newIntent(Context context, Group group) {
        // The group travels as JSON under the "group" extra, and initVars parses it back.
        // restartActivity writes the same extra.
        Log.d(StreamBroadcastActivity.class.getCanonicalName(), "newIntent with group: ");
        Intent intent = new Intent(context, StreamBroadcastActivity.class);
        intent.putExtra("group", Dalrador.mGson.toJson(group));

        return intent;
    }

    /**
     * Setup runs in dependency order. initVars creates mChatColors and the helpers that initViews
     * and setViewData use. initViews finds the views that the listeners, the drawer and
     * finishViewInit touch. setViewData settles the stream target before getDefaultSettings picks
     * its endpoint.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DLog.v("StreamBroadcastActivity: onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_broadcast);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initVars();
        initViews();
        initViewClickListeners();
        initDrawerLayout();
        initAlertDialogs();
        finishViewInit();
        setViewData();

        getDefaultSettings();
        // Two seconds after creation, the requested orientation is set back to unspecified, so the
        // system chooses the orientation again until setupPublishingUi locks it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }, 2000);

        // Starts the permission chain. Camera results come back in onRequestPermissionsResult,
        // followed by the microphone check, then onPermissionsCheckSuccess and the camera status
        // check.
        if (mDevicePermissionUtils != null) {
            mDevicePermissionUtils.checkCameraPermissions();
        }
    }

    private void initVars() {
        // Reads the membership and the StreamOptions and StreamTargetUtils instances, then derives
        // the orientation state from the default display.
        DLog.v("StreamBroadcastActivity: initVars: ");
        mCurrentMembership = Dalrador.getMembership();

        mBroadcastWarningHelper = new BroadcastWarningHelper(this);

        mStreamOptions = StreamOptions.getInstance();
        mStreamTargetUtils = StreamTargetUtils.getInstance();
        mStreamTargetUtils.setMembership(mCurrentMembership);
        // Both branches set the group, so the target never keeps a group that this Intent did not
        // carry.
        if (getIntent().hasExtra("group")) {
            mStreamTargetUtils.setGroup(Dalrador.mGson.fromJson(getIntent().getStringExtra("group"), Group.class));
        } else {
            mStreamTargetUtils.setGroup(null);
        }

        final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            mDisplay = windowManager.getDefaultDisplay();

            int rotation = mDisplay.getRotation();

            mOrientation = mDisplay.getRotation();
            mBroadcastWarningHelper.setOrientation(mOrientation);

            DisplayMetrics metrics = new DisplayMetrics();
            mDisplay.getMetrics(metrics);
            // Natural orientation test. A 1920x1200 display at ROTATION_0 sets
            // mIsDisplayLandscape. A 2340x1080 display at ROTATION_90 is wide only because it is
            // turned, so the flag stays false.
            if (metrics.widthPixels > metrics.heightPixels) {
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                    mIsDisplayLandscape = true;
                }
            }
        }

        mCameraUtils = new CameraUtils(this, this);
        mDevicePermissionUtils = new DevicePermissionUtils(this, this);

        mChatColors = new ChatColors();
    }

    private void finishViewInit() {
        // Registers the surface callback, whose surfaceChanged starts the camera preview. It then
        // pushes the overlay's inner layout down by the status bar height.
        DLog.v("StreamBroadcastActivity: finishViewInit: ");
        mPreviewHolder = mPreview.getHolder();
        mPreviewHolder.addCallback(mSurfaceCallback);

        int statusBarHeight = 0;
        // The platform dimen status_bar_height is looked up by name. When it is not found, the id
        // is 0 and the top margin stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBroadcastOverlayInnerLayout.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        mBroadcastOverlayInnerLayout.setLayoutParams(layoutParams);
    }

    private void setViewData() {
        // Chooses the name shown on the overlay, and in two cases the stream target. A group the
        // member can admin makes the target the group. No group and no member-stream permission
        // makes the target the community. Every other case keeps the target mStreamTargetUtils
        // already holds and shows the membership name.
        DLog.v("StreamBroadcastActivity: setViewData: ");
        // Description overlay
        if (mStreamTargetUtils != null) {
            if (mStreamTargetUtils.getGroup() != null) {
                if (PermissionUtils.canCreateAdminStream(mStreamTargetUtils.getGroup())) {
                    mDescriptionOverlayView.setDisplayName(mStreamTargetUtils.getGroup().displayName);
                    // Group stream target
                    mStreamTargetUtils.setStreamTarget(StreamTargetUtils.STREAM_TARGET_GROUP);
                } else if (mCurrentMembership != null) {
                    mDescriptionOverlayView.setDisplayName(mCurrentMembership.getMembershipDisplayName());
                }
            } else {
                if (PermissionUtils.canCreateMemberStream(null)) {
                    if (mCurrentMembership != null) {
                        mDescriptionOverlayView.setDisplayName(mCurrentMembership.getMembershipDisplayName());
                    }
                } else {
                    if (mCurrentMembership != null) {
                        mDescriptionOverlayView.setDisplayName(mCurrentMembership.getCommunityDisplayName());
                    }
                    // Community stream target
                    mStreamTargetUtils.setStreamTarget(StreamTargetUtils.STREAM_TARGET_COMMUNITY);
                }
            }
        }

        // Refreshes the overlay's target controls from the target settled above.
        mDescriptionOverlayView.updateStreamTargetViews(mStreamTargetUtils);
    }

    /**
     * The endpoint depends on the stream target. On success, mStreamOptions and the shared
     * instance are replaced by the parsed response and the title field is refreshed. A failure is
     * only logged, and the options from getInstance are kept.
     */
    private void getDefaultSettings() {
        DLog.v("StreamBroadcastActivity: getDefaultSettings: ");
        String endpoint = "";
        // A community target uses the community endpoint, and a group target with a group uses the
        // group settings endpoint. Every other case, including a group target without a group,
        // uses the personal endpoint.
        if (mStreamTargetUtils != null) {
            if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_COMMUNITY) {
                endpoint = "https://api.service.example/v3.1.0/community/settings/streams/dashboard/update/";
            } else if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_GROUP && mStreamTargetUtils.getGroup() != null) {
                endpoint = Endpoints.getGroupStreamSettings(mStreamTargetUtils.getGroup().id);
            } else {
                endpoint = "https://api.service.example/v3.1.0/settings/streams/dashboard/update/";
            }
        }

        Request.get(StreamBroadcastActivity.this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                DLog.v("StreamBroadcastActivity: Request.get: onSuccess: ");
                DLog.logLongResponse("Settings: " + responseString);
                mStreamOptions = Dalrador.mGson.fromJson(responseString, StreamOptions.class);
                // Stored as the shared instance, which the options screen starts from and saves to.
                StreamOptions.updateInstance(mStreamOptions);
                updateStreamSettingsFields();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.v("StreamBroadcastActivity: Request.get: onFailure: ");
                DLog.logLongResponse("onFailure getting stream settings: " + responseString);
            }

            @Override
            protected void onFailureCompletion() {
                DLog.v("StreamBroadcastActivity: Request.get: onFailureCompletion: ");

            }
        });
    }

    private void handlePostStreamCreateSetup() {
        // Runs once the live stream record is known. It gives the record to the drawer, starts the
        // chat socket or hides chat, enables the time limit for limited personal streams, and
        // initialises the viewers list.
        DLog.v("StreamBroadcastActivity: handlePostStreamCreateSetup: ");
        if (mStream == null) {
            DLog.e("Stream was still null in PostStreamCreateSetup");
            return;
        }

        mRightDrawerLayout.setStream(mStream);
        // Chat is enabled per stream. The socket is opened only when the stream has chat;
        // otherwise both the overlay chat and the drawer's chat log are turned off.
        if (mStream.isChatEnabled) {
            setupSocket();
        }

        if (!mStream.isChatEnabled) {
            mChatView.setVisibility(View.GONE);
            mRightDrawerLayout.disableChatLog();
        }

        if (mStreamTargetUtils != null) {
            if (mCurrentMembership != null && mCurrentMembership.permissions != null) {
                // Only personal streams by a member with writeStreamsLimited are time-limited;
                // group and community streams are not watched.
                if (mCurrentMembership.permissions.writeStreamsLimited && mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_PERSONAL) {
                    mMonitorStreamLimit = true;
                }
            }
        }

        if (mStreamTargetUtils != null) {
            mStreamViewersListFragment.setStream(mStream);
            mStreamViewersListFragment.initialize();
        }
    }

    /**
     * Before publishing, back simply leaves. While published, each press undoes one layer: an open
     * drawer closes first, then the viewers list hides, and only after that does the end countdown
     * start. Once streaming has finished, back does nothing.
     */
    @Override
    public void onBackPressed() {
        DLog.v("StreamBroadcastActivity: onBackPressed: ");
        if (mStreamPublished) {
            if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                mDrawerLayout.closeDrawer(Gravity.END);
            } else if (isViewingViewerList) {
                isViewingViewerList = false;
                mViewersFragmentFrameLayout.setVisibility(View.INVISIBLE);
            } else if (!mStreamingFinished) {
                showStreamEndingUi();
            }
        } else {
            finish();
        }
    }

    /**
     * BroadcastView exists only after setupPublishingUi, so the release is skipped for a screen
     * that never went live.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DLog.v("StreamBroadcastActivity: onDestroy: ");
        if (mBroadcastView != null) {
            mBroadcastView.release();
        }
    }

    /**
     * While live, leaving the screen pauses the broadcast through stopPublishing, or ends it if
     * streaming has already finished. In preview, it frees the camera and stops the layout and
     * orientation listeners. The chat socket is disconnected in both cases, and onResume
     * reconnects it.
     */
    @Override
    public void onPause() {
        super.onPause();
        DLog.v("StreamBroadcastActivity: onPause: ");
        if (mDeviceConnectionManager != null) {
            mDeviceConnectionManager.onPause();
        }

        if (mStreamPublished) {
            stopPublishing();
        } else {
            // inPreview is false after releaseCamera, so the camera is not released twice.
            if (inPreview) {
                releaseCamera();
            }

            ViewTreeObserver viewTreeObserver = mView.getViewTreeObserver();
            // Removes the listener that onResume added, so preview resizing stops while paused.
            viewTreeObserver.removeOnGlobalLayoutListener(mViewTreeObserverCallback);

            if (mOrientationEventListener != null) {
                mOrientationEventListener.disable();
            }
        }

        if (mSocket != null) {
            mSocket.disconnect();
        }
    }

    /**
     * Restores whichever mode onPause left. A live broadcast gets the resume dialog and its chat
     * socket back; a preview gets its layout listener and its camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        DLog.v("StreamBroadcastActivity: onResume: ");
        mActivityRunning = true;

        // The listener is built once and reused across resumes; onPause and stopPublishing only
        // disable it.
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    int prevOrientation = mOrientation;
                    // Sensor degrees are grouped into 90-degree sectors centred on each rotation:
                    // 100 gives ROTATION_90 and 350 gives ROTATION_0. The unknown value -1 from a
                    // flat device is below 45, so it maps to ROTATION_0.
                    if (orientation >= 315 || orientation < 45) {
                        mOrientation = Surface.ROTATION_0;
                    } else if (orientation >= 45 && orientation < 135) {
                        mOrientation = Surface.ROTATION_90;
                    } else if (orientation >= 135 && orientation < 225) {
                        mOrientation = Surface.ROTATION_180;
                    } else if (orientation >= 225 && orientation < 315) {
                        mOrientation = Surface.ROTATION_270;
                    }

                    // The warning helper receives every reading, while changeRotation runs only
                    // when the sector changes.
                    if (mBroadcastWarningHelper != null) {
                        mBroadcastWarningHelper.setOrientation(mOrientation);
                    }

                    if (prevOrientation != mOrientation) {
                        changeRotation();
                    }
                }
            };
        }

        // A device that cannot detect orientation never enables the listener, so mOrientation
        // keeps the display rotation read in initVars.
        if (mOrientationEventListener.canDetectOrientation()){
            mOrientationEventListener.enable();
        }


        // A paused broadcast is not resumed automatically; the non-cancelable dialog lets the user
        // resume it or end it.
        if (mStreamPublished) {
            mResumePublishingDialog.show();

            if (mStream != null && mStream.isChatEnabled) {
                // An existing disconnected socket is reconnected with its listeners intact. In
                // every other case, including when no socket exists yet, setupSocket builds a new
                // one.
                if (mSocket != null && !mSocket.connected()) {
                    mSocket.connect();
                } else {
                    setupSocket();
                }
            }
        } else {
            // In preview mode the layout listener is added again so the surface is resized, and
            // startPreview restarts or reopens the camera.
            ViewTreeObserver viewTreeObserver = mView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(mViewTreeObserverCallback);
            }

            startPreview();
        }
    }

    private void unregisterBroadcastReceivers() {
        // Called from onStop; each receiver is unregistered only when it has been assigned.
        if (mStreamerMutedViewerReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mStreamerMutedViewerReceiver);
        }

        if (mStreamerUnMutedViewerReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mStreamerUnMutedViewerReceiver);
        }
    }

    /**
     * Only the preview reacts to a configuration change. The layout listener is added again so the
     * preview size is recomputed for the new shape, and the preview is restarted.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DLog.v("StreamBroadcastActivity: onConfigurationChanged: ");

        if (!mStreamPublished) {
            ViewTreeObserver viewTreeObserver = mView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(mViewTreeObserverCallback);
            }

            startPreview();
        }
    }

    /**
     * On every layout pass, lifts the overlay buttons above whatever hides the bottom of the
     * window, then sizes the preview surface. For example, a view 2000 px tall whose visible frame
     * ends at 1200 px gets 800 px of bottom padding.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mViewTreeObserverCallback = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            DLog.v("StreamBroadcastActivity: ViewTreeObserver.OnGlobalLayoutListener: onGlobalLayout: ");
            final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                View rootView = getWindow().getDecorView();

                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                mDescriptionOverlayView.setButtonPadding(0, 0, 0, mView.getHeight() - r.bottom);

                int targetPreviewWidth = mView.getWidth();
                int targetPreviewHeight = mView.getHeight();
                // In rotations 90 and 270 the height follows the preview aspect ratio: a 1920 px
                // wide view with a 1280x720 preview size gets a 1080 px tall surface. In rotations
                // 0 and 180 the surface fills the view.
                if (display.getRotation() != Surface.ROTATION_0 && display.getRotation() != Surface.ROTATION_180) {
                    float heightToWidthRatio = mBestHeight / mBestWidth;
                    float previewHeight = heightToWidthRatio * targetPreviewWidth;
                    mPreviewHolder.setFixedSize(targetPreviewWidth, Math.round(previewHeight));
                } else {
                    mPreviewHolder.setFixedSize(targetPreviewWidth, targetPreviewHeight);
                }
            }
        }
    };

    /**
     * Only surfaceChanged acts. It records the size for later startPreview calls and opens or
     * reconfigures the camera through initPreview; releasing the camera is left to onPause.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            DLog.v("StreamBroadcastActivity: SurfaceHolder.Callback: surfaceCreated: ");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            DLog.v("StreamBroadcastActivity: SurfaceHolder.Callback: surfaceChanged: ");
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            initPreview(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            DLog.v("StreamBroadcastActivity: SurfaceHolder.Callback: surfaceDestroyed: ");
        }
    };

    private void changeRotation() {
        // A rotation change is passed to the warning helper only after publishing; during preview
        // it is ignored.
        DLog.v("StreamBroadcastActivity: changeRotation: ");
        if (mStreamPublished) {
            if (mBroadcastWarningHelper != null) {
                mBroadcastWarningHelper.onOrientationChange();
            }
        }
    }

    /**
     * Marks the screen as not running, so BroadcastView errors stop raising dialogs, and drops the
     * local broadcast receivers.
     */
    @Override
    public void onStop() {
        DLog.v("StreamBroadcastActivity: onStop: ");
        super.onStop();
        mActivityRunning = false;
        unregisterBroadcastReceivers();
    }

    private void requestOtherCamera() {
        // Used while live: BroadcastView switches cameras itself, and this method only tracks
        // which side is in use. The flash button is hidden for the front camera and shown again
        // for the rear one only when the device has a flash.
        DLog.v("StreamBroadcastActivity: requestOtherCamera: ");
        mBroadcastView.requestOtherCamera();
        if (mIsRearFacingCamera) {
            mIsRearFacingCamera = false;
            mFlashIconContainer.setVisibility(View.GONE);
        } else {
            mIsRearFacingCamera = true;
            if (mIsFlashAvailable) {
                mFlashIconContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void pauseRecording() {
        // Stops BroadcastView recording at most once, until resumeRecording clears the flag.
        DLog.v("StreamBroadcastActivity: pauseRecording: ");
        if (!mRecordingPaused) {
            mRecordingPaused = true;
            mBroadcastView.stopRecording();
        }
    }

    private void pauseRecordingAndEndStream() {
        // End path of stopPublishing. It stops recording, swaps the loader for the finished view,
        // ends the stream in BroadcastView, releases the view, and schedules a restart.
        DLog.v("StreamBroadcastActivity: pauseRecordingAndEndStream: mRecordingPaused: " + mRecordingPaused + " mRestartingActivity: " + mRestartingActivity);
        pauseRecording();

        mFinishedLoaderView.setVisibility(View.VISIBLE);
        mLoaderView.setVisibility(View.GONE);
        mBroadcastView.stopRecordingAndEndStream();
        mBroadcastView.release();

        DLog.v("StreamBroadcastActivity: pauseRecordingAndEndStream: + mRestartingActivity: " + mRestartingActivity);
        // onRecordingStopped also schedules a restart, after 3000 ms. Whichever of the two runs
        // first sets mRestartingActivity, so the activity restarts once.
        if (!mRestartingActivity) {
            mRestartingActivity = true;
            // Delay restarting process for a second and a half to let it stop recording
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DLog.v("StreamBroadcastActivity: android.os.Handler().postDelayed: run: restartActivity() after 1500ms");
                    restartActivity();
                }
            }, 1500);
        }
    }

    private void resumeRecording() {
        // Resumes only when a pause has been recorded, so a stray call while recording does
        // nothing.
        DLog.v("StreamBroadcastActivity: resumeRecording: ");
        if (mRecordingPaused) {
            mBroadcastView.resumeRecording();
            mRecordingPaused = false;
        }
    }

    private void renderChatMessages(SocketChatMessageResponse messages) {
        // Runs on the UI thread, because the socket listener posts it. Each batch goes to the
        // drawer's chat log and also becomes overlay rows. A tap on any row opens the drawer on
        // the chat log, scrolled to the newest message.
        DLog.v("StreamBroadcastActivity: renderChatMessages: ");
        if (messages == null || messages.data == null) {
            return;
        }

        mRightDrawerLayout.renderChatLogMessages(messages.data);

        for (SocketChatMessage message : messages.data) {
            StreamChatRow streamChatRow = new StreamChatRow(this);
            streamChatRow.setData(message);

            // Colours come from ChatColors by author id, so all rows by one author share a colour;
            // rows without an author keep the default colour.
            if (message != null && message.message != null && message.message.author != null && mChatColors != null) {
                streamChatRow.setDisplayNameColor(mChatColors.getColor(message.message.author.id));
            }

            streamChatRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StreamBroadcastActivity.this.mRightDrawerLayout.openChatLog();
                    StreamBroadcastActivity.this.mRightDrawerLayout.scrollChatLogToBottom();
                    StreamBroadcastActivity.this.mDrawerLayout.openDrawer(Gravity.END);
                }
            });

            mChatView.addView(streamChatRow);
        }

        // A second pass looks for a TERMINATE message. The first one found shows the alert and
        // ends the stream, and the break keeps one batch from ending the stream twice.
        for (SocketChatMessage message : messages.data) {
            if (message.message != null && message.message.type.equals(SocketMessageTypes.TERMINATE.toString())) {
                showStreamTerminatedAlert();
                endStream();
                break;
            }
        }
    }

    private void showStreamTerminatedAlert() {
        // The alert only informs; the caller ends the stream itself.
        DLog.v("StreamBroadcastActivity: showStreamTerminatedAlert: ");
        new AlertDialog.Builder(this)
                .setTitle(R.string.streams__broadcaster__stream_terminated_error_title_mobile)
                .setMessage(R.string.streams__broadcaster__stream_terminated_error_message_mobile)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void cleanupStartStreamingUi() {
        // Frees the preview camera just before setupPublishingUi creates BroadcastView, so the
        // preview camera is closed first. Unlike releaseCamera, it leaves inPreview unchanged.
        DLog.v("StreamBroadcastActivity: cleanupStartStreamingUi: ");
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private void showPublishingStreamUi() {
        // Shown while the settings post is in flight. The loader covers the screen, the form and
        // preview are hidden, and the keyboard is dismissed using the overlay's window token.
        DLog.v("StreamBroadcastActivity: showPublishingStreamUi: ");
        mLoaderView.setVisibility(View.VISIBLE);
        mLoader.setVisibility(View.VISIBLE);
        mDescriptionOverlayView.setVisibility(View.GONE);

        mPreview.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mDescriptionOverlayView.getWindowToken(), 0);
        }
    }

    private void showStreamStartingUi() {
        // The countdown's onComplete, set in initViewClickListeners, hides the countdown and calls
        // showStreamingUi.
        DLog.v("StreamBroadcastActivity: showStreamStartingUi: ");
        mStreamStartCountdownLayoutShown = true;
        mStreamStartCountdownLayout.setVisibility(View.VISIBLE);
        mStreamStartCountdownLayout.start();
    }

    private void showStreamEndingUi() {
        // Ignored while either countdown is showing, so repeated taps or back presses do not
        // restart it. When the stream keeps its recording, the footer says so. onComplete ends the
        // stream, and onCancel only hides the countdown.
        DLog.v("StreamBroadcastActivity: showStreamEndingUi: ");
        if (!mStreamStartCountdownLayoutShown && !mStreamEndCountdownLayoutShown) {
            if (mStream != null && mStream.keepRecording) {
                mStreamEndCountdownLayout.setFooterText(getResources().getString(R.string.streams__broadcaster__stream_ending_countdown_footer_message_recorded));
            }

            mStreamEndCountdownLayoutShown = true;
            mStreamEndCountdownLayout.setVisibility(View.VISIBLE);
            mStreamEndCountdownLayout.start();
        }
    }

    private void hidePublishingStreamUi() {
        // Removes the loader once publishing starts or the settings post fails.
        DLog.v("StreamBroadcastActivity: hidePublishingStreamUi: ");
        mLoaderView.setVisibility(View.GONE);
        mLoader.setVisibility(View.GONE);
    }

    private void showStreamingUi() {
        // Reveals the live controls and unlocks the drawer, which initDrawerLayout kept locked
        // closed until now.
        DLog.v("StreamBroadcastActivity: showStreamingUi: ");
        mBroadcastOverlayLayout.setVisibility(View.VISIBLE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerLayout.invalidate();
    }

    /**
     * Starts from the first supported size and replaces it only with a later size that fits within
     * width by height and either has a larger area than the current pick or replaces a pick that
     * does not fit. With the list 640x480, 1280x720, 1920x1080, 3840x2160 and bounds 1920x1080, the result
     * is 1920x1080. If nothing later beats the first entry, the first entry is returned whatever
     * its size.
     */
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        DLog.v("StreamBroadcastActivity: getBestPreviewSize: ");
        Camera.Size result=null;

        for (Camera.Size size: parameters.getSupportedPreviewSizes()) {
            if (result == null) {
                result = size;
            }

            if (size.width <= width && size.height <= height) {
                int resultArea = result.width * result.height;
                int newArea = size.width * size.height;

                if (newArea > resultArea || result.width > width || result.height > height) {
                    result = size;
                }
            }
        }

        return result;
    }

    private void initPreview(final int width, int height) {
        // With a camera open and a surface available, only configuration is needed. Otherwise the
        // camera is opened first, with retries.
        DLog.v("StreamBroadcastActivity: initPreview: ");
        if (mCamera != null && mPreviewHolder.getSurface() != null) {
            configureCamera(width, height);
        } else {
            setupCameraAndConfigureCamera(width, height);
        }
    }

    private void setupCameraAndConfigureCamera(final int width, final int height) {
        // Opens the camera, retrying every 100 ms while Camera.open fails. The count kept by
        // setupCamera reaches 10 on the tenth failure in a row, and an alert that closes the
        // activity is shown instead of another retry.
        DLog.v("StreamBroadcastActivity: setupCameraAndConfigureCamera: ");
        if (mCamera == null) {
            setupCamera();
        } else {
            releaseCamera();
            setupCamera();
        }

        if (mCamera == null) {
            if (mCurrentCameraRetries < OPEN_CAMERA_MAX_RETRIES) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupCameraAndConfigureCamera(width, height);
                    }
                }, 100);
            } else {
                showMaxCameraRetriesExceededAlert();
            }
        } else {
            configureCamera(width, height);
        }
    }

    private void setupCamera() {
        // Counts each attempt before Camera.open and resets the count only on success, so failures
        // add up. A failed open is only logged and leaves mCamera null, which the caller treats as
        // the signal to retry.
        DLog.v("StreamBroadcastActivity: setupCamera: ");
        if (mCamera != null) {
            releaseCamera();
        }

        try {
            mCurrentCameraRetries++;
            mCamera = Camera.open(mCurrentCamera);
            mCurrentCameraRetries = 0;
        } catch (Exception e) {
            DLog.d("Camera could not be opened, retry.");
        }
    }

    private void configureCamera(int width, int height) {
        // Points the open camera at the preview surface, chooses a focus mode, rotates the preview
        // to match the display, picks the largest fitting preview size and starts the preview. A
        // failure in setPreviewDisplay is shown as a toast, but the remaining steps still run.
        DLog.v("StreamBroadcastActivity: configureCamera: ");
        if (mCamera == null) {
            return;
        }

        try {
            mCamera.setPreviewDisplay(mPreviewHolder);
        }
        catch (Throwable t) {
            Log.e("PreviewDemo-surfaceCall", "Exception in setPreviewDisplay()", t);
            Toast.makeText(StreamBroadcastActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
        }

        Camera.Parameters parameters = mCamera.getParameters();

        // Prefer continuous video focus, fall back to auto focus
        List<String> FocusModes = parameters.getSupportedFocusModes();
        if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // The facing is stored here so that toggleCamera and startPublishing know which side is
        // active.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCurrentCamera, info);
        mCurrentCameraFacing = info.facing;

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            int displayOrientation;
            // Front camera: (orientation + offset + flip + 180) % 360. Sensor 270 at ROTATION_0
            // gives 90, and at ROTATION_90 gives (270 + 90 + 180 + 180) % 360 = 0. Rear camera:
            // (orientation - offset + 360) % 360, so sensor 90 at ROTATION_90 gives 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                int hflip = 0;
                if(display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
                    hflip = 180;
                }

                displayOrientation = (info.orientation + getRotationOffset() + hflip + 180) % 360;
            } else {
                displayOrientation = (info.orientation - getRotationOffset() + 360) % 360;
            }

            // A failure to set the display orientation is only printed, and configuration
            // continues.
            try {
                mCamera.setDisplayOrientation(displayOrientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Camera.Size bestSize;
        // The longer side is always passed as the width bound, so a 1080x1920 portrait surface is
        // matched with bounds 1920x1080.
        if (width < height) {
            bestSize = getBestPreviewSize(height, width, parameters);
        } else {
            bestSize = getBestPreviewSize(width, height, parameters);
        }

        // The chosen size is kept in mBestWidth and mBestHeight for the layout listener. When the
        // camera lists no preview sizes, its current preview size is left unchanged.
        if (bestSize != null) {
            mBestWidth = bestSize.width;
            mBestHeight = bestSize.height;
            parameters.setPreviewSize(Math.round(mBestWidth), Math.round(mBestHeight));
        }

        mCamera.setParameters(parameters);
        // With the flag set, the startPreview call below starts the camera directly instead of
        // calling back into initPreview.
        mCameraConfigured = true;

        startPreview();
    }

    private void showMaxCameraRetriesExceededAlert() {
        // Not cancelable; its only button finishes the activity.
        DLog.v("StreamBroadcastActivity: showMaxCameraRetriesExceededAlert: ");
        new AlertDialog.Builder(this)
                .setTitle(R.string.streams__broadcaster__error_accessing_camera_title)
                .setMessage(R.string.streams__broadcaster__error_accessing_camera_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).create().show();
    }

    private int getRotationOffset() {
        // Display rotation in degrees: 90, 180 or 270, and 0 for ROTATION_0 or when no
        // WindowManager is available.
        DLog.v("StreamBroadcastActivity: getRotationOffset: ");
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            switch (display.getRotation()) {
                case Surface.ROTATION_90:
                    return 90;
                case Surface.ROTATION_180:
                    return 180;
                case Surface.ROTATION_270:
                    return 270;
            }
        }

        return 0;
    }

    private void startPreview() {
        // Starts a configured camera. Otherwise, if the surface size is already known, initPreview
        // opens and configures the camera, ending with another call to this method once the camera
        // is ready. Before the first surfaceChanged it does nothing.
        DLog.v("StreamBroadcastActivity: startPreview: ");
        if (mCameraConfigured && mCamera != null) {
            mCamera.startPreview();
            inPreview = true;
        } else if (mSurfaceWidth != 0) {
            initPreview(mSurfaceWidth, mSurfaceHeight);
        }
    }

    private void releaseCamera() {
        // Stops and frees the preview camera when one is open, and clears inPreview in every case.
        DLog.v("StreamBroadcastActivity: releaseCamera: ");
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }

        inPreview = false;
    }

    private void toggleFlash(){
        // Flips the flash in BroadcastView. The activate icon shows while the flash is off, and
        // the deactivate icon shows while it is on.
        DLog.v("StreamBroadcastActivity: toggleFlash: ");
        if (mFlashActivated) {
            mFlashActivated = false;
            mFlashActivateIcon.setVisibility(View.VISIBLE);
            mFlashDeactivateIcon.setVisibility(View.GONE);
            mBroadcastView.disableFlash();
        } else {
            mFlashActivated = true;
            mFlashActivateIcon.setVisibility(View.GONE);
            mFlashDeactivateIcon.setVisibility(View.VISIBLE);
            mBroadcastView.enableFlash();
        }
    }

    private void toggleMute() {
        // Flips the microphone in BroadcastView, swaps the icons, gives the button the error
        // background while muted, and confirms the change with a short toast.
        DLog.v("StreamBroadcastActivity: toggleMute: ");
        if (mMicMuted) {
            mMicMuted = false;
            mMuteActivateIcon.setVisibility(View.VISIBLE);
            mMuteDeactivateIcon.setVisibility(View.GONE);
            mMuteIconContainer.setBackground(getResources().getDrawable(R.drawable.broadcast_icon_background));
            mBroadcastView.enableMicrophone();
            Toast.makeText(StreamBroadcastActivity.this, R.string.streams__broadcaster__mic_unmuted, Toast.LENGTH_SHORT).show();
        } else {
            mMicMuted = true;
            mMuteActivateIcon.setVisibility(View.GONE);
            mMuteDeactivateIcon.setVisibility(View.VISIBLE);
            mMuteIconContainer.setBackground(getResources().getDrawable(R.drawable.broadcast_icon_background_error));
            mBroadcastView.disableMicrophone();
            Toast.makeText(StreamBroadcastActivity.this, R.string.streams__broadcaster__mic_muted, Toast.LENGTH_SHORT).show();
        }
    }

    private void endStream() {
        // Stops the timer, shows the finished view and sets mStreamingFinished before calling
        // stopPublishing; that flag is what sends stopPublishing down its end-and-restart path.
        DLog.v("StreamBroadcastActivity: endStream: ");
        if (mTimerThread != null) {
            mTimerThread.interrupt();
        }

        mFinishedLoaderView.setVisibility(View.VISIBLE);
        mStreamingFinished = true;
        stopPublishing();
    }

    private void initViews() {
        // Looks up the views, starts the viewer count at zero, adds the viewers list fragment into
        // its holder, and hides the flash button on devices without a flash.
        DLog.v("StreamBroadcastActivity: initViews: ");
        mBroadcastViewContainer = (LinearLayout)findViewById(R.id.broadcast_broadcast_view_container);

        mDescriptionOverlayView = (StreamBroadcastDescriptionOverlay)findViewById(R.id.broadcast_description_overlay);
        mDescriptionOverlayView.setListener(this);

        mPreview = (SurfaceView)findViewById(R.id.stream_broadcast_preview);
        mView = findViewById(R.id.broadcast_frame);

        mViewersCountText = (TextView)findViewById(R.id.viewers_count_text);
        // Uses the plural form for 0, with 0 as the format argument.
        mViewersCountText.setText(getResources().getQuantityString(R.plurals.common__streaming_viewers_count, 0, 0));

        mViewersFragmentFrameLayout = (FrameLayout)findViewById(R.id.stream_broadcast_viewers_list_fragment_holder);
        mViewersFragmentFrameLayout.setVisibility(View.GONE);

        if (mViewersFragmentFrameLayout != null) {
            mStreamViewersListFragment = new StreamViewersListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.stream_broadcast_viewers_list_fragment_holder, mStreamViewersListFragment).commit();
        }

        mFlashIconContainer = (RelativeLayout)findViewById(R.id.flash_icon_container);
        mFlashActivateIcon = (ImageView)findViewById(R.id.flash_activate_icon);
        mFlashDeactivateIcon = (ImageView)findViewById(R.id.flash_deactivate_icon);

        mMuteIconContainer = (RelativeLayout)findViewById(R.id.mute_icon_container);
        mMuteActivateIcon = (AppCompatImageView)findViewById(R.id.mute_activate_icon);
        mMuteDeactivateIcon = (AppCompatImageView)findViewById(R.id.mute_deactivate_icon);

        mRecordingIcon = (ImageView)findViewById(R.id.broadcast_recording_light_icon);
        mEndStreamLayout = (LinearLayout)findViewById(R.id.broadcast_end_stream_layout);

        mStreamStartCountdownLayout = (StreamStartCountdown)findViewById(R.id.stream_start_countdown);
        mStreamEndCountdownLayout = (StreamEndCountdown)findViewById(R.id.stream_end_countdown);

        mBroadcastOverlayLayout = (RelativeLayout)findViewById(R.id.broadcast_overlay_layout);
        mBroadcastOverlayInnerLayout = (RelativeLayout)findViewById(R.id.broadcast_overlay_inner_layout);

        mChatContainer = (ScrollView)findViewById(R.id.broadcast_overlay_chat_scroll_view);
        mChatView = (LinearLayout)findViewById(R.id.broadcast_overlay_chat_layout);

        mLoaderView = (RelativeLayout)findViewById(R.id.broadcast_loader_view);
        mLoader = (ProgressBar)findViewById(R.id.broadcast_loader);

        mFinishedLoaderView = (RelativeLayout)findViewById(R.id.broadcast_finished_loader_view);

        mStreamTimer = (TextView)findViewById(R.id.broadcast_overlay_timer_text);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.broadcast_right_drawer_layout);
        mRightDrawerLayout = (StreamBroadcastRightDrawer) findViewById(R.id.broadcast_right_drawer);
        mRightDrawerLayout.setChatColors(mChatColors);

        // Without a flash the button stays hidden for the whole session, because
        // requestOtherCamera and startPublishing check mIsFlashAvailable before showing it.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            mIsFlashAvailable = false;
            mFlashIconContainer.setVisibility(View.GONE);
        }

        mShowHideRunnable = new Runnable() {
            @Override
            public void run() {
                if (mIsStreamOverlayShown) {
                    hideStreamOverlay();
                } else {
                    showStreamOverlay();
                }
            }
        };

        mBroadcastOverlayContainer = (FrameLayout)findViewById(R.id.broadcast_overlay_visibility_container);
        mBroadcastOverlayContainerInnerLayout = (FrameLayout)findViewById(R.id.broadcast_overlay_visibility_container_inner_layout);
        mBroadcastOverlayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.v("onCLick for OverlayLayout");
                // Removing any pending toggle before posting means that quick repeated taps queue
                // at most one toggle at a time.
                mBroadcastOverlayContainer.removeCallbacks(mShowHideRunnable);
                mBroadcastOverlayContainer.post(mShowHideRunnable);
            }
        });

        // The listener consumes every event. ACTION_UP becomes a click that toggles the overlay,
        // and every other action goes to BroadcastView, which therefore never receives the up
        // event.
        mBroadcastOverlayContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Trigger a click event when user taps (instead of an onTouch() event)
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mBroadcastOverlayContainer.performClick();
                } else {
                    mBroadcastView.handleTouchEvent(event);
                }

                return true;
            }
        });
    }

    private void initViewClickListeners() {
        // Wires the overlay buttons and the two countdowns. The countdown listeners are where the
        // start countdown reveals the live UI and the end countdown ends the stream.
        DLog.v("StreamBroadcastActivity: initViewClickListeners: ");
        RelativeLayout switchCameraContainer = (RelativeLayout)findViewById(R.id.switch_camera_icon_container);
        switchCameraContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows at most one camera switch every two seconds.
                if (mCanSwitchCamera) {
                    mCanSwitchCamera = false;
                    StreamBroadcastActivity.this.requestOtherCamera();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCanSwitchCamera = true;
                        }
                    }, 2000);
                }
            }
        });

        LinearLayout viewerIconContainer = (LinearLayout)findViewById(R.id.viewers_icon_container);
        viewerIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewers list needs the stream record, so taps are ignored until
                // getStreamAfterPublish succeeds.
                if (mStream == null) {
                    return;
                }
                mViewersFragmentFrameLayout.setVisibility(View.VISIBLE);
                isViewingViewerList = true;
                mStreamViewersListFragment.windowOpened();
            }
        });

        LinearLayout chatLogIconContainer = (LinearLayout)findViewById(R.id.chat_log_icon_container);
        chatLogIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreamBroadcastActivity.this.mRightDrawerLayout.openChatLog();
                StreamBroadcastActivity.this.mDrawerLayout.openDrawer(Gravity.END);
            }
        });

        mFlashIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        mMuteIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute();
            }
        });

        mEndStreamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStreamEndingUi();
            }
        });

        // When the start countdown finishes, it is hidden and its flag is cleared, so
        // showStreamEndingUi can run later.
        mStreamStartCountdownLayout.setEventListener(new StreamStartCountdown.CountdownEventListener() {
            @Override
            public void onComplete() {
                mStreamStartCountdownLayout.setVisibility(View.GONE);
                mStreamStartCountdownLayoutShown = false;
                showStreamingUi();
            }
        });

        // When the end countdown finishes, the stream ends. Cancelling only hides the countdown,
        // and resetting the flag lets showStreamEndingUi run again.
        mStreamEndCountdownLayout.setEventListener(new StreamEndCountdown.CountdownEventListener() {
            @Override
            public void onComplete() {
                DLog.v("StreamBroadcastActivity: mStreamEndCountdownLayout.setEventListener: onComplete: ");
                mStreamEndCountdownLayout.setVisibility(View.GONE);
                mStreamEndCountdownLayoutShown = false;
                endStream();
            }

            @Override
            public void onCancel() {
                DLog.v("StreamBroadcastActivity: mStreamEndCountdownLayout.setEventListener: onCancel: ");
                mStreamEndCountdownLayout.setVisibility(View.GONE);
                mStreamEndCountdownLayoutShown = false;
            }
        });
    }

    /**
     * Builds three non-cancelable dialogs once, so they can be shown later from timers, lifecycle
     * callbacks and the BroadcastView listener.
     */
    private void initAlertDialogs() {
        mStreamLimitDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.streams__broadcaster__stream_limit_reached_title)
                .setMessage(R.string.streams__broadcaster__stream_limit_reached_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        endStream();
                    }
                }).setCancelable(false).create();

        mResumePublishingDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.streams__broadcaster__republish_alert_title)
                .setMessage(R.string.streams__broadcaster__republish_alert_message)
                .setPositiveButton(R.string.streams__broadcaster__resume_stream_alert_title, new DialogInterface.OnClickListener() {
                    // Resuming after onResume clears both pause flags and calls startPublishing
                    // again, which restarts the publish, the timer and connection monitoring. A
                    // new stream search is scheduled only if mStream is still null.
                    public void onClick(DialogInterface dialog, int which) {
                        mPaused = false;
                        mRecordingPaused = false;
                        startPublishing();
                    }
                })
                .setNegativeButton(R.string.streams__broadcaster__end_stream_confirm_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        endStream();
                    }
                }).setCancelable(false).create();

        // For a lost connection, Resume goes through resumePublishing, which resumes the paused
        // recording and timer instead of starting a new publish.
        mConnectionLostDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.streams__broadcaster__connection_lost_alert_title)
                .setMessage(R.string.streams__broadcaster__connection_lost_alert_message)
                .setPositiveButton(R.string.streams__broadcaster__resume_stream_alert_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resumePublishing();
                    }
                })
                .setNegativeButton(R.string.streams__broadcaster__end_stream_confirm_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        endStream();
                    }
                }).setCancelable(false).create();
    }

    private void initDrawerLayout() {
        // Keeps the drawer locked closed until showStreamingUi unlocks it. The layout is redrawn
        // once a slide passes 10%, and again when the drawer opens.
        DLog.v("StreamBroadcastActivity: initDrawerLayout: ");
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                DLog.v("StreamBroadcastActivity: onDrawerSlide: ");
                if (slideOffset > 0.1) {
                    mDrawerLayout.invalidate();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                DLog.v("StreamBroadcastActivity: onDrawerOpened: ");
                mDrawerLayout.invalidate();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                DLog.v("StreamBroadcastActivity: onDrawerClosed: ");

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                DLog.v("StreamBroadcastActivity: onDrawerStateChanged: ");

            }
        });
    }

    private void startStreamTimer() {
        // Ticks once a second on a background thread, increments mElapsedStreamTime and posts
        // updateStreamTimer to the UI thread. An interrupt ends the loop either at the next check
        // or by waking the sleep; in the second case the partial second is not counted.
        DLog.v("StreamBroadcastActivity: startStreamTimer: ");
        mTimerThread = new Thread() {
            public void run() {
                try {
                    while (!isInterrupted()) {
                        DLog.v("StreamBroadcastActivity: run: pre-sleep");
                        Thread.sleep(1000);
                        DLog.v("StreamBroadcastActivity: run: post-sleep");
                        mElapsedStreamTime++;

                        // Update UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateStreamTimer();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Sets the interrupt flag again, because throwing InterruptedException clears
                    // it.
                    Thread.currentThread().interrupt();
                }
            }
        };

        mTimerThread.start();
    }

    private void updateStreamTimer() {
        // Formats the time as mm:ss, with minutes not wrapping at the hour: 65 seconds gives 01:05
        // and 3725 seconds gives 62:05.
        DLog.v("StreamBroadcastActivity: updateStreamTimer: ");
        int seconds = mElapsedStreamTime % 60;
        int minutes = mElapsedStreamTime  / 60;

        String timeString = "";
        timeString = timeString.concat((minutes < 10 ? "0" : "")).concat(minutes + ":");
        timeString = timeString.concat((seconds < 10 ? "0" : "")).concat(seconds +"");

        mStreamTimer.setText(timeString);

        // When the limit is reached, publishing stops at once. 500 ms later BroadcastView is
        // released and marked unpublished, and the dialog's OK button ends the stream.
        if (mMonitorStreamLimit && mElapsedStreamTime >= mStreamLimitSecondsRemaining) {
            stopPublishing();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBroadcastView.release();
                    mStreamPublished = false;
                }
            }, 500);
            mStreamLimitDialog.show();
        }
    }

    private void startStreamLimitMonitoring() {

    }

    private void stopPublishing() {
        // Shared by onPause, endStream and the time limit. It marks the broadcast paused, pauses
        // or ends recording depending on mStreamingFinished, disables the orientation listener and
        // stops the timer; mElapsedStreamTime is kept.
        DLog.v("StreamBroadcastActivity: stopPublishing: ");
        mPaused = true;
        if (mStreamingFinished) {
            pauseRecordingAndEndStream();
        } else {
            pauseRecording();
        }

        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }

        if (mTimerThread != null) {
            mTimerThread.interrupt();
            mTimerThread = null;
        }
    }

    private void resumePublishing() {
        // Undoes stopPublishing when resuming after a lost connection. Recording resumes, any old
        // timer is interrupted before a new one counts on from mElapsedStreamTime, and connection
        // monitoring restarts.
        DLog.v("StreamBroadcastActivity: resumePublishing: ");
        mPaused = false;
        resumeRecording();
        if (mTimerThread != null) {
            mTimerThread.interrupt();
        }
        startStreamTimer();

        if (mDeviceConnectionManager != null) {
            mDeviceConnectionManager.onResume();
        }
    }

    private void updateStreamSettingsFields() {
        // Only the title is shown on the overlay; the other options are sent from mStreamOptions
        // when going live.
        DLog.v("StreamBroadcastActivity: updateStreamSettingsFields: ");
        if (mStreamOptions != null) {
            mDescriptionOverlayView.setTitle(mStreamOptions.title);
        }
    }

    /**
     * The options button is re-enabled for any result. Only RESULT_OK with REQUEST_STREAM_OPTIONS
     * reloads the target and the options from their getInstance accessors and refreshes the
     * overlay.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mIsStreamOptionsButtonEnabled = true;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_STREAM_OPTIONS:
                    mStreamTargetUtils = StreamTargetUtils.getInstance();
                    mStreamOptions = StreamOptions.getInstance();
                    updateStreamSettingsFields();
                    if (mStreamTargetUtils != null) {
                        mDescriptionOverlayView.updateStreamTargetViews(mStreamTargetUtils);
                    }
                    break;
            }
        }
    }

    /**
     * Switches camera during preview. It frees the current camera, opens the first camera with the
     * opposite facing and records its id and facing. Because mCameraConfigured is cleared,
     * startPreview goes through initPreview, which configures the new camera. If no camera opened,
     * initPreview reopens mCurrentCamera, which is still the previous camera.
     */
    @Override
    public void toggleCamera() {
        DLog.v("StreamBroadcastActivity: toggleCamera: ");
        releaseCamera();
        mCameraConfigured = false;

        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        int requestedFacing;

        boolean finished = false;
        if (mCurrentCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            requestedFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            requestedFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        while (!finished) {
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == requestedFacing) {
                    mCamera = Camera.open(i);
                    mCurrentCamera = i;
                    mCurrentCameraFacing = requestedFacing;
                    break;
                }
            }

            // When no camera with the requested facing is found, mCamera stays null. The requested
            // facing still differs from mCurrentCameraFacing, so the loop ends here.
            if (mCamera == null) {
                if (requestedFacing == mCurrentCameraFacing) {
                    if (mCurrentCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        requestedFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    } else {
                        requestedFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                    }
                } else {
                    finished = true;
                }
            } else {
                finished = true;
            }
        }

        startPreview();
    }

    /**
     * Opens the options screen at most once until onActivityResult re-enables the button. It first
     * copies the typed title into mStreamOptions so the title is not lost.
     */
    @Override
    public void launchStreamOptionsActivity() {
        DLog.v("StreamBroadcastActivity: launchStreamOptionsActivity: ");
        if (!mIsStreamOptionsButtonEnabled) {
            return;
        }

        if (mStreamOptions != null) {
            mStreamOptions.title = mDescriptionOverlayView.getTitle();
        }

        Intent intent = new Intent(this, StreamOptionsActivity.class);
        mIsStreamOptionsButtonEnabled = false;
        startActivityForResult(intent, REQUEST_STREAM_OPTIONS);
    }

    private void restartActivity() {
        // Replaces this screen with a fresh instance for the next broadcast, then finishes this
        // instance. The group extra is carried over, so the same target is prepared again.
        DLog.v("StreamBroadcastActivity: restartActivity: ");
        Intent intent = new Intent(this, StreamBroadcastActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mStreamTargetUtils != null && mStreamTargetUtils.getGroup() != null) {
            intent.putExtra("group", Dalrador.mGson.toJson(mStreamTargetUtils.getGroup()));
        }

        startActivity(intent);
        finish();
    }

    private void setupSocket() {
        // Opens a websocket-only socket.io connection to the stream chat endpoint and registers
        // the listeners; the connect event sends post connect with the session id and stream key.
        // A malformed endpoint URI is only printed, and no new socket is created or connected.
        DLog.v("StreamBroadcastActivity: setupSocket: ");
        try {
            IO.Options options = new IO.Options();
            options.transports = new String[] { "websocket" };
            mSocket = IO.socket(Endpoints.getStreamChat, options);

            final Emitter.Listener connect = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Once the initial connect has happened, send POST CONNECT
                    emitSocketPostConnect();
                }
            };

            final Emitter.Listener postConnect = new Emitter.Listener() {
                @Override
                public void call(Object... args) {}
            };

            // Parses each message on the socket's thread and posts rendering to the UI thread.
            // Batches whose first entry has no message are dropped, and parse failures are
            // reported through RavenUtils with the raw payload.
            final Emitter.Listener newMessage = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && args.length > 0) {
                        try {
                            final SocketChatMessageResponse message = Dalrador.mGson.fromJson(args[0].toString(), SocketChatMessageResponse.class);
                            if (message != null && message.data != null && message.data.length > 0 && message.data[0].message != null) {
                                mChatView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        renderChatMessages(message);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DLog.e("There was an error parsing the message");
                            HashMap<String, String> data = new HashMap<>();
                            data.put("message_string", args[0].toString());
                            RavenUtils.reportError(new Exception("An error occurred parsing a socket message"), data);
                        }
                    }
                }
            };

            // Updates the viewer count on the UI thread, using the current count both to choose
            // the plural form and as the format argument.
            final Emitter.Listener viewersChanged = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && args.length > 0) {
                        try {
                            final SocketViewersChangedMessage message = Dalrador.mGson.fromJson(args[0].toString(), SocketViewersChangedMessage.class);

                            if (message.viewers != null && message.viewers.current != null) {
                                mRightDrawerLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mViewersCountText.setText(getResources().getQuantityString(R.plurals.common__streaming_viewers_count, message.viewers.current.count, message.viewers.current.count));
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            HashMap<String, String> data = new HashMap<>();
                            data.put("message_string", args[0].toString());
                            RavenUtils.reportError(new Exception("An error occurred parsing a socket viewer changed message"), data);
                        }
                    }
                }
            };

            // Applies the mute state of the first event's author to the drawer. The call is made
            // directly from the socket listener rather than posted.
            final Emitter.Listener streamMuting = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DLog.d("socket muted user:: ");
                    if (args != null && args.length > 0) {
                        try {
                            SocketStreamMutingEventResponse mutingEventResponse = Dalrador.mGson.fromJson(args[0].toString(), SocketStreamMutingEventResponse.class);
                            if (mutingEventResponse.data != null && mutingEventResponse.data.size() > 0 && mutingEventResponse.data.get(0) != null) {
                                SocketStreamMutingEvent mutingEvent = mutingEventResponse.data.get(0);
                                if (mutingEvent.message != null && mutingEvent.message.author != null) {
                                    mRightDrawerLayout.setUserMuteStatus(mutingEvent.message.author.id, mutingEvent.message.muted);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            HashMap<String, String> data = new HashMap<>();
                            data.put("message_string", args[0].toString());
                            RavenUtils.reportError(new Exception("An error occurred parsing a socket viewer changed message"), data);
                        }
                    }
                }
            };

            // Logs the error code. Then, while under the retry limit, it waits
            // SOCKET_CONNECT_RETRY_INTERVAL on the main looper and either reconnects or, if the
            // socket is still connected, sends post connect again.
            final Emitter.Listener streamError = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DLog.e("STREAM_ERROR event.");
                    if (args != null && args.length > 0) {
                        try {
                            SocketStreamError error = Dalrador.mGson.fromJson(args[0].toString(), SocketStreamError.class);
                            if (error != null && error.error != null) {
                                DLog.e("Received stream error with code: " + error.error.code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mSocketConnectRetryCount++;
                    if (mSocketConnectRetryCount < SOCKET_CONNECT_MAX_RETRIES) {
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mSocket != null) {
                                    if (!mSocket.connected()) {
                                        mSocket.connect();
                                    } else {
                                        emitSocketPostConnect();
                                    }
                                }
                            }
                        }, SOCKET_CONNECT_RETRY_INTERVAL);
                    }
                }
            };

            // The disconnect and connect_error listeners only log their arguments, including the
            // status code of any EngineIOException.
            final Emitter.Listener disconnect = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DLog.e("Event Disconnect");
                    for (Object object : args) {
                        DLog.e(object.toString());
                        if (object instanceof EngineIOException) {
                            DLog.e("Status code: " + ((EngineIOException) object).code);
                        }
                    }
                }
            };

            final Emitter.Listener connect_error = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DLog.e("socket event connect error");
                    for (Object object : args) {
                        DLog.e(object.toString());
                        if (object instanceof EngineIOException) {
                            DLog.e("Status code: " + ((EngineIOException) object).code);
                        }
                    }
                }
            };

            // All listeners are attached before connect, so the first connect event already
            // triggers post connect.
            if (mSocket != null) {
                mSocket.on(Socket.EVENT_CONNECT, connect)
                    .on("post connect", postConnect)
                    .on("new message", newMessage)
                    .on("update viewers", viewersChanged)
                    .on("stream error", streamError)
                    .on(Socket.EVENT_DISCONNECT, disconnect)
                    .on("stream muting", streamMuting)
                    .on(Socket.EVENT_CONNECT_ERROR, connect_error);

                mSocket.connect();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void emitSocketPostConnect() {
        // Needs mStream for its key; without it nothing is sent. The payload is serialised with
        // Gson and turned into a JSONObject for emit, and a JSONException is only logged.
        DLog.v("StreamBroadcastActivity: emitSocketPostConnect: ");
        if (mStream != null) {
            final StreamSocketPostConnectData data = new StreamSocketPostConnectData(Dalrador.getSessionId(), mStream.key);

            try {
                if (mSocket != null) {
                    mSocket.emit("post connect", new JSONObject(Dalrador.mGson.toJson(data)));
                }
            } catch (JSONException e) {
                DLog.e("Exception trying to emit POST_CONNECT");
            }
        }
    }

    /* description overlay callbacks */
    @Override
    public void updateDefaultSettings() {
        // Go-live handler. It checks permission for a personal stream without a group, shows the
        // loader, and posts the current options to the target's settings endpoint. On success it
        // builds the publishing UI and starts publishing; on failure it reports the error and
        // restores the form and the preview.
        DLog.v("StreamBroadcastActivity: updateDefaultSettings: ");
        // Streaming to the member's own stream requires the member stream permission
        if (mStreamTargetUtils != null) {
            if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_PERSONAL && mStreamTargetUtils.getGroup() == null) {
                if (!PermissionUtils.canCreateMemberStream(null)) {
                    Toast.makeText(this, R.string.streams__broadcaster__error_streaming_permission_required, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        // The loader stays visible until setupPublishingUi and startPublishing run on success, or
        // until the post fails.
        showPublishingStreamUi();

        // Unlike getDefaultSettings, this method posts a personal target that has a group to the
        // personal group settings endpoint.
        String endpoint = "https://api.service.example/v3.1.0/settings/streams/dashboard/update/";
        if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_COMMUNITY) {
            endpoint = "https://api.service.example/v3.1.0/community/settings/streams/dashboard/update/";
        } else if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_GROUP && mStreamTargetUtils.getGroup() != null) {
            endpoint = Endpoints.updateGroupStreamSettings(mStreamTargetUtils.getGroup().id);
        } else if (mStreamTargetUtils.getGroup() != null) {
            endpoint = Endpoints.updatePersonalGroupStreamSettings(mStreamTargetUtils.getGroup().id);
        }

        if (mStreamOptions != null) {
            mStreamOptions.title = mDescriptionOverlayView.getTitle();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("title", mStreamOptions.title);
        params.put("description", mStreamOptions.description);

        // Boolean options are sent as "on" when true and left out when false. Category and event
        // id are added only when set.
        if (mStreamOptions.isChatEnabled) {
            params.put("is_chat_enabled", "on");
        }

        if (mStreamOptions.keepRecording) {
            params.put("keep_recording", "on");
        }

        if (mStreamOptions.postToFeed) {
            params.put("post_to_feed", "on");
        }

        if (mStreamOptions.streamCategory != null) {
            params.put("category", mStreamOptions.streamCategory.id);
        }

        if (mStreamOptions.eventId != null) {
            params.put("event_id", mStreamOptions.eventId);
        }

        final String finalEndpoint = endpoint;
        Request.post(StreamBroadcastActivity.this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                DLog.v("StreamBroadcastActivity: Request.post: onSuccess: ");
                setupPublishingUi();
                startPublishing();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.v("StreamBroadcastActivity: Request.post: onFailure: ");
                HashMap<String, String> request = new HashMap<>();
                request.put("server_error", responseString);
                request.put("endpoint", finalEndpoint);
                RavenUtils.reportError(new Exception("There was an error updating the stream settings."), request);
                // The camera preview was only hidden, not released, so showing the surface again
                // is enough to return to the form.
                hidePublishingStreamUi();
                mDescriptionOverlayView.setVisibility(View.VISIBLE);
                mPreview.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailureCompletion() {
                DLog.v("StreamBroadcastActivity: Request.post: onFailureCompletion: ");

            }
        });
    }

    private void setupPublishingUi() {
        // Locks the screen to the orientation held when going live and sizes the drawer for it. It
        // then swaps the preview camera for a new BroadcastView and gives that view the stream key
        // and orientation.
        DLog.v("StreamBroadcastActivity: setupPublishingUi: ");
        mPublishedOrientation = mOrientation;
        if (mBroadcastWarningHelper != null) {
            mBroadcastWarningHelper.setPublishedOrientation(mPublishedOrientation);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (mDisplay != null) {
            mDisplay.getMetrics(displayMetrics);
        }

        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams)mRightDrawerLayout.getLayoutParams();
        // On a natural-landscape device, ROTATION_0 locks landscape, 180 locks reverse landscape,
        // 90 locks reverse portrait, and any other value locks portrait. On a natural-portrait
        // device, 0 locks portrait, 180 reverse portrait, 270 landscape, and any other value
        // reverse landscape. The warning text and the drawer width fraction match the locked
        // orientation.
        if (mIsDisplayLandscape) {
            if (mPublishedOrientation == Surface.ROTATION_0) {
                mBroadcastWarningHelper.setOrientationWarningText(getResources().getString(R.string.streams__broadcaster__orientation_warning_landscape));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                layoutParams.width = (int)(displayMetrics.widthPixels * DRAWER_WIDTH_LANDSCAPE);
            } else if (mPublishedOrientation == Surface.ROTATION_180) {
                mBroadcastWarningHelper.setOrientationWarningText(getResources().getString(R.string.streams__broadcaster__orientation_warning_landscape));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                layoutParams.width = (int)(displayMetrics.widthPixels * DRAWER_WIDTH_LANDSCAPE);
            } else if (mPublishedOrientation == Surface.ROTATION_90) {
                mBroadcastWarningHelper.setOrientationWarningText(getResources().getString(R.string.streams__broadcaster__orientation_warning_portrait));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                layoutParams.width = (int)(displayMetrics.widthPixels * DRAWER_WIDTH_PORTRAIT);
            } else {
                mBroadcastWarningHelper.setOrientationWarningText(getResources().getString(R.string.streams__broadcaster__orientation_warning_portrait));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                layoutParams.width = (int)(displayMetrics.widthPixels * DRAWER_WIDTH_PORTRAIT);
            }
        } else {
            if (mPublishedOrientation == Surface.ROTATION_0) {
                mBroadcastWarningHelper.setOrientationWarningText(getResources().getString(R.string.streams__broadcaster__orientation_warning_portrait));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                layoutParams.width = (int)(displayMetrics.widthPixels * DRAWER_WIDTH_PORTRAIT);
            } else if (mPublishedOrientation == Surface.ROTATION_180) {
                mBroadcastWarningHelper.setOrientationWarningText(getResources().getString(R.string.streams__broadcaster__orientation_warning_portrait));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                layoutParams.width = (int)(displayMetrics.widthPixels * DRAWER_WIDTH_PORTRAIT);
            } else if (mPublishedOrientation == Surface.ROTATION_270) {
                mBroadcastWarningHelper.setOrientationWarningText(getResources().getString(R.string.streams__broadcaster__orientation_warning_landscape));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                layoutParams.width = (int)(displayMetrics.widthPixels * DRAWER_WIDTH_LANDSCAPE);
            } else {
                mBroadcastWarningHelper.setOrientationWarningText(getResources().getString(R.string.streams__broadcaster__orientation_warning_landscape));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                layoutParams.width = (int)(displayMetrics.widthPixels * DRAWER_WIDTH_LANDSCAPE);
            }
        }

        mRightDrawerLayout.setLayoutParams(layoutParams);

        // The preview camera is released and the start countdown begins before BroadcastView is
        // created and added below.
        cleanupStartStreamingUi();
        showStreamStartingUi();

        mBroadcastView = new BroadcastView(this);
        mBroadcastViewContainer.addView(mBroadcastView);
        // Choosing the stream key: a community target needs both the community and membership
        // streams and uses the community key, and a group target uses the group's key. Otherwise
        // the key comes from the group's membership stream or, with no group, from the member's
        // own stream. An empty key is passed when nothing matches.
        String streamKey = "";
        DalradorMembership currentMembership = Dalrador.getMembership();
        if (currentMembership != null && mStreamTargetUtils != null) {
            if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_COMMUNITY) {
                if (currentMembership.community != null && currentMembership.community.stream != null && currentMembership.membership != null && currentMembership.membership.stream != null) {
                    streamKey = currentMembership.community.stream.key;
                }
            } else if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_GROUP) {
                if (mStreamTargetUtils.getGroup() != null && mStreamTargetUtils.getGroup().stream != null) {
                    streamKey = mStreamTargetUtils.getGroup().stream.key;
                }
            } else {
                if (mStreamTargetUtils.getGroup() != null) {
                    if (mStreamTargetUtils.getGroup().membership != null && mStreamTargetUtils.getGroup().membership.stream != null) {
                        streamKey = mStreamTargetUtils.getGroup().membership.stream.key;
                    }
                } else if (currentMembership.membership != null && currentMembership.membership.stream != null) {
                    streamKey = currentMembership.membership.stream.key;
                }
            }
        }

        mBroadcastView.setStreamKey(streamKey);
        mBroadcastView.setOrientation(mPublishedOrientation);
        mBroadcastView.setIsDisplayLandscape(mIsDisplayLandscape);

        mBroadcastView.setBroadcastViewListener(mBroadcastViewListener);

        // Starts the pulsing animation on the recording light.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.recording_icon_pulse);
        mRecordingIcon.startAnimation(animation);
    }

    private void startPublishing() {
        // Picks the publish URL by the same target rules as the stream key, appends "/%s" and
        // starts BroadcastView publishing. It then syncs the camera and starts the timer, hides
        // the loader, and begins connection monitoring.
        DLog.v("StreamBroadcastActivity: startPublishing: ");
        DalradorMembership currentMembership = Dalrador.getMembership();
        String baseStreamUrl = "";
        if (currentMembership != null && mStreamTargetUtils != null) {
            if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_COMMUNITY) {
                if (currentMembership.community != null && currentMembership.community.stream != null && currentMembership.membership != null && currentMembership.membership.stream != null) {
                    baseStreamUrl = currentMembership.community.stream.url;
                }
            } else if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_GROUP) {
                if (mStreamTargetUtils.getGroup() != null && mStreamTargetUtils.getGroup().stream != null) {
                    baseStreamUrl = mStreamTargetUtils.getGroup().stream.url;
                }
            } else {
                if (mStreamTargetUtils.getGroup() != null) {
                    if (mStreamTargetUtils.getGroup().membership != null && mStreamTargetUtils.getGroup().membership.stream != null) {
                        baseStreamUrl = mStreamTargetUtils.getGroup().membership.stream.url;
                    }
                } else if (currentMembership.membership != null && currentMembership.membership.stream != null) {
                    baseStreamUrl = currentMembership.membership.stream.url;
                }
            }
        }

        mBroadcastView.startPublishing(baseStreamUrl.concat("/%s"));
        mStreamPublished = true;

        // Camera 0 is left to BroadcastView. Any other id chosen during preview is requested
        // again, and the flash button follows that camera's facing.
        if (mCurrentCamera != 0) {
            mBroadcastView.requestCamera(mCurrentCamera);
            if (mCurrentCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mIsRearFacingCamera = false;
                mFlashIconContainer.setVisibility(View.GONE);
            } else {
                mIsRearFacingCamera = true;
                if (mIsFlashAvailable) {
                    mFlashIconContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        startStreamTimer();
        startStreamLimitMonitoring();

        hidePublishingStreamUi();

        // Each call creates a new DeviceConnectionManager, with this activity as the receiver of
        // its connection callbacks.
        mDeviceConnectionManager = new DeviceConnectionManager(this);
        mDeviceConnectionManager.setListener(this);
        mDeviceConnectionManager.onResume();

        // The stream record is looked up 15 seconds after publishing, and only if the stream is
        // still published by then.
        if (mStream == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mStreamPublished) {
                        getStreamAfterPublish();
                    }
                }
            }, 15000);
        }
    }

    private void getStreamAfterPublish() {
        // Searches for the live stream and takes the first result. The "filters" value is
        // overwritten by target: community gives "community", and a group target with a group
        // gives "group" plus group_id. The personal case keeps "live" and adds membership_id, plus
        // group_id when a group is set.
        DLog.v("StreamBroadcastActivity: getStreamAfterPublish: ");
        HashMap<String, Object> params = new HashMap<>();
        params.put("filters", "live");

        if (mStreamTargetUtils != null) {
            if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_COMMUNITY) {
                params.put("filters", "community");
            } else if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_GROUP && mStreamTargetUtils.getGroup() != null) {
                params.put("filters", "group");
                params.put("group_id", mStreamTargetUtils.getGroup().id);
            } else {
                params.put("membership_id", Dalrador.getMembershipId());
                if (mStreamTargetUtils.getGroup() != null) {
                    params.put("group_id", mStreamTargetUtils.getGroup().id);
                }
            }
        }

        Request.get(StreamBroadcastActivity.this, "https://api.service.example/v3.1.0/streams/search/", params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                DLog.v("StreamBroadcastActivity: Request.get: onSuccess: ");
                StreamSearchResponse response = Dalrador.mGson.fromJson(responseString, StreamSearchResponse.class);
                if (response.data != null && response.data.size() != 0) {
                    mStream = response.data.get(0);
                    handlePostStreamCreateSetup();
                } else {
                    // Retry again after five seconds if no stream was found
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mStreamPublished) {
                                getStreamAfterPublish();
                            }
                        }
                    }, 5000);
                }
            }

            // A failed request is only logged; no retry is scheduled on this path.
            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.v("StreamBroadcastActivity: Request.get: onFailure: ");
                DLog.e("There was an error searching for the associated stream that was just published.");
            }

            @Override
            protected void onFailureCompletion() {
                DLog.v("StreamBroadcastActivity: Request.get: onFailureCompletion: ");

            }
        });
    }

    private void hideStreamOverlay() {
        // Fades the controls and chat to transparent over SHOW_HIDE_ANIMATION_DURATION. The inner
        // layout is removed only when the fade ends with mIsStreamOverlayHiding still set, and a
        // cancelled fade clears that flag. The chat container has no such flag and is hidden
        // whenever its fade ends.
        DLog.v("StreamBroadcastActivity: hideStreamOverlay: ");
        mIsStreamOverlayHiding = true;
        mIsStreamOverlayShown = false;

        // Broadcast overlay
        if (mBroadcastOverlayContainer.getAnimation() != null) {
            mBroadcastOverlayContainer.getAnimation().cancel();
        }
        mBroadcastOverlayContainer.animate().alpha(0.0f).setDuration(SHOW_HIDE_ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mIsStreamOverlayHiding) {
                    mIsStreamOverlayHiding = false;
                    mBroadcastOverlayContainer.setAlpha(0.0f);
                    mBroadcastOverlayContainerInnerLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mIsStreamOverlayHiding = false;
            }
        });

        // Chat layout
        if (mChatContainer.getAnimation() != null) {
            mChatContainer.getAnimation().cancel();
        }
        mChatContainer.animate().alpha(0.0f).setDuration(SHOW_HIDE_ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                DLog.v("StreamBroadcastActivity: onAnimationEnd: ");
                super.onAnimationEnd(animation);
                mChatContainer.setAlpha(0.0f);
                mChatContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DLog.v("StreamBroadcastActivity: onAnimationCancel: ");
                super.onAnimationCancel(animation);
            }
        });
    }

    private void showStreamOverlay() {
        // Makes the controls and chat visible before fading them in, so the fade can be seen. The
        // end callbacks set alpha to 1, and the chat callback also applies VISIBLE again.
        DLog.v("StreamBroadcastActivity: showStreamOverlay: ");
        mIsStreamOverlayShowing = true;
        mIsStreamOverlayShown = true;

        // Broadcast overlay
        if (mBroadcastOverlayContainer.getAnimation() != null) {
            mBroadcastOverlayContainer.getAnimation().cancel();
        }
        mBroadcastOverlayContainerInnerLayout.setVisibility(View.VISIBLE);
        mBroadcastOverlayContainer.animate().alpha(1.0f).setDuration(SHOW_HIDE_ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                DLog.v("StreamBroadcastActivity: onAnimationEnd: ");
                super.onAnimationEnd(animation);
                if (mIsStreamOverlayShowing) {
                    mIsStreamOverlayShowing = false;
                    mBroadcastOverlayContainer.setAlpha(1.0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DLog.v("StreamBroadcastActivity: onAnimationCancel: ");
                super.onAnimationCancel(animation);
                mIsStreamOverlayShowing = false;
            }
        });

        if (mChatContainer.getAnimation() != null) {
            mChatContainer.getAnimation().cancel();
        }
        mChatContainer.setVisibility(View.VISIBLE);
        mChatContainer.animate().alpha(1.0f).setDuration(SHOW_HIDE_ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                DLog.v("StreamBroadcastActivity: onAnimationEnd: ");
                super.onAnimationEnd(animation);
                mChatContainer.setAlpha(1.0f);
                mChatContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DLog.v("StreamBroadcastActivity: onAnimationCancel: ");
                super.onAnimationCancel(animation);
            }
        });
    }

    public void onPermissionsCheckSuccess() {
        // Reached after both permissions are granted; the next step is the camera status check in
        // CameraUtils.
        DLog.v("StreamBroadcastActivity: onPermissionsCheckSuccess: ");

        // Next, we must confirm that the camera is available
        if (mCameraUtils != null) {
            mCameraUtils.checkCameraStatus();
        }
    }

    public void onCheckCameraSuccess() {
        // Only logs; the preview is started from onResume and the surface callback.
        DLog.v("StreamBroadcastActivity: onCheckCameraSuccess: ");
    }

    public void onCheckCameraError() {
        // Without a usable camera the screen closes.
        DLog.v("StreamBroadcastActivity: onCheckCameraError: ");
        finish();
    }

    /**
     * A camera grant moves on to the microphone check, and a microphone grant moves on to the
     * camera status check. A denial, or an empty result from a cancelled request, shows the
     * required-permission prompt and closes the screen. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DLog.v("StreamBroadcastActivity: onRequestPermissionsResult: ");

        switch (requestCode) {
            case DevicePermissionUtils.REQUEST_CODE_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleCameraPermissionSuccess();
                } else {
                    if (mDevicePermissionUtils != null) {
                        mDevicePermissionUtils.showPermissionRequiredPrompt();
                    }
                    finish();
                }

                return;
            }
            case DevicePermissionUtils.REQUEST_CODE_MICROPHONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleMicrophonePermissionSuccess();
                } else {
                    if (mDevicePermissionUtils != null) {
                        mDevicePermissionUtils.showPermissionRequiredPrompt();
                    }
                    finish();
                }

                return;
            }
        }
    }

    /**
     * Connection callbacks are passed straight to the warning helper when it exists.
     */
    @Override
    public void handlePoorConnectionWarning() {
        DLog.v("StreamBroadcastActivity: handlePoorConnectionWarning: ");
        if (mBroadcastWarningHelper != null) {
            mBroadcastWarningHelper.handlePoorConnectionWarning();
        }
    }

    @Override
    public void handlePoorConnectionError() {
        DLog.v("StreamBroadcastActivity: handlePoorConnectionError: ");
        if (mBroadcastWarningHelper != null) {
            mBroadcastWarningHelper.handlePoorConnectionError();
        }
    }

    @Override
    public void handleGoodConnectionUpdate() {
        DLog.v("StreamBroadcastActivity: handleGoodConnectionUpdate: ");
        if (mBroadcastWarningHelper != null) {
            mBroadcastWarningHelper.handleGoodConnectionUpdate();
        }
    }

    /**
     * onError stops recording and marks it paused. It then shows the connection-lost dialog on the
     * UI thread, but only while the screen is running, the stream is not finished, and
     * stopPublishing has not paused it.
     */
    private BroadcastView.BroadcastViewListener mBroadcastViewListener = new BroadcastView.BroadcastViewListener() {
        @Override
        public void onError(int errorCode, Exception e) {
            DLog.e("onError received in BroadcastActivity with errorCode: " + errorCode);
            mBroadcastView.stopRecording();
            mRecordingPaused = true;

            if (mActivityRunning) {
                if (!mStreamingFinished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DLog.v("StreamBroadcastActivity: run: ");
                            if (!mPaused) {
                                mConnectionLostDialog.show();
                            }
                        }
                    });
                }
            }
        }

        // After the stream has finished, a restart follows 3000 ms after recording stops, unless
        // the restart from pauseRecordingAndEndStream has already run.
        @Override
        public void onRecordingStopped() {
            DLog.v("StreamBroadcastActivity: BroadcastView.BroadcastViewListener: onRecordingStopped: ");
            if (mStreamingFinished) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // check the mRestartingActivity boolean to ensure we don't multi-fire this process
                        if (!mRestartingActivity) {
                            mRestartingActivity = true;
                            restartActivity();
                        }
                    }
                }, 3000);
            }
        }
    };

    public void handleCameraPermissionSuccess() {
        // Second step of the permission chain: the microphone is checked only after the camera is
        // granted.
        DLog.v("StreamBroadcastActivity: handleCameraPermissionSuccess: ");
        if (mDevicePermissionUtils != null) {
            mDevicePermissionUtils.checkMicrophonePermissions();
        }
    }

    public void handleMicrophonePermissionSuccess() {
        // Last permission step; continues to the camera status check.
        DLog.v("StreamBroadcastActivity: handleMicrophonePermissionSuccess: ");
        onPermissionsCheckSuccess();
    }
}
