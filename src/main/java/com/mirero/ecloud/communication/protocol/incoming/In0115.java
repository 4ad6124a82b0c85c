/*
 * Decodes one batch of region sync data: a position, a count and fixed 59-byte records carrying a
 * region ID and its parent ID. These become UserRegion objects passed to onUpdateUserRegion.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.UserRegion;

import java.util.ArrayList;

/**
 * 功能：地区数据同步
 * 方向：Server->Client
 * 布局（包体偏移）：位置 4（@0，0 为最后一批），条数 word（@4），每条 59 字节（@6 起）：地区ID 4（+0），
 * 上级地区ID 4（+4），名称 50（+8），变更类型 1（+58）。
 */
public class In0115 extends IncomingMessage {

	private int offset; // 位置
	private ArrayList<UserRegion> regions; // 地区

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onUpdateUserRegion(offset, regions);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		offset = readInt(0);
		int num = readWord(4);
		regions = new ArrayList<UserRegion>();
		int pos = 6;
		for (int i = 0; i < num; i++) {
			UserRegion region = new UserRegion();
			region.setRegionid(readInt(pos));
			// The parent region ID sits between the region ID and the name, so the name is at +8,
			// not +4.
			region.setParentid(readInt(pos + 4));
			region.setRegionname(readString(pos + 8, 50));
			region.setUpdatetype(readByte(pos + 58));
			regions.add(region);
			// The 59-byte stride equals 4+4+50+1; the second record starts at 65.
			pos += 59;
		}
	}
}
