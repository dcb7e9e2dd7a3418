/*
 * The form state lives in fields: mStartDate and the two set flags, mTimezone, mCategory,
 * mContentToUpload and mVideoDurationSeconds, filled by the pickers, by onActivityResult and, in
 * edit mode, by fillFromStream. A non-null mStream marks edit mode everywhere. submit runs
 * validate, then buildConfiguration turns the fields into a StreamConfiguration. From there an
 * edit goes to updateStream as a POST. A new stream first passes two local checks, then a server
 * availability check routed by group, community or account, and only then is the worker enqueued
 * and the screen closed.
 */
package com.dalrador.androidnative.base.modules.scheduledstreams.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.TimezonePickerDialogActivity;
import com.dalrador.androidnative.base.modules.scheduledstreams.models.StreamConfiguration;
import com.dalrador.androidnative.base.modules.scheduledstreams.repositories.ScheduledStreamRepository;
import com.dalrador.androidnative.base.modules.scheduledstreams.utils.ScheduledStreamUploadWorker;
import com.dalrador.androidnative.base.modules.scheduledstreams.utils.ScheduledStreamsSnackbars;
import com.dalrador.androidnative.base.modules.scheduledstreams.utils.WorkManagerHelper;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.StreamCategory;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.util.TimestampUtils;
import com.dalrador.androidnative.streaming.activities.StreamCategorySelectActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Headers;

/**
 * Schedules a stream from a video on the device, or edits one already scheduled. A new stream is
 * checked against the schedule first; the video is then uploaded by ScheduledStreamUploadWorker,
 * whose progress the scheduled streams list shows. An edit is sent at once and returned to the
 * caller as "STREAM_CONFIGURATION".
 */
public class ScheduleStreamActivity extends BaseDalradorActivity {

    /**
     * Intent extra keys: the stream and the group travel as Gson JSON, the rest as primitives.
     */
    private static final String KEY_STREAM = "stream";
    private static final String KEY_GROUP = "group";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_MEMBERSHIP_ID = "membership_id";
    private static final String KEY_CAN_CREATE_ALL = "can_create_all";

    /**
     * Limits checked in validate against trimmed text; a 100-character title passes and 101 fails.
     */
    private static final int TITLE_MAX_LENGTH = 100;
    private static final int DESCRIPTION_MAX_LENGTH = 1000;

    private View mParentLayout;
    private EditText mTitleEditText;
    private EditText mDescriptionEditText;
    private TextView mVideoNameText;
    private Button mDateButton;
    private Button mTimeButton;
    private Button mTimezoneButton;
    private Button mCategoryButton;
    private RadioGroup mStreamAsRadioGroup;
    private RadioButton mStreamAsOtherButton;
    private SwitchCompat mChatSwitch;
    private SwitchCompat mRecordingSwitch;
    private SwitchCompat mPostToFeedSwitch;
    private Button mSubmitButton;
    private ProgressBar mProgressBar;

    /**
     * Non-null means the screen edits an existing stream; it is set once in onCreate and never
     * replaced.
     */
    private Stream mStream;
    private Group mGroup;
    /**
     * -1 when no group was given; the "other" choice then means the community instead of the
     * group.
     */
    private int mGroupId;
    /**
     * -1 when absent; together with mCanCreateAll this picks which radio button starts checked.
     */
    private int mMembershipId;
    private boolean mCanCreateAll;

    /**
     * Calendar.getInstance and the SimpleDateFormat used later both work in the device's default
     * zone, so the formatted start time is exactly the date and time picked on screen, whatever
     * mTimezone holds.
     */
    private Calendar mStartDate;
    /**
     * Starts as the device zone; only its ID is sent, next to the start time.
     */
    private TimeZone mTimezone = TimeZone.getDefault();
    /**
     * Both flags must be true for validate to pass; mStartDate alone can't show this, because it
     * starts at the moment the form opened.
     */
    private boolean mIsDateSet = false;
    private boolean mIsTimeSet = false;
    /**
     * Null until a video is picked; validate requires it only for a new stream.
     */
    private StreamConfiguration.ContentToUpload mContentToUpload;
    /**
     * Whole seconds, truncated: a duration of 90500 ms gives 90. It stays 0 when the duration
     * can't be read.
     */
    private long mVideoDurationSeconds;
    private StreamCategory mCategory;

    /**
     * The group is optional and is added only when non-null; callers pass -1 for groupId or
     * membershipId to mean none, matching the defaults read back in onCreate.
     */
    public static Intent newIntent(Context context, Group group, int groupId, int membershipId, boolean canCreateAll) {
        Intent intent = new Intent(context, ScheduleStreamActivity.class);
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_MEMBERSHIP_ID, membershipId);
        intent.putExtra(KEY_CAN_CREATE_ALL, canCreateAll);
        return intent;
    }

    /**
     * Builds the same extras as the new-stream intent and adds the stream, whose presence puts
     * onCreate into edit mode.
     */
    public static Intent newIntent(Context context, Stream stream, Group group, int groupId, int membershipId, boolean canCreateAll) {
        Intent intent = newIntent(context, group, groupId, membershipId, canCreateAll);
        intent.putExtra(KEY_STREAM, Dalrador.mGson.toJson(stream));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_stream);

        Toolbar toolbar = findViewById(R.id.schedule_stream_toolbar);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(KEY_STREAM)) {
            mStream = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_STREAM), Stream.class);
        }
        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }
        // Missing extras fall back to -1 and false, the same sentinels the intents use for none.
        mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
        mMembershipId = getIntent().getIntExtra(KEY_MEMBERSHIP_ID, -1);
        mCanCreateAll = getIntent().getBooleanExtra(KEY_CAN_CREATE_ALL, false);

        // initViews must run before fillFromStream, which writes into the views and into the
        // mStartDate created here.
        initViews();

        if (mStream != null) {
            fillFromStream();
        }
    }

    private void initViews() {
        mParentLayout = findViewById(R.id.schedule_stream_parent);
        mTitleEditText = findViewById(R.id.schedule_stream_title_edit_text);
        mDescriptionEditText = findViewById(R.id.schedule_stream_description_edit_text);
        mVideoNameText = findViewById(R.id.schedule_stream_video_name_text);
        mDateButton = findViewById(R.id.schedule_stream_date_button);
        mTimeButton = findViewById(R.id.schedule_stream_time_button);
        mTimezoneButton = findViewById(R.id.schedule_stream_timezone_button);
        mCategoryButton = findViewById(R.id.schedule_stream_category_button);
        mStreamAsRadioGroup = findViewById(R.id.schedule_stream_stream_as_radio_group);
        mStreamAsOtherButton = findViewById(R.id.schedule_stream_stream_as_other);
        mChatSwitch = findViewById(R.id.schedule_stream_chat_switch);
        mRecordingSwitch = findViewById(R.id.schedule_stream_recording_switch);
        mPostToFeedSwitch = findViewById(R.id.schedule_stream_post_to_feed_switch);
        mSubmitButton = findViewById(R.id.schedule_stream_submit_button);
        mProgressBar = findViewById(R.id.schedule_stream_progress_bar);
        Button selectVideoButton = findViewById(R.id.schedule_stream_select_video_button);
        View streamAsContainer = findViewById(R.id.schedule_stream_stream_as_container);

        mStartDate = Calendar.getInstance();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mStream != null ? R.string.schedule_stream_edit_title : R.string.schedule_stream_title);
        }

        // Streaming as the group or the community is offered only to those allowed to create
        // admin streams; the list opened without a membership id starts on that choice.
        mStreamAsOtherButton.setText(mGroupId != -1 ? R.string.schedule_stream_as_group : R.string.schedule_stream_as_community);
        // The radio group is hidden when editing or when mCanCreateAll is false; a choice is still
        // checked below, so buildConfiguration always reads a defined button.
        if (mStream != null || !mCanCreateAll) {
            streamAsContainer.setVisibility(View.GONE);
        }
        // With mCanCreateAll true and mMembershipId -1, "other" starts checked; with a membership
        // id such as 42, or without mCanCreateAll, the account button does.
        mStreamAsRadioGroup.check(mCanCreateAll && mMembershipId == -1 ? R.id.schedule_stream_stream_as_other : R.id.schedule_stream_stream_as_account);

        // The video of a scheduled stream can't be replaced, only its details.
        if (mStream != null) {
            selectVideoButton.setVisibility(View.GONE);
            mSubmitButton.setText(R.string.schedule_stream_save);
        }

        // ACTION_OPEN_DOCUMENT returns a document URI, and for such a URI onVideoSelected can ask
        // for a persistable read grant.
        selectVideoButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
            startActivityForResult(intent, RequestCodes.SELECT_MEDIA.getCode());
        });

        mDateButton.setOnClickListener(v -> openDatePicker());
        mTimeButton.setOnClickListener(v -> openTimePicker());
        mTimezoneButton.setText(TimestampUtils.getReadableTimezone(mTimezone));
        // The picker gets the current zone and the chosen start instant, and its answer returns
        // under KEY_TIMEZONE in onActivityResult.
        mTimezoneButton.setOnClickListener(v -> startActivityForResult(TimezonePickerDialogActivity.newIntent(this, mTimezone,
                R.id.schedule_stream_timezone_button, mStartDate.getTime()), RequestCodes.SELECT_TIMEZONE.getCode()));
        // The chosen category comes back as JSON in the "category" extra.
        mCategoryButton.setOnClickListener(v ->
                startActivityForResult(new Intent(this, StreamCategorySelectActivity.class), RequestCodes.SELECT_CATEGORY.getCode()));
        mSubmitButton.setOnClickListener(v -> submit());
    }

    private void fillFromStream() {
        // Prefills the form from the stream's stored configuration; the same conversion is the
        // starting point for buildConfiguration in edit mode.
        StreamConfiguration configuration = StreamConfiguration.getStreamConfiguration(mStream);
        mTitleEditText.setText(configuration.getStreamTitle());
        mDescriptionEditText.setText(configuration.getStreamDescription());
        mChatSwitch.setChecked(configuration.isChatEnabled());
        mRecordingSwitch.setChecked(configuration.isRecordingEnabled());
        mPostToFeedSwitch.setChecked(configuration.isPostToFeedEnabled());
        mCategory = configuration.getStreamCategory();
        showCategory();

        // Without a stored zone, the device zone from the field initializer stays in effect.
        if (configuration.getTimezone() != null) {
            mTimezone = TimeZone.getTimeZone(configuration.getTimezone());
            mTimezoneButton.setText(TimestampUtils.getReadableTimezone(mTimezone));
        }
        // The stored text is parsed with the device's default zone, the same zone
        // buildConfiguration formats with, so a stored 18:30 shows as 18:30 whatever the stream's
        // zone is.
        if (configuration.getStartTime() != null && configuration.getTimezone() != null) {
            // The date and time are shown as written, in the stream's own zone.
            SimpleDateFormat format = new SimpleDateFormat(StreamConfiguration.START_TIME_FORMAT, Locale.ENGLISH);
            try {
                mStartDate.setTime(format.parse(configuration.getStartTime()));
                mIsDateSet = true;
                mIsTimeSet = true;
                showDateTime();
            } catch (ParseException e) {
                RavenUtils.reportError(e, null);
            }
        }
    }

    private void openDatePicker() {
        // Only the year, month and day change; the hour and minute already in mStartDate are kept.
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.DateTimePickerDialogTheme, (view, year, month, dayOfMonth) -> {
            mStartDate.set(year, month, dayOfMonth);
            mIsDateSet = true;
            showDateTime();
        }, mStartDate.get(Calendar.YEAR), mStartDate.get(Calendar.MONTH), mStartDate.get(Calendar.DAY_OF_MONTH));
        // Streams are scheduled from today on.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }

    private void openTimePicker() {
        new TimePickerDialog(this, R.style.DateTimePickerDialogTheme, (view, hourOfDay, minute) -> {
            // Seconds are zeroed so that seconds left over from Calendar.getInstance don't carry
            // into the start time.
            mStartDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mStartDate.set(Calendar.MINUTE, minute);
            mStartDate.set(Calendar.SECOND, 0);
            mIsTimeSet = true;
            showDateTime();
        }, mStartDate.get(Calendar.HOUR_OF_DAY), mStartDate.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(this)).show();
    }

    /**
     * Each button changes only after its own part has been set, so an unpicked date or time keeps
     * its label; both use the default locale and zone.
     */
    private void showDateTime() {
        if (mIsDateSet) {
            mDateButton.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(mStartDate.getTime()));
        }
        if (mIsTimeSet) {
            mTimeButton.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(mStartDate.getTime()));
        }
    }

    private void showCategory() {
        if (mCategory != null && mCategory.name != null) {
            mCategoryButton.setText(mCategory.name);
        } else {
            mCategoryButton.setText(R.string.schedule_stream_select_category);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, leaves the form unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        // Request codes that match none of the three branches below are ignored.
        RequestCodes code = RequestCodes.fromInt(requestCode);
        if (code == RequestCodes.SELECT_MEDIA && data.getData() != null) {
            onVideoSelected(data.getData());
        } else if (code == RequestCodes.SELECT_CATEGORY && data.hasExtra("category")) {
            mCategory = Dalrador.mGson.fromJson(data.getStringExtra("category"), StreamCategory.class);
            showCategory();
        } else if (code == RequestCodes.SELECT_TIMEZONE && data.hasExtra(TimezonePickerDialogActivity.KEY_TIMEZONE)) {
            // The timezone picker returns a TimeZone as a Serializable extra, not as JSON.
            mTimezone = (TimeZone) data.getSerializableExtra(TimezonePickerDialogActivity.KEY_TIMEZONE);
            mTimezoneButton.setText(TimestampUtils.getReadableTimezone(mTimezone));
        }
    }

    /**
     * Each pick replaces the earlier video, its size and its duration.
     */
    private void onVideoSelected(Uri uri) {
        // The worker reads the video later, so read access is kept past this screen when the
        // provider allows it.
        try {
            // This throws SecurityException when the provider offers no persistable grant; the
            // error is only reported as a warning, and the pick goes on.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            RavenUtils.reportWarning(e, null);
        }

        // Used as the fallback name when the provider gives no DISPLAY_NAME column or value.
        String displayName = uri.getLastPathSegment();
        // 0 means the size is unknown, either because the cursor is empty or because there is no
        // SIZE column.
        long size = 0;
        // try-with-resources closes the cursor and accepts a null one, which the check below
        // handles.
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex != -1 && cursor.getString(nameIndex) != null) {
                    displayName = cursor.getString(nameIndex);
                }
                if (sizeIndex != -1) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        }

        // Reset first so the duration of a previously picked video never carries over.
        mVideoDurationSeconds = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // The metadata value is in milliseconds as text; "12345" becomes 12 seconds.
                mVideoDurationSeconds = Long.parseLong(duration) / 1000;
            }
        } catch (RuntimeException e) {
            RavenUtils.reportWarning(e, null);
        } finally {
            // A failing release is only reported, so it can't stop the pick from being recorded.
            try {
                retriever.release();
            } catch (Exception e) {
                RavenUtils.reportWarning(e, null);
            }
        }

        // Recorded only after every read above, so the URI, size and name stored together all
        // describe this pick.
        mContentToUpload = new StreamConfiguration.ContentToUpload(uri, size, displayName);
        mVideoNameText.setText(displayName);
        mVideoNameText.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in order, and the first failure shows its snackbar and returns false. An edit
     * skips the video check, and an empty title or description passes.
     */
    private boolean validate() {
        String title = mTitleEditText.getText().toString().trim();
        String description = mDescriptionEditText.getText().toString().trim();

        if (mStream == null && mContentToUpload == null) {
            ScheduledStreamsSnackbars.makeNewScheduledStreamNoVideoSnackbar(this, mParentLayout);
            return false;
        }
        if (!mIsDateSet || !mIsTimeSet) {
            ScheduledStreamsSnackbars.makeNewScheduledStreamNoDateTimeSnackbar(this, mParentLayout);
            return false;
        }
        // Measured after trimming, so surrounding spaces don't count toward the 100-character
        // limit.
        if (title.length() > TITLE_MAX_LENGTH) {
            ScheduledStreamsSnackbars.makeTitleTooLongSnackbar(this, mParentLayout, ScheduledStreamRepository.getInstance(), title.length(), TITLE_MAX_LENGTH);
            return false;
        }
        if (description.length() > DESCRIPTION_MAX_LENGTH) {
            ScheduledStreamsSnackbars.makeDescriptionTooLongSnackbar(this, mParentLayout, description.length(), DESCRIPTION_MAX_LENGTH);
            return false;
        }
        return true;
    }

    private StreamConfiguration buildConfiguration() {
        // In edit mode the stream's stored configuration is the base, so settings that the form
        // doesn't show keep their stored values.
        StreamConfiguration configuration = mStream != null ? StreamConfiguration.getStreamConfiguration(mStream) : new StreamConfiguration();

        // The picked date and time are the wall-clock time in the form's zone.
        SimpleDateFormat format = new SimpleDateFormat(StreamConfiguration.START_TIME_FORMAT, Locale.ENGLISH);

        // Only the zone ID is stored; the start time below is wall-clock text in that zone.
        configuration.setTimezone(mTimezone.getID());
        configuration.setStartTime(format.format(mStartDate.getTime()));
        configuration.setStreamTitle(mTitleEditText.getText().toString().trim());
        configuration.setStreamDescription(mDescriptionEditText.getText().toString().trim());
        configuration.setChatEnabled(mChatSwitch.isChecked());
        configuration.setRecordingEnabled(mRecordingSwitch.isChecked());
        configuration.setPostToFeedEnabled(mPostToFeedSwitch.isChecked());
        configuration.setStreamCategory(mCategory);

        // The group, stream-as choice, account, duration and video are set only for a new stream;
        // an edit keeps the stream's stored values.
        if (mStream == null) {
            // mCanCreateAll is checked again, so without it the result is always ACCOUNT.
            boolean asOther = mCanCreateAll && mStreamAsRadioGroup.getCheckedRadioButtonId() == R.id.schedule_stream_stream_as_other;
            // Group id 7 with "other" checked gives GROUP; no group with "other" checked gives
            // COMMUNITY.
            if (mGroupId != -1) {
                configuration.setGroupId(mGroupId);
                configuration.setGroupJsonString(Dalrador.mGson.toJson(mGroup));
                configuration.setStreamAs(asOther ? StreamConfiguration.StreamAs.GROUP : StreamConfiguration.StreamAs.ACCOUNT);
            } else {
                configuration.setStreamAs(asOther ? StreamConfiguration.StreamAs.COMMUNITY : StreamConfiguration.StreamAs.ACCOUNT);
            }
            // Only the account's id is needed later, and the worker's input data must stay small.
            if (Dalrador.getMembership() != null && Dalrador.getMembership().membership != null) {
                // A fresh Membership carrying only the id, rather than the session's full object.
                Membership account = new Membership();
                account.id = Dalrador.getMembership().membership.id;
                configuration.setAccount(account);
            }
            // For a new stream these come from onVideoSelected; validate has already required
            // mContentToUpload.
            configuration.setVideoDuration(mVideoDurationSeconds);
            configuration.setContentToUpload(mContentToUpload);
        }
        return configuration;
    }

    /**
     * An edit needs only validate. A new stream must also pass canScheduleStream and find no
     * upload running before the server is asked about the time.
     */
    private void submit() {
        if (!validate()) {
            return;
        }

        if (mStream != null) {
            updateStream(buildConfiguration());
            return;
        }

        if (!Dalrador.canScheduleStream()) {
            ScheduledStreamsSnackbars.makeUnableToScheduleStreamYetSnackbar(this, mParentLayout, ScheduledStreamRepository.getInstance());
            return;
        }
        // Checked here because the worker is enqueued with REPLACE under one unique name, so a
        // second request would cancel the upload in progress.
        if (WorkManagerHelper.isUploadWorkerRunning(this)) {
            ScheduledStreamsSnackbars.makeNewScheduledStreamImpossibleSnackbar(this, mParentLayout);
            return;
        }

        checkTimeAvailabilityAndSchedule(buildConfiguration());
    }

    /**
     * Disables submit while a request is in flight, so one tap can't send twice.
     */
    private void setLoading(boolean loading) {
        mSubmitButton.setEnabled(!loading);
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The request sends the start text, the zone ID and the video duration in whole seconds.
     * Success enqueues the upload and closes the screen.
     */
    private void checkTimeAvailabilityAndSchedule(final StreamConfiguration configuration) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("scheduled_start", configuration.getStartTime());
        params.put("scheduled_timezone", configuration.getTimezone());
        params.put("duration", configuration.getVideoDuration());

        CustomHttpResponseHandler handler = new CustomHttpResponseHandler() {
            // Set in onFailure and read in onFailureCompletion, so the toast appears only when the
            // answer was 400.
            private boolean mTimeRejected = false;

            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                setLoading(false);
                // The worker is queued before finish, so the upload goes on through WorkManager
                // after the screen closes.
                startUploadWorker(configuration);
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // A 400 is taken as the time being unavailable and isn't reported; any other
                // status is reported with the response body and shows no toast.
                mTimeRejected = statusCode == 400;
                if (statusCode != 400) {
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put("errorResponse", response);
                    RavenUtils.reportError(new Exception("Error checking the scheduled stream time"), extras);
                }
            }

            @Override
            protected void onFailureCompletion() {
                setLoading(false);
                if (mTimeRejected) {
                    Toast.makeText(ScheduleStreamActivity.this, R.string.schedule_stream_time_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        };

        setLoading(true);
        ScheduledStreamRepository repository = ScheduledStreamRepository.getInstance();
        // The group id wins over the stream-as choice: group 7 always asks the group endpoint,
        // even when ACCOUNT was chosen.
        if (configuration.getGroupId() != -1) {
            repository.checkGroupTimeAvailability(configuration.getGroupId(), params, handler);
        } else if (configuration.getStreamAs() == StreamConfiguration.StreamAs.COMMUNITY) {
            repository.checkCommunityTimeAvailability(params, handler);
        } else {
            repository.checkPersonalTimeAvailability(params, handler);
        }
    }

    /**
     * Same work request as the list's retry: one unique upload at a time, run once a network is
     * available.
     */
    private void startUploadWorker(StreamConfiguration configuration) {
        // The canceled flag is cleared before queuing so a value left from an earlier cancel
        // doesn't carry into this upload.
        Dalrador.setIsScheduledStreamUploadCanceled(false);

        // The upload waits until a network is connected; charging isn't required.
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(false)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The tag lets WorkManagerHelper find this work, and the input data is built from the
        // configuration, which is why only the account id is put in it.
        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(ScheduledStreamUploadWorker.class)
                        .setConstraints(constraints)
                        .addTag(WorkManagerHelper.getUploadScheduledStreamsTag())
                        .setInputData(ScheduledStreamUploadWorker.createInputDataForUri(configuration))
                        .build();

        // REPLACE under the shared unique name means a newer request would cancel this one, hence
        // the running check in submit.
        WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork(
                WorkManagerHelper.getUploadScheduledStreamsUniqueName(this), ExistingWorkPolicy.REPLACE, uploadWorkRequest);
    }

    /**
     * Sends only the changed details of an existing stream and returns the new configuration to
     * the caller.
     */
    private void updateStream(final StreamConfiguration configuration) {
        String url;
        // Same choice of endpoint as deleting from the list: group, then author, then community.
        if (mStream.group != null) {
            // The group id comes from the stream itself, not from the intent's group id.
            url = Endpoints.postUpdateGroupStream(mStream.group.id, mStream.id);
        } else if (mStream.author != null) {
            url = Endpoints.postUpdateStream(mStream.id);
        } else {
            url = Endpoints.postUpdateCommunityStream(mStream.id);
        }

        setLoading(true);
        // The params come from getUpdateParams, not from the create-time fields set in
        // buildConfiguration.
        Request.post(this, url, configuration.getUpdateParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                setLoading(false);
                Intent data = new Intent();
                // putExtra takes the object directly, which compiles only for Serializable or
                // Parcelable types, so StreamConfiguration travels as one of those.
                data.putExtra("STREAM_CONFIGURATION", configuration);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                HashMap<String, String> extras = new HashMap<>();
                extras.put("errorResponse", response);
                // Only reported here; the loading state and the snackbar are handled in
                // onFailureCompletion.
                RavenUtils.reportError(new Exception("Error updating the scheduled stream"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                // The form stays open with its values, so the user can try saving again.
                setLoading(false);
                ScheduledStreamsSnackbars.makeScheduledStreamUpdateFailureSnackbar(ScheduleStreamActivity.this, mParentLayout);
            }
        });
    }
}
