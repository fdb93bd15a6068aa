package co.obleza.livdo.model.responses;

/**
 * The booking answer. On success data holds the new booking_id. On failure credit_diff holds the
 * credits still missing; it is a primitive, so a missing key reads as 0.
 */
public class MeetingRoomBookingResponse extends APIResponse {
    private double credit_diff;
    private Data data;

    public double getCreditDiff() {
        return credit_diff;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int booking_id;

        public int getBooking_id() {
            return booking_id;
        }
    }
}
