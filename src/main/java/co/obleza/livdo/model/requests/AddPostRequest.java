package co.obleza.livdo.model.requests;

/**
 * This is sent as body.
 */
public class AddPostRequest {
    private String body;

    public void setBody(String body) {
        this.body = body;
    }
}
