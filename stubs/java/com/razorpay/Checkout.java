// Stand-in for com.razorpay.Checkout of the Razorpay checkout library (a payment service, not
// reachable here). It is a stand-in that answers unpaid: open() reports onPaymentError to the
// activity, on the main looper as a real result arrives. No way to pay exists in this build.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    public static void preload(Context context) {
        // Nothing to load.
    }

    public void open(Activity activity, JSONObject options) {
        new Handler(Looper.getMainLooper()).post(() -> ((PaymentResultListener) activity)
                .onPaymentError(0, "Payment cancelled: no payment service in this build"));
    }
}
