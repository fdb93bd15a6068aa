package co.obleza.livdo.model.responses;

/**
 * The login answer. The token comes from the "user_token" key.
 */
public class AuthoriseUserResponse extends APIResponse {
    private String user_token;

    public String getUserToken() {
        return user_token;
    }
}
