package co.obleza.livdo.model.requests;

/**
 * This is sent as message, recipient_id and timestamp (milliseconds).
 */
public class AddChatRequest {
    private String message;
    private int recipient_id;
    private long timestamp;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getRecipient_id() {
        return recipient_id;
    }

    public void setRecipient_id(int recipient_id) {
        this.recipient_id = recipient_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
