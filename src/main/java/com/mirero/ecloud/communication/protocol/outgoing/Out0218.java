/*
 * Encodes the function 218 request from a user ID and a company ID, and writes a debug log entry
 * with the user ID when it is constructed. The terminal byte is set to 1 in the constructor.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.utils.DBLog;

public class Out0218 extends OutgoingMessage {
    private int userid;  //用户ID
    private int companyid;   // 企业ID
    private int cTerminal; // 终端类型

    public Out0218(int userid, final int companyid) {

        DBLog.write_V60_Mesage("Out0218请求全时账号=>userid：" + String.valueOf(userid));
        this.functionNo = 218;
        this.userid = userid;
        this.companyid = companyid;
        cTerminal = 1;
    }

    @Override
    public byte[] encode() {
        // The declared length is 25 while the fields end at offset 16 (an 8-byte header, a 4-byte
        // company ID, a 4-byte user ID and a 1-byte terminal, 17 bytes), so bytes 17 to 24 go out
        // as zeros.
        this.length = 25;
        this.content = new byte[this.length];
        byte[] parameter = new byte[4];
        int index = 0;
        // 命令字，2个字节
        intToBytes2(this.length, parameter);
        System.arraycopy(parameter, 0, this.content, index, 2);
        index = index + 2;
        // 命令码，2个字节
        intToBytes2(this.functionNo, parameter);
        System.arraycopy(parameter, 0, this.content, index, 2);
        index = index + 2;
        // 请求ID，4个字节
        intToBytes4(this.transactionId, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;
        //企业ID
        intToBytes4(companyid, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;
        //用户ID
        intToBytes4(userid, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;

        //多终端信息
        byte[] cTemp = {(byte) cTerminal};
        System.arraycopy(cTemp, 0, this.content, index, 1);
        index += 1;

        return this.content;
    }
}
