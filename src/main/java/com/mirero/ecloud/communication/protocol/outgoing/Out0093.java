/*
 * Encodes a profile change for the server to pass on. The UTF-8 value has a variable length, so
 * every field after it is placed by a running offset. putText returns that offset, and each later
 * write moves it forward.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import java.util.ArrayList;

/**
 * 功能：把个人资料的变更通知最近联系人和群组，服务器向他们转发 In0094
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），资料类型 1（@12），值的长度 word（@13），值（@15，UTF-8），
 * 之后依次为用户数 word、用户ID 各 4 字节、群组数 word、群组ID 各 20 字节，共 19+n+4u+20g 字节。
 */
public class Out0093 extends OutgoingMessage {
	private int userid; // 用户ID
	private int type; // 资料类型
	private String value; // 新值
	private ArrayList<Integer> userids; // 通知的用户
	private ArrayList<String> groupids; // 通知的群组

	public Out0093(int userid, int type, String value, ArrayList<Integer> userids,
			ArrayList<String> groupids) {
		this.functionNo = 93;
		this.userid = userid;
		this.type = type;
		this.value = value;
		this.userids = userids;
		this.groupids = groupids;
	}

	@Override
	public byte[] encode() {
		byte[] text = getBytes(value);
		// 19 is the 15 fixed bytes plus the two 2-byte count words. A 6-byte value with 2 users
		// and 1 group gives 19 + 6 + 8 + 20 = 53 bytes.
		newContent(19 + text.length + userids.size() * 4 + groupids.size() * 20);
		putInt(8, userid);
		putByte(12, type);
		// putText returns the offset just after the text. With a 6-byte value it writes the length
		// word at 13 and the bytes at 15–20, and returns 21.
		int index = putText(13, text);
		putWord(index, userids.size());
		index += 2;
		for (int i = 0; i < userids.size(); i++) {
			putInt(index, userids.get(i));
			index += 4;
		}
		putWord(index, groupids.size());
		index += 2;
		for (int i = 0; i < groupids.size(); i++) {
			// Each group ID takes a fixed 20-byte field, so the offset moves by 20 whatever the
			// string's length.
			putString(index, groupids.get(i), 20);
			index += 20;
		}
		return content;
	}
}
