/*
 * Encodes a time-check request that has only the 8-byte header and no body.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：时间校验，应答为 In0084（服务器时间，请求ID 原样带回）
 * 方向：Client->Server
 * 布局：只有包头，共 8 字节。
 */
public class Out0083 extends OutgoingMessage {

	public Out0083() {
		this.functionNo = 83;
	}

	@Override
	public byte[] encode() {
		newContent(8);
		return content;
	}
}
