/*
 * Builds an in-memory department tree whose nodes compute totals and names by recursing over their
 * children or parents.
 */
package com.mirero.ecloud.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeptTree {
    private  List<DeptTree> children;
    private int totalofuser;
    private Set<Integer> onlineuser;
    private  DeptTree parent;
    private final int deptid;
    private final String deptname;

    /**
     * The new node records its parent but is not added to that parent's children, so the caller
     * must add it through parent.getChildren().
     */
    public DeptTree(DeptTree parent, int deptid, String deptname) {
        children = new ArrayList<>();
        onlineuser = new HashSet<>();
        this.parent = parent;
        this.deptid = deptid;
        this.deptname = deptname;
    }

    public int getDeptid() {
        return deptid;
    }

    //本部门及所有子部门的人数
    public int getTotalofuser() {
        // For a node with 3 users and two leaf children holding 2 and 4, this returns 3 + 2 + 4 =
        // 9.
        int count = 0;
        for (DeptTree item : children) {
            count += item.getTotalofuser();
        }
        return totalofuser + count;
    }

    //本部门及所有子部门的在线人数
    public int getTotalofOnline() {
        int count = 0;
        for (DeptTree item : children) {
            count += item.getTotalofOnline();
        }
        // Counts set sizes, so a user id added twice to one department counts once, but the same
        // id added to two departments counts in each.
        return  onlineuser.size() + count;
    }

    public void setTotalofuser(int totalofuser) {
        this.totalofuser = totalofuser;
    }

    public Set<Integer> getOnlineuser() {
        return onlineuser;
    }

    public DeptTree getParent() {
        return parent;
    }

    public String getDeptname() {
        if(parent != null) {
            // Appends ancestor names after this one, which gives a path from this node up to the
            // root, such as Team/Dept/Company.
            return deptname + "/" + parent.getDeptname();
        }
        return deptname;
    }

    public List<DeptTree> getChildren() {
        return children;
    }
}
