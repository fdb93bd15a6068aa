/*
 * Has setters only; type is a primitive and sends 0 when unset, while unset alternate_id or
 * password stay null.
 */
package co.obleza.livdo.model.requests;

/**
 * This is sent as type, alternate_id and password.
 */
public class SetPasswordRequest {
    private int type;
    private String alternate_id;
    private String password;

    public void setType(int type) {
        this.type = type;
    }

    public void setAlternateId(String alternate_id) {
        this.alternate_id = alternate_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
