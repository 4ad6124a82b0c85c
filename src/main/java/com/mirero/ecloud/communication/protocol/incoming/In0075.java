/*
 * Decodes a read-receipt notice (reader, original sender, message ID, message type and read time)
 * and forwards these to onMessageReadNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：已读回执通知，发给消息的发送人
 * 方向：Server->Client
 * 布局（包体偏移）：通知发送人（阅读人）ID 4（@0），通知接收人（消息发送人）ID 4（@4），消息ID 8（@8），
 * 消息类型 1（@16），阅读时间 4（@17）。CommunicationService 按此使用：senderid 记为已读，recverid 的消息记阅读时间。
 */
public class In0075 extends IncomingMessage {

	private int senderid; // 阅读人ID
	private int recverid; // 消息发送人ID
	private long msgid; // 消息ID
	private int msgtype; // 消息类型
	private int readtime; // 阅读时间

	@Override
	public void messageReceived(ECloudSession session) {
		// The last argument is a fixed 0 that does not come from the packet; every other argument
		// is a decoded field.
		session.getMessenger().onMessageReadNotice(senderid, recverid, msgid, msgtype, readtime, 0);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		senderid = readInt(0);
		recverid = readInt(4);
		msgid = readLong(8);
		msgtype = readByte(16);
		// The one-byte type at 16 puts the read time at 17, which is not a multiple of four.
		readtime = readInt(17);
	}
}
