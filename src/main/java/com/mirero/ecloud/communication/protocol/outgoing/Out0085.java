package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：请求离线消息。服务器先以 In0086 给出总数，再逐条发送离线标志为 1 的 In0063
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），终端类型 1（@12），共 13 字节。
 */
public class Out0085 extends OutgoingMessage {
	private int userid; // 用户ID

	public Out0085(int userid) {
		this.functionNo = 85;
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
