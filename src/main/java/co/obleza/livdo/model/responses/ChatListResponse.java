/*
 * Adds the conversation rows to success and message; data stays null when no data key arrives.
 */
package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.ChatList;

import java.util.ArrayList;

/**
 * One row per conversation.
 */
public class ChatListResponse extends APIResponse {
    private ArrayList<ChatList> data;

    public ArrayList<ChatList> getData() {
        return data;
    }
}
