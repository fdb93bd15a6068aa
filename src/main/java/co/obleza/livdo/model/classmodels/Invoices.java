/*
 * Holds one invoice row with its total amount, paid status code and label, due and issue dates,
 * payment URL, id, status and serial number. No field is annotated, so under Gson's default naming
 * each JSON key equals the snake_case field name, such as "total_amount" or "payment_url". Getters
 * return values as stored, so absent strings are null and absent numbers are 0.
 */
package co.obleza.livdo.model.classmodels;

public class Invoices {
    private double total_amount;
    /**
     * Three separate int fields share one declaration; paid_status and status are distinct values,
     * each with its own getter and setter.
     */
    private int paid_status , id ,status;
    private String due_date,issue_date,paid_status_name,payment_url;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }



    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    private String s_no;

    public String getPaymentUrl() {
        return payment_url;
    }

    public void setPaymentUrl(String payment_url) {
        this.payment_url = payment_url;
    }

    public double getTotalAmount() {
        return total_amount;
    }

    public int getPaidStatus() {
        return paid_status;
    }

    public String getDueDate() {
        return due_date;
    }

    public String getIssueDate() {
        return issue_date;
    }

    public String getPaidStatusName() {
        return paid_status_name;
    }

    public String getSNo() {
        return s_no;
    }

    public void setDueDate(String due_date) {
        this.due_date = due_date;
    }

    public void setIssueDate(String issue_date) {
        this.issue_date = issue_date;
    }

    public void setPaidStatus(int paid_status) {
        this.paid_status = paid_status;
    }

    public void setPaidStatusName(String paid_status_name) {
        this.paid_status_name = paid_status_name;
    }

    public void setSNo(String s_no) {
        this.s_no = s_no;
    }

    public void setTotalAmount(double total_amount) {
        this.total_amount = total_amount;
    }
}
