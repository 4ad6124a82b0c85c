package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：已读回执，应答为 In0074，消息发送人收到 In0075
 * 方向：Client->Server
 * 布局：包头 8，阅读人ID 4（@8），消息发送人ID 4（@12），消息ID 8（@16），阅读时间 4（@24），消息类型 1（@28），
 * 共 29 字节。
 */
public class Out0073 extends OutgoingMessage {
	private int userid; // 阅读人ID
	private int receiveid; // 消息发送人ID
	private long msgid; // 消息ID
	private int readtime; // 阅读时间
	private int msgtype; // 消息类型

	public Out0073(int userid, int receiveid, long msgid, int readtime, int msgtype) {
		this.functionNo = 73;
		this.userid = userid;
		this.receiveid = receiveid;
		this.msgid = msgid;
		this.readtime = readtime;
		this.msgtype = msgtype;
	}

	@Override
	public byte[] encode() {
		newContent(29);
		putInt(8, userid);
		putInt(12, receiveid);
		putLong(16, msgid);
		putInt(24, readtime);
		putByte(28, msgtype);
		return content;
	}
}
