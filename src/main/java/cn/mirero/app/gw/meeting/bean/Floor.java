/*
 * Serializable floor entry pairing a numeric id that is sent in queries with a floor number string
 * shown to users; the fields are public and also have getters.
 */
package cn.mirero.app.gw.meeting.bean;

import java.io.Serializable;

/**
 * 
 * Description: 楼层
 */
public class Floor implements Serializable {

    private static final long serialVersionUID = 1L;

    public int floorId; // 楼层id，查询时作为floorId上送

    public String floorNum; // 楼层号，用于显示

    public int getFloorId() {
        return floorId;
    }

    public String getFloorNum() {
        return floorNum;
    }

    @Override
    public String toString() {
        return "Floor [floorId=" + floorId + ", floorNum=" + floorNum + "]";
    }
}
