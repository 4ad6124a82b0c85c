/*
 * Schedule list contract: read or load the models, a change signal, an int read tag with getter
 * and setter, and starting a chat from a schedule.
 */
package com.mirero.ecloud.ui;

import com.mirero.ecloud.model.ScheduleModel;

import java.util.ArrayList;

public interface ScheduleScreen extends Screen {
	ArrayList<ScheduleModel> getScheduleModels();

	void loadSchedule(ArrayList<ScheduleModel> data);

	void notifyChanged();

	int getReadTag();

	void setReadTag(int read);

	void startChat(ScheduleModel scheduleModel);

}
