/*
 * Decodes a service account message whose body is one length-prefixed UTF-8 JSON text. It builds a
 * PlatformMessage from that text for onPlatformMessageNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.ec.model.PlatformMessage;
import com.mirero.ecloud.ec.model.TextMessage;

/**
 * 功能：服务号消息
 * 方向：Server->Client
 * 布局（包体偏移）：内容长度 word（@0），内容（@2，UTF-8 的 JSON：ToUserName、FromUserName（服务号ID）、
 * CreateTime、content）。
 */
public class In0099 extends IncomingMessage {

	private PlatformMessage message; // 服务号消息

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onPlatformMessageNotice(message);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		// readText reads the length word at 0 and the text after it, and TextMessage.parseJson
		// turns that JSON into the message object.
		message = TextMessage.parseJson(readText(0));
	}
}
