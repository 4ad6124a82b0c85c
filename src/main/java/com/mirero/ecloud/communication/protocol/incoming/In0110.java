/*
 * Decodes the reply to deleting a schedule. It reads a 4-byte result and the 40-byte schedule ID
 * and forwards both to onDeleteSchedule.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：删除日程应答（Out0109）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0），日程ID 40（@4）。
 */
public class In0110 extends IncomingMessage {

	private int result; // 结果
	private String scheduleid; // 日程ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onDeleteSchedule(result, scheduleid);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		scheduleid = readString(4, 40);
	}
}
