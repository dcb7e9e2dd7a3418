// Stand-in for Google Pay's AutoResolveHelper (play-services-wallet is not served here): when the
// task completes, its outcome is delivered to the activity's onActivityResult under the given
// request code; a failed task is delivered as RESULT_ERROR with its status.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS_CODE = "com.google.android.gms.common.api.AutoResolveHelper.status";

    public static <T> void resolveTask(Task<T> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> completed) {
                Intent result = new Intent();
                int resultCode;
                if (completed.isSuccessful() && completed.getResult() instanceof PaymentData) {
                    result.putExtra(PaymentData.EXTRA_PAYMENT_DATA, ((PaymentData) completed.getResult()).toJson());
                    resultCode = Activity.RESULT_OK;
                } else {
                    Exception e = completed.getException();
                    int statusCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : CommonStatusCodes.INTERNAL_ERROR;
                    result.putExtra(EXTRA_STATUS_CODE, statusCode);
                    resultCode = RESULT_ERROR;
                }
                PendingIntent pending = activity.createPendingResult(requestCode, result, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pending.send(activity, resultCode, result);
                } catch (PendingIntent.CanceledException ignored) {
                    // The activity is gone, so there is nobody to tell.
                }
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return new Status(data.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.INTERNAL_ERROR));
    }
}
