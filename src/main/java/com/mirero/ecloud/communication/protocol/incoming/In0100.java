/*
 * Decodes one batch of the service account list sync: a sync position, a count and fixed 557-byte
 * records. Each record becomes a Platform; the list and the position are then passed to
 * onPlatformSync.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.ec.model.Platform;

import java.util.ArrayList;

/**
 * 功能：服务号列表同步
 * 方向：Server->Client
 * 布局（包体偏移）：同步位置 4（@0），条数 word（@4），每条 557 字节（@6 起）：服务号ID 4（+0），编码 50（+4），
 * 名称 100（+54），简介 200（+154），图标地址 200（+354），关注 1（+554），显示 1（+555），状态 1（+556）。
 */
public class In0100 extends IncomingMessage {

	private int offset; // 同步位置
	private ArrayList<Platform> platforms; // 服务号

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onPlatformSync(offset, platforms);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		offset = readInt(0);
		int num = readWord(4);
		platforms = new ArrayList<Platform>();
		// Records start right after the 4-byte position and the 2-byte count.
		int pos = 6;
		for (int i = 0; i < num; i++) {
			Platform platform = new Platform();
			platform.setPid(readInt(pos));
			platform.setCode(readString(pos + 4, 50));
			platform.setTitle(readString(pos + 54, 100));
			platform.setDesc(readString(pos + 154, 200));
			platform.setImgurl(readString(pos + 354, 200));
			platform.setAttention(readByte(pos + 554));
			platform.setPresent(readByte(pos + 555));
			platform.setAppstatus(readByte(pos + 556));
			platforms.add(platform);
			// The 557-byte stride equals 4+50+100+200+200+1+1+1. So the second record starts at
			// 563 and its name at 617; a count of 0 yields an empty list.
			pos += 557;
		}
	}
}
