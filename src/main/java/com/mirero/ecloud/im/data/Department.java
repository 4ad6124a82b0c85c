/*
 * Constants for departments: an authority and a nested holder with list and item MIME types and a
 * URI ending in "/ecloud_dept". It also defines the columns of one department row: ID, names,
 * visibility, head count, parent, order, phone, company and status.
 */
package com.mirero.ecloud.im.data;

import android.net.Uri;

public class Department
{
    public static final String AUTHORITY = "com.mirero.ecloud.im.dept";
    
    public static final class Departments
    {
        public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/ecloud_dept";
        
        public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/ecloud_dept";
        
        public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/ecloud_dept");
    }
    
    /**
     * DEPT_ID is "deptid" here but "dept_id" in Contact.ContactColumns. ENTERPRISE_ID, HIDE_TYPE
     * and DIMISSION have the same values as their ContactColumns counterparts.
     */
    public interface DepartmentColumns
    {
        // 自增ID _id
        public static final String _ID = "_id";
        
        // 部门ID deptid
        public static final String DEPT_ID = "deptid";
        
        // 部门名称 deptname
        public static final String DEPT_NAME = "deptname";
        
        // 是否显示 is_show
        public static final String IS_SHOW = "is_show";
        
        // 部门人数 deptusers
        public static final String DEPT_USERS = "deptusers";
        
        // 部门上级 parentid
        public static final String PARENT_ID = "parentid";
        
        // 排序编号 sequence
        public static final String SEQUENCE = "sequence";
        
        // 外线电话 tel
        public static final String TEL = "tel";
        
        // 部门名称英文 deptname_en
        public static final String DEPT_NAME_EN = "deptname_en";
        
        // 公司ID
        public static final String ENTERPRISE_ID = "enterpriseid";
        
        // 隐藏类型
        public static final String HIDE_TYPE = "hide_type";
        
        // 离职状态
        public static final String DIMISSION = "dimission";
    }
}
