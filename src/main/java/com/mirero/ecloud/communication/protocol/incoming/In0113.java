/*
 * Decodes one batch of job-rank sync data: a position, a count and fixed 55-byte records turned
 * into UserRank objects. Both position and list go to onUpdateUserRank.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.UserRank;

import java.util.ArrayList;

/**
 * 功能：职级数据同步
 * 方向：Server->Client
 * 布局（包体偏移）：位置 4（@0，0 为最后一批），条数 word（@4），每条 55 字节（@6 起）：职级ID 4（+0），
 * 名称 50（+4），变更类型 1（+54）。
 */
public class In0113 extends IncomingMessage {

	private int offset; // 位置
	private ArrayList<UserRank> ranks; // 职级

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onUpdateUserRank(offset, ranks);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		offset = readInt(0);
		int num = readWord(4);
		ranks = new ArrayList<UserRank>();
		int pos = 6;
		// A zero count leaves ranks empty but still non-null.
		for (int i = 0; i < num; i++) {
			UserRank rank = new UserRank();
			rank.setRankid(readInt(pos));
			rank.setRankname(readString(pos + 4, 50));
			rank.setUpdatetype(readByte(pos + 54));
			ranks.add(rank);
			// The 55-byte stride equals 4+50+1; the third record starts at 6 + 110 = 116.
			pos += 55;
		}
	}
}
