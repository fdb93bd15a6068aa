package co.obleza.livdo.model.requests;

/**
 * This is sent as mobile, password and name, for both the lock login and the lock register. An
 * unset name is null and is left out.
 */
public class RegisterUserLockRequest {
    private String mobile;
    private String password;
    private String name;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }
}
