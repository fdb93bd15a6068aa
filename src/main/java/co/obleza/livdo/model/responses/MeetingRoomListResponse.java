package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.MeetingRoomListData;

/**
 * The rooms of a location and the bucket path of their images.
 */
public class MeetingRoomListResponse {

    private boolean success;
    private boolean not_verified;
    private String message;
    private MeetingRoomListData data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isNot_verified() {
        return not_verified;
    }

    public void setNot_verified(boolean not_verified) {
        this.not_verified = not_verified;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MeetingRoomListData getData() {
        return data;
    }

    public void setData(MeetingRoomListData data) {
        this.data = data;
    }
}
