package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：创建群组，应答为 In0048，其他成员收到 In0049
 * 方向：Client->Server
 * 布局：包头 8，创建人ID 4（@8），群组ID 20（@12），群名称 100（@32），时间 4（@132），成员数 word（@136），
 * 成员ID 各 4 字节（@138），共 138+4n 字节。
 */
public class Out0047 extends OutgoingMessage {
	private int userid; // 创建人ID
	private String groupid; // 群组ID
	private String name; // 群名称
	private int time; // 创建时间
	private int[] members; // 成员ID

	public Out0047(int userid, String groupid, String name, int time, int[] members) {
		this.functionNo = 47;
		this.userid = userid;
		this.groupid = groupid;
		this.name = name;
		this.time = time;
		this.members = members;
	}

	@Override
	public byte[] encode() {
		newContent(138 + members.length * 4);
		putInt(8, userid);
		putString(12, groupid, 20);
		putString(32, name, 100);
		putInt(132, time);
		putWord(136, members.length);
		for (int i = 0; i < members.length; i++) {
			putInt(138 + i * 4, members[i]);
		}
		return content;
	}
}
