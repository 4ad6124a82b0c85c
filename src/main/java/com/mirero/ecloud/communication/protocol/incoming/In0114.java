/*
 * Decodes one batch of job-title sync data: a position, a count and fixed 55-byte records turned
 * into UserWork objects. Both position and list go to onUpdateUserWork.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.UserWork;

import java.util.ArrayList;

/**
 * 功能：职务数据同步
 * 方向：Server->Client
 * 布局（包体偏移）：位置 4（@0，0 为最后一批），条数 word（@4），每条 55 字节（@6 起）：职务ID 4（+0），
 * 名称 50（+4），变更类型 1（+54）。
 */
public class In0114 extends IncomingMessage {

	private int offset; // 位置
	private ArrayList<UserWork> works; // 职务

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onUpdateUserWork(offset, works);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		offset = readInt(0);
		int num = readWord(4);
		works = new ArrayList<UserWork>();
		int pos = 6;
		// A zero count leaves works empty but still non-null.
		for (int i = 0; i < num; i++) {
			UserWork work = new UserWork();
			work.setWorkid(readInt(pos));
			work.setWorkname(readString(pos + 4, 50));
			work.setUpdatetype(readByte(pos + 54));
			works.add(work);
			// The 55-byte stride equals 4+50+1; the second record starts at 61.
			pos += 55;
		}
	}
}
