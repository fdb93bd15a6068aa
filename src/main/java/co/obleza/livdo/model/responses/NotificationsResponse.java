package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.Notifications;

import java.util.ArrayList;

/**
 * data is public: NotificationsActivity reads the field itself.
 */
public class NotificationsResponse {

    private boolean success;
    private boolean not_verified;
    private String message;
    public ArrayList<Notifications> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isNot_verified() {
        return not_verified;
    }

    public void setNot_verified(boolean not_verified) {
        this.not_verified = not_verified;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<Notifications> getData() {
        return data;
    }

    public void setData(ArrayList<Notifications> data) {
        this.data = data;
    }
}
