/*
 * Decodes the notice that the contact directory needs a full update. It reads a timestamp, a
 * one-byte update type and a 4-byte count and forwards them to onEntireUpdate.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：通讯录需要整体更新的通知，客户端更新完后以 Out0193 告知
 * 方向：Server->Client
 * 布局（包体偏移）：时间戳 4（@0），更新类型 1（@4），回退数 4（@5）。
 */
public class In0192 extends IncomingMessage {

	private int timeStamp; // 时间戳
	private int updateType; // 更新类型
	private int countBack; // 回退数

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onEntireUpdate(timeStamp, updateType, countBack);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		timeStamp = readInt(0);
		updateType = readByte(4);
		// The count starts at 5, right after the one-byte type, so it does not fall on a 4-byte
		// boundary.
		countBack = readInt(5);
	}
}
