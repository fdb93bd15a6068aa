package co.obleza.livdo.model.responses;

/**
 * The login answer. The token comes from the "user_token" key.
 */
public class AuthoriseUserResponse {

    private boolean success;
    private boolean not_verified;
    private String message;
    private String user_token;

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

    public String getUserToken() {
        return user_token;
    }

    public void setUserToken(String user_token) {
        this.user_token = user_token;
    }
}
