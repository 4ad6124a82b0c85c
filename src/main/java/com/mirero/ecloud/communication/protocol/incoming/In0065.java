/*
 * Decodes the list of conversations the user has already read on another terminal and forwards it
 * to onReadedNotice.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ReadedNotice;

import java.util.ArrayList;

/**
 * 功能：本人在其他终端已读的会话
 * 方向：Server->Client
 * 布局（包体偏移）：条数 word（@0），每条 24 字节（@2 起）：会话ID 20（+0），已读到的时间 4（+20）。
 */
public class In0065 extends IncomingMessage {

	private ArrayList<ReadedNotice> notices; // 已读通知

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onReadedNotice(notices);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		int num = readWord(0);
		notices = new ArrayList<ReadedNotice>();
		int pos = 2;
		for (int i = 0; i < num; i++) {
			ReadedNotice notice = new ReadedNotice();
			notice.setChatID(readString(pos, 20));
			notice.setTimestamp(readInt(pos + 20));
			notices.add(notice);
			// Each entry is a 20-byte chat ID plus a 4-byte time, so entry i starts at 2 + 24*i;
			// the third entry starts at 50.
			pos += 24;
		}
	}
}
