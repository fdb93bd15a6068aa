/*
 * Shows a full-screen splash for 750 ms, then opens the main screen if the saved login flag is
 * set, or the login screen otherwise. For a logged-in user it first copies the token and user id
 * from the "login" preferences into Constants, which the other screens pass to their requests.
 */
package co.obleza.livdo.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import co.obleza.livdo.R;
import co.obleza.livdo.utils.Constants;

public class SplashActivity extends Activity {

    public static SharedPreferences sp;
    Intent mainIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        sp = getSharedPreferences("login", MODE_PRIVATE);
        new Handler().postDelayed(() -> {
            // A missing "logged" key reads as false and routes to login.
            if (sp.getBoolean("logged", false)) {
                Constants.token=sp.getString("storage_token","");
                Constants.user_id=sp.getString("user_id","");
                mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                // The intent_crash extra with value 1 is added only on the logged-in route.
                mainIntent.putExtra("intent_crash", 1);
            } else {
                mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
            }
            startActivity(mainIntent);
            // finish removes the splash from the back stack, so Back from the next screen doesn't
            // return here.
            finish();
        },  750);
    }
}
