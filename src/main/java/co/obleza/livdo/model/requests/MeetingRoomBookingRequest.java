/*
 * Holds one booking of a resource: its id, a date, start and end times, a time difference and a
 * status. The fields are package-private, so classes in this package can set them without calling
 * the setters.
 */
package co.obleza.livdo.model.requests;

import com.google.gson.annotations.SerializedName;

public class MeetingRoomBookingRequest {

    /**
     * Written and read under the key resource_id, while the getter and setter keep the name id.
     */
    @SerializedName("resource_id")
    int id;
    String end_time;
    /**
     * Boxed, so it stays null until set, whereas status stays 0.
     */
    Double time_diff;

    int status;

    String date;
    String start_time;

    public int getId() {
        return id;
    }

    public Double getTime_diff() {
        return time_diff;
    }

    public String getDate() {
        return date;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setTime_diff(Double time_diff) {
        this.time_diff = time_diff;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
