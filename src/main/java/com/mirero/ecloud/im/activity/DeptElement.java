/*
 * Node of a selectable tree of departments, contacts, groups and labels, typed by the *_TYPE
 * constants. Each node carries a final id and type, a level, a parent link, an optional child list
 * and UI flags for folding, checking and whether checking is allowed. The parent and child links
 * are set separately. setParentElement does not add the node to the parent's list, and
 * setChildElements does not set the children's parents, so callers keep both directions
 * consistent.
 */
package com.mirero.ecloud.im.activity;

import java.util.ArrayList;

public class DeptElement {
	public static final int DEPT_TYPE = 0;
	public static final int CONTACT_TYPE = 1;
	public static final int RECENTGROUP_TYPE = 2;
	public static final int RECENTCONTACT_TYPE = 3;
	public static final int LABEL_TYPE = 4;
	public static final int GROUP_TYPE = 5;
	
	private boolean fold = false;
	private String title;
	private String elementRemark;
	private final int id;
	private DeptElement parentElement;
	private final int elementType;
	private int elementLevel;
	/**
	 * Null until setChildElements is called. getChildElement returns this same list, so changes
	 * made through it alter the node.
	 */
	private ArrayList<DeptElement> childElement; 
	private boolean checked;
	/**
	 * Nodes start checkable, and only setCheckEnable can change that.
	 */
	private boolean checkEnable = true;
	private int hideType;
	private int sex;
	private String stringid;
	private int status=0;
	private boolean showUserDept=false;
	
	public void setElementLevel(int elementLevel) {
		this.elementLevel = elementLevel;
	}

	/**
	 * id and type are fixed here for the node's lifetime, while level and parent can change later
	 * through their setters. Children start null, and checked and fold start false.
	 */
	public DeptElement(int id, String title,
                       int type, int level, DeptElement parentElement) {
		super();
		this.id = id;
		this.title = title;
		this.elementLevel = level;
		this.elementType = type;
		this.parentElement = parentElement;
		showUserDept = false;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getElementType() {
		return elementType;
	}
	
	public int getElementLevel() {
		return elementLevel;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}

	public String getElementRemark() {
		return elementRemark;
	}

	public void setElementRemark(String elementRemark) {
		this.elementRemark = elementRemark;
	}

	public ArrayList<DeptElement> getChildElement() {
		return childElement;
	}

	public void setChildElements(ArrayList<DeptElement> childElement) {
		this.childElement = childElement;
	}

	public DeptElement getParentElement() {
		return parentElement;
	}

	public boolean isChecked() {		
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isCheckEnable() {
		return checkEnable;
	}

	public void setCheckEnable(boolean checkEnable) {
		this.checkEnable = checkEnable;
	}

	public void setParentElement(DeptElement parentElement) {
		this.parentElement = parentElement;
	}

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	public String getStringid() {
		return stringid;
	}

	public void setStringid(String stringid) {
		this.stringid = stringid;
	}

	public boolean getShowUserDept() {
		return showUserDept;
	}

	public void setShowUserDept(boolean showUserDept) {
		this.showUserDept = showUserDept;
	}

}
