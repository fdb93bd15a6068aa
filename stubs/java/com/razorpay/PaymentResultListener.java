// Stand-in for com.razorpay.PaymentResultListener of the Razorpay checkout library (a payment
// service, not reachable here). It is a stand-in: the two results the app handles.
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
