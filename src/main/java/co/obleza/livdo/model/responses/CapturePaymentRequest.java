/*
 * JSON body for capturePayment, written by Gson as payment_id and amount by field name; with
 * Gson's default settings a null id or null amount is left out of the body.
 */
package co.obleza.livdo.model.responses;

public class CapturePaymentRequest {

    private String payment_id;
    private Double amount;

    public Double getAmount() {
        return amount;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }
}
