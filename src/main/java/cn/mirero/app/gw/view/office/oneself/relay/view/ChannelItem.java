/*
 * Serializable record for one selectable person entry, with public fields for ids, names, avatar
 * URL, department, job, a selection flag and an optional sort order.
 */
package cn.mirero.app.gw.view.office.oneself.relay.view;

import java.io.Serializable;

/**
 * 频道实体
 */
public class ChannelItem implements Serializable {
    
    /**
     * A fixed serialVersionUID keeps stored serialized objects readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -6465237897027410019L;
    
    /** 频道ID */
    public String userid;
    /** 频道name */
    public String username;
    
    //头像
    public String imageurl;
    
    //是否选择
    public int selected;
    
    //部门名称
    public String orgname;
    
    //职位名称
    public String jobname;
    
    //员工名称
    public String employeename;
    
    //部门简称
    public String identifying;
    
    /** 排序 */
    public Integer orderId;
    
    public ChannelItem() {
    }
    
    /**
     * Sets every field except orderId, which stays null.
     */
    public ChannelItem(String userid, String username, String imageurl, int selected, String orgname,
            String jobname, String employeename, String identifying) {
        this.userid = userid;
        this.username = username;
        this.imageurl = imageurl;
        this.selected = selected;
        this.orgname = orgname;
        this.jobname = jobname;
        this.employeename = employeename;
        this.identifying = identifying;
    }
    
    /**
     * Unboxes orderId, so orderId must be set before this is called; neither constructor sets it.
     */
    public int getOrderId() {
        return orderId;
    }
    
    /**
     * Boxes the primitive selected field, so the result is never null.
     */
    public Integer getSelected() {
        return selected;
    }
    
    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
    
    /**
     * Unboxes the argument, so passing null throws a NullPointerException.
     */
    public void setSelected(Integer selected) {
        this.selected = selected;
    }
    
}
