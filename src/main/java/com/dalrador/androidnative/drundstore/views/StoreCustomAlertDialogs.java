/*
 * Static helpers that build and show three store dialogs from custom layouts: entering a custom
 * amount, confirming a bid, and warning about too few points. Each helper inflates its layout and
 * wires the buttons to the caller's single-method interface and to dismiss. All three then apply
 * the same window setup: a 0.25 dim, and cancelable both by back and by touching outside. The
 * interface is called before the dialog closes. Dismissing without choosing reports nothing to the
 * caller, since no cancel listener is set.
 */
package com.dalrador.androidnative.drundstore.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.CustomFrameLayout;
import com.dalrador.androidnative.drundstore.R;

import java.text.NumberFormat;
import java.util.Locale;

public class StoreCustomAlertDialogs {

    // Shows how to call the dialog functions.
    protected static void exampleExecutions(Context context) {
        // Passes an already grouped string, because this dialog shows bidAmount as given.
        showStoreConfirmBidAlertDialog(context, "4,444", new StoreConfirmBidAlertDialogInterface() {
            @Override
            public void clickedConfirmBid() {
                Toast.makeText(context, "Bid Confirmed.", Toast.LENGTH_SHORT).show();
            }
        });

        // Passes a raw number; this dialog applies locale grouping itself.
        showStoreNotEnoughPointsAlertDialog(context, 4444, new StoreNotEnoughPointsAlertDialogInterface() {
            @Override
            public void clickedBuyMorePoints() {
                Toast.makeText(context, "clickedBuyMorePoints.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Receives the entered amount as a decimal string with no grouping or leading zeros.
     */
    public interface StoreCustomAmountAlertDialogInterface {
        void enteredCustomAmount(String input);
    }

    public interface StoreConfirmBidAlertDialogInterface {
        void clickedConfirmBid();
    }

    public interface StoreNotEnoughPointsAlertDialogInterface {
        void clickedBuyMorePoints();
    }

    /**
     * Confirming with empty or whitespace-only input does nothing and leaves the dialog open.
     * Otherwise the number goes to the callback without grouping, e.g. "4444" rather than "4,444".
     */
    public static void showStoreCustomAmountAlertDialog(Context context, StoreCustomAmountAlertDialogInterface alertDialogInterface) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Inflated with a null parent because AlertDialog.setView attaches it later; the lint
        // warning about dropped layout params is suppressed for that reason.
        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.alert_dialog_store_custom_quantity, null);

        CustomFrameLayout confirmButton = v.findViewById(R.id.alert_dialog_store_custom_quantity_button);
        final EditText bidAmount = v.findViewById(R.id.alert_dialog_store_custom_quantity_value_edit_text);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable editable = bidAmount.getText();
                // trim() runs before the length test, so "   " counts as empty and the click is
                // ignored.
                if (editable != null && editable.toString().trim().length() > 0) {
                    // Parsing and then printing again normalises the text: " 0042 " becomes 42 and
                    // is passed on as "42".
                    long bidAmountLong = Long.valueOf(editable.toString().trim());
                    String bidAmountString = String.valueOf(bidAmountLong);

                    // The callback receives the plain number, as in the possible quantities list.
                    alertDialogInterface.enteredCustomAmount(bidAmountString);

                    // Dismiss after a short delay.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 350);
                }
            }
        });

        // Set before show() so the dialog uses this layout as its content.
        dialog.setView(v);

        if (dialog.getWindow() == null) {
            RavenUtils.reportError(new Exception("openStoreCustomAmountAlertDialog: Dialog.getWindow() was null"), null);
        }

        // 0.25 on the window's 0-to-1 dim scale sets how much the screen behind the dialog is
        // darkened.
        dialog.getWindow().setDimAmount(0.25f);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * bidAmount goes into the pts suffix format exactly as given, so callers pass it already
     * formatted, for example "4,444".
     */
    public static void showStoreConfirmBidAlertDialog(Context context, String bidAmount, StoreConfirmBidAlertDialogInterface alertDialogInterface) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.alert_dialog_store_confirm_bid, null);

        CustomFrameLayout confirmBidButton = v.findViewById(R.id.alert_dialog_store_confirm_bid_confirm_bid_button);
        CustomFrameLayout cancelButton = v.findViewById(R.id.alert_dialog_store_confirm_bid_cancel_button);
        ImageButton closeImage = v.findViewById(R.id.alert_dialog_store_confirm_bid_close_x_image);
        TextView points = v.findViewById(R.id.alert_dialog_store_confirm_bid_points);
        points.setText(bidAmount);

        // String.format fills the one placeholder of the pts suffix string with bidAmount, using
        // the default locale.
        points.setText(String.format(context.getResources().getString(R.string.common__pts_suffix), bidAmount));

        // The close icon and the cancel button both dismiss without calling the interface.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        confirmBidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming is the only path that reaches the interface, and it is called before
                // the dialog is dismissed.
                alertDialogInterface.clickedConfirmBid();
                dialog.dismiss();
            }
        });

        dialog.setView(v);

        if (dialog.getWindow() == null) {
            RavenUtils.reportError(new Exception("openStoreCustomAmountAlertDialog: Dialog.getWindow() was null"), null);
        }

        dialog.getWindow().setDimAmount(0.25f);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * pointsAmount is grouped for the device locale before display; for example, 4444 shows as
     * "4,444" in an English locale.
     */
    public static void showStoreNotEnoughPointsAlertDialog(Context context, long pointsAmount, StoreNotEnoughPointsAlertDialogInterface alertDialogInterface) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.alert_dialog_store_not_enough_points, null);

        CustomFrameLayout buyMorePointsButton = v.findViewById(R.id.alert_dialog_store_not_enough_points_button);
        ImageButton closeImage = v.findViewById(R.id.alert_dialog_store_not_enough_points_close_x_image);
        TextView points = v.findViewById(R.id.alert_dialog_store_not_enough_points_points);
        String pointsString = NumberFormat.getNumberInstance(Locale.getDefault()).format(pointsAmount);
        points.setText(String.format(context.getResources().getString(R.string.common__pts_suffix), pointsString));

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Calls the interface, then dismisses; the close icon only dismisses.
        buyMorePointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogInterface.clickedBuyMorePoints();
                dialog.dismiss();
            }
        });

        dialog.setView(v);

        if (dialog.getWindow() == null) {
            RavenUtils.reportError(new Exception("openStoreCustomAmountAlertDialog: Dialog.getWindow() was null"), null);
        }

        dialog.getWindow().setDimAmount(0.25f);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
