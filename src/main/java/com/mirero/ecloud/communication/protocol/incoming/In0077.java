/*
 * Decodes a fixed-group membership change (who made it, when, the change type, the group ID and
 * the affected members) and forwards it to onFixedGroupMemberChange. The member entries use the
 * same 5-byte format as In0076 and start here at offset 33.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：固定群成员变更
 * 方向：Server->Client
 * 布局（包体偏移）：操作人ID 4（@0），时间 4（@4），变更类型 1（@8），固定群ID 20（@9），成员总数 word（@29），
 * 本条成员数 word（@31），成员每个 5 字节（@33 起）：用户ID 4，成员类型 1。
 */
public class In0077 extends IncomingMessage {

	private int userId; // 操作人ID
	private int modifyTime; // 修改时间
	private int modifyType; // 变更类型
	private String groupId; // 固定群ID
	private int userListNum; // 成员总数
	private ArrayList<HashMap<String, Integer>> groupUserList; // 变更的成员，键 userid、usertype

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onFixedGroupMemberChange(userId, modifyTime, modifyType, groupId, userListNum,
				groupUserList);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		userId = readInt(0);
		modifyTime = readInt(4);
		modifyType = readByte(8);
		groupId = readString(9, 20);
		userListNum = readWord(29);
		// userListNum holds the group total; the loop runs only over num, the number of entries in
		// this packet.
		int num = readWord(31);
		int pos = 33;
		groupUserList = new ArrayList<HashMap<String, Integer>>();
		for (int i = 0; i < num; i++) {
			HashMap<String, Integer> user = new HashMap<String, Integer>();
			// Each entry becomes a map keyed userid and usertype, the same keys In0076 uses.
			user.put("userid", readInt(pos));
			user.put("usertype", readByte(pos + 4));
			groupUserList.add(user);
			pos += 5;
		}
	}
}
