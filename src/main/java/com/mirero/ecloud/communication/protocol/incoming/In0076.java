/*
 * Decodes a fixed group's details and member list and forwards them to onFixedGroupCreated. decode
 * first calls decodePage, which returns the offset where the group block begins: 0 here, while
 * In0082 overrides it to read a page header and return 4. decodeGroup then reads each field
 * relative to that offset, so one parser serves both layouts.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：固定群信息
 * 方向：Server->Client
 * 布局（包体偏移）：固定群（@0）。
 * 固定群：创建人ID 4（+0），固定群ID 20（+4），名称 100（+24），公告 256（+124），修改时间 4（+380），
 * 成员总数 word（+384），本条成员数 word（+386），成员每个 5 字节（+388 起）：用户ID 4，成员类型 1。
 */
public class In0076 extends IncomingMessage {

	protected int creatorId; // 创建人ID
	protected String groupId; // 固定群ID
	protected String groupName; // 名称
	protected String groupNotice; // 公告
	protected int modifyTime; // 修改时间
	protected int userListNum; // 成员总数
	protected ArrayList<HashMap<String, Integer>> groupUserList; // 成员，键 userid、usertype

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onFixedGroupCreated(creatorId, groupId, groupName, groupNotice, modifyTime,
				userListNum, groupUserList);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		decodeGroup(decodePage());
	}

	/** 解析固定群前的字段，返回固定群的位置 */
	protected int decodePage() {
		// No header comes before the group here, so the block starts at body offset 0.
		return 0;
	}

	private void decodeGroup(int pos) {
		creatorId = readInt(pos);
		groupId = readString(pos + 4, 20);
		groupName = readString(pos + 24, 100);
		groupNotice = readString(pos + 124, 256);
		modifyTime = readInt(pos + 380);
		userListNum = readWord(pos + 384);
		// userListNum is the group's total, while num counts only the members carried in this
		// packet, and only num entries are read.
		int num = readWord(pos + 386);
		pos += 388;
		groupUserList = new ArrayList<HashMap<String, Integer>>();
		for (int i = 0; i < num; i++) {
			HashMap<String, Integer> user = new HashMap<String, Integer>();
			user.put("userid", readInt(pos));
			user.put("usertype", readByte(pos + 4));
			groupUserList.add(user);
			// Each member is 5 bytes, so with num 2 the entries start at the block offset plus 388
			// and plus 393.
			pos += 5;
		}
	}
}
