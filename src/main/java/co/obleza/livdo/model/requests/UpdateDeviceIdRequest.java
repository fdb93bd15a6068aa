package co.obleza.livdo.model.requests;

public class UpdateDeviceIdRequest {
    /**
     * This is sent as device_id.
     */
    private String device_id;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
