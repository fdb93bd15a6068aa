/*
 * Adds the location rows to success and message; data stays null when the answer lacks data.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.Locations;

import java.util.ArrayList;

/**
 * The locations that have meeting rooms.
 */
public class LocationsListResponse extends APIResponse {
    private ArrayList<Locations> data;

    public ArrayList<Locations> getData() {
        return data;
    }
}
