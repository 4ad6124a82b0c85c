/*
 * Decodes the reply to publishing a schedule. It reads the result, the 40-byte schedule ID and the
 * one-byte operation type, and forwards them to onCreatSchedule.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：发布日程应答（Out0102）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0），日程ID 40（@4），操作类型 1（@44）。
 */
public class In0103 extends IncomingMessage {

	private int result; // 结果
	private String scheduleid; // 日程ID
	private int opertype; // 操作类型

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onCreatSchedule(result, scheduleid, opertype);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		scheduleid = readString(4, 40);
		// The operation type is the single byte right after the 40-byte ID that begins at 4.
		opertype = readByte(44);
	}
}
