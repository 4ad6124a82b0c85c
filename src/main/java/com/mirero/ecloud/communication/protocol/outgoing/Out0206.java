/*
 * Encodes the function 206 timestamp-sync request from a user ID, a company ID and a timestamp,
 * with the terminal set to 1 by the constructor. Fields are written in order through a running
 * index: the header, the company ID at 8, the user ID at 12, the terminal at 16 and the timestamp
 * at 17.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 功能：通用的的UDP同步上次更新时间戳
 * 方向：Client->Server
 */
public class Out0206 extends OutgoingMessage {
    private int userID;  //用户ID
    private int timestamps;
    private int terminal; //说明：01表示安卓发送，02表示IOS发送
    private int companyID;

    /**
     * The arguments come user ID first and company ID second, an order that differs from some
     * sibling constructors.
     */
    public Out0206(final int userID, final int companyID, final int timestamps) {
        this.functionNo = 206;
        this.userID = userID;
        this.companyID = companyID;
        this.timestamps = timestamps;
        /*终端类型默认为1*/
        this.terminal = 1;

    }

    @Override
    public byte[] encode() {
        // The buffer is 25 bytes but the writes end at offset 20, so bytes 21 to 24 are sent as
        // zeros from array allocation.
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
        //公司id
        intToBytes4(this.companyID, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;
        // 用户ID，4个字节
        intToBytes4(this.userID, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;

        // 多终端信息，1个字节，安卓端为01，IOS端为02。
        byte[] terminal = new byte[1];
        // The cast keeps only the low 8 bits of the terminal value.
        terminal[0] = (byte) this.terminal;
        System.arraycopy(terminal, 0, this.content, index, 1);
        index = index + 1;

        // 时间戳管理
        intToBytes4(this.timestamps, parameter);
        System.arraycopy(parameter, 0, this.content, index, 4);
        index = index + 4;


        return this.content;
    }

}
