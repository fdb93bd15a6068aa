/*
 * Request body holding only status, which is 0 until set.
 */
package co.obleza.livdo.model.requests;

public class UpdateIssueRequest {
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
