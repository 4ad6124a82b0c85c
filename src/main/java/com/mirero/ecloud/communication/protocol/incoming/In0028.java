/*
 * Decodes the heartbeat reply into one result code and passes it unchanged to the messenger's
 * onAlive; this class does not check whether it is 0, 2 or 12.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：心跳应答（Out0027）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0，0 正常，2 已在别处登录，12 禁用）。
 */
public class In0028 extends IncomingMessage {

	private int result; // 结果

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onAlive(result);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
	}
}
