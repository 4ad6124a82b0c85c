/*
 * Schedule editor contract: member list access and grid refresh, a completion callback, and
 * setters for the schedule id and its full ScheduleModel.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ScheduleModel;

import java.util.ArrayList;

public interface PublishScheduleScreen extends Screen {
	public ArrayList<ChatMemberModel> getListData();

	public void updateGridView();

	public void onPublishComplete();

	void setScheduleId(String scheduleId);

	void setScheduleParamValue(ScheduleModel scheduleModel);
}
