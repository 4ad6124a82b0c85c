/*
 * Serializable reply for one room on one day, holding the room, its list of time slots and an
 * error string; the nested DayFreeTimeline holds one slot, either free or booked, with its bounds
 * and booking id. Fields are public and also have getters.
 */
package cn.mirero.app.gw.meeting.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * Description: 会议室当日详情（会议室信息及当日各时段的空闲/预订情况）
 */
public class RoomDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    public ConferenceRoom room;

    /**
     * Null until assigned, and the getter returns this same list.
     */
    public List<DayFreeTimeline> times;

    /** 查询失败时服务器返回的错误信息 */
    public String error;

    public RoomDetail() {
    }

    public ConferenceRoom getRoom() {
        return room;
    }

    public List<DayFreeTimeline> getTimes() {
        return times;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "RoomDetail [room=" + room + ", times=" + times + ", error=" + error + "]";
    }

    /**
     * 当日的一个时段：空闲时段 userRealName 为空串，已预订时段为预订人姓名
     */
    public static class DayFreeTimeline implements Serializable {

        private static final long serialVersionUID = 1L;

        public long freeStartTime; // 开始时间

        public long freeEndTime; // 结束时间

        /**
         * Starts as "" rather than null, so a free slot with no name given still reads as empty.
         */
        public String userRealName = ""; // 预订人

        /**
         * A long field defaults to 0, which is the free-slot value, so a slot without an id reads
         * as free.
         */
        public long bookingId; // 预订id，空闲时段为0

        public long getBookingId() {
            return bookingId;
        }

        @Override
        public String toString() {
            return "DayFreeTimeline [freeStartTime=" + freeStartTime + ", freeEndTime="
                    + freeEndTime + ", userRealName=" + userRealName + ", bookingId="
                    + bookingId + "]";
        }
    }
}
