/*
 * Decodes a schedule message from a service account as one length-prefixed UTF-8 string and
 * forwards it to onPlatformScheduleMessageNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：服务号发来的日程消息
 * 方向：Server->Client
 * 布局（包体偏移）：内容长度 word（@0），内容（@2，UTF-8）。
 */
public class In0105 extends IncomingMessage {

	private String message; // 消息内容

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onPlatformScheduleMessageNotice(message);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		message = readText(0);
	}
}
