package co.obleza.livdo.model.responses;

/**
 * The plain answer of the routes whose callers read only success and message; the other
 * responses add their data to it.
 */
public class APIResponse {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
