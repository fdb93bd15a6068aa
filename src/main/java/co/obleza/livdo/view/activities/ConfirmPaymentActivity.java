/*
 * Confirms and takes a plain payment: the amount, description, id and type come from the launching
 * Intent, and the amount is shown and charged as given, with no GST added. Continue opens Razorpay
 * Checkout with the amount in paise and with id and type as notes, and Razorpay then calls
 * onPaymentSuccess or onPaymentError. On success the payment id and amount go to the capture
 * endpoint, and its result appears in a dialog that returns to the invoices screen when intent_id
 * is 1.
 */
package co.obleza.livdo.view.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.model.responses.CapturePaymentRequest;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ConfirmPaymentActivity extends AppCompatActivity implements PaymentResultListener {

    TextView amount_TV,purpose_TV;
    Button continue_btn;
    ImageView close_button;
    Intent intent;
    String msg;
    Double amount;
    LinearLayout loader;
    /**
     * Id from the "id" extra, 0 when absent, sent to Checkout as the "id" note.
     */
    Integer id;

    CompositeSubscription compositeSubscription;

    CapturePaymentRequest capturePaymentRequest = new CapturePaymentRequest();
    /**
     * intent_id defaults to 1; after the capture dialog only the value 1 leads to another screen,
     * InvoicesActivity.
     */
    Integer type,intent_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_confirm_payment);
        amount_TV = (TextView)findViewById(R.id.amount_msg_tv);
        purpose_TV = (TextView)findViewById(R.id.purpose_tv);
        continue_btn = (Button)findViewById(R.id.continue_btn);
        loader = (LinearLayout)findViewById(R.id.loader);

        // Preloading lets Checkout fetch its resources before Continue is tapped.
        Checkout.preload(this);
        intent = getIntent();
        msg = intent.getStringExtra("msg");
        amount = intent.getDoubleExtra("amount",0.0);
        intent_id = intent.getIntExtra("intent_id",1);
        id = intent.getIntExtra("id",0);
        type = intent.getIntExtra("type",0);

        // The prompt view shows the amount unchanged, e.g. 500.0 gives "Are you sure you want to
        // pay ₹500.0".
        amount_TV.setText("Are you sure you want to pay ₹"+ amount);
        purpose_TV.setText("for "+msg);

        close_button = (ImageView)findViewById(R.id.close_button);
        close_button.setOnClickListener(view -> {
            onBackPressed();
        });
        // Continue always goes straight to Checkout; the loader stays up until a Razorpay callback
        // hides it.
        continue_btn.setOnClickListener(view -> {
                loader.setVisibility(View.VISIBLE);
                startPayment();
        });

    }

    /**
     * Uses the same option layout as the booking screen, but the notes hold id and type, and the
     * amount is charged without any added tax.
     */
    public void startPayment() {

        final Activity activity = this;

        Checkout checkout = new Checkout();

        try {
            JSONObject options = new JSONObject();
            JSONObject notes = new JSONObject();

            notes.put("id",id);
            notes.put("type",type);

            /**
             * Merchant Name
             */
            options.put("name", MainActivity.appConfigs.getSpace_name());

            options.put("description", "Payment for "+msg);
            options.put("currency", "INR");

            /**
             * Amount is always passed in currency subunits
             * Eg: "500" = INR 5.00
             */
            options.put("amount", Math.round(amount*100));
            // The amount above is sent in paise: 500.0 becomes 50000, and 99.999 rounds to 10000.
            options.put("notes",notes);

            JSONObject preFill = new JSONObject();
            preFill.put("email", MainActivity.userDetails.getEmail());
            preFill.put("contact", MainActivity.userDetails.getMobile_no());

            options.put("prefill", preFill);

            checkout.open(activity, options);

        } catch(Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        Toast.makeText(this, "Payment successfully done! " + razorpayPaymentID, Toast.LENGTH_LONG).show();
        // Capture reports the same amount charged through Checkout, together with Razorpay's
        // payment id.
        capturePaymentRequest.setAmount(amount);
        capturePaymentRequest.setPayment_id(razorpayPaymentID);
        loader.setVisibility(View.GONE);
        capturePayment();

    }

    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int code, String response) {
        try {
            Toast.makeText(this, "Payment error please try again", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("asdf", String.valueOf(e.getLocalizedMessage()));
        }
        loader.setVisibility(View.GONE);
    }

    /**
     * Runs the capture on the io scheduler and delivers the APIResponse on the main thread, where
     * the dialog is built.
     */
    protected void capturePayment(){
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(
                RetrofitRestRepository.getRetrofit(""+Constants.token)
                        .capturePayment(Constants.token,capturePaymentRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleCapturePaymentResponse, this::handleErrorCapturePaymentResponse));
    }

    /**
     * Builds one dialog for both outcomes, with isSuccess choosing its icon and text; outside
     * touches do not dismiss it.
     */
    protected void handleCapturePaymentResponse(APIResponse apiResponse){
        loader.setVisibility(View.GONE);

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_payment_success);

        ImageView icon=(ImageView)dialog.findViewById(R.id.icon_message);
        TextView tv=(TextView)dialog.findViewById(R.id.message_payment);
        TextView des=(TextView)dialog.findViewById(R.id.description_message);
        Button Ok = (Button) dialog.findViewById(R.id.ok);
        // Fires when back cancels the dialog; for intent_id 1 it opens InvoicesActivity with
        // CLEAR_TOP, and otherwise the dialog just closes.
        dialog.setOnCancelListener(dialogInterface -> {
            // on back, go to the invoices screen
            if(intent_id==1) {
                Intent intent = new Intent(ConfirmPaymentActivity.this,
                        InvoicesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        if(apiResponse.isSuccess()){
            icon.setImageResource(R.drawable.ic_tick);
            tv.setText("Payment Successful");
            des.setText("Your payment of ₹"+amount+" for "+msg+" has been accepted");

            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            Ok.setOnClickListener(v -> {
                // dismiss does not fire the cancel listener, so the OK path navigates once, here,
                // and not a second time through the cancel listener.
                dialog.dismiss();
                if(intent_id==1) {
                    Intent intent = new Intent(ConfirmPaymentActivity.this,
                            InvoicesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
        else{

            icon.setImageResource(R.drawable.ic_error_black_24dp);
            tv.setText("Payment Failed");
            des.setText("Your payment of ₹"+amount+" for "+msg+" has failed. Please contact your admin");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            Ok.setOnClickListener(v -> {
                    dialog.dismiss();
                    if(intent_id==1) {
                        Intent intent = new Intent(ConfirmPaymentActivity.this,
                                InvoicesActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
            });
            }
    }

    /**
     * A failure of the capture request shows only the generic toast, with no result dialog.
     */
    protected void handleErrorCapturePaymentResponse(Throwable throwable){
        Toast.makeText(this,Constants.app_crash_error_message,
                Toast.LENGTH_LONG).show();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
