/*
 * Holds the ECloudMessenger for one connection, so decoded messages can hand their results to it.
 */
package com.mirero.ecloud.communication.protocol;

import com.mirero.ecloud.communication.impl.ECloudMessenger;

/**
 * 一条连接的上下文：IncomingMessage.messageReceived 通过它找到分发事件的 ECloudMessenger。
 */
public class ECloudSession {

	private final ECloudMessenger messenger;

	public ECloudSession(ECloudMessenger messenger) {
		this.messenger = messenger;
	}

	public ECloudMessenger getMessenger() {
		return messenger;
	}
}
