/*
 * Holds one bookable meeting room: JSON "id" fills resource_id, "image" the image URL and
 * "capacity" the space text, while name and price keep their own keys. The getters for image,
 * name, capacity, open time and close time return an empty string for null. Location name and the
 * facilities array are returned as stored and may be null.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

public class MeetingRoom {

    /**
     * Leaves the resource id, times, facilities and location unset, so a room built here has id 0
     * until setResourceId is called.
     */
    public MeetingRoom(String image_url, String name, int price, String space) {
        this.image_url = image_url;
        this.name = name;
        this.price = price;
        this.space = space;
    }


    public String getImageUrl() {
        if (image_url == null) return "";
        return image_url;
    }

    @SerializedName("image")
    private String image_url;
    @SerializedName("name")
    private String name;


    public int getPrice() {
        return price;
    }

    @SerializedName("price")
    private int price;

    public String getRoomname() {
        if (name == null) return "";
        return name;
    }

    public String getSpace() {

        if (space == null) return "";
        return space;
    }

    /**
     * Capacity is held as text rather than a number, so callers must parse it themselves before
     * doing arithmetic.
     */
    @SerializedName("capacity")
    private String space;
    public int getResourceId() {
        return resource_id;
    }

    public void setResourceId(int resource_id) {
        this.resource_id = resource_id;
    }

    @SerializedName("id")
    private int resource_id;

    public String getCloseTime() {
        if (close_time == null) return "";
        return close_time;
    }

    public String getOpenTime() {
        if (open_time == null) return "";
        return open_time;
    }

    public void setCloseTime(String close_time) {
        this.close_time = close_time;
    }

    public void setOpenTime(String open_time) {
        this.open_time = open_time;
    }

    private String close_time;
    private String open_time;

    public void setFacilities(String[] facilities) {
        this.facilities = facilities;
    }

    public String[] getFacilities() {
        return facilities;
    }

    private String[] facilities;

    public void setLocationName(String location_name) {
        this.location_name = location_name;
    }

    public String getLocationName() {
        return location_name;
    }
    private String location_name;

    public void setPrice(int price) {
        this.price = price;
    }
}
