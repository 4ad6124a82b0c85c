/*
 * Encodes the 21-byte function 201 timestamp-sync request. Its layout leaves byte 4 empty after
 * the function number, so the request ID sits at offset 5, the company ID at 9, the user ID at 13
 * and the timestamp at 17. It logs each encode and never reads the inherited transactionId.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.tencent.mm.sdk.platformtools.Log;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：UDP同步上次更新时间戳
 * 方向：Client->Server
 */
public class Out0201 extends OutgoingMessage {
    private int userID;  //用户ID
    private int timeStamp; //时间戳
    private int companyID; //企业ID

    public Out0201(int companyID, final int userID, final int timeStamp){
        this.functionNo = 201;
        this.userID = userID;
        this.timeStamp = timeStamp;
        this.companyID = companyID;
    }

    @Override
    public byte[] encode() {
        Log.i("", "request========>>>Out0201");
        this.length = 21;
        this.content = new byte[this.length];
        byte[] parameter = new byte[4];
        int index = 0;
        // 命令字
        intToBytes2(this.length, parameter);
        System.arraycopy(parameter, 0, this.content, index, 2);
        index = index + 2;
        // 命令码，之后跳过1个字节
        intToBytes2(this.functionNo, parameter);
        System.arraycopy(parameter, 0, this.content, index, 2);
        // The extra 1 skips offset 4, which stays zero from allocation; removing it would shift
        // every later field by one byte.
        index = index + 2 + 1;

        // 请求ID
        intToBytes4(1, parameter);  //不用随机数,直接1
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;

        intToBytes4(companyID, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;
        // 用户ID
        intToBytes4(this.userID, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;
        // 时间戳管理
        intToBytes4(this.timeStamp, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);

        return this.content;
    }
}
