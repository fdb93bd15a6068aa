package co.obleza.livdo.model.requests;

/**
 * This is sent as email, password and space_id. The values are set only through the constructor.
 */
public class AuthoriseUserRequest {
    private String email;
    private String password;
    private int space_id;

    public AuthoriseUserRequest(String email, String password, int space_id) {
        this.email = email;
        this.password = password;
        this.space_id = space_id;
    }
}
