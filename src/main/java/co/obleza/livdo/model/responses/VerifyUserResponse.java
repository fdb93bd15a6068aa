package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.VerifyUser;

/**
 * What the server knows of an e-mail: alternate_id, is_password_set and space_id.
 */
public class VerifyUserResponse {

    private boolean success;
    private boolean not_verified;
    private String message;
    private VerifyUser data;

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

    public VerifyUser getData() {
        return data;
    }

    public void setData(VerifyUser data) {
        this.data = data;
    }
}
