/*
 * Encodes a fixed 72-byte schedule deletion: the creator ID at offset 8, a 40-byte schedule ID
 * field at 12 and a 20-byte group ID field at 52.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：删除日程，应答为 In0110，参与人收到 In0111
 * 方向：Client->Server
 * 布局：包头 8，创建人ID 4（@8），日程ID 40（@12），群组ID 20（@52），共 72 字节。
 */
public class Out0109 extends OutgoingMessage {
	private int creatorid; // 创建人ID
	private String scheduleid; // 日程ID
	private String groupid; // 群组ID

	public Out0109(int creatorid, String scheduleid, String groupid) {
		this.functionNo = 109;
		this.creatorid = creatorid;
		this.scheduleid = scheduleid;
		this.groupid = groupid;
	}

	@Override
	public byte[] encode() {
		// 72 = 52 + the 20-byte group field.
		newContent(72);
		putInt(8, creatorid);
		putString(12, scheduleid, 40);
		putString(52, groupid, 20);
		return content;
	}
}
