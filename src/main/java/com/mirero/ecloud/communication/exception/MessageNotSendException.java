/*
 * Checked exception carrying the OutgoingMessage that could not be delivered, with its function
 * number in the text and an optional cause, which ECloudMessenger always passes as null.
 */
package com.mirero.ecloud.communication.exception;

import com.mirero.ecloud.communication.protocol.OutgoingMessage;

/**
 * 消息未能发出（未连接或写入失败），带着那条消息。
 */
public class MessageNotSendException extends Exception {

	private final OutgoingMessage message;

	public MessageNotSendException(OutgoingMessage message, Throwable cause) {
		// message must not be null, because getFunctionNo is called while the text is built.
		super("message " + message.getFunctionNo() + " not sent", cause);
		this.message = message;
	}

	public OutgoingMessage getECloudMessage() {
		return message;
	}
}
