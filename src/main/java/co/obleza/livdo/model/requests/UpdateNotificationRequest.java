/*
 * Holds one int seen flag for a notification, which is 0 until it is set.
 */
package co.obleza.livdo.model.requests;

public class UpdateNotificationRequest {
    private int is_seen;

    public int getIs_seen() {
        return is_seen;
    }

    public void setIs_seen(int is_seen) {
        this.is_seen = is_seen;
    }
}
