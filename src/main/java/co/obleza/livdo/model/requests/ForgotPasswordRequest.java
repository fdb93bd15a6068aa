package co.obleza.livdo.model.requests;

/**
 * This is sent as email and type; an unset type goes out as 0.
 */
public class ForgotPasswordRequest {
    private String email;
    private int type;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setType(int type) {
        this.type = type;
    }
}
