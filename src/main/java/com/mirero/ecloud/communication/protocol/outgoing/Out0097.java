package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：向服务号发送消息，应答为 In0098（请求ID 即调用方给的 transactionid）
 * 方向：Client->Server
 * 布局：包头 8（请求ID 为 transactionid），消息类型 1（@8），用户帐号 50（@9），方法 20（@59），
 * 内容长度 word（@79），内容（@81，UTF-8），共 81+n 字节。
 */
public class Out0097 extends OutgoingMessage {
	private int type; // 消息类型
	private String usercode; // 用户帐号
	private String message; // 内容
	private String method; // 方法，如 upMessage

	public Out0097(int type, String usercode, int transactionid, String message, String method) {
		this.functionNo = 97;
		this.type = type;
		this.usercode = usercode;
		this.transactionId = transactionid;
		this.message = message;
		this.method = method;
	}

	@Override
	public byte[] encode() {
		byte[] text = getBytes(message);
		newContent(81 + text.length);
		putByte(8, type);
		putString(9, usercode, 50);
		putString(59, method, 20);
		putText(79, text);
		return content;
	}
}
