/*
 * Adds one profile object to success and message; null when data is absent.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.CompanyDetails;

/**
 * One company's profile.
 */
public class CompanyDetailsResponse extends APIResponse {
    private CompanyDetails data;

    public CompanyDetails getData() {
        return data;
    }
}
