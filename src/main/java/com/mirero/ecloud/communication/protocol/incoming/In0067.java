package com.mirero.ecloud.communication.protocol.incoming;

import com.mirero.ecloud.communication.protocol.ECloudSession;

/**
 * 功能：对本人所发广播的回复，引用消息ID 为广播ID；客户端保存后以 Out0064 确认
 * 方向：Server->Client
 * 布局：与 In0063 相同。
 */
public class In0067 extends In0063 {

	@Override
	public void messageReceived(ECloudSession session) {
		session.getMessenger().onBroadcastMessageReply(msg);
	}
}
