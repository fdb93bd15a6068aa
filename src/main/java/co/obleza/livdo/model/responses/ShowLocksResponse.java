package co.obleza.livdo.model.responses;

import co.obleza.livdo.lock.KeyObj;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The lock cloud's key list. The cloud answers {"keyList":[...],"lastUpdateDate":...}, so data is
 * read from the "keyList" key. On an error answer it stays null.
 */
public class ShowLocksResponse {

    private boolean success;
    private boolean not_verified;
    private String message;
    @SerializedName("keyList")
    private ArrayList<KeyObj> data;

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

    public ArrayList<KeyObj> getData() {
        return data;
    }

    public void setData(ArrayList<KeyObj> data) {
        this.data = data;
    }
}
