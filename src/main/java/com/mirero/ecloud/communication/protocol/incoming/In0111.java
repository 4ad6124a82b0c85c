/*
 * Decodes the notice, sent to participants, that a schedule was deleted. It reads the creator ID,
 * the 40-byte schedule ID and the 20-byte group ID for onDeleteScheduleNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：日程删除通知，发给参与人
 * 方向：Server->Client
 * 布局（包体偏移）：创建人ID 4（@0），日程ID 40（@4），群组ID 20（@44）。
 */
public class In0111 extends IncomingMessage {

	private int creatorid; // 创建人ID
	private String scheduleid; // 日程ID
	private String groupid; // 群组ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onDeleteScheduleNotice(creatorid, scheduleid, groupid);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		creatorid = readInt(0);
		scheduleid = readString(4, 40);
		// The group ID follows the 4-byte creator and 40-byte schedule ID, at 44.
		groupid = readString(44, 20);
	}
}
