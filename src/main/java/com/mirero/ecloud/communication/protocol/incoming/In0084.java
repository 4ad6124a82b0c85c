/*
 * Decodes the server-time reply and forwards the time to onServTime together with transactionId,
 * which holds the ID of the request being answered.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：时间校验应答（Out0083），包头的请求ID 即请求的请求ID
 * 方向：Server->Client
 * 布局（包体偏移）：服务器时间 4（@0，秒）。
 */
public class In0084 extends IncomingMessage {

	private int servtime; // 服务器时间

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onServTime(transactionId, servtime);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		servtime = readInt(0);
	}
}
