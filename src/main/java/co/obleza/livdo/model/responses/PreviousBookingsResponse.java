/*
 * Adds past bookings to success and message; data stays null when the answer lacks data.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.Bookings;

import java.util.ArrayList;

/**
 * The user's past bookings.
 */
public class PreviousBookingsResponse extends APIResponse {
    private ArrayList<Bookings> data;

    public ArrayList<Bookings> getData() {
        return data;
    }
}
