/*
 * Handles the server's acknowledgement of a service account message. The callback passes only the
 * header's transactionId, which identifies the original request; the body's 4-byte result is read
 * into result.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：服务号消息应答（Out0097），包头的请求ID 即请求的 transactionid
 * 方向：Server->Client
 * 布局（包体偏移）：结果 4（@0）。
 */
public class In0098 extends IncomingMessage {

	private int result; // 结果

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onPlatformMessageRsp(transactionId);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		result = readInt(0);
	}
}
