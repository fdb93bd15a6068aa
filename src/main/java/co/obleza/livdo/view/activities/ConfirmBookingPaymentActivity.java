/*
 * Confirms and starts a paid booking. It reads the amount and booking details from the launching
 * Intent, adds 18% GST and shows the total for the user to confirm. On Continue, when no booking
 * id was passed, it first creates a meeting-room booking through the REST API and keeps the
 * returned id. It then opens Razorpay Checkout with the total in paise, and with the booking id,
 * type and credit_diff as notes. Razorpay calls back onPaymentSuccess or onPaymentError, and a
 * success sends the payment id and total to the capture endpoint, whose result appears in a dialog
 * that leads to the invoices or booking history screen depending on intent_id. Network calls run
 * on the io scheduler and deliver results on the main thread through compositeSubscription, which
 * onDestroy unsubscribes.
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
import co.obleza.livdo.model.requests.MeetingRoomBookingRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.model.responses.CapturePaymentRequest;
import co.obleza.livdo.model.responses.MeetingRoomBookingResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ConfirmBookingPaymentActivity extends AppCompatActivity implements PaymentResultListener {

    TextView amount_msg_TV,amount_TV,purpose_TV;
    Button continue_btn;
    ImageView close_button;
    Intent intent;
    String msg;
    /**
     * Base price from the Intent, its GST share and the GST-inclusive total; net_amount is the
     * figure shown, sent to Checkout and captured.
     */
    Double amount,gst_amount,net_amount;
    LinearLayout loader;
    /**
     * Booking id from the "booking_id" extra, 0 when absent; 0 makes Continue create a booking
     * first, and the create response then overwrites it.
     */
    Integer id;

    CompositeSubscription compositeSubscription;

    /**
     * Filled in onPaymentSuccess just before capturePayment sends it.
     */
    CapturePaymentRequest capturePaymentRequest = new CapturePaymentRequest();
    /**
     * Its fields are set in onCreate only when intent_id is 2.
     */
    MeetingRoomBookingRequest meetingRoomBookingRequest = new MeetingRoomBookingRequest();
    /**
     * intent_id defaults to 1 and picks the screen reached after capture: 1 leads to invoices, 2
     * to booking history. A value of 2 also means the extras describe a room booking; room_id
     * comes from the "id" extra and becomes the request's id.
     */
    Integer type,intent_id,room_id;
    /**
     * Taken from the Intent (0.0 when absent) and passed through to Checkout as a note.
     */
    Double credit_diff;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView or Android throws; together
        // with the fullscreen flag and the hidden action bar, the screen shows no title or status
        // bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_confirm_booking_payment);
        amount_msg_TV = (TextView)findViewById(R.id.amount_msg_tv);
        purpose_TV = (TextView)findViewById(R.id.purpose_tv);
        continue_btn = (Button)findViewById(R.id.continue_btn);
        amount_TV = (TextView)findViewById(R.id.amount_tv);
        loader = (LinearLayout)findViewById(R.id.loader);

        // Preloading lets Checkout fetch its resources before the user taps Continue, so opening
        // it later is quicker.
        Checkout.preload(this);
        intent = getIntent();
        msg = intent.getStringExtra("msg");
        amount = intent.getDoubleExtra("amount",0.0);
        intent_id = intent.getIntExtra("intent_id",1);
        room_id = intent.getIntExtra("id",0);
        type = intent.getIntExtra("type",0);
        id = intent.getIntExtra("booking_id",0);
        credit_diff = intent.getDoubleExtra("credit_diff",0.0);

        // amount plus 18% GST
        net_amount = amount+(amount*18/100);
        // Example: amount 1000.0 gives gst_amount 180.0 and net_amount 1180.0; a missing amount
        // extra gives 0.0 for both.
        gst_amount = (amount*18/100);

        if(intent_id==2){
            String start_time= intent.getStringExtra("start_time");
            String end_time=intent.getStringExtra("end_time");
            String date=intent.getStringExtra("date");
            Double time_diff=intent.getDoubleExtra("time_diff",0.0);


            meetingRoomBookingRequest.setDate(date);
            meetingRoomBookingRequest.setId(room_id);
            meetingRoomBookingRequest.setEnd_time(end_time);
            meetingRoomBookingRequest.setStart_time(start_time);
            // Bookings created from this screen always carry status 2.
            meetingRoomBookingRequest.setStatus(2);
            meetingRoomBookingRequest.setTime_diff(time_diff);
        }

        amount_msg_TV.setText("Are you sure you want to pay");

        // Doubles print in Java's default form, so this shows "₹ 1180.0 (inclusive 18% GST i.e. ₹
        // 180.0)" for the example above.
        amount_TV.setText("₹ "+ net_amount+ " (inclusive 18% GST i.e. ₹ "+gst_amount+")");
        purpose_TV.setText("for "+msg);

        close_button = (ImageView)findViewById(R.id.close_button);
        close_button.setOnClickListener(view -> {
            onBackPressed();
        });
        // The loader appears before either path; onPaymentSuccess, onPaymentError and
        // handleCapturePaymentResponse hide it again.
        continue_btn.setOnClickListener(view -> {
                loader.setVisibility(View.VISIBLE);
                // no booking yet: create it first, then pay
                if(id==0){
                    addMeetingRoomBooking(meetingRoomBookingRequest);
                }
                else{
                    startPayment();
                }

        });

    }

    /**
     * Posts the booking request with the shared Constants.token; the call runs on the io scheduler
     * and its result returns on the main thread so the handlers can touch views and open Checkout.
     */
    protected void addMeetingRoomBooking(MeetingRoomBookingRequest meetingRoomBookingRequest){
        compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(
                RetrofitRestRepository.getRetrofit(Constants.token)
                        .bookMeetingRoom(Constants.token, meetingRoomBookingRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleAddMeetingRoomBookingResponse, this::handleErrorAddMeetingRoomBookingResponse));
    }

    /**
     * On success the server's booking id is stored in id before startPayment, so the Checkout
     * notes carry it; on failure the server message is toasted and Checkout is not opened.
     */
    protected void handleAddMeetingRoomBookingResponse(MeetingRoomBookingResponse meetingRoomBookingResponse){
        if(meetingRoomBookingResponse.isSuccess()){
            System.out.println("asdf ii "+meetingRoomBookingResponse.getData().getBooking_id());
            id=meetingRoomBookingResponse.getData().getBooking_id();
            startPayment();

        }else{
            Toast.makeText(getApplicationContext(),
                    "Error: "+meetingRoomBookingResponse.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A network or parse failure of the booking call logs the message and shows the generic error
     * toast; id stays unchanged and Checkout is not opened.
     */
    protected void handleErrorAddMeetingRoomBookingResponse(Throwable throwable){
        Log.e("asdf err",String.valueOf(throwable.getLocalizedMessage()));
        Toast.makeText(getApplicationContext(),
                Constants.app_crash_error_message,Toast.LENGTH_LONG).show();
    }


    /**
     * Builds the Checkout options from the current fields and opens Razorpay's payment screen; the
     * outcome arrives later through onPaymentSuccess or onPaymentError on this activity. Any
     * exception while building or opening is caught and shown as a toast.
     */
    public void startPayment() {

        final Activity activity = this;

        Checkout checkout = new Checkout();

        try {
            JSONObject options = new JSONObject();
            JSONObject notes = new JSONObject();

            // Notes travel with the payment, tying it to the booking id, type and credit_diff.
            notes.put("booking_id",id);
            notes.put("type",type);
            notes.put("credit_diff",credit_diff);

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
            options.put("amount", Math.round(net_amount*100));
            // The amount above is net_amount in paise, rounded: 1180.0 becomes 118000, and 99.999
            // becomes 10000.
            options.put("notes",notes);

            JSONObject preFill = new JSONObject();
            preFill.put("email", MainActivity.userDetails.getEmail());
            preFill.put("contact", MainActivity.userDetails.getMobile_no());

            options.put("prefill", preFill);

            // Checkout needs a hosting Activity; results come back here because this class
            // implements PaymentResultListener.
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
        // Capture reports the GST-inclusive total, the same figure charged in Checkout, together
        // with Razorpay's payment id.
        capturePaymentRequest.setAmount(net_amount);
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
     * Sends the capture request on the io scheduler and replaces compositeSubscription, which is
     * the subscription onDestroy later unsubscribes.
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
     * Builds one dialog for both outcomes of the capture call, with isSuccess choosing its icon
     * and text; outside touches do not dismiss it.
     */
    protected void handleCapturePaymentResponse(APIResponse apiResponse){
        loader.setVisibility(View.GONE);

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_payment_success);

        ImageView icon=(ImageView)dialog.findViewById(R.id.icon_message);
        TextView tv=(TextView)dialog.findViewById(R.id.message_payment);
        TextView des=(TextView)dialog.findViewById(R.id.description_message);
        Button Ok = (Button) dialog.findViewById(R.id.ok);
        Ok.setText("GO TO BOOKINGS");
        // Back cancels the dialog and routes by intent_id: 1 goes to InvoicesActivity, 2 to
        // BookingHistoryActivity. CLEAR_TOP reuses an instance already in the back stack and
        // closes the activities above it. Any other value just closes the dialog.
        dialog.setOnCancelListener(dialogInterface -> {
            // on back, go to the matching list screen
            if(intent_id==1) {
                Intent intent = new Intent(ConfirmBookingPaymentActivity.this,
                        InvoicesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else if(intent_id==2){
                Intent intent = new Intent(ConfirmBookingPaymentActivity.this,
                        BookingHistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        if(apiResponse.isSuccess()){
                icon.setImageResource(R.drawable.ic_tick);
                tv.setText("Payment Successful");
                des.setText("Your payment of ₹"+net_amount+" for "+msg+" has been accepted");

                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                Ok.setOnClickListener(v -> {
                    if(intent_id==1) {
                        Intent intent = new Intent(ConfirmBookingPaymentActivity.this,
                                InvoicesActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else if(intent_id==2){
                        Intent intent = new Intent(ConfirmBookingPaymentActivity.this,
                                BookingHistoryActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Booking history is opened with intent_id 1, and this activity finishes
                        // so that back from the history does not return to the payment screen.
                        intent.putExtra("intent_id",1);
                        startActivity(intent);
                        finish();
                    }
                });
        }
        else{

            // Reached when the capture endpoint reports failure after Razorpay has already
            // reported the payment as successful.
            icon.setImageResource(R.drawable.ic_error_black_24dp);
            tv.setText("Payment Failed");
            des.setText("Your payment of ₹"+net_amount+" for "+msg+" has failed. Please contact your admin");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            Ok.setOnClickListener(v -> {

                if(intent_id==1) {
                    Intent intent = new Intent(ConfirmBookingPaymentActivity.this,
                            InvoicesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else if(intent_id==2){
                    Intent intent = new Intent(ConfirmBookingPaymentActivity.this,
                            BookingHistoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            });
            }
    }

    /**
     * A network failure of the capture call shows only the generic toast; the loader was already
     * hidden in onPaymentSuccess and no dialog appears.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null until the first network call; only the most recently assigned subscription is
        // unsubscribed, which stops its handlers from running after the activity is gone.
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
    }

}
