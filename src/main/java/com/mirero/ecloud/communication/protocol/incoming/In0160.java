/*
 * Decodes one page of users whose avatars changed. The entries become a map from user ID to avatar
 * time, passed to onAlbumChangeList with a last-page flag.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

import java.util.HashMap;

/**
 * 功能：头像有变化的用户的一页（Out0159）
 * 方向：Server->Client
 * 布局（包体偏移）：总页数 word（@0），当前页 word（@2，从 1 起），条数 word（@4），每条 8 字节（@6 起）：
 * 用户ID 4（+0），头像时间 4（+4）。
 */
public class In0160 extends IncomingMessage {

	private int totalPage; // 总页数
	private int curPage; // 当前页
	private HashMap<Integer, Integer> changeList; // 用户ID 到头像时间

	@Override
	public void messageReceived(ECloudSession session) {
		// The flag is curPage >= totalPage: page 3 of 3 gives true. A totalPage of 0 also yields
		// true.
		session.getMessenger().onAlbumChangeList(curPage, changeList, curPage >= totalPage);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		totalPage = readWord(0);
		curPage = readWord(2);
		int num = readWord(4);
		changeList = new HashMap<Integer, Integer>();
		int pos = 6;
		for (int i = 0; i < num; i++) {
			// Each 8-byte entry is a user ID and a time; a repeated user ID keeps the later
			// entry's time.
			changeList.put(readInt(pos), readInt(pos + 4));
			pos += 8;
		}
	}
}
