package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.Chat;

import java.util.ArrayList;

/**
 * The messages of one conversation, oldest first.
 */
public class ChatsResponse {

    private boolean success;
    private boolean not_verified;
    private String message;
    private ArrayList<Chat> data;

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

    public ArrayList<Chat> getData() {
        return data;
    }

    public void setData(ArrayList<Chat> data) {
        this.data = data;
    }
}
