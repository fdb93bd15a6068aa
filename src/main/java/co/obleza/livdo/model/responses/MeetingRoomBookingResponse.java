package co.obleza.livdo.model.responses;

/**
 * The booking answer. On success data holds the new booking_id. On failure credit_diff holds the
 * credits still missing; it is a primitive, so a missing key reads as 0.
 */
public class MeetingRoomBookingResponse {

    private boolean success;
    private boolean not_verified;
    private String message;
    private double credit_diff;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isNot_verified() {
        return not_verified;
    }

    public void setNot_verified(boolean not_verified) {
        this.not_verified = not_verified;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public double getCreditDiff() {
        return credit_diff;
    }

    public void setCreditDiff(double credit_diff) {
        this.credit_diff = credit_diff;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private int booking_id;

        public int getBooking_id() {
            return booking_id;
        }

        public void setBooking_id(int booking_id) {
            this.booking_id = booking_id;
        }
    }
}
