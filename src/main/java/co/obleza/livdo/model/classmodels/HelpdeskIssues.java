/*
 * Holds one helpdesk complaint: the JSON key "description" fills the body, "id" the complaint
 * number and "display_category_name" the issue type, while status and date_time keep their own
 * names. Getters return fields as stored, so absent strings are null and absent ints are 0.
 */
package co.obleza.livdo.model.classmodels;

import com.google.gson.annotations.SerializedName;

public class HelpdeskIssues {
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private int status;


    public String getBody() {
        return body;
    }

    public int getComplaintNo() {
        return complaint_no;
    }

    public String getDateTime() {
        return date_time;
    }

    public String getIssueType() {
        return issue_type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setComplaintNo(int complaint_no) {
        this.complaint_no = complaint_no;
    }

    public void setDateTime(String date_time) {
        this.date_time = date_time;
    }

    public void setIssueType(String issue_type) {
        this.issue_type = issue_type;
    }

    @SerializedName("description")
    private String body;
    @SerializedName("id")
    private int complaint_no;
    private String date_time;
    @SerializedName("display_category_name")
    private String issue_type;



}
