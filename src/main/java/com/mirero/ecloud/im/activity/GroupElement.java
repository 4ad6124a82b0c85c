package com.mirero.ecloud.im.activity;

import java.util.ArrayList;

/**
 * 常用联系人树节点
 * A node of the common-contacts tree: a folder header (type 1), a fixed group (2), a person (3) or a
 * discussion group (5). id is the row or user id as text, groupid the group's id; a folder holds its
 * children while it is open.
 */
public class GroupElement {

	private String id;
	private String title;
	private int type;
	private String groupid;
	private int grouptag;
	private int status;
	private int sex;
	private String sign;
	private boolean fold;
	private ArrayList<GroupElement> chileElement;

	public GroupElement(String id, String title, int type) {
		this.id = id;
		this.title = title;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public int getGrouptag() {
		return grouptag;
	}

	public void setGrouptag(int grouptag) {
		this.grouptag = grouptag;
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

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}

	public ArrayList<GroupElement> getChileElement() {
		return chileElement;
	}

	public void setChileElement(ArrayList<GroupElement> chileElement) {
		this.chileElement = chileElement;
	}
}
