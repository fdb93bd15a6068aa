/*
 * Holds two int switches, for chat and for community notifications, which match the fields of the
 * same names on UserDetails. Both start at 0, so any switch not set through its setter is carried
 * as 0.
 */
package co.obleza.livdo.model.requests;

public class UpdateSettingsRequest {
    private int is_chat_notification_enabled;
    private int is_community_notification_enabled;

    public int getIs_chat_notification_enabled(){
        return is_chat_notification_enabled;
    }

    public int getIs_community_notification_enabled(){
        return is_community_notification_enabled;
    }

    public void setIs_chat_notification_enabled(int is_chat_notification_enabled){
        this.is_chat_notification_enabled = is_chat_notification_enabled;
    }

    public void setIs_community_notification_enabled(int is_community_notification_enabled){
        this.is_community_notification_enabled = is_community_notification_enabled;
    }
}
