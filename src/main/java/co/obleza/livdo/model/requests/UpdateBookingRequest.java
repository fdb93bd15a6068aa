package co.obleza.livdo.model.requests;

/**
 * This is sent as status and time_diff. Both are primitives, so both always go out, as 0 if unset.
 */
public class UpdateBookingRequest {
    private int status;
    private double time_diff;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeDiff(double time_diff) {
        this.time_diff = time_diff;
    }
}
