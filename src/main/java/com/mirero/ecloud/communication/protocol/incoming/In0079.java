/*
 * Decodes a fixed-group rename into operator ID, time, group ID and new name, and forwards them to
 * the messenger.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：固定群改名
 * 方向：Server->Client
 * 布局（包体偏移）：操作人ID 4（@0），时间 4（@4），固定群ID 20（@8），名称 100（@28）。
 */
public class In0079 extends IncomingMessage {

	private int userId; // 操作人ID
	private int modifyTime; // 修改时间
	private String groupId; // 固定群ID
	private String groupName; // 新名称

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onFxedGroupNameChange(userId, modifyTime, groupId, groupName);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		userId = readInt(0);
		modifyTime = readInt(4);
		groupId = readString(8, 20);
		// The name follows the 20-byte group ID, at 8 + 20 = 28, and is read as a fixed 100-byte
		// field.
		groupName = readString(28, 100);
	}
}
