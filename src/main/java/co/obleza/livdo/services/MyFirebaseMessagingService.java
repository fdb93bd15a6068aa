/*
 * Handles Firebase Cloud Messaging data messages and device token changes. onMessageReceived hands
 * each message to sendNotification, which copies the message fields into static fields. A page 7
 * message whose recipient matches ChatsActivity's current recipient goes straight into that chat.
 * Any other message is saved through Database and shown as a system notification that opens
 * SplashActivity. onNewToken stores the new token in static fields that the static getters and
 * setters expose.
 */
package co.obleza.livdo.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import co.obleza.livdo.R;
import co.obleza.livdo.view.activities.ChatsActivity;
import co.obleza.livdo.view.activities.SplashActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Overwritten by every message and starts at 1; the value 7 selects the live chat path.
     */
    public static int page =1;
    int current_recipient_id;
    Long time_of_message;
    /**
     * Static, so other classes can read the recipient of the latest message.
     */
    public static int recipient_id;
    Bitmap bitmap;
    public static String title, extension_link;

    public static boolean is_new_token =false;
    public MyFirebaseMessagingService() {
    }


    @Override
    public void onNewToken(String new_device_id) {
        super.onNewToken(new_device_id);
        System.out.println("asdf "+ new_device_id);
        // Stays true until setIs_new_token(false) is called.
        is_new_token = true;
        device_id = new_device_id;
    }

    public static boolean isIs_new_token() {
        return is_new_token;
    }

    public static void setIs_new_token(boolean is_new_token) {
        MyFirebaseMessagingService.is_new_token = is_new_token;
    }

    public static String getDevice_id() {
        return device_id;
    }

    public static void setDevice_id(String device_id) {
        MyFirebaseMessagingService.device_id = device_id;
    }

    public static String device_id;


    @Override
    public void onMessageReceived(RemoteMessage message) {
       // Only message.getData() is read, so the notification part of the message is ignored.
       sendNotification(message);

    }

    private void sendNotification(RemoteMessage message) {
        Map<String, String> params = message.getData();




        extension_link= params.get("extension_link");
        String title=params.get("title");
        MyFirebaseMessagingService.title = title;
        String msg=params.get("description");
        // A missing page becomes 1; a value that is not a number makes parseInt throw out of this
        // method.
        page = Integer.parseInt((params.get("page") == null? "1" : params.get("page")));
        try {
            // A missing or non-numeric timestamp makes Long.valueOf throw, and the current time in
            // milliseconds is used instead.
            time_of_message = Long.valueOf(params.get("timestamp"));
        }catch (Exception e){
            time_of_message = System.currentTimeMillis();
        }

        // A missing or empty recipient_id becomes 0.
        recipient_id = Integer.parseInt(params.get("recipient_id") == null || params.get("recipient_id").equals("")?"0":params.get("recipient_id"));

        try {
            // The recipient id ChatsActivity currently holds, which is compared with the message's
            // recipient below.
            current_recipient_id= ChatsActivity.recipient_id;
        }catch (Exception e){
            current_recipient_id = -1;
        }



        // Example: page "7" and recipient_id "42" while ChatsActivity.recipient_id is 42 adds the
        // text to the open chat, with no database row and no notification. Page 3, or any other
        // recipient, takes the else branch.
        if(page == 7 && recipient_id == current_recipient_id){
            ChatsActivity.addRealTimeChat(msg, time_of_message);
        }else {

            Bundle bundle = new Bundle();
            bundle.putString("description", msg);
            bundle.putString("title", title);
            bundle.putString("page", String.valueOf(page));
            bundle.putString("extension_link", extension_link);
            // The Bundle keys match the ones insertNotificationData reads.
            new Database(this).insertNotificationData(bundle);

            Intent resultIntent = new Intent(this, SplashActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the back stack

            stackBuilder.addNextIntentWithParentStack(resultIntent);
            // Gets a PendingIntent containing the entire back stack

            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(

                    0, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            String CHANNEL_ID = "default";

            // Notification channels exist only from Android O on. Creating a channel again with
            // the same id does not make a second channel, so this can run for every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "YOUR_CHANNEL_NAME",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                notificationManager.createNotificationChannel(channel);
            }


            Bitmap largeIcon = ((BitmapDrawable) ContextCompat.getDrawable(this, R.mipmap.icon)).getBitmap();

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                            .setSmallIcon(R.mipmap.icon)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setSound(defaultSoundUri)
                            .setLargeIcon(largeIcon)
                            .setAutoCancel(true);
            mBuilder.setContentIntent(resultPendingIntent);



            // The fixed id 0 makes each notification replace the previous one in the shade; the
            // earlier messages are still kept in the database.
            notificationManager.notify(0, mBuilder.build());



        }
    }
}
