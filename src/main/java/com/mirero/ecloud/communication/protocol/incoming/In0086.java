/*
 * Decodes the server's count of offline messages and passes it to the session's messenger; decode
 * must run first, since messageReceived only forwards the total it stored.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：离线消息总数（Out0085）。总数为 0 表示没有离线消息；否则随后发出这么多条离线标志为 1、
 * 离线总数为该值的 In0063
 * 方向：Server->Client
 * 布局（包体偏移）：总数 4（@0）。
 */
public class In0086 extends IncomingMessage {

	private int total; // 总数

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onOfflineMessage(total);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		total = readInt(0);
	}
}
