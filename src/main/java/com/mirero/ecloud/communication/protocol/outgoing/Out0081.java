package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：请求某时间戳之后变化的固定群，分页应答为 In0082
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），时间戳 4（@12），终端类型 1（@16），共 17 字节。
 */
public class Out0081 extends OutgoingMessage {
	private int userid; // 用户ID
	private int timestamp; // 本地固定群时间戳，0 为全部

	public Out0081(int userid, int timestamp) {
		this.functionNo = 81;
		this.userid = userid;
		this.timestamp = timestamp;
	}

	@Override
	public byte[] encode() {
		newContent(17);
		putInt(8, userid);
		putInt(12, timestamp);
		putByte(16, 1);
		return content;
	}
}
