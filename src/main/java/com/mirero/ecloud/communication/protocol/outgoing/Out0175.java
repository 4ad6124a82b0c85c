/*
 * Encodes the 22-byte function 175 request: the shared header, the user and company IDs, a
 * payload-type byte, a one-byte type and a timestamp, each written at a fixed offset in the
 * inherited content array.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0175 extends OutgoingMessage {
    private int userid;
    private int companyid;
    private int type;
    private int timestamp;

    public Out0175(int userid, int companyid, int type, int timestamp) {
        this.userid = userid;
        this.companyid = companyid;
        this.type = type;
        this.timestamp = timestamp;
        this.functionNo = 175;
    }


    public byte[] encode() {

        this.length = 22;
        this.content = new byte[this.length];

        byte[] parameter = new byte[4];
        intToBytes2(this.length, parameter);
        System.arraycopy(parameter, 0, content, 0, 2);

        intToBytes2(this.functionNo, parameter);
        System.arraycopy(parameter, 0, content, 2, 2);

        intToBytes4(this.transactionId, parameter);
        System.arraycopy(parameter, 0, content, 4, 4);

        intToBytes4(this.userid, parameter);
        System.arraycopy(parameter, 0, content, 8, 4);

        intToBytes4(this.companyid, parameter);
        System.arraycopy(parameter, 0, content, 12, 4);

        // Offset 16 is the payload-type byte, always 1 here.
        this.content[16] = (byte) 0x01;

        // The cast keeps only the low 8 bits of type, so a value such as 257 is sent as 1.
        this.content[17] = (byte) this.type;

        intToBytes4(timestamp, parameter);
        System.arraycopy(parameter, 0, this.content, 18, 4);

        return content;
    }
}
