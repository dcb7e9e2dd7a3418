/*
 * Shows a paged list of scheduled streams loaded from the backend, grouped under today, this-week
 * and upcoming section headers, and pins an upload row at the top while a WorkManager job with the
 * scheduled-stream upload tag is enqueued, running, cancelled or failed. The first onStart calls
 * getData. The repository reply goes through renderData and separateStreams, which append to
 * mDataset; the adapter holds that same list. Observers set up in onCreateView feed WorkInfo
 * updates into addWorkerView. The adapter's click handlers are created in onCreate but show
 * dialogs built in onCreateView, so the view must exist before any row is clicked.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.models.responses.StreamsResponse;
import com.dalrador.androidnative.base.modules.scheduledstreams.activities.ScheduleStreamActivity;
import com.dalrador.androidnative.base.modules.scheduledstreams.adapters.ScheduledStreamsRecyclerViewListAdapter;
import com.dalrador.androidnative.base.modules.scheduledstreams.models.StreamConfiguration;
import com.dalrador.androidnative.base.modules.scheduledstreams.repositories.ScheduledStreamRepository;
import com.dalrador.androidnative.base.modules.scheduledstreams.utils.DateTimeUtils;
import com.dalrador.androidnative.base.modules.scheduledstreams.utils.ScheduledStreamUploadWorker;
import com.dalrador.androidnative.base.modules.scheduledstreams.utils.ScheduledStreamsSnackbars;
import com.dalrador.androidnative.base.modules.scheduledstreams.utils.WorkManagerHelper;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.RecyclerSectionHeader;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.util.PreCachingLayoutManager;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.core.views.CustomAlertDialogBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Headers;

/**
 * Also implements the back-stack callbacks, so the host activity can ask whether a back press
 * should close it.
 */
public class ScheduledStreamsListFragment extends RecyclerDalradorFragment implements Callbacks.BackStackUtils {
    /**
     * Prefixes error reports and is the label passed to DLog.flattenMap when request params are
     * logged.
     */
    private static final String TAG = "ScheduledStreamsListFragment";
    /**
     * Page size. onCreate copies it into the base class's mLoadLimit, and every repository call in
     * getData passes it along.
     */
    private static final int LOAD_LIMIT = 20;
    @Nullable
    private CoordinatorLayout mParentLayout;
    private PreCachingLayoutManager mRecyclerViewManager;
    private AlertDialog mCancelDialog;
    /**
     * Set by the row's close click just before the cancel dialog is shown, and read when that
     * dialog is confirmed.
     */
    private WorkInfo mWorkInfoToCancel;
    /**
     * Set by the row's remove click just before the remove dialog is shown, and read by
     * confirmedRemoveUpload.
     */
    private WorkInfo mWorkInfoToRemove;
    private AlertDialog mRemoveDialog;
    private AlertDialog mDeleteDialog;
    private MenuItem mScheduleStream;
    /**
     * getData treats -1 as "no group". A new instance holds 0 until setParams runs, so without
     * setParams it takes the group branch.
     */
    private int mGroupId;
    /**
     * getData treats -1 as "no membership". Together with mGroupId it decides whether personal,
     * group or community streams are fetched.
     */
    private int mMembershipId;

    @Nullable
    LiveData<WorkInfo> mRunningUploader;

    private WorkManager mWorkManager;
    /**
     * Last state seen by the per-id observer. It is compared with each new state to drop repeated
     * notifications.
     */
    WorkInfo.State mPreviousState = null;
    /**
     * Created in onAttach, so setupWorkManagerObserver must not run before the fragment is
     * attached.
     */
    private LiveData<List<WorkInfo>> mSavedWorkInfo;
    /**
     * Not used for decisions here; it is only passed on to ScheduleStreamActivity when creating or
     * editing a stream.
     */
    private boolean mCanCreateAll = false;
    private Group mGroup = null;

    /**
     * Mixed list of RecyclerSectionHeader, Stream and WorkInfo items. The adapter receives this
     * exact reference, so list indices are adapter positions, and every change must be followed by
     * a matching notify call. While the upload row is shown, index 0 is its header and index 1 is
     * the WorkInfo.
     */
    private ArrayList<Object> mDataset = new ArrayList<>();
    /**
     * Stream whose options sheet was opened last. The edit and delete actions read it instead of
     * taking the row again.
     */
    private Stream streamOptionsClicked;
    private ScheduledStreamsListRowOptionsBottomSheet mListRowOptionsBottomSheet = new ScheduledStreamsListRowOptionsBottomSheet();

    /**
     * True while indices 0 and 1 hold the upload header and WorkInfo. addWorkerView and
     * confirmedRemoveUpload rely on that layout.
     */
    private boolean mIsUploadWorkerDisplayed = false;

    // Bools to denote whether a section header is already there
    private boolean mIsStreamTodayShown = false;
    private boolean mIsStreamThisWeekShown = false;
    private boolean mIsStreamUpcomingShown = false;

    private int mNumberOfTodayStreams = 0;
    private int mNumberOfWeekStreams = 0;
    private int mNumberOfUpcomingStreams = 0;
    /**
     * Set in onCreate and cleared after the first getData in onStart, so coming back to the screen
     * does not refetch or duplicate rows.
     */
    private boolean firstTimeLoad = false;

    /**
     * Read through shouldCloseActivityOnBackPressed; handleBackButtonPressed acts only when it is
     * true.
     */
    private boolean mShouldCloseOnBackPressed = false;

    // Hack to avoid double notifications while the upload is running
    boolean mShouldUpdateRunningStateData = true;
    // Bool to disable changing states in the UI for a short while
    private boolean mShouldAllowManuallySwitchingStates = true;

    /**
     * Returns an instance with no group data. The caller supplies that through setParams.
     */
    public static ScheduledStreamsListFragment newInstance() {
        return new ScheduledStreamsListFragment();
    }

    public ScheduledStreamsListFragment() {
    }

    /**
     * Moves the instant back by the current zone's offset minus the source zone's offset, both
     * taken at the original instant. The result's wall-clock reading in currentTimezone then
     * matches the date's wall-clock reading in fromTimeZone. Example: current UTC+2 (7,200,000
     * ms), source UTC-5 (-18,000,000 ms); the difference is 25,200,000 ms, so the result is seven
     * hours earlier.
     */
    public static Calendar changeTimezoneOfDate(Date date, TimeZone currentTimezone, TimeZone fromTimeZone) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        long currentTime = calendar.getTimeInMillis();

        long modifiedTime = currentTime - ((long) currentTimezone.getOffset(currentTime) - fromTimeZone.getOffset(currentTime));

        Calendar modifiedCalendar = Calendar.getInstance();
        modifiedCalendar.setTimeInMillis(modifiedTime);

        return modifiedCalendar;
    }

    /**
     * WorkManager comes from the application context, so it does not hold the activity. The tag
     * query returns every stored upload job, whatever its state.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mWorkManager = WorkManager.getInstance(Dalrador.getAppContext());
        mSavedWorkInfo =
                mWorkManager.getWorkInfosByTagLiveData(WorkManagerHelper.getUploadScheduledStreamsTag());
    }

    /**
     * Removes earlier observers first. It runs from both onCreateView and refresh, and this keeps
     * callbacks from stacking. The fragment itself, not its view, is the lifecycle owner.
     */
    private void setupWorkManagerObserver() {
        mSavedWorkInfo.removeObservers(this);
        if (mRunningUploader != null) {
            mRunningUploader.removeObservers(this);
            mRunningUploader = null;
        }
        // We add an observer to get changes on the Worker
        mSavedWorkInfo.observe(this, listOfWorkInfo -> {
            WorkInfo current = null;
            if (listOfWorkInfo == null || listOfWorkInfo.isEmpty()) {
                DLog.e("ListOfWorkInfo is empty");
                return;
            }

            // If we're running something, return
            if (mRunningUploader != null) {
                return;
            }

            // Only observe workers that are enqueued, running, cancelled or failed
            for (WorkInfo workInfo : listOfWorkInfo) {
                if (workInfo.getState() == WorkInfo.State.ENQUEUED
                        || workInfo.getState() == WorkInfo.State.RUNNING
                        || workInfo.getState() == WorkInfo.State.CANCELLED
                        || workInfo.getState() == WorkInfo.State.FAILED) {
                    current = workInfo;
                    break;
                }
            }

            // No job in a displayable state, so no upload row is added.
            if (current == null) {
                return;
            }

            // Add the current work info to the list
            addWorkerView(current);

            // From here on, updates come from the per-id LiveData, which reports only this job.
            mRunningUploader = mWorkManager.getWorkInfoByIdLiveData(current.getId());
            // also add observer to work info so we can update state
            mRunningUploader.observe(this, new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    if (workInfo == null) {
                        return;
                    }

                    // A repeated non-running state is dropped. A repeated RUNNING state passes at
                    // most once per 150 ms window, so progress updates still reach the row. For
                    // example, the first repeat clears the flag and posts a reset 150 ms later,
                    // and further repeats inside that window return early.
                    if (mPreviousState == workInfo.getState()) {
                        // Make a check to only update running state data at most once every 150ms
                        if (workInfo.getState() == WorkInfo.State.RUNNING) {
                            if (mShouldUpdateRunningStateData) {
                                mShouldUpdateRunningStateData = false;
                            } else {
                                return;
                            }
                            // Handler with no arguments binds to the current thread's looper.
                            // LiveData observers run on the main thread, so the reset also runs
                            // there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mShouldUpdateRunningStateData = true;
                                }
                            }, 150);
                        } else {
                            return;
                        }
                    }
                    DLog.d("onChanged: different state, new state: " + workInfo.getState());

                    mPreviousState = workInfo.getState();

                    // isFinished is true for succeeded, failed and cancelled jobs. Removing this
                    // observer stops updates for a job that can no longer change.
                    if (workInfo.getState().isFinished() && mRunningUploader != null) {
                        mRunningUploader.removeObserver(this);
                    }

                    // If work is succeeded, reset
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                        mRunningUploader = null;
                    }

                    if (workInfo.getState() == WorkInfo.State.CANCELLED) {
                        mRunningUploader = null;
                    }

                    if (workInfo.getState() == WorkInfo.State.FAILED) {
                        mRunningUploader = null;
                    }

                    // Reached for finished states too, so the row always shows the final state.
                    addWorkerView(workInfo);
                }
            });
        });
    }

    /**
     * Pass -1 for groupId or membershipId to select the community or personal branches of getData.
     */
    public void setParams(int groupId, Group group, int membershipId, boolean canCreateAdminStream) {
        this.mGroupId = groupId;
        this.mGroup = group;
        this.mMembershipId = membershipId;
        this.mCanCreateAll = canCreateAdminStream;
    }

    /**
     * Builds a one-time upload request that needs a network connection. It carries the upload tag,
     * so the tag-level observer sees it. REPLACE under the unique name cancels any job already
     * queued under that name and queues this one in its place.
     */
    protected void startWorker(StreamConfiguration streamConfiguration) {
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(false)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(ScheduledStreamUploadWorker.class)
                        .setConstraints(constraints)
                        .addTag(WorkManagerHelper.getUploadScheduledStreamsTag())
                        .setInputData(ScheduledStreamUploadWorker.createInputDataForUri(streamConfiguration))
                        .build();

        String uniqueUploadWorkerName = WorkManagerHelper.getUploadScheduledStreamsUniqueName(getContext());
        mWorkManager.enqueueUniqueWork(uniqueUploadWorkerName, ExistingWorkPolicy.REPLACE, uploadWorkRequest);
    }

    /**
     * Sets the page size for the base class and builds the adapter on mDataset with four click
     * handlers. The handlers only store the clicked item and show a dialog or sheet; the actual
     * work happens in the dialog callbacks.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstTimeLoad = true;
        mLoadLimit = LOAD_LIMIT;
        ScheduledStreamsRecyclerViewListAdapter.RowOptionsClick optionsClickHandler = new ScheduledStreamsRecyclerViewListAdapter.RowOptionsClick() {
            @Override
            public void onClick(Stream stream, int position) {
                streamOptionsClicked = stream;
                showListOptionsBottomSheet();
            }
        };

        ScheduledStreamsRecyclerViewListAdapter.WorkInfoCloseClick closeClickHandler = new ScheduledStreamsRecyclerViewListAdapter.WorkInfoCloseClick() {
            @Override
            public void onClick(WorkInfo workInfo) {
                // Clicks within the two-second block set by tempDisableSwitchingStates are
                // ignored, so a cancel cannot hit a row that has just changed state.
                if (mShouldAllowManuallySwitchingStates) {
                    mWorkInfoToCancel = workInfo;
                    mCancelDialog.show();
                }
            }
        };

        ScheduledStreamsRecyclerViewListAdapter.WorkInfoRetryClick retryClickHandler = new ScheduledStreamsRecyclerViewListAdapter.WorkInfoRetryClick() {
            @Override
            public void onClick(WorkInfo workInfo) {
                // A one-element array, because the anonymous Runnable below can only capture
                // effectively final locals but has to assign the parsed config.
                final StreamConfiguration[] streamConfiguration = new StreamConfiguration[1];

                if (getContext() == null) {
                    return;
                }

                // When scheduling is not allowed yet, it shows a snackbar and skips the retry.
                if (!Dalrador.canScheduleStream()) {
                    ScheduledStreamsSnackbars.makeUnableToScheduleStreamYetSnackbar(getContext(), mParentLayout, ScheduledStreamRepository.getInstance());
                } else if (mShouldAllowManuallySwitchingStates) {
                    tempDisableSwitchingStates();

                    // If we can schedule, restart the worker with last set config
                    Dalrador.setIsScheduledStreamUploadCanceled(false);
                    String packageName = getContext().getPackageName();
                    // The prefs file name swaps dots for underscores and appends a suffix, e.g.
                    // "com.example.app" becomes "com_example_appstream_config".
                    // confirmedRemoveUpload derives the same name, so both must stay in step.
                    String prefsPackageName = packageName.replace('.', '_').concat("stream_config");
                    SharedPreferences scheduledStreamConfigSharedPref = getContext().getSharedPreferences(prefsPackageName, Context.MODE_PRIVATE);
                    String streamConfigJson = scheduledStreamConfigSharedPref.getString("streamConfig", null);

                    if (streamConfigJson != null) {
                        // Dropping the tracked LiveData lets the tag-level observer adopt the new
                        // job. The 50 ms post then parses the saved JSON and enqueues it with the
                        // REPLACE policy.
                        mRunningUploader = null;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                streamConfiguration[0] = Dalrador.mGson.fromJson(streamConfigJson, StreamConfiguration.class);
                                startWorker(streamConfiguration[0]);
                            }
                        }, 50);
                    } else {
                        // With no saved config nothing is restarted; only an error is reported.
                        RavenUtils.reportError(new Exception("No shared pref. for retry "), null);
                    }
                }
            }
        };

        ScheduledStreamsRecyclerViewListAdapter.WorkInfoRemoveClick removeClickHandler = new ScheduledStreamsRecyclerViewListAdapter.WorkInfoRemoveClick() {
            @Override
            public void onClick(WorkInfo workInfo) {
                if (mShouldAllowManuallySwitchingStates) {
                    mWorkInfoToRemove = workInfo;
                    mRemoveDialog.show();
                }

            }
        };

        // The adapter shares mDataset, so all list edits in this class show through the notify
        // calls that follow them.
        mAdapter = new ScheduledStreamsRecyclerViewListAdapter(mDataset, optionsClickHandler, closeClickHandler, removeClickHandler, retryClickHandler);
        // Needed so the schedule menu item is inflated and onPrepareOptionsMenu runs.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Keeps the schedule item so onPrepareOptionsMenu can switch its visibility on each menu
        // refresh.
        inflater.inflate(R.menu.menu_scheduled_streams_list_fragment, menu);
        mScheduleStream = menu.findItem(R.id.menu_scheduled_streams_schedule_stream_menu_item);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Either the admin or the regular create permission on mGroup is enough.
     */
    private boolean canUserCreateScheduledStreams() {
        return PermissionUtils.canCreateAdminStream(mGroup) || PermissionUtils.canCreateStream(mGroup);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Null until the menu is inflated, in which case only the icon colouring runs.
        if (mScheduleStream != null) {
            if (canUserCreateScheduledStreams()) {
                mScheduleStream.setVisible(true);
            } else {
                mScheduleStream.setVisible(false);
            }
        }

        colorMenuIcons(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same gate as the empty-view button. A job already running blocks a new schedule;
        // otherwise checkIfCanScheduleStream decides.
        if (item != null && item.getItemId() == R.id.menu_scheduled_streams_schedule_stream_menu_item) {
            try {
                if (WorkManagerHelper.isUploadWorkerRunning(getContext())) {
                    // A scheduled stream worker is already running - don't allow a new one
                    ScheduledStreamsSnackbars.makeNewScheduledStreamImpossibleSnackbar(getContext(), mParentLayout);
                } else {
                    // Check if we can schedule a stream -> then switch to the stream create activity
                    checkIfCanScheduleStream();
                }
            } catch (IllegalStateException e) {
                // WorkManagerHelper can throw IllegalStateException, for example when there is no
                // context. The tap is then only reported and does nothing.
                RavenUtils.reportError(new Exception( TAG + " state exception (likely no context) when trying to access WorkManager."), null);
            }
        }

        // Returns the superclass result even when the item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // If this is the first load, get data
        if (firstTimeLoad) {
            getData();
            firstTimeLoad = false;
        }
    }

    /**
     * Three outcomes: a not-yet snackbar, the create screen, or a not-allowed snackbar when the
     * group permissions deny creating.
     */
    private void checkIfCanScheduleStream() {
        if (!Dalrador.canScheduleStream()) {
            ScheduledStreamsSnackbars.makeUnableToScheduleStreamYetSnackbar(getContext(), mParentLayout, ScheduledStreamRepository.getInstance());

            // Also do the check for permissions to create streams
        } else if (canUserCreateScheduledStreams()) {
            Intent intent = ScheduleStreamActivity.newIntent(getContext(), mGroup, mGroupId, mMembershipId, mCanCreateAll);
            startActivity(intent);
        } else {
            ScheduledStreamsSnackbars.makeNewScheduledStreamImpossibleSnackbar(getContext(), mParentLayout);
        }
    }

    /**
     * The recycler layout must be found before finishViewInit. Dialogs are rebuilt with the new
     * context on each view creation. The WorkManager observer is attached last because
     * addWorkerView touches mRecyclerLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scheduled_streams_list, container, false);
        mRecyclerLayout = root.findViewById(R.id.scheduled_streams_recycler_layout);
        mParentLayout = root.findViewById(R.id.scheduled_streams_list_parent);

        // Disable change animations
        RecyclerView.ItemAnimator animator = mRecyclerLayout.getRecyclerView().getItemAnimator();
        // A zero change duration lets the frequent notifyItemChanged calls on the upload row
        // redraw without a cross-fade.
        animator.setChangeDuration(0);

        // Set up the View manager
        mRecyclerViewManager = new PreCachingLayoutManager(getContext());
        mRecyclerViewManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewManager.setNumColumns(1);

        // Apply the border manually, only once, NO padding
        if (getContext() != null) {
            Drawable border = ContextCompat.getDrawable(getContext(), com.dalrador.androidnative.core.R.drawable.event_recycler_view_divider);
            if (border != null) {
                DividerItemDecoration decoration = new DividerItemDecoration(getContext(), LinearLayout.VERTICAL);
                decoration.setDrawable(border);
                mRecyclerLayout.getRecyclerView().addItemDecoration(decoration);
            }
        }

        finishViewInit();

        // TODO need to check if 1 action button or 2 (i.e. if group streams can be created)
        mRecyclerLayout.getRecyclerView().setLayoutManager(mRecyclerViewManager);
        // If not admin / can't create streams, hide action button
        if (canUserCreateScheduledStreams()) {
            mRecyclerLayout.showNoContentViewActionButton();
        } else {
            mRecyclerLayout.hideNoContentViewActionButton();
        }
        // Runs the same checks as the menu item, so both entry points behave the same.
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                try {
                    if (WorkManagerHelper.isUploadWorkerRunning(getContext())) {
                        // A scheduled stream worker is already running - don't allow a new one
                        ScheduledStreamsSnackbars.makeNewScheduledStreamImpossibleSnackbar(getContext(), mParentLayout);
                    } else {
                        // Check if we can schedule a stream -> then switch to the stream create activity
                        checkIfCanScheduleStream();
                    }
                } catch (IllegalStateException e) {
                    RavenUtils.reportError(new Exception(TAG + " state exception (likely no context) when trying to access WorkManager."), null);
                }
            }

        });

        makeCancelDialog(getContext());
        makeRemoveDialog(getContext());
        createDeleteAlertDialog(getContext());

        // Both options read streamOptionsClicked, which the row's options click set just before
        // the sheet opened.
        mListRowOptionsBottomSheet.setStreamOptionSelectionInterface(new ScheduledStreamsListRowOptionsBottomSheet.StreamOptionSelectionInterface() {
            @Override
            public void onEditSelection() {
                onItemEditSelected(
                        streamOptionsClicked
                );
            }

            @Override
            public void onDeleteSelection() {
                onItemDeleteSelected(
                        streamOptionsClicked
                );
            }
        });

        setupWorkManagerObserver();

        return root;
    }

    /**
     * Opens the editor for the stream. The result comes back in onActivityResult under
     * EDIT_SCHEDULED_STREAM.
     */
    private void onItemEditSelected(Stream streamClicked) {
        Intent intent = ScheduleStreamActivity.newIntent(getContext(), streamClicked, mGroup, mGroupId, mMembershipId, mCanCreateAll);
        startActivityForResult(intent, RequestCodes.EDIT_SCHEDULED_STREAM.getCode());
    }

    /**
     * Patches the matching Stream in place from the edited config instead of refetching. The start
     * string is read as wall-clock time in the config's timezone and stored as a UTC ISO-8601
     * string. For example, 10:00:00 in a UTC+2 zone is stored as 08:00 UTC. If parsing fails, the
     * current time is used.
     */
    private void updateScheduledStream(StreamConfiguration streamConfig) {
        Date scheduledStart = Calendar.getInstance().getTime();

        // If we didn't get config don't try to update return
        if (mDataset == null || streamConfig == null) {
            return;
        }

        for (int i = 0; i < mDataset.size(); i++) {
            if (mDataset.get(i) instanceof Stream) {
                Stream item = (Stream) mDataset.get(i);

                if (item.getId() == streamConfig.getStreamId()) {
                    // TODO order may be different between server and local stream
                    if (streamConfig.getStreamCategory() != null && streamConfig.getStreamCategory().id != -1) {
                        item.category = streamConfig.getStreamCategory().getStreamDotCategoryVersion();
                    } else {
                        item.category = null;
                    }

                    item.title = streamConfig.getStreamTitle();
                    item.description = streamConfig.getStreamDescription();

                    // Parse date from Backend string start time from response, falling back to now
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an
                    // unknown zone is read as UTC rather than failing.
                    sdf.setTimeZone(TimeZone.getTimeZone(streamConfig.timezone));
                    Date date = scheduledStart;
                    try {
                        date = sdf.parse(streamConfig.getStartTime());
                    } catch (ParseException e) {
                        RavenUtils.reportError(e, null);
                    }
                    String dateInUtcFormat = TimestampUtils.getUtcFormatIso8601String(date);
                    item.scheduledStart = dateInUtcFormat;
                    item.scheduledTimezone = streamConfig.timezone;

                    item.isChatEnabled = streamConfig.isChatEnabled();
                    item.keepRecording = streamConfig.isRecordingEnabled();
                    item.postToFeed = streamConfig.isPostToFeedEnabled();

                    // Update the item
                    DLog.i("Notifying item changed in updateScheduledStream");
                    // The item is the same object that was edited. Setting it again and notifying
                    // position i redraws only that row.
                    mDataset.set(i, item);
                    // TODO calculate the position from mLoadLimit
                    mAdapter.notifyItemChanged(i);
                    // Only the first Stream with the matching id is updated.
                    break;
                }
            }
        }
    }

    /**
     * Non-OK results are ignored. The completion snackbar shows after an OK edit result even when
     * the intent carried no configuration.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        RequestCodes code = RequestCodes.fromInt(requestCode);
        if (code != null) {
            switch (code) {
                case EDIT_SCHEDULED_STREAM:
                    // TODO after editing we still need to get data after this i think? Possibly bundle the data sent from the update stream
                    StreamConfiguration streamConfig = intent.getParcelableExtra("STREAM_CONFIGURATION");
                    if (streamConfig != null) {
                        updateScheduledStream(streamConfig);
                    }
                    ScheduledStreamsSnackbars.makeScheduledStreamUpdateCompleteSnackbar(getContext(), mParentLayout);
                    break;
            }
        }
    }

    /**
     * The parameter is not used; the delete dialog's confirm callback acts on
     * streamOptionsClicked.
     */
    private void onItemDeleteSelected(Stream streamClicked) {
        mDeleteDialog.show();
    }

    /**
     * Does nothing while the fragment is detached from an activity.
     */
    private void showListOptionsBottomSheet() {
        if (getActivity() != null) {
            mListRowOptionsBottomSheet.show(
                    getActivity().getSupportFragmentManager(), "ScheduledStreamsListRowOptionsBottomSheet");
        }
    }

    /**
     * Confirming runs confirmedDeleteStream; cancelling just closes the dialog.
     */
    private void createDeleteAlertDialog(Context context) {
        CustomAlertDialogBuilder deleteAlertDialogBuilder = new CustomAlertDialogBuilder(context);
        deleteAlertDialogBuilder.setCancelButtonTextAllCaps(true)
                .setCancelButtonShown(true)
                .setTitleText(R.string.scheduled_streams__delete_upload_alert_dialog_title)
                .setMessageText(R.string.scheduled_streams__delete_upload_alert_dialog_message)
                .setCancelText(R.string.scheduled_streams__delete_upload_alert_cancel_button_title)
                .setConfirmText(R.string.scheduled_streams__delete_upload_alert_confirm_button_title)
                .setCancelButtonBackgroundColor(R.color.white)
                .setConfirmButtonBackgroundColor(R.color.red_500)
                .setConfirmCallback(() -> confirmedDeleteStream());

        mDeleteDialog = deleteAlertDialogBuilder.create();
    }

    /**
     * Confirming runs confirmedCancelUpload on the WorkInfo stored by the close click.
     */
    private void makeCancelDialog(Context context) {
        CustomAlertDialogBuilder cancelDialogBuilder = new CustomAlertDialogBuilder(context);
        cancelDialogBuilder.setCancelButtonTextAllCaps(true)
                .setCancelButtonShown(true)
                .setTitleText(R.string.scheduled_streams__cancel_upload_alert_dialog_title)
                .setMessageText(R.string.scheduled_streams__cancel_upload_alert_dialog_message)
                .setCancelText(R.string.scheduled_streams__cancel_upload_alert_cancel_button_title)
                .setConfirmText(R.string.scheduled_streams__cancel_upload_alert_confirm_button_title)
                .setCancelButtonBackgroundColor(R.color.white)
                .setConfirmButtonBackgroundColor(R.color.red_500)
                .setConfirmCallback(() -> confirmedCancelUpload());

        mCancelDialog = cancelDialogBuilder.create();
    }

    /**
     * Confirming runs confirmedRemoveUpload on the WorkInfo stored by the remove click.
     */
    private void makeRemoveDialog(Context context) {
        CustomAlertDialogBuilder removeDialogBuilder = new CustomAlertDialogBuilder(context);
        removeDialogBuilder.setCancelButtonTextAllCaps(true)
                .setCancelButtonShown(true)
                .setTitleText(R.string.scheduled_streams__remove_upload_alert_dialog_title)
                .setMessageText(R.string.scheduled_streams__remove_upload_alert_dialog_message)
                .setCancelText(R.string.scheduled_streams__remove_upload_alert_cancel_button_title)
                .setConfirmText(R.string.scheduled_streams__remove_upload_alert_confirm_button_title)
                .setCancelButtonBackgroundColor(R.color.white)
                .setConfirmButtonBackgroundColor(R.color.red_500)
                .setConfirmCallback(() -> confirmedRemoveUpload());

        mRemoveDialog = removeDialogBuilder.create();
    }

    /**
     * Removes the stream and also drops its section header if that header would be left with no
     * streams. Example: for [Today, A, Week, B], deleting B (i=3, last) removes B and then Week,
     * giving [Today, A]. Deleting A (i=1, Week at 2) instead removes A and then Today, giving
     * [Week, B]. idxBefore is still valid after the first removal because it lies before i.
     */
    private synchronized void deleteStreamFromDataSet(Stream stream) {
        // find if the stream to be deleted exists in the data set
        // need to check if CURRENT type before & AFTER deletion -> KEEP type header, no current types AFTER, REMOVE type header (i.e. the last one)
        for (int i = 0; i < mDataset.size(); i++) {
            if (mDataset.get(i) instanceof Stream) {
                Stream streamToComp = (Stream) mDataset.get(i);
                // Found the stream!
                if (streamToComp.id == stream.id) {
                    // Get the indices around the current element
                    int idxBefore = i - 1;
                    int idxAfter = i + 1;
                    int listLength = mDataset.size() - 1;

                    // Whether or not the next and previous objects are headers - TODO refactor if/else here
                    boolean shouldDeletePreviousObject = false;
                    boolean shouldDeleteNextObject;
                    if (idxBefore >= 0 && mDataset.get(idxBefore) instanceof RecyclerSectionHeader) {
                        shouldDeletePreviousObject = true;
                    }

                    // The first test short-circuits when i is the last index, so idxAfter is never
                    // read out of range.
                    shouldDeleteNextObject = i >= listLength || mDataset.get(idxAfter) instanceof RecyclerSectionHeader;

                    // Actually remove current
                    mDataset.remove(i);
                    mAdapter.notifyItemRemoved(i);

                    // But if we had a header before which we're about to lose
                    // and there's either no current after or only a header after
                    // remove the now orphaned header
                    if (shouldDeletePreviousObject && shouldDeleteNextObject) {
                        mDataset.remove(idxBefore);
                        mAdapter.notifyItemRemoved(idxBefore);
                    }

                    // If nothing is left, show the no content view
                    if (mDataset.size() == 0) {
                        mRecyclerLayout.showNoContentView();
                    }

                    // Return since we found what we were looking for
                    return;
                }
            }
        }

        // Reached only when no Stream in the list has this id.
        RavenUtils.reportError(new Exception("Stream to Delete doesn't exist in Data Set anymore"), null);
    }

    /**
     * A delete is sent as an update that marks the stream cancelled; the stream's current
     * configuration is sent along. The cancel time is formatted in the device's default timezone.
     * The endpoint is picked in this order: group stream, then authored stream, then community
     * stream. The row is removed only after the server reports success.
     */
    private void confirmedDeleteStream() {
        if (streamOptionsClicked == null) {
            RavenUtils.reportError(new Exception( "Error: confirmedDeleteStream: "), null);
            return;
        }
        // Captured in a final local, so the success handler removes the stream that was sent even
        // if another row's options are opened while the request is in flight.
        final Stream streamToDelete = streamOptionsClicked;

        StreamConfiguration streamConfiguration = StreamConfiguration.getStreamConfiguration(streamOptionsClicked);
        HashMap<String, Object> params = streamConfiguration.getUpdateParams();
        // Add the cancelled fields
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();
        String dateToSend = inputFormat.format(date);
        params.put("scheduled_canceled", dateToSend);
        params.put("is_scheduled_canceled", "on");

        String url = "";
        if (streamOptionsClicked.group != null) {
            url = Endpoints.postUpdateGroupStream(streamOptionsClicked.group.id, streamOptionsClicked.id);
        } else if (streamOptionsClicked.author != null) {
            url = Endpoints.postUpdateStream(streamOptionsClicked.id);
        } else {
            url = Endpoints.postUpdateCommunityStream(streamOptionsClicked.id);
        }
        DLog.d("confirmedDeleteStream: endpoint: " + url);

        DLog.flattenMap(params, TAG);

        CustomHttpResponseHandler handler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
                deleteStreamFromDataSet(streamToDelete);

                // The snackbar is posted 100 ms later, after the row removal has been dispatched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScheduledStreamsSnackbars.makeStreamDeletedSnackBar(getContext(), mParentLayout);
                    }
                }, 100);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String rawJsonResponse) {
                // Scheduled Stream backend call to remove the stream was unsuccessful, log an error
                if (statusCode != 400) {
                    HashMap<String, String> extras = new HashMap<>();
                    if (streamOptionsClicked != null) {
                        extras.put("stream_id", streamOptionsClicked.getId() + "");
                    } else {
                        extras.put("streamOptionsClicked", "was null");
                    }
                    extras.put("errorResponse", rawJsonResponse);
                    RavenUtils.reportError(new Exception("Error: confirmedDeleteStream: "), extras);
                }
            }

            @Override
            protected void onFailureCompletion() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScheduledStreamsSnackbars.makeStreamDeleteFailedSnackBar(getContext(), mParentLayout);
                    }
                }, 100);
            }
        };

        Request.post(getContext(), url, params, handler);
    }

    /**
     * Keeps the layout where index 0 is the uploading header and index 1 the WorkInfo. The first
     * call, or any call after the list was emptied, inserts both rows, clears loader and empty
     * views, scrolls to the top and blocks manual state changes for two seconds. Later calls only
     * replace index 1.
     */
    final void addWorkerView(WorkInfo workInfo) {
        if (!mIsUploadWorkerDisplayed || mDataset.size() == 0) {
            //Add the section header
            RecyclerSectionHeader recyclerSectionHeader = new RecyclerSectionHeader(this.getResources().getString(R.string.scheduled_streams__uploading_view__uploading_title));
            mDataset.add(0, recyclerSectionHeader);

            //Add the work info
            mDataset.add(1, workInfo);
            mAdapter.notifyItemInserted(0);
            mAdapter.notifyItemInserted(1);
            mRecyclerLayout.setLoadingData(false);
            mRecyclerLayout.hideLoader();
            mRecyclerLayout.hideNoContentView();
            mIsUploadWorkerDisplayed = true;

            // Scroll to top
            if (mRecyclerLayout != null) {
                mRecyclerLayout.getRecyclerView().scrollToPosition(0);
            }

            tempDisableSwitchingStates();
        } else {
            // We already have an upload item, just set the current worker info
            mDataset.set(1, workInfo);
            mAdapter.notifyItemChanged(1);
        }
    }

    /**
     * Only asks WorkManager to cancel the job. The row stays, and the per-id observer later shows
     * the cancelled state.
     */
    private void confirmedCancelUpload() {
        DLog.i("Confirming cancel for work info");

        tempDisableSwitchingStates();
        Dalrador.setIsScheduledStreamUploadCanceled(true);

        if (mWorkInfoToCancel != null) {
            DLog.i("Work Info wasn't null");
            mWorkManager.cancelWorkById(mWorkInfoToCancel.getId());
        }
    }

    // Blocks manual state changes in the UI for two seconds
    private void tempDisableSwitchingStates() {
        mShouldAllowManuallySwitchingStates = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mShouldAllowManuallySwitchingStates = true;
            }
        }, 2000);
    }

    /**
     * Removes position 0 twice, first the header and then the WorkInfo that moved into its place,
     * then cancels the job and clears the saved config so a retry cannot restart it. pruneWork
     * deletes finished job records, so the tag query stops returning them and does not re-add the
     * row.
     */
    private void confirmedRemoveUpload() {
        if (mWorkInfoToRemove != null && mIsUploadWorkerDisplayed) {
            mDataset.remove(0);
            mAdapter.notifyItemRemoved(0);

            mDataset.remove(0);
            mAdapter.notifyItemRemoved(0);

            if (mDataset.size() == 0) {
                mRecyclerLayout.showNoContentView();
            }

            // Cancel the work id and clear the shared pref,
            //  just in case we got a link with only worker but no shared pref
            DLog.i("Cancelling work by id again in Remove");
            mWorkManager.cancelWorkById(mWorkInfoToRemove.getId());
            if (getContext() != null) {
                String packageName = getContext().getPackageName();
                String prefsPackageName = packageName.replace('.', '_').concat("stream_config");
                SharedPreferences scheduledStreamConfigSharedPref = getContext().getSharedPreferences(prefsPackageName, Context.MODE_PRIVATE);
                if (scheduledStreamConfigSharedPref != null) {
                    DLog.i("Committing remove for SharedPref file");
                    // commit writes synchronously, so the config is gone before this method
                    // returns.
                    scheduledStreamConfigSharedPref.edit().clear().commit();
                }
            }
        }

        // Reset even when nothing was removed, so the next addWorkerView inserts a fresh header
        // and row.
        mIsUploadWorkerDisplayed = false;
        // Remove any old work
        mWorkManager.pruneWork();
    }

    @Override
    public int getTitle() {
        return R.string.scheduled_streams__scheduled_streams_list__fragment_title;
    }

    /**
     * Only sets the base class's initialized flag; loading starts from onStart.
     */
    @Override
    public void initialize() {
        if (!mIsInitialized) {
            mIsInitialized = true;
        }
    }

    // TODO - Show number on the recycler view per group / personal / community
    @Override
    public void getData() {
        CustomHttpResponseHandler handler = new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
                renderData(Dalrador.mGson.fromJson(rawJsonResponse, StreamsResponse.class));
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String rawJsonResponse) {
                // Passes the status, the raw body and a localized error message to the base
                // class's failure handling.
                onGetDataFailure("StoreRepository.getStorePointsBundles()", statusCode, rawJsonResponse,
                        getResources().getString(com.dalrador.androidnative.core.R.string.streams__get_streams__error_message));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        };

        if (mGroupId != -1) {
            if (mMembershipId != -1) {
                ScheduledStreamRepository.getInstance().getGroupPersonalStreams(handler, mGroupId, mCurrentPage, mLoadLimit);
            } else {
                ScheduledStreamRepository.getInstance().getGroupStreams(handler, mGroupId, mCurrentPage, mLoadLimit);
            }
        } else {
            if (mMembershipId == -1) {
                ScheduledStreamRepository.getInstance().getCommunityStreams(handler, mCurrentPage, mLoadLimit);
            } else {
                ScheduledStreamRepository.getInstance().getPersonalStreams(handler, mCurrentPage, mLoadLimit);
            }
        }

    }

    /**
     * Appends streams in response order. A header is added the first time each bucket appears
     * since the last refresh, so with several pages a later stream joins the list under the most
     * recent header. A null timezone id makes getTimeZone throw; the exception is caught and the
     * stream is skipped and reported.
     */
    private void separateStreams(StreamsResponse fromBackendStreams) {
        if (fromBackendStreams == null || fromBackendStreams.data == null) {
            return;
        }

        for (int i = 0; i < fromBackendStreams.data.length; i++) {

            // Stops partway through if the fragment loses its context, leaving the streams added
            // so far.
            if (getContext() == null) {
                return;
            }

            Stream streamToAdd = fromBackendStreams.data[i];
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
            TimeZone timeZone = null;
            try {
                timeZone = TimeZone.getTimeZone(streamToAdd.scheduledTimezone);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Date streamDate = null;
            if (timeZone != null && streamToAdd.scheduledStart != null) {
                formatter.setTimeZone(timeZone);
                try {
                    streamDate = formatter.parse(streamToAdd.scheduledStart);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Don't render the stream if we can't show appropriate sections for date etc.
            if (timeZone != null && streamDate != null) {
                // Streams earlier than today are also placed under the today header.
                if (DateTimeUtils.isToday(streamDate) || DateTimeUtils.isBeforeDay(streamDate, Calendar.getInstance().getTime())) {
                    if (!mIsStreamTodayShown) {
                        mIsStreamTodayShown = true;
                        RecyclerSectionHeader recyclerSectionHeader = new RecyclerSectionHeader(getLiveTodaySectionHeaderText());
                        mDataset.add(recyclerSectionHeader);
                    }
                } else if (DateTimeUtils.isWithinDaysFuture(streamDate, 7)) {
                    if (!mIsStreamThisWeekShown) {
                        mIsStreamThisWeekShown = true;
                        RecyclerSectionHeader recyclerSectionHeader = new RecyclerSectionHeader(getLiveThisWeekSectionHeaderText());
                        mDataset.add(recyclerSectionHeader);
                    }
                } else {
                    if (!mIsStreamUpcomingShown) {
                        mIsStreamUpcomingShown = true;
                        RecyclerSectionHeader recyclerSectionHeader = new RecyclerSectionHeader(getLiveFutureSectionHeaderText());
                        mDataset.add(recyclerSectionHeader);
                    }
                }

                // Add the stream to the list
                mDataset.add(streamToAdd);
            } else {
                // A stream whose start or timezone could not be resolved is left out of the list
                // and reported with both raw values.
                HashMap<String, String> extras = new HashMap<>();
                extras.put("scheduledStart", streamToAdd.scheduledStart);
                extras.put("scheduledTimezone", streamToAdd.scheduledTimezone);
                RavenUtils.reportError(new Exception(TAG + ": Stream Date from backend rendered null "), extras);
            }
        }
    }

    /**
     * Uppercased with the default locale. getContext must be non-null here, which separateStreams
     * checks before it calls this.
     */
    private String getLiveTodaySectionHeaderText() {
        return getContext().getResources().getString(R.string.scheduled_streams__stream_list__live_today).toUpperCase();
    }

    private String getLiveThisWeekSectionHeaderText() {
        return getContext().getResources().getString(R.string.scheduled_streams__stream_list__live_this_week).toUpperCase();
    }

    private String getLiveFutureSectionHeaderText() {
        return getContext().getResources().getString(R.string.scheduled_streams__stream_list__upcoming_section_header).toUpperCase();
    }

    /**
     * An empty page skips separation but still goes through finishRenderData, so the base class
     * can end loading or show the empty view.
     */
    protected void renderData(StreamsResponse response) {
        if (response.data != null && response.data.length != 0) {
            separateStreams(response);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    /**
     * While a load is in progress, it re-posts itself every 100 ms until the layout is idle. It
     * then clears the list and the section flags, drops worker tracking, re-attaches the observer
     * (which may re-add the upload row) and fetches the first page again.
     */
    @Override
    public void refresh() {
        mRecyclerLayout.showLoader();
        if (!mRecyclerLayout.isLoadingData()) {
            super.refresh();
            mDataset.clear();
            mAdapter.notifyDataSetChanged();

            // Reset the bools
            mIsStreamTodayShown = false;
            mIsStreamThisWeekShown = false;
            mIsStreamUpcomingShown = false;
            if (mRunningUploader != null) {
                mRunningUploader.removeObservers(this);
            }
            mRunningUploader = null;
            mIsUploadWorkerDisplayed = false;

            setupWorkManagerObserver();
            getData();
        } else {
            // wait and try again in 100 ms
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 100);
        }
    }

    /**
     * Appends the next page. The section flags stay set, so headers already shown are not
     * repeated.
     */
    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public boolean shouldCloseActivityOnBackPressed() {
        return mShouldCloseOnBackPressed;
    }

    @Override
    public void setShouldCloseActivityOnBackPressed(boolean shouldClose) {
        this.mShouldCloseOnBackPressed = shouldClose;
    }

    /**
     * Acts only when closing is enabled and the activity implements the same interface. It tells
     * the activity to close, then triggers its back press.
     */
    @Override
    public void handleBackButtonPressed() {
        if (shouldCloseActivityOnBackPressed() && getActivity() != null && getActivity() instanceof Callbacks.BackStackUtils) {
            ((Callbacks.BackStackUtils) getActivity()).setShouldCloseActivityOnBackPressed(true);
            getActivity().onBackPressed();
        }
    }
}
