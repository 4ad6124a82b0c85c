/*
 * Decodes the send reply for a chat message, a result code and the 8-byte message ID, and forwards
 * both to onSent.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：聊天消息发送应答（Out0061）
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0，0 成功，6 不是群成员，9 群组已删除），消息ID 8（@4）。
 */
public class In0062 extends IncomingMessage {

	private int result; // 结果
	private long messageid; // 消息ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onSent(result, messageid);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		// readLong is needed because the message ID spans 8 bytes and would not fit in an int.
		messageid = readLong(4);
	}
}
