package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：修改群名称，应答为 In0052，其他成员收到 In0053
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），群组ID 20（@12），群名称 100（@32），时间 4（@132），共 136 字节。
 */
public class Out0051 extends OutgoingMessage {
	private int userid; // 用户ID
	private String groupid; // 群组ID
	private String name; // 新群名称
	private int time; // 修改时间

	public Out0051(int userid, String groupid, String name, int time) {
		this.functionNo = 51;
		this.userid = userid;
		this.groupid = groupid;
		this.name = name;
		this.time = time;
	}

	@Override
	public byte[] encode() {
		newContent(136);
		putInt(8, userid);
		putString(12, groupid, 20);
		putString(32, name, 100);
		putInt(132, time);
		return content;
	}
}
