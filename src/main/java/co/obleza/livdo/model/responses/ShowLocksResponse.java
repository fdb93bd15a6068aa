package co.obleza.livdo.model.responses;

import co.obleza.livdo.lock.KeyObj;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The lock cloud's key list. The cloud answers {"keyList":[...],"lastUpdateDate":...}, so data is
 * read from the "keyList" key. On an error answer it stays null.
 */
public class ShowLocksResponse {
    @SerializedName("keyList")
    private ArrayList<KeyObj> data;

    public ArrayList<KeyObj> getData() {
        return data;
    }
}
