/*
 * Decodes roaming data of one type as a set of 4-byte IDs and forwards the type and the set to
 * onRoamData.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

import java.util.HashSet;

/**
 * 功能：漫游数据（Out0175）：常用联系人（1）、常用部门（2）、关注人（3）、缺省常用联系人（6）
 * 方向：Server->Client
 * 布局（包体偏移）：类型 1（@0），条数 word（@1），用户或部门ID 各 4 字节（@3）。
 */
public class In0176 extends IncomingMessage {

	private int type; // 类型
	private HashSet<Integer> idList; // ID

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onRoamData(type, idList);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		type = readByte(0);
		int num = readWord(1);
		idList = new HashSet<Integer>();
		for (int i = 0; i < num; i++) {
			// IDs sit back to back from 3, so the i-th ID is at 3 + 4i. A duplicate ID collapses
			// into one set entry.
			idList.add(readInt(3 + i * 4));
		}
	}
}
