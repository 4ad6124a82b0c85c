/*
 * Reports whether a check-in exists, with the room number and time slot it concerns; fields are
 * public and the boolean accessors are named isHas and setHas.
 */
package cn.mirero.app.gw.meeting.bean;

public class IsHasCheckIn {

	public boolean isHas;
	public String roomNum;
	public long freeStartTime;
	public long freeEndTime;
	/**
	 * Returns the flag as stored; nothing here derives it from the slot times.
	 */
	public boolean isHas() {
		return isHas;
	}
	public void setHas(boolean isHas) {
		this.isHas = isHas;
	}
	public String getRoomNum() {
		return roomNum;
	}
	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}
	public long getFreeStartTime() {
		return freeStartTime;
	}
	public void setFreeStartTime(long freeStartTime) {
		this.freeStartTime = freeStartTime;
	}
	public long getFreeEndTime() {
		return freeEndTime;
	}
	public void setFreeEndTime(long freeEndTime) {
		this.freeEndTime = freeEndTime;
	}
	@Override
	public String toString() {
		return "IsHasCheckIn [isHas=" + isHas + ", roomNum=" + roomNum
				+ ", freeStartTime=" + freeStartTime + ", freeEndTime="
				+ freeEndTime + "]";
	}
	
}
