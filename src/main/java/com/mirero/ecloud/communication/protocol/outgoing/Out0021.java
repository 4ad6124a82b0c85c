/*
 * Builds the login request. encode allocates a fixed 143-byte buffer, writes the name, password
 * and version into fixed-width fields after the 8-byte header, and ends with a fixed terminal type
 * byte.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：登录请求，应答为 In0022
 * 方向：Client->Server
 * 布局：包头 8，登录名 50（@8），密码 64（@58），客户端版本 20（@122），终端类型 1（@142，安卓为 01），共 143 字节。
 */
public class Out0021 extends OutgoingMessage {
	private String loginname; // 登录名
	private String password; // 密码
	private String clientVersion; // 客户端版本

	public Out0021(String loginname, String password, String clientVersion) {
		this.functionNo = 21;
		this.loginname = loginname;
		this.password = password;
		this.clientVersion = clientVersion;
	}

	@Override
	public byte[] encode() {
		// 143 equals 8 header + 50 + 64 + 20 + 1.
		newContent(143);
		putString(8, loginname, 50);
		putString(58, password, 64);
		putString(122, clientVersion, 20);
		// The terminal type is always written as 1, whatever the caller passes.
		putByte(142, 1);
		return content;
	}
}
