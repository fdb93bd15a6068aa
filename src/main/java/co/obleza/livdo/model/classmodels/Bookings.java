/*
 * Holds one booking record parsed by Gson, with several fields renamed: "id" fills the booking id,
 * "credits" the deducted credits and "duration" the time text. The getters for date, time, booking
 * status, room name and comments turn null into an empty string, so callers need no null check.
 * The Integer and Double getters can still return null, and the int fields fall back to 0 when
 * their keys are absent.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Bookings {
    public void setIs_invited(Integer is_invited) {
        this.is_invited = is_invited;
    }

    /**
     * Returns the boxed invite flag, which is null when never set, so comparing it with == or
     * unboxing it needs a null check first.
     */
    public Integer isIs_invited() {
        return is_invited;
    }

    /**
     * Both fields are boxed Integer, unlike status and resource_id, so an absent value stays null
     * instead of becoming 0.
     */
    private Integer is_invited,access_code;
    private ArrayList<Integer> invited_member_ids;

    public void setInvited_member_ids(ArrayList<Integer> invited_member_ids) {
        this.invited_member_ids = invited_member_ids;
    }

    public ArrayList<Integer> getInvited_member_ids() {
        return invited_member_ids;
    }

    @SerializedName("date")
    private String date;
    @SerializedName("credits")
    private Double no_of_credits_deducted;

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        if (date == null) return "";
        return date;
    }

    public String getTime() {
        if (time == null) return "";
        return time;
    }

    public Double getNoOfCreditsDeducted() {
        return no_of_credits_deducted;
    }

    public void setNoOfCreditsDeducted(Double no_of_credits_deducted) {
        this.no_of_credits_deducted = no_of_credits_deducted;
    }

    /**
     * Despite the name time, this field is filled from the "duration" key.
     */
    @SerializedName("duration")
    private String time;

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    private int status;

    public Integer getAccessCode() {
        return access_code;
    }
    public void setAccessCode(Integer access_code) {
        this.access_code = access_code;
    }

    public void setResourceId(int resource_id) {
        this.resource_id = resource_id;
    }

    public int getResourceId() {
        return resource_id;
    }

    private int resource_id;

    public int getBookingId() {
        return booking_id;
    }

    @SerializedName("id")
    private int booking_id;
    private String booking_status;

    public String getBookingStatus() {
        if (booking_status == null) return "";
        return booking_status;
    }

    private String meeting_room_name;

    public String getMeetingRoomName() {
        if (meeting_room_name == null) return "";
        return meeting_room_name;
    }

    private String comments;

    public void setBookingId(int booking_id) {
        this.booking_id = booking_id;
    }

    public void setBookingStatus(String booking_status) {
        this.booking_status = booking_status;
    }

    public void setMeetingRoomName(String meeting_room_name) {
        this.meeting_room_name = meeting_room_name;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        if (comments == null) return "";
        return comments;
    }


}
