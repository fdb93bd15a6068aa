/*
 * Shows two switches for chat and community notifications and saves both values to the server
 * whenever either one changes. The switches start from the static MainActivity.userDetails. Each
 * listener reads both switches into the shared request and calls updateSettings. Only a successful
 * response copies the request values back into userDetails, which later openings of this screen
 * read.
 */
package co.obleza.livdo.view.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Switch;
import android.widget.Toast;

import co.obleza.livdo.R;
import co.obleza.livdo.model.requests.UpdateSettingsRequest;
import co.obleza.livdo.model.responses.APIResponse;
import co.obleza.livdo.network.RetrofitRestRepository;
import co.obleza.livdo.utils.Constants;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SettingsActivity extends AppCompatActivity {

    Switch chat_notifications_switch,community_notifications_switch;
    UpdateSettingsRequest updateSettingsRequest=new UpdateSettingsRequest();
    /**
     * Integer flags, 1 for on and 0 for off, matching what userDetails and the request hold.
     */
    int is_community_notification_enabled, is_chat_notification_enabled;
    CompositeSubscription compositeSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        chat_notifications_switch=(Switch)findViewById(R.id.chat_notifications_switch);
        community_notifications_switch=(Switch)findViewById(R.id.community_notifications_switch);

        // Only the value 1 counts as enabled; any other value leaves the switch off.
        if(MainActivity.userDetails.getIs_chat_notification_enabled()==1){
            chat_notifications_switch.setChecked(true);
        }else{
            chat_notifications_switch.setChecked(false);
        }

        if(MainActivity.userDetails.getIs_community_notification_enabled()==1){
            community_notifications_switch.setChecked(true);
        }else{
            community_notifications_switch.setChecked(false);
        }

        // Listeners are attached after the initial setChecked calls, so setting the starting state
        // sends no request.
        community_notifications_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                is_community_notification_enabled=1;
            }else {
                is_community_notification_enabled=0;
            }
            // The other switch is read too, so every request carries both settings; e.g. turning
            // community off while chat is on sends community 0 and chat 1.
            if(chat_notifications_switch.isChecked()){
                is_chat_notification_enabled=1;
            }else{
                is_chat_notification_enabled=0;
            }
            updateSettingsRequest.setIs_community_notification_enabled(is_community_notification_enabled);
            updateSettingsRequest.setIs_chat_notification_enabled(is_chat_notification_enabled);
            updateSettings();
        });

        chat_notifications_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                is_chat_notification_enabled=1;
            }else {
                is_chat_notification_enabled=0;
            }
            if(community_notifications_switch.isChecked()) {
                is_community_notification_enabled=1;
            }else{
                is_community_notification_enabled=0;
            }
            // Same full-state request as the community listener, built from the chat side.
            updateSettingsRequest.setIs_chat_notification_enabled(is_chat_notification_enabled);
            updateSettingsRequest.setIs_community_notification_enabled(is_community_notification_enabled);
            updateSettings();

        });

    }

    protected void updateSettings(){
        System.out.println("asdf 2");
        // Each call replaces the field with a new container holding only this request.
        compositeSubscription=new CompositeSubscription();
        compositeSubscription.add(RetrofitRestRepository.getRetrofit(""+Constants.token).updateSettings(Constants.token,updateSettingsRequest,Constants.user_id)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(this::handleUpdateSettingsResponse,this::handleErrorUpdateSettingsResponse));
    }

    protected void handleUpdateSettingsResponse(APIResponse apiResponse){
        System.out.println("asdf ttt");
        if(apiResponse.isSuccess()) {
            // The values come from the request object, so the next opening of this screen starts
            // the switches from them.
            MainActivity.userDetails.setIs_chat_notification_enabled(updateSettingsRequest.getIs_chat_notification_enabled());
            MainActivity.userDetails.setIs_community_notification_enabled(updateSettingsRequest.getIs_community_notification_enabled());
            Toast.makeText(this,"Notification updated",Toast.LENGTH_LONG).show();
        }
    }

    protected void handleErrorUpdateSettingsResponse(Throwable throwable){
        // On error userDetails is left unchanged while the switch keeps its new position.
        Log.e("asdf token error ",String.valueOf(throwable.getLocalizedMessage()));
        Toast.makeText(this,Constants.app_crash_error_message,Toast.LENGTH_LONG).show();
    }
}
