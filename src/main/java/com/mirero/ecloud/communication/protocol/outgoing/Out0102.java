package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：发布或修改日程，应答为 In0103，参与人收到 In0104
 * 方向：Client->Server
 * 布局：包头 8，创建人ID 4（@8），日程ID 40（@12），群组ID 20（@52），开始时间 4（@72），结束时间 4（@76），
 * 提醒类型 1（@80），操作类型 1（@81，1 新建，2 修改），标题 100（@82），参与人数 word（@182），
 * 参与人ID 各 4 字节（@184），内容长度 word，内容（UTF-8），共 186+4n+m 字节。
 */
public class Out0102 extends OutgoingMessage {
	private int creatorid; // 创建人ID
	private String scheduleid; // 日程ID
	private String name; // 标题
	private String scheduleContent; // 内容
	private String groupid; // 群组ID
	private int starttime; // 开始时间
	private int endtime; // 结束时间
	private int type; // 提醒类型
	private int operType; // 操作类型
	private int[] members; // 参与人ID

	public Out0102(int creatorid, String scheduleid, String name, String scheduleContent, String groupid,
			int starttime, int endtime, int type, int operType, int[] members) {
		this.functionNo = 102;
		this.creatorid = creatorid;
		this.scheduleid = scheduleid;
		this.name = name;
		this.scheduleContent = scheduleContent;
		this.groupid = groupid;
		this.starttime = starttime;
		this.endtime = endtime;
		this.type = type;
		this.operType = operType;
		this.members = members;
	}

	@Override
	public byte[] encode() {
		byte[] text = getBytes(scheduleContent);
		int index = 184 + members.length * 4;
		newContent(index + 2 + text.length);
		putInt(8, creatorid);
		putString(12, scheduleid, 40);
		putString(52, groupid, 20);
		putInt(72, starttime);
		putInt(76, endtime);
		putByte(80, type);
		putByte(81, operType);
		putString(82, name, 100);
		putWord(182, members.length);
		for (int i = 0; i < members.length; i++) {
			putInt(184 + i * 4, members[i]);
		}
		putText(index, text);
		return content;
	}
}
