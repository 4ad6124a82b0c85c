/*
 * Serializable record of one building, holding a numeric id, a display code and its floor list,
 * exposed both as public fields and through getters; toString includes each Floor's own toString.
 */
package cn.mirero.app.gw.meeting.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * Description: 楼栋基础数据（楼栋及其楼层）
 */
public class BuildingsBasicData implements Serializable {

    private static final long serialVersionUID = 1L;

    public int buildingId;

    public String buildingNum; // 建筑物编码(出入口编号)

    /**
     * Null until assigned; getFloors returns this same list object, so a caller's changes to it
     * show up here.
     */
    public List<Floor> floors;

    public int getBuildingId() {
        return buildingId;
    }

    public String getBuildingNum() {
        return buildingNum;
    }

    public List<Floor> getFloors() {
        return floors;
    }

    @Override
    public String toString() {
        return "BuildingsBasicData [buildingId=" + buildingId + ", buildingNum="
                + buildingNum + ", floors=" + floors + "]";
    }
}
