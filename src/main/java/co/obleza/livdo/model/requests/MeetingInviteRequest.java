/*
 * Holds a booking id, a comment and the ids of the members to invite to that booking.
 */
package co.obleza.livdo.model.requests;

import java.util.ArrayList;

public class MeetingInviteRequest {
    private int booking_id;
    private String comments;
    private ArrayList<Integer> invited_member_ids;

    public void setBooking_id(int booking_id) {
        this.booking_id = booking_id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public ArrayList<Integer> getInvited_member_ids() {
        return invited_member_ids;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Stores the caller's list itself, not a copy. Later changes to that list, or to the list
     * returned by getInvited_member_ids, show up in this request.
     */
    public void setInvited_member_ids(ArrayList<Integer> invited_member_ids) {
        this.invited_member_ids = invited_member_ids;
    }
}
