/*
 * Carries one chat message for a recipient through setters only; unset primitives send 0, and an
 * unset message stays null.
 */
package co.obleza.livdo.model.requests;

/**
 * This is sent as message, recipient_id and timestamp (milliseconds).
 */
public class AddChatRequest {
    private String message;
    private int recipient_id;
    private long timestamp;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRecipient_id(int recipient_id) {
        this.recipient_id = recipient_id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
