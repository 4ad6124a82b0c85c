/*
 * Decodes the reply to a request to block a group's messages. It reads a 4-byte result and a
 * 20-byte group ID and passes both unchanged to onScreenGroup.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：屏蔽群消息的应答
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0），群组ID 20（@4）。
 */
public class In0088 extends IncomingMessage {

	private int result; // 结果
	private String chatid; // 群组ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onScreenGroup(result, chatid);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
		chatid = readString(4, 20);
	}
}
