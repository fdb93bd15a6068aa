/*
 * Full-screen notice for when there is no network. The try-again text reopens MainActivity once
 * ConnectivityReceiver reports a connection and otherwise restarts this screen. Back closes the
 * task's activities.
 */
package co.obleza.livdo.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import co.obleza.livdo.R;
import co.obleza.livdo.services.ConnectivityReceiver;

public class NoInternetActivity extends AppCompatActivity {

    TextView try_again_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title and fullscreen
        // setup come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_no_internet);
        try_again_tv = (TextView) findViewById(R.id.try_again_tv);
        try_again_tv.setOnClickListener(v-> {
            if(ConnectivityReceiver.isConnected(this)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else {
                // With no connection the screen starts itself again with CLEAR_TOP, finishing the
                // current instance and creating a new one.
                Intent intent = new Intent(this, NoInternetActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity.
        finishAffinity();
    }
}
