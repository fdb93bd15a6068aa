/*
 * Holds one chat message: the text comes from the "message" key and the send time from
 * "timestamp", and is_sender is stored as an int rather than a boolean.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

public class Chat {

    public Chat(String msg, int is_sender, Long sent_at) {
        this.is_sender = is_sender;
        this.msg = msg;
        this.sent_at = sent_at;
    }

    private int is_sender;

    public int isIs_sender() {
        return is_sender;
    }

    public String getMsg() {
        return msg;
    }

    public void setIs_sender(int is_sender) {
        this.is_sender = is_sender;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @SerializedName("message")
    private String msg;

    /**
     * Unboxes the Long field, so calling this on a message with no timestamp throws
     * NullPointerException.
     */
    public long getSent_at() {
        return sent_at;
    }
    public void setSent_at(long sent_at) {
        this.sent_at = sent_at;
    }

    @SerializedName("timestamp")
    private Long sent_at;

}
