package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;

/**
 * 功能：广播通知，发给每个接收人
 * 方向：Server->Client
 * 布局（包体偏移）：发送人ID 4（@0），接收人ID 4（@4），发送时间 4（@8），消息ID 8（@12），内容类型 word（@20），
 * 消息类型 1（@22，1 为一呼万应），广播ID 8（@23），文件大小 4（@31），文件名 301（@35），文件路径 41（@336），
 * 标题 100（@377），内容长度 word（@477），内容（@479，UTF-8）。
 */
public class In0071 extends IncomingMessage {

	private int senderid; // 发送人ID
	private int recverid; // 接收人ID
	private int sendtime; // 发送时间
	private long messageId; // 消息ID
	private int contentType; // 内容类型
	private int callreply; // 消息类型
	private long srcMessageId; // 广播ID
	private int filesize; // 文件大小
	private String filename; // 文件名
	private String url; // 文件路径
	private String title; // 标题
	private String message; // 内容

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onBroadcastMessageNotice(senderid, recverid, sendtime, title, message,
				messageId, contentType, callreply, srcMessageId, filesize, filename, url);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		senderid = readInt(0);
		recverid = readInt(4);
		sendtime = readInt(8);
		messageId = readLong(12);
		contentType = readWord(20);
		callreply = readByte(22);
		srcMessageId = readLong(23);
		filesize = readInt(31);
		filename = readString(35, 301);
		url = readString(336, 41);
		title = readString(377, 100);
		message = readText(477);
	}
}
