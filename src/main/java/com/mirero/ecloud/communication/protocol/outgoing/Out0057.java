package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：增减群成员，应答为 In0058，群内成员收到 In0059
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），群组ID 20（@12），类型 1（@32，0 加入，1 移出），时间 4（@33），成员数 word（@37），
 * 成员ID 各 4 字节（@39），共 39+4n 字节。
 */
public class Out0057 extends OutgoingMessage {
	private int userid; // 操作人ID
	private String groupid; // 群组ID
	private int type; // 0 加入，1 移出
	private int time; // 操作时间
	private int[] members; // 成员ID

	public Out0057(int userid, String groupid, int type, int time, int[] members) {
		this.functionNo = 57;
		this.userid = userid;
		this.groupid = groupid;
		this.type = type;
		this.time = time;
		this.members = members;
	}

	@Override
	public byte[] encode() {
		newContent(39 + members.length * 4);
		putInt(8, userid);
		putString(12, groupid, 20);
		putByte(32, type);
		putInt(33, time);
		putWord(37, members.length);
		for (int i = 0; i < members.length; i++) {
			putInt(39 + i * 4, members[i]);
		}
		return content;
	}
}
