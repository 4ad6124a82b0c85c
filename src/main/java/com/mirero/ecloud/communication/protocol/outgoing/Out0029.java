package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：修改个人资料，应答为 In0030
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），资料类型 1（@12），值的长度 word（@13），值（@15，UTF-8），共 15+n 字节。
 */
public class Out0029 extends OutgoingMessage {
	private int userid; // 用户ID
	private int type; // 资料类型
	private String value; // 新值

	public Out0029(int userid, int type, String value) {
		this.functionNo = 29;
		this.userid = userid;
		this.type = type;
		this.value = value;
	}

	@Override
	public byte[] encode() {
		byte[] text = getBytes(value);
		newContent(15 + text.length);
		putInt(8, userid);
		putByte(12, type);
		putText(13, text);
		return content;
	}
}
