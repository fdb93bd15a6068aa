/*
 * Represents one conversation row: the contact's name, picture URL, recipient id, last message and
 * that message's timestamp, all set through the constructor or the setters. Only last_message is
 * renamed, taking its value from the "message" key. The timestamp stays a boxed Long, so it can be
 * null.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

public class ChatList {

    /**
     * Parameters come in the order name, last message, picture URL, timestamp, recipient id; three
     * of them are Strings, so passing them in the wrong slots still compiles.
     */
    public ChatList(String name, String last_message, String profile_pic_url, Long timestamp, int recipient_id) {
        this.profile_pic_url = profile_pic_url;
        this.last_message = last_message;
        this.name = name;
        this.timestamp = timestamp;
        this.recipient_id = recipient_id;
    }

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getLast_message() {
        return last_message;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRecipient_id(int recipient_id) {
        this.recipient_id = recipient_id;
    }

    private String profile_pic_url;
    private int recipient_id;

    public int getRecipient_id() {
        return recipient_id;
    }

    @SerializedName("message")
    private String last_message;
    private Long timestamp;

}
