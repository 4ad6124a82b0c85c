/*
 * Holds the reply for rooms bookable on the current day: a SimpleResponse result paired with a
 * list of ConferenceRoom entries, with public fields so setters are optional.
 */
package cn.mirero.app.gw.meeting.bean;

import java.util.List;

/**
 * 
 * Description: 获取当前可预订会议室
 */
public class BookableRoomOfCurrentDay {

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
     * Prints the rooms through the list's own toString, so each entry appears in ConferenceRoom's
     * bracketed format.
     */
    @Override
    public String toString() {
        return "BookableRoomOfCurrentDay [result=" + result + ", rooms="
                + rooms + "]";
    }

}
