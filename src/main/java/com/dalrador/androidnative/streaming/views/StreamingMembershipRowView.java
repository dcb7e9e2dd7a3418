/*
 * Shows one stream participant as a row with their display name, an optional title, an avatar and
 * a mute or unmute control, and lets the viewer mute or unmute that participant for the current
 * stream after a confirmation dialog. Construction inflates the layout and builds both dialogs. A
 * confirm tap does nothing until setStream and setData have both been called. Confirming sends a
 * request through StreamingRepository, whose success callback flips the membership's stream mute
 * flag and redraws the row with setData if the row still holds that membership. setData re-reads
 * the flag set by disableMuteButton on every call.
 */
package com.dalrador.androidnative.streaming.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.HiddenProfileFieldsUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.repositories.StreamingRepository;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import okhttp3.Headers;

public class StreamingMembershipRowView extends FrameLayout {

    private static final String TAG = "StreamingMembershipRowView";

    /**
     * Last membership passed to setData; the mute callbacks compare against it to tell whether the
     * row was given someone else while the request ran.
     */
    private Membership mMembership;
    /**
     * Stream the mute requests target; its group and author decide which repository call is made.
     */
    private Stream mStream;
    /**
     * Once set by disableMuteButton it is never cleared, so setData keeps the control hidden for
     * every later membership.
     */
    private boolean mDisableMuteButton;

    private TextView mTitleText;
    private TextView mDisplayNameText;
    private RoundedImageView mAvatarView;
    private FrameLayout mMuteIconContainer;
    private AppCompatImageView mMuteIcon;
    private AppCompatImageView mUnmuteIcon;
    /**
     * Both dialogs are built once per view and reused for every membership the row shows; their
     * confirm handlers read mMembership at tap time, not when the dialog was built.
     */
    private AlertDialog mMuteUserAlertDialog;
    private AlertDialog mUnmuteUserAlertDialog;

    /**
     * All three constructors run the same setup, so the row works whether it is made in code or
     * from XML.
     */
    public StreamingMembershipRowView(Context context) {
        super(context);
        initViews(context);
    }

    public StreamingMembershipRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public StreamingMembershipRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The icon listeners are attached before the dialogs exist, which works because the dialog
     * fields are read only when a tap happens.
     */
    private void initViews(Context context) {
        View rootView = inflate(context, R.layout.streaming_membership_row_view, this);
        mDisplayNameText = rootView.findViewById(R.id.streaming_membership_row_view_display_name);
        mTitleText = rootView.findViewById(R.id.streaming_membership_row_view_title);
        mAvatarView = rootView.findViewById(R.id.streaming_membership_row_view_avatar);

        mMuteIconContainer = rootView.findViewById(R.id.streaming_membership_row_view_mute_icon_container);
        mMuteIcon = rootView.findViewById(R.id.streaming_membership_row_view_mute_icon);
        mUnmuteIcon = rootView.findViewById(R.id.streaming_membership_row_view_unmute_icon);

        mMuteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMuteUserAlertDialog.show();
            }
        });

       mUnmuteIcon.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               mUnmuteUserAlertDialog.show();
           }
       });

        // Cancel and confirm are FrameLayouts in a custom layout rather than the dialog's own
        // buttons, so each needs its own listener that dismisses the dialog.
        mMuteUserAlertDialog = new AlertDialog.Builder(getContext()).create();
        View muteDialogView = inflate(getContext(), R.layout.alert_dialog_confirm_mute_as_streamer, null);
        FrameLayout muteConfirmButtonFrameLayout = muteDialogView.findViewById(R.id.alert_dialog_confirm_mute_as_streamer_confirm_button_frame_layout);
        FrameLayout muteCancelButtonFrameLayout = muteDialogView.findViewById(R.id.alert_dialog_confirm_mute_as_streamer_cancel_button_frame_layout);

        muteCancelButtonFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMuteUserAlertDialog.dismiss();
            }
        });

        muteConfirmButtonFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts before the dialog closes; the icons change only later, when
                // the server answers successfully.
                muteUserForThisStream();
                mMuteUserAlertDialog.dismiss();
            }
        });

        mMuteUserAlertDialog.setView(muteDialogView);
        // A 0.25 dim lightens the backdrop behind the dialog. When no window is available, setup
        // ends here and skips the cancel settings and the whole unmute dialog.
        if (mMuteUserAlertDialog.getWindow() != null) {
            mMuteUserAlertDialog.getWindow().setDimAmount(0.25f);
        } else {
            return;
        }

        // With both turned off, back presses and outside taps cannot close the dialog; only its
        // two buttons can.
        mMuteUserAlertDialog.setCancelable(false);
        mMuteUserAlertDialog.setCanceledOnTouchOutside(false);

        mUnmuteUserAlertDialog = new AlertDialog.Builder(getContext()).create();
        View unmuteDialogView = inflate(getContext(), R.layout.alert_dialog_confirm_un_mute_as_streamer, null);
        FrameLayout unmuteConfirmButtonFrameLayout = unmuteDialogView.findViewById(R.id.alert_dialog_confirm_un_mute_as_streamer_confirm_button_frame_layout);
        FrameLayout unmuteCancelButtonFrameLayout = unmuteDialogView.findViewById(R.id.alert_dialog_confirm_un_mute_as_streamer_cancel_button_frame_layout);

        unmuteCancelButtonFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mUnmuteUserAlertDialog.dismiss();
            }
        });

        unmuteConfirmButtonFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unmuteUserForThisStream();
                mUnmuteUserAlertDialog.dismiss();
            }
        });

        mUnmuteUserAlertDialog.setView(unmuteDialogView);
        if (mUnmuteUserAlertDialog.getWindow() != null) {
            mUnmuteUserAlertDialog.getWindow().setDimAmount(0.25f);
        } else {
            return;
        }

        mUnmuteUserAlertDialog.setCancelable(false);
        mUnmuteUserAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Returns without a request until both setData and setStream have supplied values.
     */
    private void muteUserForThisStream() {

        if (mMembership == null || mStream == null) {
            return;
        }

        // Captured so the callback updates the membership that was tapped, even if setData has
        // since given the row another one.
        final Membership membership = mMembership;

        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // On success the muted membership is updated and, if the row still shows it,
                // redrawn through setData, which swaps the mute and unmute icons.
                if (membership != null) {
                    if (membership.stream != null) {
                        membership.stream.isMuted = true;
                    }
                }

                // Reference comparison: if the row now shows someone else, it is left alone, while
                // the captured membership object still keeps its new muted state.
                if (membership == mMembership) {
                    setData(membership);
                }
            }

            // On failure the server body is only reported as an extra; the flag and icons stay
            // unchanged, so the icon still offers the same action.
            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error muting a user"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                DLog.d("muteUserForThisStream: onFailureCompletion: ");
            }
        };

        // The group check comes first. A stream with a group uses the group route, even if it also
        // has an author. Otherwise a stream with an author uses the plain stream route, and one
        // with neither is sent to the community route.
        if (mStream.group != null) {
            StreamingRepository.getInstance().muteMemberInGroupStream(responseHandler, mStream.group.id, mStream.id, mMembership.id);
        } else if (mStream.author != null) {
            StreamingRepository.getInstance().muteMemberInStream(responseHandler, mStream.id, mMembership.id);
        } else {
            StreamingRepository.getInstance().muteMemberInCommunityStream(responseHandler, mStream.id, mMembership.id);
        }

    }

    /**
     * Mirrors muteUserForThisStream with the same guards, endpoint order and reuse check, but sets
     * the flag to false.
     */
    private void unmuteUserForThisStream() {

        if (mMembership == null || mStream == null) {
            return;
        }

        final Membership membership = mMembership;

        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                if (membership != null) {
                    if (membership.stream != null) {
                        membership.stream.isMuted = false;
                    }
                }
                if (membership == mMembership) {
                    setData(membership);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.d("unMuteUserForThisStream: onFailure: ");
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error muting a user"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                DLog.d("unMuteUserForThisStream: onFailureCompletion: ");
            }
        };

        if (mStream.group != null) {
            StreamingRepository.getInstance().unMuteMemberInGroupStream(responseHandler, mStream.group.id, mStream.id, mMembership.id);
        } else if (mStream.author != null) {
            StreamingRepository.getInstance().unMuteMemberInStream(responseHandler, mStream.id, mMembership.id);
        } else {
            StreamingRepository.getInstance().unMuteMemberInCommunityStream(responseHandler, mStream.id, mMembership.id);
        }
    }

    /**
     * Hides the control now and, through the flag, on every later setData call.
     */
    public void disableMuteButton() {
        mDisableMuteButton = true;
        mMuteIconContainer.setVisibility(GONE);
    }

    /**
     * A null membership is ignored, so the row keeps showing whatever it had before.
     */
    public void setData(Membership membership) {
        if (membership == null) {
            return;
        }

        mMembership = membership;

        mDisplayNameText.setText(membership.displayName);

        // A title shows only when it is non-empty and the shared profile setting allows titles.
        if (!membership.title.equals("") && HiddenProfileFieldsUtils.isProfileTitleShown()) {
            mTitleText.setText(membership.title);
            mTitleText.setVisibility(VISIBLE);
        } else {
            mTitleText.setVisibility(GONE);
        }

        // Without a non-empty large avatar, any earlier load is cleared and the default avatar
        // shows.
        if (membership.avatar != null && membership.avatar.large != null && !membership.avatar.large.isEmpty()) {
            GlideApp
                    .with(getContext())
                    .load(membership.getAvatar())
                    .placeholder(com.dalrador.androidnative.core.R.drawable.default_avatar)
                    .into(mAvatarView);
        } else {
            GlideApp.with(getContext()).clear(mAvatarView);
            mAvatarView.setImageResource(com.dalrador.androidnative.core.R.drawable.default_avatar);
        }

        // The control is hidden on the signed-in member's own row, matched by id, and on rows
        // where muting was disabled.
        if (mDisableMuteButton || membership.getId() == Dalrador.getMembershipId()) {
            mMuteIconContainer.setVisibility(GONE);
        } else {
            mMuteIconContainer.setVisibility(VISIBLE);

            // A membership without stream data counts as not muted and offers the mute icon.
            if (membership.stream != null && membership.stream.isMuted) {
                mMuteIcon.setVisibility(GONE);
                mUnmuteIcon.setVisibility(VISIBLE);
            } else {
                mMuteIcon.setVisibility(VISIBLE);
                mUnmuteIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * Only stores the stream and redraws nothing; the mute requests read it when a dialog is
     * confirmed. If it was never set, a confirm tap just closes the dialog without a request.
     */
    public void setStream(Stream stream) {
        mStream = stream;
    }
}
