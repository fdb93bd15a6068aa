package co.obleza.livdo.model.responses;

import co.obleza.livdo.model.classmodels.MeetingRoomListData;

/**
 * The rooms of a location and the bucket path of their images.
 */
public class MeetingRoomListResponse extends APIResponse {
    private MeetingRoomListData data;

    public MeetingRoomListData getData() {
        return data;
    }
}
