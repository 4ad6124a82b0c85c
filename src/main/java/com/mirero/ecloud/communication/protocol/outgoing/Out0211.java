/*
 * Encodes the fixed 21-byte function 211 timestamp-sync request: the header, the company ID at 8,
 * the user ID at 12, a terminal byte at 16 and a 4-byte timestamp from 17 to 20. It logs each
 * encode.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.tencent.mm.sdk.platformtools.Log;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：UDP同步上次更新时间戳
 * 方向：Client->Server
 */
public class Out0211 extends OutgoingMessage {
    private int userID;  //用户ID
    private int timeStamp; //时间戳
    private int cTerminal; // 终端类型
    private int companyID; //企业ID

    /**
     * Arguments are only stored; nothing is encoded until encode is called, which reads the
     * inherited transactionId at that moment.
     */
    public Out0211(int companyID, final int userID, final int cTerminal, final int timeStamp){
        this.functionNo = 211;
        this.userID = userID;
        this.timeStamp = timeStamp;
        this.cTerminal = cTerminal;
        this.companyID = companyID;
    }

    @Override
    public byte[] encode() {
        Log.i("", "request========>>>Out0211");
        // 8 + 4 + 4 + 1 + 4 = 21, so the timestamp fills the buffer exactly to its last byte.
        this.length = 21;
        this.content = new byte[this.length];
        byte[] parameter = new byte[4];
        int index = 0;
        // 命令字
        intToBytes2(this.length, parameter);
        System.arraycopy(parameter, 0, this.content, index, 2);
        index = index + 2;
        // 命令码
        intToBytes2(this.functionNo, parameter);
        System.arraycopy(parameter, 0, this.content, index, 2);
        index = index + 2;

        // 请求ID
        intToBytes4(this.transactionId, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;

        //公司ID
        intToBytes4(this.companyID, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;

        // 用户ID
        intToBytes4(this.userID, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;
        // 终端类型，固定为1
        this.content[index] = 1;
        index = index + 1;
        // 时间戳管理
        intToBytes4(this.timeStamp, parameter);
        // No index advance follows because this is the final field.
        System.arraycopy(parameter, 0, this.content, index, 4);

        return this.content;
    }
}
