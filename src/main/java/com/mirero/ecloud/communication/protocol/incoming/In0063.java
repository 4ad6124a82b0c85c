package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.model.ChatMessage;

/**
 * 功能：聊天消息（在线或离线），客户端保存后以 Out0064 确认
 * 方向：Server->Client
 * 布局（包体偏移）：发送人ID 4（@0），接收人ID 4（@4），群标志 1（@8，0 单聊，1 群，2 讨论组），群组ID 20（@9），
 * 消息ID 8（@29），发送时间 4（@37），内容类型 word（@41），消息类型 1（@43），回执 1（@44），引用消息ID 8（@45），
 * 文件大小 4（@53），文件名 301（@57），文件路径 41（@358），离线标志 1（@399），离线总数 word（@400），
 * 离线序号 word（@402），投递号 4（@404），群组时间 4（@408），分包总数 word（@412），分包序号 word（@414），
 * 内容长度 word（@416），内容（@418，UTF-8）。
 * 前 399 字节与 Out0061 的包体相同。
 */
public class In0063 extends IncomingMessage {

	protected ChatMessage msg; // 消息

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onMessageReceive(msg);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		msg = new ChatMessage();
		msg.setSenderId(readInt(0));
		msg.setReceiverId(readInt(4));
		msg.setGroupFlag(readByte(8));
		msg.setGroupId(readString(9, 20));
		msg.setMessageId(readLong(29));
		msg.setSendtime(readInt(37));
		msg.setMessageType(readWord(41));
		msg.setCallreply(readByte(43));
		msg.setReceipt(readByte(44));
		msg.setScrMessageId(readLong(45));
		msg.setFilesize(readInt(53));
		msg.setFilename(readString(57, 301));
		msg.setUrl(readString(358, 41));
		msg.setOffline(readByte(399));
		msg.setOfflinemsgtotal(readWord(400));
		msg.setOfflinemsgseq(readWord(402));
		msg.setNetId(readInt(404));
		msg.setGrouptime(readInt(408));
		msg.setMsgtotal(readWord(412));
		msg.setMsgseq(readWord(414));
		msg.setMessage(readText(416));
	}
}
