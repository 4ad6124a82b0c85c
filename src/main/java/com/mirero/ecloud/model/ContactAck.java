/*
 * Groups the same five kinds of value (download, time, type, path, psd) for users, departments and
 * department-user links as public fields with no accessors, so callers read and write them
 * directly.
 */
package com.mirero.ecloud.model;

public class ContactAck {
    public int downLoadUser;
    public int downLoadDept;
    public int downLoadDeptUser;
    public int timeUser;
    public int timeDept;
    public int timeDeptUser;
    public int typeUser;
    public int typeDept;
    public int typeDeptUser;

    public String pathUser;
    public String pathDept;
    public String pathDeptUser;

    public String psdUser;
    public String psdDept;
    public String psdDeptUser;
}
