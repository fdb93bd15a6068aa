/*
 * Holds one notification as Gson maps it from JSON, with four fields renamed from their keys:
 * added_at to date, type to destination_page, id to notificationID and body to message. Unlike the
 * profile models, every getter returns the raw field, so the String getters yield null and the int
 * getters yield 0 whenever a key is missing.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

 public class Notifications {

    @SerializedName("added_at")
    private String date;

    @SerializedName("type")
    private int destination_page;

    @SerializedName("id")
    private int notificationID;

    @SerializedName("body")
    private String message;
    /**
     * The seen state is kept as an int rather than a boolean, and it is 0 when the key is missing.
     */
    private int is_seen;
    private String title;
    private String extension_link;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(int notificationID) {
        this.notificationID = notificationID;
    }

    public int getIs_seen() {
        return is_seen;
    }

    public int getDestination_page() {
        return destination_page;
    }

    public String getTitle() {
        return title;
    }

    public void setDestination_page(int destination_page) {
        this.destination_page = destination_page;
    }

    public void setIs_seen(int is_seen) {
        this.is_seen = is_seen;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtension_link() {
        return extension_link;
    }

    public void setExtension_link(String extension_link) {
        this.extension_link = extension_link;
    }

}
