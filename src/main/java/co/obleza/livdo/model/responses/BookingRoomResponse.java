package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.BookingRoom;

import java.util.ArrayList;

/**
 * The half-hour slots of the asked date, in server order.
 */
public class BookingRoomResponse extends APIResponse {
    private ArrayList<BookingRoom> data;

    public ArrayList<BookingRoom> getData() {
        return data;
    }
}
