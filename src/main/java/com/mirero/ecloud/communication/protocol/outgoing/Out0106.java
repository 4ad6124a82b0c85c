/*
 * Encodes a fixed 19-byte request that asks whether contact data has changed. It carries the user
 * and company IDs and three one-byte flags: departments, department–user links and users. The
 * getters return the flags exactly as they were passed in.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：检查通讯录是否有更新，应答为 In0107。三个标志为 1 表示检查该类数据
 * 方向：Client->Server
 * 布局：包头 8，用户ID 4（@8），企业ID 4（@12），部门标志 1（@16），部门用户标志 1（@17），用户标志 1（@18），
 * 共 19 字节。
 */
public class Out0106 extends OutgoingMessage {
	private int userid; // 用户ID
	private int companyid; // 企业ID
	private int typeDept; // 部门
	private int typeDeptUser; // 部门与用户关系
	private int typeUser; // 用户

	public Out0106(int userid, int companyid, int typeDept, int typeDeptUser, int typeUser) {
		this.functionNo = 106;
		this.userid = userid;
		this.companyid = companyid;
		this.typeDept = typeDept;
		this.typeDeptUser = typeDeptUser;
		this.typeUser = typeUser;
	}

	public int getTypeDept() {
		return typeDept;
	}

	public int getTypeDeptUser() {
		return typeDeptUser;
	}

	public int getTypeUser() {
		return typeUser;
	}

	@Override
	public byte[] encode() {
		// The size is fixed: an 8-byte header, two 4-byte IDs and three flag bytes, 8 + 8 + 3 =
		// 19.
		newContent(19);
		putInt(8, userid);
		putInt(12, companyid);
		putByte(16, typeDept);
		putByte(17, typeDeptUser);
		putByte(18, typeUser);
		return content;
	}
}
