/*
 * Holds a comment's text and the id of the post it belongs to. post_id stays 0 and body stays null
 * until their setters run.
 */
package co.obleza.livdo.model.requests;

public class AddCommentRequest {
    private String body;
    private int post_id;

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public int getPostId() {
        return post_id;
    }

    public void setPostId(int post_id) {
        this.post_id = post_id;
    }

}
