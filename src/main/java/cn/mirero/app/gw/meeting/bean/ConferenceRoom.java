/*
 * Describes one meeting room and a free time slot: building code, room number, capacity, three 0/1
 * equipment flags, slot start and end, and a numeric id. Fields are public and also have getters
 * and setters, so code can write them either way, and the setters do no checks. It is Serializable
 * with a fixed serialVersionUID and is the element type of the room lists in
 * BookableRoomOfCurrentDay and SearchRoomsInfo.
 */
package cn.mirero.app.gw.meeting.bean;

import java.io.Serializable;

/**
 * 
 * Description: 会议室
 */
public class ConferenceRoom implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable as long as the fields do not change
     * incompatibly.
     */
    private static final long serialVersionUID = 1L;

    public String buildingNum; // 建筑物编码(出入口编号)

    public String roomNum; // 房间号

    public int seatsCount;// 房间容量

    /**
     * The equipment flags are ints, so any value is accepted; only 0 and 1 carry a meaning.
     */
    public int isHasVideo;// 视频会议支持 0无 1有

    public int isHasPhone;// 电话会议支持 0无 1有

    public int isHasProjection; // 投影仪会议支持 0无 1有

    public long freeStartTime; // 会议开始时间

    public long freeEndTime; // 会议结束时间

    public int roomId;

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

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Renders every instance field in declaration order as name[ value ] pairs, without the class
     * name; CheckInResponse uses the same layout for its room part.
     */
    public String toString() {
        return "buildingNum[ " + buildingNum + " ], roomNum[ " + roomNum
                + " ]," + "seatsCount[ " + seatsCount + " ], isHasVideo[ "
                + isHasVideo + " ]," + " isHasPhone[ " + isHasPhone
                + " ], isHasProjection[ " + isHasProjection
                + " ], freeStartTime[ " + freeStartTime + " ], freeEndTime[ "
                + freeEndTime + " ], roomId[ " + roomId + " ]";
    }
}
