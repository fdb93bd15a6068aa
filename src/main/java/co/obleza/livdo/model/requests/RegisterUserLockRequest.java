package co.obleza.livdo.model.requests;

/**
 * This is sent as mobile, password and name, for both the lock login and the lock register. An
 * unset name is null and is left out.
 */
public class RegisterUserLockRequest {
    private String mobile;
    private String password;
    private String name;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
