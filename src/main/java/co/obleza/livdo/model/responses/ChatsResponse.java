package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.Chat;

import java.util.ArrayList;

/**
 * The messages of one conversation, oldest first.
 */
public class ChatsResponse extends APIResponse {
    private ArrayList<Chat> data;

    public ArrayList<Chat> getData() {
        return data;
    }
}
