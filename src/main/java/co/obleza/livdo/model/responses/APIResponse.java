package co.obleza.livdo.model.responses;

/**
 * The plain answer of the routes whose callers read only success and message.
 */
public class APIResponse {

    private boolean success;
    private boolean not_verified;
    private String message;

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
}
