/*
 * Encodes a broadcast to a list of receivers. A fixed block ends at offset 383. The receiver
 * entries follow it, then the length-prefixed UTF-8 body. setFileValue must be called before
 * encode for the file fields to be filled in.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：发送广播（一批接收人），应答为 In0070，接收人收到 In0071
 * 方向：Client->Server
 * 布局：包头 8，发送人ID 4（@8），消息ID 8（@12），发送时间 4（@20），内容类型 word（@24），消息类型 1（@26），
 * 广播ID 8（@27），文件大小 4（@35），文件名 301（@39），文件路径 41（@340），接收人数 word（@381），
 * 接收人各 5 字节（@383：ID 4，类型 1：0 人员，1 部门），内容长度 word，内容（UTF-8），共 385+5n+m 字节。
 */
public class Out0069 extends OutgoingMessage {
	private int userid; // 发送人ID
	/**
	 * Each element is a JSON object, and encode reads its "id" and "type" through optInt.
	 */
	private JSONArray receivers; // 接收人：{"id", "type"}
	/**
	 * This count, not receivers.length(), sets the buffer size and how many entries are written,
	 * so the caller must keep the two in step.
	 */
	private int receiverNum; // 接收人数
	private long msgid; // 消息ID
	private int sendtime; // 发送时间
	private int contenttype; // 内容类型
	private int msgtype; // 消息类型
	private long srcmsgid; // 广播ID
	private String message; // 内容
	private int filesize; // 文件大小
	private String filename = ""; // 文件名
	private String url = ""; // 文件路径

	public Out0069(int userid, JSONArray receivers, int receiverNum, long msgid, int sendtime,
			int contenttype, int msgtype, long srcmsgid, String message) {
		this.functionNo = 69;
		this.userid = userid;
		this.receivers = receivers;
		this.receiverNum = receiverNum;
		this.msgid = msgid;
		this.sendtime = sendtime;
		this.contenttype = contenttype;
		this.msgtype = msgtype;
		this.srcmsgid = srcmsgid;
		this.message = message;
	}

	public void setFileValue(int filesize, String filename, String url) {
		this.filesize = filesize;
		this.filename = filename;
		this.url = url;
	}

	/**
	 * Returns srcmsgid, the broadcast ID that is written at offset 27.
	 */
	public long getScrMessageId() {
		return srcmsgid;
	}

	@Override
	public byte[] encode() {
		byte[] text = getBytes(message);
		// Gives the offset where the body's length word starts. With 3 receivers it is 383 + 15 =
		// 398, the body starts at 400, and the total is 400 + n.
		int index = 383 + receiverNum * 5;
		newContent(index + 2 + text.length);
		putInt(8, userid);
		putLong(12, msgid);
		putInt(20, sendtime);
		putWord(24, contenttype);
		putByte(26, msgtype);
		putLong(27, srcmsgid);
		putInt(35, filesize);
		putString(39, filename, 301);
		putString(340, url, 41);
		putWord(381, receiverNum);
		for (int i = 0; i < receiverNum; i++) {
			JSONObject receiver = receivers.optJSONObject(i);
			// Receiver i takes 5 bytes at 383 + 5i: a 4-byte ID followed by a type byte at 387 +
			// 5i.
			putInt(383 + i * 5, receiver.optInt("id"));
			putByte(387 + i * 5, receiver.optInt("type"));
		}
		putText(index, text);
		return content;
	}
}
