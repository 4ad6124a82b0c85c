/*
 * Contract for a member picker: add and remove DeptElement selections, receive query results,
 * expose selected names and schedule id, and start a chat or a schedule.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.im.activity.DeptElement;

import java.util.ArrayList;

public interface ChatAddMemberScreen extends Screen {
	void startChat(int creator, String chatid, String subject);

	void addSelect(DeptElement element);

	void removeSelect(DeptElement element);

	void onQueryResult(ArrayList<DeptElement> element);
	
	String getSelectUserName();
	String getScheduleId();
	void startSchedule();
}
