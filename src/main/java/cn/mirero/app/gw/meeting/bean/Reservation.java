/*
 * Records one booking: its id, the room's building, number, capacity and equipment flags, the
 * booked time span, a subject, a room code and two flags telling whether check-in or check-out is
 * allowed. MyReservation reads the two flags to sort reservations into its check-in and check-out
 * lists, and looks items up by roomCode. Fields are public as well as exposed through unchecked
 * getters and setters.
 */
package cn.mirero.app.gw.meeting.bean;

import java.io.Serializable;

/**
 * 
 * Description: 会议预约记录
 */
public class Reservation implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * A long, unlike roomId, which is an int.
     */
    public long bookingId;

    public String buildingNum; // 建筑物编码(出入口编号)

    public String roomNum; // 房间号

    public int seatsCount;// 房间容量

    public int isHasVideo;// 视频会议支持 0无 1有

    public int isHasPhone;// 电话会议支持 0无 1有

    public int isHasProjection; // 投影仪会议支持 0无 1有

    public int roomId;

    /**
     * Unlike in ConferenceRoom, roomId is declared before the time fields here, which changes only
     * the toString order.
     */
    public long freeStartTime; // 会议开始时间

    public long freeEndTime; // 会议结束时间

    public String subject; // 主题
    
    /**
     * Set from outside rather than derived from the time span here, so it stays as delivered until
     * setCanCheckIn changes it; it is independent of canCheckOut, and both may be true.
     */
    public boolean canCheckIn ; //是否在时间段，可CheckIn 
    
    public boolean canCheckOut ; //是否在时间段，可CheckOut
    
    /**
     * Key for MyReservation.getItemByCode, which calls equals on it; a null value there throws, so
     * it should be set on every reservation in that list.
     */
    public String roomCode; 

    public long getBookingId() {
        return bookingId;
    }

    public void setBookingId(long bookingId) {
        this.bookingId = bookingId;
    }

    public String getBuildingNum() {
        return buildingNum;
    }

    public void setBuildingNum(String buildingNum) {
        this.buildingNum = buildingNum;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public int getSeatsCount() {
        return seatsCount;
    }

    public void setSeatsCount(int seatsCount) {
        this.seatsCount = seatsCount;
    }

    public int getIsHasVideo() {
        return isHasVideo;
    }

    public void setIsHasVideo(int isHasVideo) {
        this.isHasVideo = isHasVideo;
    }

    public int getIsHasPhone() {
        return isHasPhone;
    }

    public void setIsHasPhone(int isHasPhone) {
        this.isHasPhone = isHasPhone;
    }

    public int getIsHasProjection() {
        return isHasProjection;
    }

    public void setIsHasProjection(int isHasProjection) {
        this.isHasProjection = isHasProjection;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public long getFreeStartTime() {
        return freeStartTime;
    }

    public void setFreeStartTime(long freeStartTime) {
        this.freeStartTime = freeStartTime;
    }

    public long getFreeEndTime() {
        return freeEndTime;
    }

    public void setFreeEndTime(long freeEndTime) {
        this.freeEndTime = freeEndTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isCanCheckIn() {
        return canCheckIn;
    }

    public void setCanCheckIn(boolean canCheckIn) {
        this.canCheckIn = canCheckIn;
    }

    public boolean isCanCheckOut() {
        return canCheckOut;
    }

    public void setCanCheckOut(boolean canCheckOut) {
        this.canCheckOut = canCheckOut;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    /**
     * Prints all fourteen instance fields in declaration order, prefixed with the class name.
     */
    @Override
    public String toString() {
        return "Reservation [bookingId=" + bookingId + ", buildingNum="
                + buildingNum + ", roomNum=" + roomNum + ", seatsCount="
                + seatsCount + ", isHasVideo=" + isHasVideo + ", isHasPhone="
                + isHasPhone + ", isHasProjection=" + isHasProjection
                + ", roomId=" + roomId + ", freeStartTime=" + freeStartTime
                + ", freeEndTime=" + freeEndTime + ", subject=" + subject
                + ", canCheckIn=" + canCheckIn + ", canCheckOut="
                + canCheckOut + ", roomCode=" + roomCode + "]";
    }


}
