/*
 * Immutable set of room search conditions: building, floors, start time and seat range. They are
 * fixed in the constructor and read through getters, and the class is Serializable, so the whole
 * condition can be passed on and the same query run again.
 */
package cn.mirero.app.gw.meeting.bean;

import java.io.Serializable;

/**
 * 
 * Description: 会议室查询条件，供结果页重新查询
 */
public class ConferenceSearchRequire implements Serializable {

    private static final long serialVersionUID = 1L;

    private int buildingId;

    private String floorId; // 楼层id，逗号分隔

    private long startTime;

    private int minSeat;

    private int maxSeat; // -1 不限

    /**
     * Values are stored exactly as given, without any checks, so a maxSeat of -1 passes through
     * unchanged and a floorId string keeps its comma-separated form.
     */
    public ConferenceSearchRequire(int buildingId, String floorId, long startTime,
            int minSeat, int maxSeat) {
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.startTime = startTime;
        this.minSeat = minSeat;
        this.maxSeat = maxSeat;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public String getFloorId() {
        return floorId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getMinSeat() {
        return minSeat;
    }

    public int getMaxSeat() {
        return maxSeat;
    }

    @Override
    public String toString() {
        return "ConferenceSearchRequire [buildingId=" + buildingId + ", floorId=" + floorId
                + ", startTime=" + startTime + ", minSeat=" + minSeat + ", maxSeat="
                + maxSeat + "]";
    }
}
