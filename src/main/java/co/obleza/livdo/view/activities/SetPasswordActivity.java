/*
 * Lets the user enter a new password twice and, when both entries match, sends a set-password
 * request and goes to login on success. The click handler fills the shared request object, shows
 * the loader and calls setPassword, whose response or error handler hides the loader again. The
 * subscription container lives as long as the activity and is unsubscribed in onDestroy.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.requests.SetPasswordRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SetPasswordActivity extends AppCompatActivity {

    EditText new_password_TV,confirm_password_TV;
    Button set_password;
    SetPasswordRequest setPasswordRequest=new SetPasswordRequest();
    CompositeSubscription compositeSubscription = new CompositeSubscription();
    LinearLayout loader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, since window features can't
        // be requested once content is set; the support action bar is hidden as well for a
        // full-screen form.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_set_password);

        loader=(LinearLayout)findViewById(R.id.loader);
        new_password_TV=(EditText)findViewById(R.id.new_password);
        confirm_password_TV=(EditText)findViewById(R.id.confirm_password);
        set_password=(Button)findViewById(R.id.set_password_button);

        set_password.setOnClickListener(v -> {
            // Exact string comparison: "abc" and "abc " differ and show the mismatch toast, while
            // two empty fields are equal and pass this check.
            if(new_password_TV.getText().toString().equals(  confirm_password_TV.getText().toString())) {
                String password=confirm_password_TV.getText().toString();
                // The request carries type 2 and uses Constants.user_id as the alternate id.
                setPasswordRequest.setType(2);
                setPasswordRequest.setAlternateId(Constants.user_id);
                setPasswordRequest.setPassword(password);
                // The loader stays visible until one of the two handlers hides it.
                loader.setVisibility(View.VISIBLE);
                setPassword();
            }else {
                Toast.makeText(v.getContext(),"Passwords don't match",Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void setPassword() {
        // Added to the activity's single container so onDestroy can cancel it; results arrive on
        // the main thread.
        compositeSubscription.add(RetrofitRestRepository.getRetrofit("" + Constants.token)
                .setPassword(setPasswordRequest).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(this::handleSetPasswordResponse,this::handleErrorSetPasswordResponse));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void handleSetPasswordResponse(APIResponse apiResponse){
        if(apiResponse.isSuccess()){
            // On an unsuccessful response the user stays here with the fields kept; the loader is
            // hidden in both cases.
            startActivity(new Intent(this,LoginActivity.class));
            Toast.makeText(this,apiResponse.getMessage()+"\nLogin with new password",Toast.LENGTH_LONG).show();
        }
        loader.setVisibility(View.GONE);
    }

    protected void handleErrorSetPasswordResponse(Throwable throwable){
        // The error path shows only a generic message and hides the loader.
        loader.setVisibility(View.GONE);
        Toast.makeText(this, Constants.app_crash_error_message,Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request so its handlers don't run after the activity is gone.
        compositeSubscription.unsubscribe();
    }
}
