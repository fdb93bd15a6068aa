/*
 * Adds the directory's companies to success and message; data is null without a data key.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.Company;

import java.util.ArrayList;

/**
 * The companies of the directory.
 */
public class CompanyListResponse extends APIResponse {
    private ArrayList<Company> data;

    public ArrayList<Company> getData() {
        return data;
    }
}
