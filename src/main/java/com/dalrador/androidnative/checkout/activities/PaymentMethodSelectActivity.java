/*
 * Lets the user pay either by card, which opens PaymentInformationActivity, or by Google Pay,
 * whose option is shown only when the Payments client reports that it is ready. onCreate wires
 * both options and starts the asynchronous readiness check. A Google Pay click builds a payment
 * data request for the price plus shipping and hands the Payments task to AutoResolveHelper. Its
 * outcome arrives in onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE, where the payment data
 * is parsed, a cancel is ignored, or the error status is logged. After any result with that
 * request code, the button is made clickable again.
 */
package com.dalrador.androidnative.checkout.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.checkout.R;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.GooglePayUtils;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodSelectActivity extends BaseDalradorActivity {

    /**
     * Launch intent with no extras; the activity reads no input from it.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, PaymentMethodSelectActivity.class);
    }

    // Request code used to track the payment data activity result.
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 1000;
    /**
     * Created in onCreate and used both for the readiness check and for loading payment data.
     */
    private PaymentsClient mGooglePayClient;

    private FrameLayout mGooglePayLayout;
    private FrameLayout mCreditCardLayout;

    /**
     * Amounts passed through GooglePayUtils.microsToString. requestPayment adds them first:
     * 1_000_000_000 + 90_000_000 = 1_090_000_000.
     */
    private long mPrice = 1_000_000_000;
    private long mShippingCost = 90_000_000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method_select);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_payment_method_select_activity));
        mCreditCardLayout = findViewById(R.id.payment_method_select_credit_card_view);
        mGooglePayLayout = findViewById(R.id.payment_method_select_google_pay_view);
        mCreditCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PaymentInformationActivity.newIntent(PaymentMethodSelectActivity.this));
            }
        });
        mGooglePayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayment(v);
            }
        });
        mGooglePayClient = GooglePayUtils.createPaymentsClient(this);
        initializeGooglePayButton();
    }

    /**
     * Checks whether Google Pay is available and shows or hides the Google Pay button accordingly.
     */
    private void initializeGooglePayButton() {
        // Check Google Pay availability.
        // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
        // OnCompleteListener to be triggered when the result of the call is known.
        JSONObject isReadyToPayJson = GooglePayUtils.getIsReadyToPayRequest();
        // If the request JSON or the parsed request is null, no check runs and the option keeps
        // the visibility set in the layout.
        if (isReadyToPayJson == null) {
            return;
        }
        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
        if (request == null) {
            return;
        }
        Task<Boolean> task = mGooglePayClient.isReadyToPay(request);
        // Passing the activity ties the listener to its lifecycle. A failed task leaves the
        // visibility unchanged; only a successful task calls setGooglePayAvailable.
        task.addOnCompleteListener(PaymentMethodSelectActivity.this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    setGooglePayAvailable(task.getResult());
                }
            }
        });
    }

    private void setGooglePayAvailable(Boolean result) {
        DLog.i("isReadyToPay check finished, result: " + result);
        // A null or false result hides the option, so it shows only on an explicit true.
        if (result == null || !result) {
            mGooglePayLayout.setVisibility(View.GONE);
        } else {
            mGooglePayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method is called when the user clicks the Google Pay button.
     */
    private void requestPayment(View view) {
        // Disables the button to prevent multiple clicks.
        mGooglePayLayout.setClickable(false);

        // The price provided to the API includes shipping.
        JSONObject paymentDataRequestJson = GooglePayUtils.getPaymentDataRequest(GooglePayUtils.microsToString(mPrice + mShippingCost));
        // On this early return, or on a null request below, the button stays unclickable, since
        // only onActivityResult makes it clickable again.
        if (paymentDataRequestJson == null) {
            return;
        }
        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
        if (request != null) {
            // resolveTask shows the Google Pay sheet when one is needed and delivers the outcome
            // to onActivityResult with this request code.
            AutoResolveHelper.resolveTask(mGooglePayClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Value passed in AutoResolveHelper
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        handlePaymentSuccess(paymentData);
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user cancelled the payment attempt
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        // The status code is only logged by handleError; the user sees nothing.
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        handleError(status.getStatusCode());
                        break;
                }
                // Re-enables the Google Pay payment button.
                mGooglePayLayout.setClickable(true);
                break;
        }
    }

    private void handlePaymentSuccess(PaymentData paymentData) {
        // PaymentMethodToken contains the payment information, as well as any additional
        // requested information, such as billing and shipping address.
        String paymentInfo = paymentData.toJson();
        // A null JSON string is skipped without any message to the user.
        if (paymentInfo == null) {
            return;
        }
        try {
            // Any key missing along the paths below throws JSONException, which is logged and ends
            // the handling without a toast.
            JSONObject paymentMethodData = new JSONObject(paymentInfo).getJSONObject("paymentMethodData");
            // If the gateway is set to "example", no payment information is returned - instead, the
            // token will only consist of "examplePaymentMethodToken".
            if (paymentMethodData.getJSONObject("tokenizationData").getString("type").equals("PAYMENT_GATEWAY") &&
                    paymentMethodData.getJSONObject("tokenizationData").getString("token").equals("examplePaymentMethodToken")) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Warning")
                        .setMessage("Gateway name set to \"example\" - please modify Constants.java and replace it with your own gateway.")
                        .setPositiveButton("OK", null)
                        .create();
                alertDialog.show();
            }

            // Reads info.billingAddress.name from the returned data and shows it in a long toast.
            String billingName = paymentMethodData.getJSONObject("info").getJSONObject("billingAddress").getString("name");
            DLog.d("BillingName" + billingName);
            Toast.makeText(this, String.format("Payment Method: %1$s", billingName), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            DLog.e("handlePaymentSuccessError: " + e.toString());
        }

    }

    private void handleError(int statusCode) {
        // The two strings are joined with no space between them, so a status of 8 logs
        // "loadPaymentData failedError code: 8".
        DLog.w("loadPaymentData failed" + String.format("Error code: %d", statusCode));
    }


}
