package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：心跳，应答为 In0028
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），终端类型 1（@12），共 13 字节。
 */
public class Out0027 extends OutgoingMessage {
	private int userid; // 用户ID

	public Out0027(int userid) {
		this.functionNo = 27;
		this.userid = userid;
	}

	@Override
	public byte[] encode() {
		newContent(13);
		putInt(8, userid);
		putByte(12, 1);
		return content;
	}
}
