/*
 * Wraps a meeting room list response: a list of MeetingRoom, a list of Locations read from the
 * "locations" key, and a bucket path. getBucket_path returns "N.A." instead of null, while both
 * list getters may return null.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MeetingRoomListData {

    public String getBucket_path() {
        if (bucket_path == null) return "N.A.";
        return bucket_path;
    }

    public void setBucket_path(String bucket_path) {
        this.bucket_path = bucket_path;
    }

    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly
     * and bypass the "N.A." fallback.
     */
    String bucket_path;
    @SerializedName("locations")
    private ArrayList<Locations> locationsArrayList;

    public ArrayList<Locations> getLocationsArrayList() {
        return locationsArrayList;
    }

    public void setLocationsArrayList(ArrayList<Locations> locationsArrayList) {
        this.locationsArrayList = locationsArrayList;
    }

    public ArrayList<MeetingRoom> getList() {
        return list;
    }

    public void setList(ArrayList<MeetingRoom> list) {
        this.list = list;
    }

    public ArrayList<MeetingRoom> list;


}
