/*
 * Adds the feed's posts to success and message; data stays null when the answer lacks data.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.CommunityFeeds;

import java.util.ArrayList;

/**
 * The posts of the feed.
 */
public class CommunityFeedsResponse extends APIResponse {
    private ArrayList<CommunityFeeds> data;

    public ArrayList<CommunityFeeds> getData() {
        return data;
    }
}
