/*
 * Adds the post's comments to success and message; data is null without a data key.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.Comments;

import java.util.ArrayList;

/**
 * The comments of one post.
 */
public class CommentsResponse extends APIResponse {
    private ArrayList<Comments> data;

    public ArrayList<Comments> getData() {
        return data;
    }
}
