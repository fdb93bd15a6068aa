package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.Notifications;

import java.util.ArrayList;

/**
 * data is public: NotificationsActivity reads the field itself.
 */
public class NotificationsResponse extends APIResponse {
    public ArrayList<Notifications> data;
}
