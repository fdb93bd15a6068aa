package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.VerifyUser;

/**
 * What the server knows of an e-mail: alternate_id, is_password_set and space_id.
 */
public class VerifyUserResponse extends APIResponse {
    private VerifyUser data;

    public VerifyUser getData() {
        return data;
    }
}
