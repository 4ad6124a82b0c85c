/*
 * Carries the outcome of a check-in: the same room details as ConferenceRoom, held in private
 * fields behind getters and setters, plus a success flag and a message. A new instance reads as a
 * failure with an empty message until setSuccess and setMessage are called, so code on the success
 * path must set both. toString lists every field for logging.
 */
package cn.mirero.app.gw.meeting.bean;

import java.io.Serializable;

/**
 * 
 * Description: CheckIn返回结果
 */
public class CheckInResponse implements Serializable{

    private static final long serialVersionUID = 1L;

    private String buildingNum; // 建筑物编码(出入口编号)

    private String roomNum; // 房间号

    private int seatsCount;// 房间容量

    private int isHasVideo;// 视频会议支持 0无 1有

    private int isHasPhone;// 电话会议支持 0无 1有

    private int isHasProjection; // 投影仪会议支持 0无 1有

    /**
     * Start and end are plain long values, and nothing here checks that the start comes before the
     * end.
     */
    private long freeStartTime; // 会议开始时间

    private long freeEndTime; // 会议结束时间

    private int roomId;
    
    /**
     * Starts false, so an object that no code marks successful reports failure.
     */
    private boolean success = false;

    /**
     * Starts empty rather than null, so getMessage returns a usable string even when no message
     * was set.
     */
    private String message = "";
    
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

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Builds one line from all eleven instance fields in declaration order, with the room part
     * matching ConferenceRoom.toString and the two status fields appended at the end.
     */
    public String toString() {
        return "buildingNum[ " + buildingNum + " ], roomNum[ " + roomNum
                + " ]," + "seatsCount[ " + seatsCount + " ], isHasVideo[ "
                + isHasVideo + " ]," + " isHasPhone[ " + isHasPhone
                + " ], isHasProjection[ " + isHasProjection
                + " ], freeStartTime[ " + freeStartTime + " ], freeEndTime[ "
                + freeEndTime + " ], roomId[ " + roomId + " ]"
                + "+success=["+ success + "]" +", message=["+ message+"]";
    }
}
