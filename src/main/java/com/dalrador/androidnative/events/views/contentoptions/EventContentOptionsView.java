/*
 * Builds the rows of an event's content options dialog and runs the action the user picks. The
 * constructor reads the event JSON and the community flag from the params map, then
 * createOptionViews adds one ContentOptionView for each option that EventContentOptionsUtils
 * returns for the event. The attendees row opens MembershipListActivity. Share posts at once,
 * while delete and report first ask for confirmation. Share, delete and report set the event's
 * in-progress flag through showLoadingOnEvent, which rebroadcasts the whole event locally so
 * listening screens can redraw it. Each of these actions dismisses the fragment without waiting
 * for the server to reply.
 */
package com.dalrador.androidnative.events.views.contentoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.activities.MembershipListActivity;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.MembershipActivityTypes;
import com.dalrador.androidnative.core.enums.ReportContent;
import com.dalrador.androidnative.core.enums.SharedContentTypes;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.interfaces.ReportContentListener;
import com.dalrador.androidnative.core.models.Event;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.ContentOptionsUtils;
import com.dalrador.androidnative.core.util.LoginUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.ContentOptionView;
import com.dalrador.androidnative.core.views.ContentOptionsView;
import com.dalrador.androidnative.events.util.contentoptions.EventContentOptionsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class EventContentOptionsView extends ContentOptionsView {
    /**
     * Held through a WeakReference and only compared with null in this class. It is null after the
     * one-argument constructor, and that makes showLoadingOnEvent and the delete broadcast do
     * nothing.
     */
    private WeakReference<FragmentActivity> mActivity;
    /**
     * Decoded from the "content" param. It stays null when that key is missing or when the
     * one-argument constructor is used.
     */
    private Event mData;
    private boolean mIsCommunity = false;
    private ContentOptionsDialogFragment mFragment;
    private HashMap<String, Object> mParams;

    /**
     * Leaves every field unset, so no option rows are built and every fragment-based action would
     * have nothing to act on.
     */
    public EventContentOptionsView(Context context) {
        super(context);
    }

    public EventContentOptionsView(ContentOptionsDialogFragment fragment, HashMap<String, Object> params) {
        super(fragment.getContext());
        // Stored before initView, because initView reads it.
        mParams = params;
        initView(fragment);
    }

    private void initView(ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        mActivity = new WeakReference<>(mFragment.getActivity());

        if (mParams != null) {
            if (mParams.containsKey("content")) {
                // The value must be a String of JSON; any other type under "content" fails the
                // cast.
                mData = Dalrador.mGson.fromJson((String) mParams.get("content"), Event.class);
            }

            if (mParams.containsKey("is_community")) {
                String isCommunity = (String) mParams.get("is_community");

                // The check is an exact, case-sensitive match, so "TRUE" or "1" leave the flag
                // false. A non-String value fails the cast above.
                if (isCommunity != null && isCommunity.equals("true")) {
                    mIsCommunity = true;
                }
            }
        }

        createOptionViews();
    }

    private void createOptionViews() {
        // Rows are added in the order of the returned list. mData is passed as it is, even when it
        // is null.
        ArrayList<EventContentOptionsUtils.EventContentOptions> contentOptions =
                EventContentOptionsUtils.getContentOptions(mData);

        for (EventContentOptionsUtils.EventContentOptions option : contentOptions) {
            switch (option) {
                case DELETE:
                    ContentOptionView eventDeleteView = new ContentOptionView(mFragment.getContext());
                    eventDeleteView.setTitle(getContext().getString(R.string.events__event__delete_button_title));
                    eventDeleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteEventDialog();
                        }
                    });
                    addView(eventDeleteView);
                    break;
                case VIEW_ATTENDEES:
                    ContentOptionView viewAttendeesView = new ContentOptionView(mFragment.getContext());
                    viewAttendeesView.setTitle(getResources().getString(R.string.action_view_attendees));
                    viewAttendeesView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // -1 is passed when the event has no group. For example, an event with
                            // group id 7 passes 7.
                            int groupId = -1;
                            if (mData.group != null) {
                                groupId = mData.group.id;
                            }

                            getContext().startActivity(MembershipListActivity.newIntent(
                                    getContext(), mData.id, MembershipActivityTypes.ATTENDEES, groupId));
                            // Dismissing after startActivity closes the options sheet behind the
                            // new screen.
                            mFragment.dismiss();
                        }
                    });
                    addView(viewAttendeesView);
                    break;
                case SHARE:
                    ContentOptionView shareView = new ContentOptionView(mFragment.getContext());
                    shareView.setTitle(getResources().getString(R.string.events__event__share_button_title));
                    shareView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareEvent();
                        }
                    });
                    // The share row is built for every SHARE option, but it is added only when the
                    // event is public, so private events show no share entry.
                    if (mData.isPublic) {
                        addView(shareView);
                    }
                    break;
                case REPORT:
                    ContentOptionView reportView = new ContentOptionView(mFragment.getContext());
                    reportView.setTitle(getContext().getString(R.string.content_options_report_event));
                    reportView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReportContentDialog();
                        }
                    });
                    addView(reportView);
                    break;

            }
        }
    }

    private void shareEvent() {
        // Loading is turned on before the anonymous check, so that branch has to turn it off
        // again.
        showLoadingOnEvent(true);

        if (Dalrador.isUserAnonymous()) {
            LoginUtils.showRegistrationAlert(getContext(),
                    getResources().getString(R.string.anonymous_alert_dialog_message_share_event));
            showLoadingOnEvent(false);
        } else {
            // The event's group, which may be null, goes straight to the endpoint builder.
            Request.post(getContext(),
                    Endpoints.shareContent(mData.id, SharedContentTypes.EVENT, mData.group, -1, false),
                    null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    Toast.makeText(EventContentOptionsView.this.getContext(), R.string.content_share_success, Toast.LENGTH_SHORT).show();
                    showLoadingOnEvent(false);
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {
                    // Failure only shows a toast. The loading flag is cleared in
                    // onFailureCompletion instead.
                    Toast.makeText(EventContentOptionsView.this.getContext(), R.string.error_share_content, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onFailureCompletion() {
                    showLoadingOnEvent(false);
                }
            });
        }

        // Runs as soon as Request.post returns, so the callbacks above may fire after the dialog
        // is gone. They use this view's own context.
        mFragment.dismiss();
    }

    private void showDeleteEventDialog() {
        new AlertDialog.Builder(mFragment.getContext())
        .setTitle(R.string.events__event__delete_alert_title)
        .setMessage(R.string.events__event__delete_alert_message)
        .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

            // Only the positive button starts the delete; cancel just closes the alert.
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteEvent();
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void deleteEvent() {
        showLoadingOnEvent(true);

        // showLoadingOnEvent has already returned early for a null event, so nothing is broadcast
        // before this return.
        if (mData == null) {
            return;
        }

        // Group events use the group-scoped endpoint with both ids. Events without a group use the
        // event id alone.
        String url = mData.group != null ?
                Endpoints.deleteGroupEvent(mData.group.id, mData.id) : Endpoints.deleteEvent(mData.id);

        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Toast.makeText(EventContentOptionsView.this.getContext(), R.string.events__event__delete_success_message__mobile,
                        Toast.LENGTH_SHORT).show();

                // Screens listening for "com.dalrador.event.deleted" receive the whole event
                // serialized under "data".
                if (mActivity != null) {
                    Intent eventDeleted = new Intent("com.dalrador.event.deleted");
                    eventDeleted.putExtra("data", Dalrador.mGson.toJson(mData));
                    LocalBroadcastManager.getInstance(EventContentOptionsView.this.getContext()).sendBroadcast(eventDeleted);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // The toast text reuses the delete button title string.
                Toast.makeText(EventContentOptionsView.this.getContext(), R.string.events__event__delete_button_title, Toast.LENGTH_SHORT).show();
                HashMap<String, String> tags = new HashMap<>();
                // The raw server response goes into the error report as the "server_error" tag.
                tags.put("server_error", response);
                RavenUtils.reportError(
                        new Exception("There was an error deleting the event."), tags);
            }

            @Override
            protected void onFailureCompletion() {
                showLoadingOnEvent(false);
            }
        });

        // The fragment is dismissed and its activity finished right after posting, before the
        // server answers. The success broadcast is how other screens learn of the deletion.
        mFragment.dismiss();
        mFragment.getActivity().finish();

    }

    private void reportEvent() {
        showLoadingOnEvent(true);

        // The event's group, which may be null, is passed with the event id so the report utility
        // can pick its target.
        ContentOptionsUtils.reportContent(
                getContext(), ReportContent.EVENT, mData.id, mData.group, new ReportContentListener() {
            @Override
            public void onSuccess() {
                showLoadingOnEvent(false);
                Toast.makeText(getContext(), R.string.content_options_event_reported_toast, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                showLoadingOnEvent(false);
                Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
            }
        });

        // Dismissed right away, so the toasts in the listener show after the dialog has closed.
        mFragment.dismiss();
    }

    /**
     * Sets the event's in-progress flag and broadcasts the whole event as JSON under "data" with
     * the action "com.dalrador.event.updated". Returns without doing anything when there is no
     * activity or no event.
     */
    private void showLoadingOnEvent(boolean show) {
        if (mActivity == null || mData == null) {
            return;
        }

        Intent eventUpdated = new Intent("com.dalrador.event.updated");
        // The flag is set before serializing, so the broadcast copy carries the new value, and
        // mData keeps it too.
        mData.setPerformingContentOptionsAction(show);
        eventUpdated.putExtra("data", Dalrador.mGson.toJson(mData));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(eventUpdated);
    }

    /**
     * Only the positive button sends the report; cancel just closes the alert.
     */
    private void showReportContentDialog() {
        new AlertDialog.Builder(getContext())
        .setTitle(R.string.report_event_alert_title)
        .setMessage(R.string.report_event_alert_message)
        .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                reportEvent();
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
