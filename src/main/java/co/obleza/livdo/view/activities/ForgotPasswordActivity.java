/*
 * Requests a password reset. The email field is prefilled from the email_id extra. Submit refuses
 * an empty field; otherwise it shows the loader and sends the entered email with type 2 and the
 * token from Constants. Every response or error hides the loader and shows the server message or a
 * generic error, and a successful response also opens LoginActivity.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.requests.ForgotPasswordRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ForgotPasswordActivity extends AppCompatActivity {


    Intent intent;
    ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
    /**
     * Created with the activity so onDestroy can cancel a pending request.
     */
    CompositeSubscription compositeSubscription = new CompositeSubscription();
    LinearLayout loader;

    EditText email_editText;
    Button submit_button;
    String email;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        email_editText = (EditText) findViewById(R.id.email_editText);
        submit_button = (Button) findViewById(R.id.submit_button);
        intent = getIntent();
        loader = (LinearLayout) findViewById(R.id.loader);
        // Hidden at start and shown only while a request is in flight.
        loader.setVisibility(View.GONE);

        email = intent.getStringExtra("email_id");
        email_editText.setText(email);

        submit_button.setOnClickListener(l->{

            // Only a fully empty field is rejected; whitespace-only text is sent as is.
            if(email_editText.getText() == null || email_editText.getText().length() == 0){

                Toast.makeText(ForgotPasswordActivity.this,"Enter your email",Toast.LENGTH_LONG).show();

            }else {


                loader.setVisibility(View.VISIBLE);
                // Re-read from the field so an edited address replaces the one passed in the
                // intent.
                email = email_editText.getText().toString();

                forgotPasswordRequest.setEmail(email);
                forgotPasswordRequest.setType(2);

                forgotPassword();

            }

        });

    }

    protected void forgotPassword() {

        compositeSubscription.add(
                RetrofitRestRepository.getRetrofit(""+Constants.token).forgotPassword(Constants.token,forgotPasswordRequest)

                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleForgotPasswordResponse,this::handleErrorForgotPasswordResponse)
        );

    }

    protected void handleForgotPasswordResponse(APIResponse apiResponse){

        loader.setVisibility(View.GONE);

        if(apiResponse.isSuccess()){

            // This activity is not finished, so it stays in the back stack under the login screen.
            startActivity(new Intent(ForgotPasswordActivity.this,LoginActivity.class));

        }

        // Runs for both success and failure, so the server's message is always shown.
        Toast.makeText(ForgotPasswordActivity.this,apiResponse.getMessage(),Toast.LENGTH_LONG).show();

    }

    protected void handleErrorForgotPasswordResponse(Throwable th){

        loader.setVisibility(View.GONE);

        Toast.makeText(ForgotPasswordActivity.this,Constants.app_crash_error_message,Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so its handlers cannot touch views of a destroyed activity.
        compositeSubscription.unsubscribe();
    }

}
