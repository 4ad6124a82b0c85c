/*
 * Decodes the special/white list change notice by reusing In0131's list parsing with a different
 * header. It adds an 8-byte notice ID and reports through onSpecialListUpdateNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;

/**
 * 功能：特殊名单与白名单变更通知，客户端以 Out0133 确认
 * 方向：Server->Client
 * 布局（包体偏移）：通知ID 8（@0），特殊名单时间戳 4（@8），白名单时间戳 4（@12），名单（@16，格式同 In0131）。
 */
public class In0132 extends In0131 {

	private long msgId; // 通知ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onSpecialListUpdateNotice(specialts, whitets, specialMembers, whiteMembers, msgId);
	}

	@Override
	protected int decodeStamps() {
		msgId = readLong(0);
		specialts = readInt(8);
		whitets = readInt(12);
		return 16;
	}
}
