/*
 * Edits the next broadcast's options in a form. onCreate fills the form from the shared
 * StreamOptions instance, then requests the chosen target's saved settings and refills the form
 * with them, keeping any typed title. Target changes go to a copy of StreamTargetUtils and start a
 * new settings request. The category comes back from StreamCategorySelectActivity through
 * onActivityResult. save writes the form into the shared StreamOptions, replaces the
 * StreamTargetUtils instance with the copy, and finishes with RESULT_OK.
 */
package com.dalrador.androidnative.streaming.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.StreamCategory;
import com.dalrador.androidnative.core.models.StreamOptions;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.util.StreamTargetUtils;

import okhttp3.Headers;

/**
 * Options of the next broadcast: where it goes (the member's own stream, the community or the
 * group), its title and description, chat, recording, posting to the feed and its category. The
 * stream settings of the chosen target are loaded to fill the form. Saving writes the form into
 * the shared StreamOptions and StreamTargetUtils instances and returns RESULT_OK; the broadcaster
 * sends them when it goes live. Leaving without saving changes nothing.
 */
public class StreamOptionsActivity extends BaseDalradorActivity {

    /**
     * Request code for the category picker, matched in onActivityResult.
     */
    private static final int REQUEST_CATEGORY = 1;

    private StreamTargetUtils mStreamTargetUtils;
    /**
     * The category picked for this form. It is held here rather than in a view because it is an
     * object, and it is written to StreamOptions only on save.
     */
    private StreamCategory mCategory;

    private RadioGroup mTargetRadioGroup;
    private RadioButton mTargetPersonalButton;
    private RadioButton mTargetOtherButton;
    private EditText mTitleEditText;
    private EditText mDescriptionEditText;
    private SwitchCompat mChatSwitch;
    private SwitchCompat mRecordingSwitch;
    private SwitchCompat mPostToFeedSwitch;
    private Button mCategoryButton;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_options);

        Toolbar toolbar = findViewById(R.id.stream_options_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.streams__broadcaster__options__title);
        }

        // Edits go to a copy, which replaces the shared instance only on save.
        mStreamTargetUtils = StreamTargetUtils.getInstanceCopy();

        // Order matters: initViews reads the target copy made just above, and fillForm and the
        // request callbacks write into the views that initViews looks up.
        initViews();
        // The shared options are shown at once, so the form is not blank while the server settings
        // are being requested.
        fillForm(StreamOptions.getInstance());
        getSettings();
    }

    private void initViews() {
        mTargetRadioGroup = findViewById(R.id.stream_options_target_radio_group);
        mTargetPersonalButton = findViewById(R.id.stream_options_target_personal);
        mTargetOtherButton = findViewById(R.id.stream_options_target_other);
        mTitleEditText = findViewById(R.id.stream_options_title_edit_text);
        mDescriptionEditText = findViewById(R.id.stream_options_description_edit_text);
        mChatSwitch = findViewById(R.id.stream_options_chat_switch);
        mRecordingSwitch = findViewById(R.id.stream_options_recording_switch);
        mPostToFeedSwitch = findViewById(R.id.stream_options_post_to_feed_switch);
        mCategoryButton = findViewById(R.id.stream_options_category_button);
        mProgressBar = findViewById(R.id.stream_options_progress_bar);
        Button saveButton = findViewById(R.id.stream_options_save_button);

        // The member's own stream and the community or group stream are offered as far as the
        // member may create them; with only one choice the target cannot be changed here.
        boolean canStreamPersonal = PermissionUtils.canCreateMemberStream(mStreamTargetUtils.getGroup());
        // Both permissions are checked against the same group, which may be null when streaming to
        // the community.
        boolean canStreamOther = PermissionUtils.canCreateAdminStream(mStreamTargetUtils.getGroup());
        // The second choice is labelled with the group when there is one, otherwise with the
        // community.
        if (mStreamTargetUtils.getGroup() != null) {
            mTargetOtherButton.setText(mStreamTargetUtils.getGroup().displayName);
        } else {
            mTargetOtherButton.setText(Dalrador.getCommunityDisplayName());
        }
        // The radio group is hidden unless both targets are allowed. The current target is still
        // checked below, so the listener's mapping stays consistent.
        if (!canStreamPersonal || !canStreamOther) {
            mTargetRadioGroup.setVisibility(View.GONE);
        }
        // Any target other than personal checks the second button, so group and community share
        // it.
        mTargetRadioGroup.check(mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_PERSONAL
                ? R.id.stream_options_target_personal
                : R.id.stream_options_target_other);
        // The listener is attached after the initial check, so that check does not fire it and
        // start a second settings request.
        mTargetRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.stream_options_target_personal) {
                    mStreamTargetUtils.setStreamTarget(StreamTargetUtils.STREAM_TARGET_PERSONAL);
                } else if (mStreamTargetUtils.getGroup() != null) {
                    mStreamTargetUtils.setStreamTarget(StreamTargetUtils.STREAM_TARGET_GROUP);
                } else {
                    mStreamTargetUtils.setStreamTarget(StreamTargetUtils.STREAM_TARGET_COMMUNITY);
                }
                // Each target keeps its own settings.
                getSettings();
            }
        });
        // Falls back to a generic label when no signed-in membership is available.
        mTargetPersonalButton.setText(Dalrador.getMembership() != null
                ? Dalrador.getMembership().getMembershipDisplayName()
                : getString(R.string.streams__broadcaster__options__target_personal));

        mCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives in onActivityResult under REQUEST_CATEGORY.
                startActivityForResult(new Intent(StreamOptionsActivity.this, StreamCategorySelectActivity.class), REQUEST_CATEGORY);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The community target gives the community settings, and a group target with a group gives
     * that group's settings. Any other case with a group, such as the personal target inside a
     * group, gives the member's settings for that group. Otherwise the member's own settings are
     * used.
     */
    private String getSettingsEndpoint() {
        if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_COMMUNITY) {
            return Endpoints.getCommunityStreamSettings;
        } else if (mStreamTargetUtils.getStreamTarget() == StreamTargetUtils.STREAM_TARGET_GROUP && mStreamTargetUtils.getGroup() != null) {
            return Endpoints.getGroupStreamSettings(mStreamTargetUtils.getGroup().id);
        } else if (mStreamTargetUtils.getGroup() != null) {
            return Endpoints.getPersonalGroupStreamSettings(mStreamTargetUtils.getGroup().id);
        }
        return Endpoints.getStreamSettings;
    }

    private void getSettings() {
        // Shown for each request. A target change while a request is running starts another, and
        // the completion of either one hides the progress bar.
        mProgressBar.setVisibility(View.VISIBLE);
        Request.get(this, getSettingsEndpoint(), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mProgressBar.setVisibility(View.GONE);
                // A null parse result leaves the form as it is.
                StreamOptions options = Dalrador.mGson.fromJson(response, StreamOptions.class);
                if (options != null) {
                    // A title already typed is kept; an empty field takes the saved one.
                    String typedTitle = mTitleEditText.getText().toString().trim();
                    if (!typedTitle.isEmpty()) {
                        // Example: a field holding " Practice " keeps "Practice", trimmed.
                        options.title = typedTitle;
                    }
                    fillForm(options);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // On failure the form keeps what it showed before.
                DLog.e("StreamOptionsActivity: error getting the stream settings: " + response);
                Toast.makeText(StreamOptionsActivity.this, R.string.streams__broadcaster__options__load_error_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailureCompletion() {
                // Hides the progress bar after a failure; onSuccess hides it itself.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Overwrites every field, including the category, so a settings response replaces all edits
     * except the title that getSettings keeps.
     */
    private void fillForm(StreamOptions options) {
        mTitleEditText.setText(options.title);
        mDescriptionEditText.setText(options.description);
        mChatSwitch.setChecked(options.isChatEnabled);
        mRecordingSwitch.setChecked(options.keepRecording);
        mPostToFeedSwitch.setChecked(options.postToFeed);
        mCategory = options.streamCategory;
        showCategory();
    }

    private void showCategory() {
        // A category without a name shows the select prompt, the same as no category.
        if (mCategory != null && mCategory.name != null) {
            mCategoryButton.setText(mCategory.name);
        } else {
            mCategoryButton.setText(R.string.streams__broadcaster__options__select_category);
        }
    }

    private void save() {
        // Writes into the shared instance in place, so the broadcaster reads these values from it.
        StreamOptions options = StreamOptions.getInstance();
        options.title = mTitleEditText.getText().toString().trim();
        options.description = mDescriptionEditText.getText().toString().trim();
        options.isChatEnabled = mChatSwitch.isChecked();
        options.keepRecording = mRecordingSwitch.isChecked();
        options.postToFeed = mPostToFeedSwitch.isChecked();
        // May be null when no category was chosen or loaded.
        options.streamCategory = mCategory;

        // Only now does the edited target copy become the shared instance. Backing out never
        // reaches this line, so the previous target stays.
        StreamTargetUtils.updateInstance(mStreamTargetUtils);

        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the category as a JSON string under "category". Cancelled or empty
        // results leave the current choice.
        if (requestCode == REQUEST_CATEGORY && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("category")) {
            mCategory = Dalrador.mGson.fromJson(data.getStringExtra("category"), StreamCategory.class);
            showCategory();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back, which leaves without saving.
        onBackPressed();
        return true;
    }
}
