/*
 * Decodes the broadcast send reply, a result code and an 8-byte message ID, and forwards both to
 * onBroadcastMessageSent.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：广播发送应答（Out0069）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0），消息ID 8（@4）。
 */
public class In0070 extends IncomingMessage {

	private int result; // 结果
	private long messageid; // 消息ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onBroadcastMessageSent(result, messageid);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		// The body layout is the same as In0062's; only the messenger callback differs.
		messageid = readLong(4);
	}
}
