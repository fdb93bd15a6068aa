/*
 * Holds one int paid status, which is 0 until setPaid_status is called.
 */
package co.obleza.livdo.model.requests;

public class UpdateInvoicesRequest {
    private int paid_status;

    public int getPaid_status() {
        return paid_status;
    }

    public void setPaid_status(int paid_status) {
        this.paid_status = paid_status;
    }
}
