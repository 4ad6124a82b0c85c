/*
 * Encodes one chat message for the server. The constructors set the fields that every message
 * carries. The setters add the receiver, the group ID and the file fields. encode then packs them
 * at fixed offsets. The UTF-8 body goes last, so the buffer length is the 409 fixed bytes plus the
 * body. localmsgid and the getters are kept only on the client side. They let the caller match
 * this request to its reply, and none of them is written to the buffer.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：发送聊天消息，应答为 In0062（结果与消息ID），接收方收到 In0063
 * 方向：Client->Server
 * 布局：包头 8，发送人ID 4（@8），接收人ID 4（@12，单聊为对方，会议为会议ID，群聊为 0），
 * 群标志 1（@16，0 单聊，1 群，2 讨论组），群组ID 20（@17），消息ID 8（@37），发送时间 4（@45），
 * 内容类型 word（@49），消息类型 1（@51，需回复的一呼万应为 1），回执 1（@52），引用消息ID 8（@53），
 * 文件大小 4（@61），文件名 301（@65），文件路径 41（@366），内容长度 word（@407），内容（@409，UTF-8），
 * 共 409+n 字节。
 */
public class Out0061 extends OutgoingMessage {
	private int senderid; // 发送人ID
	private int receiver; // 接收人ID
	private int groupFlag; // 群标志
	/**
	 * Starts as an empty string, as do filename and url, so encode has a value to write when the
	 * setter is never called.
	 */
	private String groupID = ""; // 群组ID
	private long message_id; // 消息ID
	private int sendtime; // 发送时间
	private int contenttype; // 内容类型
	private int msg_type; // 消息类型
	private int receipt; // 回执
	private long srcMessageId; // 引用消息ID
	private int filesize; // 文件大小
	private String filename = ""; // 文件名
	private String url = ""; // 文件路径
	private String message; // 内容
	/**
	 * Never written by encode; kept only so the caller can match its local record to this request.
	 */
	private int localmsgid; // 本地消息ID，不发送

	/**
	 * Shorter form that passes 0 as the receipt byte and otherwise matches the full constructor.
	 */
	public Out0061(int senderid, long message_id, int contenttype, String message, int sendtime,
			int groupFlag, int localmsgid, int msg_type, long srcMessageId) {
		this(senderid, message_id, contenttype, message, sendtime, groupFlag, localmsgid, msg_type, 0,
				srcMessageId);
	}

	public Out0061(int senderid, long message_id, int contenttype, String message, int sendtime,
			int groupFlag, int localmsgid, int msg_type, int receipt, long srcMessageId) {
		this.functionNo = 61;
		this.senderid = senderid;
		this.message_id = message_id;
		this.contenttype = contenttype;
		this.message = message;
		this.sendtime = sendtime;
		this.groupFlag = groupFlag;
		this.localmsgid = localmsgid;
		this.msg_type = msg_type;
		this.receipt = receipt;
		this.srcMessageId = srcMessageId;
	}

	/**
	 * The receiver stays 0 unless this is called; the layout uses 0 for group chats.
	 */
	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public String getGroupId() {
		return groupID;
	}

	public int getLocalmsgid() {
		return localmsgid;
	}

	public int getGroupFlag() {
		return groupFlag;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public int getReceipt() {
		return receipt;
	}

	public long getMessage_id() {
		return message_id;
	}

	@Override
	public byte[] encode() {
		// The body is converted first because its byte length fixes the buffer size; a 10-byte
		// body gives 409 + 10 = 419 bytes.
		byte[] text = getBytes(message);
		newContent(409 + text.length);
		putInt(8, senderid);
		putInt(12, receiver);
		putByte(16, groupFlag);
		putString(17, groupID, 20);
		putLong(37, message_id);
		putInt(45, sendtime);
		putWord(49, contenttype);
		putByte(51, msg_type);
		putByte(52, receipt);
		putLong(53, srcMessageId);
		putInt(61, filesize);
		putString(65, filename, 301);
		putString(366, url, 41);
		// Writes the body's length as a word at 407, then its bytes from 409 to the end of the
		// buffer.
		putText(407, text);
		return content;
	}
}
