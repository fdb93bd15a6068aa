package co.obleza.livdo.model.requests;

public class DeleteNotificationRequest {
    /**
     * This is sent as id; left unset, it sends 0.
     */
    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
