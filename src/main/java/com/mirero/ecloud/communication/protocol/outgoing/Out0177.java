/*
 * Encodes the variable-length function 177 request: a fixed 21-byte prefix (header, user ID,
 * company ID, payload-type byte, request type, edit type and a two-byte list count) followed by
 * one 4-byte slot for each ID in idList.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

public class Out0177 extends OutgoingMessage {
    private int userid;
    private int companyid;
    private int requestType;
    private int editType;
    private int[] idList;

    public Out0177(int userid, int companyid, int requestType, int editType, int[] idList) {
        this.userid = userid;
        this.companyid = companyid;
        this.requestType = requestType;
        this.editType = editType;
        this.idList = idList;
        this.functionNo = 177;
    }


    public byte[] encode() {

        // There are 17 bytes up to the payload-type byte, then the two type bytes and the 2-byte
        // count, then 4 bytes per ID, so three IDs give 21 + 12 = 33; idList must be non-null or
        // this line throws.
        this.length = 17 + 1 + 1 + 2 + idList.length*4;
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

        this.content[16] = (byte) 0x01;

        this.content[17] = (byte) this.requestType;
        this.content[18] = (byte) this.editType;

        intToBytes2(idList.length, parameter);
        System.arraycopy(parameter, 0, content, 19, 2);

        // IDs start right after the count at offset 21, in array order.
        int index = 21;
        for(int i=0; i<idList.length; i++){
            intToBytes4(idList[i], parameter);
            System.arraycopy(parameter, 0, content, index, 4);
            index += 4;
        }

        return content;
    }

}
