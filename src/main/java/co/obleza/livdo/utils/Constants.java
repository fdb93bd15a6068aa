/*
 * Holds app-wide static values: session tokens and user ids set while the app runs, user-facing
 * error texts, key names for message data, client credentials, a delay value and the base
 * addresses of the remote services.
 */
package co.obleza.livdo.utils;

public class Constants {

    public static String app_crash_error_message= "Some error occurred. Please restart the app";
    public static String data_not_found_message= "Data not found";

    /**
     * These stay null until set elsewhere; AccountsActivity appends "" to token, so a null token
     * is sent as the text "null".
     */
    public static String token, user_id, refresh_token;
    public static String MESSAGE="message";
    public static String NOTIFICATION_ID="pb_n_id";
    /**
     * The key FCM uses for a message's sent time in its data.
     */
    public static String SENT_TIME="google.sent_time";
    public static int space_id=19;
    public static int open_id;

    // constants
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static int DELAY_TIME=2000;
    public static String access_token;

    // Base URLs of the servers; a system property of the same name overrides each default.
    public static String API_URL = System.getProperty("API_URL", "https://apis.workspace.example/api/v1/app/");
    public static String API_NON_APP_URL = System.getProperty("API_NON_APP_URL", "https://apis.workspace.example/api/v1/");
    public static String LOCK_API_URL = System.getProperty("LOCK_API_URL", "https://lockapis.workspace.example/api/v1/");
    public static String LOCK_CLOUD_URL = System.getProperty("LOCK_CLOUD_URL", "https://api.ttlock.com.cn/v3/");
}
