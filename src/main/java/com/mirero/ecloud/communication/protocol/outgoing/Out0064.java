/*
 * Encodes a fixed 24-byte acknowledgement of a received message: the receiver ID at offset 8, the
 * message ID at offset 12 and the delivery number at offset 20.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：确认已收到消息（In0063、In0067），服务器据此不再作为离线消息投递
 * 方向：Client->Server
 * 布局：包头 8，接收人ID 4（@8），消息ID 8（@12），投递号 4（@20，取自收到的消息），共 24 字节。
 */
public class Out0064 extends OutgoingMessage {
	private int receiverId; // 接收人ID
	private long messageId; // 消息ID
	/**
	 * Copied back from the message that is being acknowledged.
	 */
	private int netId; // 投递号

	public Out0064(int receiverId, long messageId, int netId) {
		this.functionNo = 64;
		this.receiverId = receiverId;
		this.messageId = messageId;
		this.netId = netId;
	}

	@Override
	public byte[] encode() {
		newContent(24);
		putInt(8, receiverId);
		putLong(12, messageId);
		putInt(20, netId);
		return content;
	}
}
