/*
 * Encodes the function 208 favorites-sync request from a ChatFavoriteModel. The model's update
 * type picks the layout: type 3 sends a count and a list of 8-byte message IDs, and any other type
 * sends one favorite record whose tail depends on the model's message type (0 for text, 7, or any
 * other file-like type). encode first computes the total length so the buffer is sized exactly,
 * then writes a shared 22-byte prefix and the chosen body through a running index.
 */
package com.mirero.ecloud.communication.protocol.outgoing;

import android.util.Log;

import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;

public class Out0208 extends OutgoingMessage {
    private int userID;  //用户ID
    private int companyID;
    private int wNum;

    private int operateType;  //操作方式
    private int terminal;
    private int curNum;    /*当前同步个数*/
    private int totalNum;   /*总同步个数*/

    private long[] ddwMsgID;   /*消息ID*/

    private ChatFavoriteModel model;

    /**
     * model must be non-null because its update type is read here. ddwMsgID may be null, in which
     * case the counters stay 0, but encode with update type 3 then needs it to be non-null.
     */
    public Out0208(final int companyID, final int userID, final int wNum, final ChatFavoriteModel model, final long[] ddwMsgID) {
        this.functionNo = 208;
        this.userID = userID;
        this.wNum = wNum;
        this.ddwMsgID = ddwMsgID;
        this.model = model;
        this.operateType = model.getUpdatetype();
        /*终端类型默认为1*/
        terminal = 1;
        this.companyID = companyID;

        if (ddwMsgID != null) {
            totalNum = ddwMsgID.length;
            curNum = ddwMsgID.length;
        }
    }

    @Override
    public byte[] encode() {
        //消息长度  默认字节后面添加 \0
        byte[] Message = (model.getMessage() + "\0").getBytes();
        int message_len = Message.length;

        //协议对应的内容长度
        if (operateType != 3) {
            // A text message takes 76 fixed bytes plus 10 reserved bytes plus the message bytes,
            // so "hi" gives 3 bytes and 76 + 13 = 89.
            if (model.getMsg_type() == 0) {            //纯文本
                message_len += 10;              //默认补10位
                length = 76 + message_len;
            } else if (model.getMsg_type() == 7) {    //群播
                // These fixed sizes match the writes below: type 7 ends at 432 + 50 = 482, and
                // other types end at 381 + 41 = 422.
                length = 482;
            } else {
                //其他消息类型
                length = 422;
            }
        } else if (operateType == 3) {
            // The size is the 22-byte prefix, a 2-byte count and 8 bytes per ID, so two IDs give
            // 24 + 16 = 40.
            length = 24 + ddwMsgID.length * 8;
        }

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
        terminal[0] = (byte) this.terminal;
        System.arraycopy(terminal, 0, this.content, index, 1);
        index = index + 1;

        // 操作方式
        byte[] operatetype = new byte[1];
        operatetype[0] = (byte) this.operateType;
        System.arraycopy(operatetype, 0, this.content, index, 1);
        index = index + 1;

        //总消息长度
        intToBytes2(this.length, parameter);
        // Offsets 18 to 21 hold the total length twice, once as the overall length and once as the
        // message length.
        System.arraycopy(parameter, 0, this.content, index, 2);
        index = index + 2;
        //消息长度
        intToBytes2(this.length, parameter);
        System.arraycopy(parameter, 0, this.content, index, 2);
        index = index + 2;


        // The record starts at offset 22 with the favorite ID, then the user ID again at 26, the
        // update time at 30, the update type at 34, the sender at 35 and the group flag at 39.
        if (operateType != 3) {

            //收藏ID
            intToBytes4(this.model.getId(), parameter);
            System.arraycopy(parameter, 0, this.content, index, 4);
            index = index + 4;
            //收藏人ID
            intToBytes4(this.userID, parameter);
            System.arraycopy(parameter, 0, this.content, index, 4);
            index = index + 4;
            //收藏时间
            intToBytes4(this.model.getUpdatetime(), parameter);
            System.arraycopy(parameter, 0, this.content, index, 4);
            index = index + 4;
            //收藏方式  add or delete
            byte[] Updatetype = new byte[1];
            Updatetype[0] = (byte) this.model.getUpdatetype();
            System.arraycopy(Updatetype, 0, this.content, index, 1);
            index = index + 1;
            //收藏消息发送人ID
            intToBytes4(this.model.getSerder(), parameter);
            System.arraycopy(parameter, 0, this.content, index, 4);
            index = index + 4;
            //群聊０p2p
            byte[] isgroup = new byte[1];
            isgroup[0] = (byte) this.model.getIsgroup();
            System.arraycopy(isgroup, 0, this.content, index, 1);
            index = index + 1;
            //群或discuss组ID
            byte[] Groupid = ByteBufferUtils.longToBytes8(this.model.getIsgroup() == 0 ? 0L : Long.valueOf(this.model.getGroupid()));
            System.arraycopy(Groupid, 0, this.content, index, 8);
            index = index + 8;

            // The index jumps from 48 to the fixed offset 60, leaving bytes 48 to 59 as zeros; the
            // message part must start at 60 for the sizes computed above to hold.
            index = 60;
            //消息本身的消息id
            byte[] srcMessageid = ByteBufferUtils.longToBytes8(Long.valueOf(this.model.getMsg_id()));
            System.arraycopy(srcMessageid, 0, this.content, index, 8);
            index = index + 8;

            //发送时间
            intToBytes4(Integer.valueOf(this.model.getSendtime()), parameter);
            System.arraycopy(parameter, 0, this.content, index, 4);
            index = index + 4;

            //消息类型
            intToBytes2(this.model.getMsg_type(), parameter);
            System.arraycopy(parameter, 0, this.content, index, 2);
            index = index + 2;

            //消息长度
            intToBytes2(this.length, parameter);
            // Offset 74 repeats the total length.
            System.arraycopy(parameter, 0, this.content, index, 2);
            index = index + 2;


            //各种消息类型的构造
            if (model.getMsg_type() == 0) {

                //预留部分  10字节
                byte[] Fontsset = new byte[10];
                // Reserved bytes 76 to 85 stay zero, and the message text then runs from 86 to the
                // end of the buffer.
                System.arraycopy(Fontsset, 0, this.content, index, Fontsset.length);
                index = index + Fontsset.length;

                //消息内容
                System.arraycopy(Message, 0, this.content, index, Message.length);



            }
            else if (model.getMsg_type() == 7) {    //群播
                //预留部分  10字节
                byte[] Fontsset = new byte[10];
                // For type 7 the layout is reserved bytes at 76, the file size at 86, a 301-byte
                // zero-padded file name at 90, up to 41 bytes of file URL at 391 and a 50-byte
                // text block at 432.
                System.arraycopy(Fontsset, 0, this.content, index, Fontsset.length);
                index = index + Fontsset.length;

                //消息长度，即文件大小
                intToBytes4(Integer.valueOf(this.model.getFilelen()), parameter);
                System.arraycopy(parameter, 0, this.content, index, 4);
                index = index + 4;


                //文件名，301字节
                byte[] Filename = new byte[301];
                byte[] TempFilename = this.model.getFileName().getBytes();
                // A file name longer than 301 bytes throws ArrayIndexOutOfBoundsException here,
                // and shorter names are padded with zeros.
                System.arraycopy(TempFilename, 0, Filename, 0, TempFilename.length);
                System.arraycopy(Filename, 0, this.content, index, Filename.length);
                index = index + Filename.length;

                //文件路径
                System.arraycopy(this.model.getFileurl().getBytes(), 0, this.content, index, Math.min(this.model.getFileurl().getBytes().length, 41));
                // The index advances by the full 41 even when the URL is shorter, so the 50-byte
                // block always starts at 432.
                index = index + 41;

                //消息文本前15字节，占50字节
                byte[] TempMessage = new byte[50];
                // At most the first 15 bytes of Message are copied here.
                System.arraycopy(Message, 0, TempMessage, 0, Math.min(Message.length, 15));
                System.arraycopy(TempMessage, 0, this.content, index, TempMessage.length);
                index = index + TempMessage.length;

            }
            else {
                //其他消息类型
                //消息长度，即文件大小
                intToBytes4(Integer.valueOf(this.model.getFilelen()), parameter);
                // Other types have no reserved block: the file size goes at 76, the file name at
                // 80 and the URL at 381.
                System.arraycopy(parameter, 0, this.content, index, 4);
                index = index + 4;

                //文件名，301字节
                byte[] Filename = new byte[301];
                byte[] TempFilename = this.model.getFileName().getBytes();
                System.arraycopy(TempFilename, 0, Filename, 0, TempFilename.length);
                System.arraycopy(Filename, 0, this.content, index, Filename.length);
                index = index + Filename.length;

                //文件路径
                System.arraycopy(this.model.getFileurl().getBytes(), 0, this.content, index, Math.min(this.model.getFileurl().getBytes().length, 41));
            }

        } else if (operateType == 3) {
            // In the delete-list layout the count from the constructor's wNum goes at 22, then the
            // IDs at 24, 32, 40 and so on, placed by index + i * 8 without advancing index.
            intToBytes2(this.wNum, parameter);
            System.arraycopy(parameter, 0, this.content, index, 2);
            index = index + 2;

            for (int i = 0; i < this.ddwMsgID.length; i++) {
                long tempMsgID = ddwMsgID[i];
                // parameter is replaced by an 8-byte array here, and nothing later needs the
                // 4-byte one.
                parameter = ByteBufferUtils.longToBytes8(tempMsgID);

                System.arraycopy(parameter, 0, this.content, index + i * 8, 8);
            }
        }
        // The model's message ID is logged on every encode, in both layouts.
        Log.i("Out00208", String.format("发送messageid=%s", Long.valueOf(model.getMsg_id())));
        return this.content;

    }
}
