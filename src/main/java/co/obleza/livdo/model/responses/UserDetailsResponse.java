/*
 * Adds the user's details object to success and message; null when data is absent.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.UserDetails;

/**
 * The signed-in user's details.
 */
public class UserDetailsResponse extends APIResponse {
    private UserDetails data;

    public UserDetails getData() {
        return data;
    }
}
