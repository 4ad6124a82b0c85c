/*
 * Holds one member record as plain fields with getters and setters and no logic: a user code
 * string plus int flags, ids, an update time and a level.
 */
package com.mirero.ecloud.model;

public class BaseMemInfo {
	private String userCode;// 用户编码
	private int cIsRead;// 是否已读
	private int updatetime;// 更新时间
	private int dwMbrId;// 用户id
	/**
	 * cIsAccept has no comment; like the other int fields it reads 0 until set, while userCode
	 * reads null.
	 */
	private int cIsAccept;
	private int dwOperaId;// 操作者ID
	private int level;// 等级

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public int getcIsRead() {
		return cIsRead;
	}

	public void setcIsRead(int cIsRead) {
		this.cIsRead = cIsRead;
	}

	public int getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	public int getDwMbrId() {
		return dwMbrId;
	}

	public void setDwMbrId(int dwMbrId) {
		this.dwMbrId = dwMbrId;
	}

	public int getcIsAccept() {
		return cIsAccept;
	}

	public void setcIsAccept(int cIsAccept) {
		this.cIsAccept = cIsAccept;
	}

	public int getDwOperaId() {
		return dwOperaId;
	}

	public void setDwOperaId(int dwOperaId) {
		this.dwOperaId = dwOperaId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
