/*
 * Shows confirm/cancel alert dialogs for deleting or reporting an event. Each action offers two
 * variants: one whose callback takes no arguments, and one that hands a given event id back to the
 * callback. Confirm calls the callback, if there is one, and then dismisses the dialog. Cancel
 * only dismisses, and a null context returns before any dialog is built, so in that case the
 * callback is never called. Titles and button labels come from the base module's resources.
 */
package com.dalrador.androidnative.events.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalrador.androidnative.base.R;

public class EventAlertDialogs {

    /**
     * Delete confirmation dialogs, with a callback that takes no arguments and one that takes an
     * id.
     */
    public static class DeleteEvent {
        public interface DeleteEventCallback {
            void onDeleteEventConfirmed();
        }

        /**
         * Receives the event id that was passed to showDeleteEventDialog, so one listener can
         * serve many events.
         */
        public interface DeleteEventCallbackSelect {
            void onDeleteEventConfirmed(int id);
        }

        public static void showDeleteEventDialog(Context context, final DeleteEventCallback deleteEventCallback){

            // Without a context the builder cannot be created, so the dialog is skipped silently.
            if(context == null){
                return;
            }

            new AlertDialog.Builder(context)
                    .setTitle(R.string.events__event__delete_alert_title)
                    .setMessage(R.string.events__event__delete_alert_message)
                    .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                        // The callback runs before dismiss. A null callback still lets confirm
                        // close the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            // continue with delete
                            if(deleteEventCallback != null){
                                deleteEventCallback.onDeleteEventConfirmed();
                            }

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel never touches the callback.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }

        /**
         * eventId is final so the listener can capture it; for example, passing 42 leads to
         * onDeleteEventConfirmed(42) on confirm.
         */
        public static void showDeleteEventDialog(Context context, final DeleteEventCallbackSelect deleteEventCallback, final int eventId){

            if(context == null){
                return;
            }

            new AlertDialog.Builder(context)
                    .setTitle(R.string.events__event__delete_alert_title)
                    .setMessage(R.string.events__event__delete_alert_message)
                    .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                        // The callback runs before dismiss. A null callback still lets confirm
                        // close the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            // continue with delete
                            if(deleteEventCallback != null){
                                deleteEventCallback.onDeleteEventConfirmed(eventId);
                            }

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }

    }

    /**
     * Report confirmation dialogs, built the same way as DeleteEvent but with report strings.
     */
    public static class ReportEvent {
        public interface ReportEventCallback {
            void onReportEventConfirmed();
        }

        /**
         * Receives the event id that was passed to showReportEventDialog.
         */
        public interface ReportEventCallbackSelect {
            void onReportEventConfirmed(int id);
        }

        public static void showReportEventDialog(Context context, final ReportEventCallback reportEventCallback){

            // Without a context the builder cannot be created, so the dialog is skipped silently.
            if(context == null){
                return;
            }

            new AlertDialog.Builder(context)
                    .setTitle(R.string.report_event_alert_title)
                    .setMessage(R.string.report_event_alert_message)
                    .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                        // The callback runs before dismiss. A null callback still lets confirm
                        // close the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // continue with report
                            if(reportEventCallback != null){
                                reportEventCallback.onReportEventConfirmed();
                            }

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel never touches the callback.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }

        /**
         * eventId is captured for the listener; for example, passing 7 leads to
         * onReportEventConfirmed(7) on confirm.
         */
        public static void showReportEventDialog(Context context, final ReportEventCallbackSelect reportEventCallback, final int eventId){

            if(context == null){
                return;
            }

            new AlertDialog.Builder(context)
                    .setTitle(R.string.report_event_alert_title)
                    .setMessage(R.string.report_event_alert_message)
                    .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                        // The callback runs before dismiss. A null callback still lets confirm
                        // close the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // continue with report
                            if(reportEventCallback != null){
                                reportEventCallback.onReportEventConfirmed(eventId);
                            }

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }
}
