/*
 * Shows a schedule's members and binds its ScheduleModel fields.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ScheduleModel;

import java.util.ArrayList;

public interface ScheduleDetailScreen extends Screen {
	void loadMember(ArrayList<ChatMemberModel> memberList);

	void bindData(ScheduleModel scheduleModel);
}
