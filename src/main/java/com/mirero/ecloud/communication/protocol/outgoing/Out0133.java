package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：确认收到特殊名单变更通知 In0132
 * 方向：Client->Server
 * 布局：包头 8，通知ID 8（@8），用户ID 4（@16），结果 1（@20），共 21 字节。
 */
public class Out0133 extends OutgoingMessage {
	private long msgId; // 通知ID
	private int userid; // 用户ID
	private int result; // 结果

	public Out0133(long msgId, int userid, int result) {
		this.functionNo = 133;
		this.msgId = msgId;
		this.userid = userid;
		this.result = result;
	}

	@Override
	public byte[] encode() {
		newContent(21);
		putLong(8, msgId);
		putInt(16, userid);
		putByte(20, result);
		return content;
	}
}
