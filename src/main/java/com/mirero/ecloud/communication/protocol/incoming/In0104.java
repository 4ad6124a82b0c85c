/*
 * Decodes a schedule create-or-update notice into a ScheduleModel. The fixed fields come first,
 * then a participant list, then length-prefixed content. The model is passed whole to
 * onCreatScheduleNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ScheduleModel;

/**
 * 功能：日程新建或修改通知，发给创建人和参与人
 * 方向：Server->Client
 * 布局（包体偏移）：创建人ID 4（@0），日程ID 40（@4），群组ID 20（@44），开始时间 4（@64），结束时间 4（@68），
 * 提醒类型 1（@72），操作类型 1（@73，1 新建，2 修改），标题 100（@74），参与人数 word（@174），
 * 参与人ID 各 4 字节（@176），内容长度 word，内容（UTF-8）。
 * 即 Out0102 的包体调整了顺序。
 */
public class In0104 extends IncomingMessage {

	private ScheduleModel schedule; // 日程

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onCreatScheduleNotice(schedule);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		schedule = new ScheduleModel();
		schedule.setCreatorId(readInt(0));
		schedule.setScheduleId(readString(4, 40));
		schedule.setChatid(readString(44, 20));
		schedule.setStarttime(readInt(64));
		schedule.setEndtime(readInt(68));
		schedule.setType(readByte(72));
		schedule.setOperType(readByte(73));
		schedule.setTitle(readString(74, 100));
		// Only this count locates the content that follows the participant IDs.
		int num = readWord(174);
		schedule.setUsers(readInts(176, num));
		// Content begins after num 4-byte IDs. With 3 participants, readText starts at 176 + 12 =
		// 188.
		schedule.setContent(readText(176 + num * 4));
	}
}
