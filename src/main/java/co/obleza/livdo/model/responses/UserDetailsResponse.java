package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.UserDetails;

/**
 * The signed-in user's details.
 */
public class UserDetailsResponse {

    private boolean success;
    private boolean not_verified;
    private String message;
    private UserDetails data;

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

    public UserDetails getData() {
        return data;
    }

    public void setData(UserDetails data) {
        this.data = data;
    }
}
