/*
 * Holds the result of a room search by conditions: a SimpleResponse plus the matching
 * ConferenceRoom list, in the same shape as BookableRoomOfCurrentDay.
 */
package cn.mirero.app.gw.meeting.bean;

import java.util.List;

/**
 * 
 * Description: 根据条件查询返回结果
 */
public class SearchRoomsInfo {

    public SimpleResponse result;

    public List<ConferenceRoom> rooms;

    public SimpleResponse getResult() {
        return result;
    }

    public void setResult(SimpleResponse result) {
        this.result = result;
    }

    public List<ConferenceRoom> getRooms() {
        return rooms;
    }

    public void setRooms(List<ConferenceRoom> rooms) {
        this.rooms = rooms;
    }

    /**
     * Each room prints through ConferenceRoom.toString.
     */
    @Override
    public String toString() {
        return "SearchRoomsInfo [result=" + result + ", rooms=" + rooms + "]";
    }

}
