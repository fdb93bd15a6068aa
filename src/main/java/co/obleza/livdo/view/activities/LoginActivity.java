/*
 * Signs a user in, in two steps on one screen. The first submit checks the email format and asks
 * the server for the user's space. On success the user id goes into Constants and the "login"
 * preferences. Then either the password field and forgot-password link appear with submit rewired
 * to authorise, or SetPasswordActivity opens. The second submit sends the email, password and
 * space id, and on success the bearer token is saved, MainActivity starts and "logged" is set.
 * Both requests run on the IO pool with handlers on the main thread.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.requests.AuthoriseUserRequest;
import co.obleza.livdo.model.responses.AuthoriseUserResponse;
import co.obleza.livdo.model.responses.VerifyUserResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LoginActivity extends AppCompatActivity {

    Button submit;
    /**
     * Because this field is static, the editor is shared by all instances, and each handler takes
     * a fresh one from sp before writing.
     */
    static SharedPreferences.Editor editor;
    SharedPreferences sp;
    EditText email_TV, password_TV;
    TextView forgot_password_TV;
    /**
     * Holds the trimmed email from the first submit, which the password step and the
     * forgot-password link both reuse.
     */
    String email_id = "";
    CompositeSubscription compositeSubscription = new CompositeSubscription();
    LinearLayout loader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);

        loader = findViewById(R.id.loader);

        sp = getSharedPreferences("login", MODE_PRIVATE);

        submit = findViewById(R.id.submit_btn_login);
        password_TV = findViewById(R.id.enter_pass);
        forgot_password_TV = findViewById(R.id.forgot_password);

        // These stay hidden until the server reports that the email already has a password set.
        forgot_password_TV.setVisibility(View.INVISIBLE);
        password_TV.setVisibility(View.INVISIBLE);

        email_TV = findViewById(R.id.enter_email);

        submit.setOnClickListener(v -> {
            email_id = String.valueOf(email_TV.getText()).trim();
            //show loading screen till loggingIn Task is Running
            if ((email_id.length() > 0) && email_id.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                loader.setVisibility(View.VISIBLE);
                verifyEmail(email_id);
            } else {
                Toast.makeText(getApplicationContext(), "Please enter valid email address", Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void verifyEmail(String email_id) {
        compositeSubscription.add(RetrofitRestRepository.getRetrofit()
                .getSpaceId(email_id, Constants.space_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleVerifyUserResponse, this::handleErrorVerifyUserResponse));
    }

    protected void handleVerifyUserResponse(VerifyUserResponse response) {
        if (response.isSuccess()) {
            Constants.user_id = response.getData().getAlternate_id();

            editor = sp.edit();
            editor.putString("user_id", Constants.user_id).apply();
            // Only users who already have a password get the password step, and the others are
            // sent to set one.
            if (response.getData().isIsPasswordSet()) {
                // The listener below captures this value, so the authorise request carries the
                // space returned in this response.
                int space_id = response.getData().getSpace_id();

                password_TV.setVisibility(View.VISIBLE);

                submit.setText("Submit");

                forgot_password_TV.setVisibility(View.VISIBLE);
                forgot_password_TV.setOnClickListener(v -> {
                    Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                    intent.putExtra("email_id", email_id);
                    startActivity(intent);
                });

                // Replacing the listener turns the same button into the password submit. The email
                // is not re-read, so edits to that field after this point are ignored.
                submit.setOnClickListener(v1 -> {
                    String password = String.valueOf(password_TV.getText());
                    AuthoriseUserRequest authoriseUser = new AuthoriseUserRequest(email_id, password, space_id);
                    loader.setVisibility(View.VISIBLE);
                    validateUser(authoriseUser);
                });
            } else {
                startActivity(new Intent(getApplicationContext(), SetPasswordActivity.class));
            }
        }

        loader.setVisibility(View.GONE);

        // The server's message is shown whether verification succeeded or not.
        Toast.makeText(getApplicationContext(),
                response.getMessage(), Toast.LENGTH_LONG).show();
    }

    protected void handleErrorVerifyUserResponse(Throwable error) {
        Log.e("LoggingError", String.valueOf(error.getLocalizedMessage()));
        loader.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(),
                Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    protected void validateUser(AuthoriseUserRequest authoriseUserRequest) {
        compositeSubscription.add(RetrofitRestRepository.getRetrofit()
                .authoriseUser(authoriseUserRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleAuthoriseUserResponse, this::handleErrorAuthoriseUserResponse));
    }

    protected void handleAuthoriseUserResponse(AuthoriseUserResponse response) {
        if (response.isSuccess()) {
            // The token is stored with the "Bearer " prefix, so later calls such as the invoice
            // request pass it on unchanged.
            Constants.token = "Bearer " + response.getUserToken();

            editor = sp.edit();
            editor.putString("storage_token", Constants.token).apply();

            Intent intent = new Intent(getApplicationContext(),
                    MainActivity.class);
            intent.putExtra("intent_overlapping", 1);
            startActivity(intent);

            sp.edit().putBoolean("logged", true).apply();
        }

        loader.setVisibility(View.GONE);

        Toast.makeText(getApplicationContext(),
                response.getMessage(), Toast.LENGTH_LONG).show();
    }

    protected void handleErrorAuthoriseUserResponse(Throwable error) {
        loader.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(),
                Constants.app_crash_error_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task, so back leaves the
        // app instead of returning to an earlier screen.
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending verify or authorise request so that its handler does not touch views
        // after the activity is destroyed.
        compositeSubscription.unsubscribe();
    }
}
