/*
 * Base for messages from the server. decode splits the 8-byte header into length, function number
 * and request ID, and copies the rest into body. Subclasses then read body at fixed offsets
 * through the read helpers, and messageReceived passes the result to the session's messenger.
 * Subclasses must call super.decode first, because every read helper indexes body.
 */
package com.mirero.ecloud.communication.protocol;

import java.io.UnsupportedEncodingException;

/**
 * 服务器发往客户端的消息。decode 拆出 8 字节包头（长度、功能号、请求ID），其余为 body；
 * 子类在 decode 中解析 body，在 messageReceived 中把结果交给 session 的 ECloudMessenger。
 */
public abstract class IncomingMessage {

	/** 包总长度 */
	protected int length;
	/** 功能号 */
	protected int functionNo;
	/** 请求ID，应答中为对应请求的 ID */
	protected int transactionId;
	/** 去掉包头后的包体 */
	protected byte[] body;

	public abstract void messageReceived(ECloudSession session);

	public void decode(byte[] bytes) {
		byte[] temp = new byte[4];
		System.arraycopy(bytes, 0, temp, 0, 2);
		length = bytes2ToInt(temp);
		System.arraycopy(bytes, 2, temp, 0, 2);
		functionNo = bytes2ToInt(temp);
		System.arraycopy(bytes, 4, temp, 0, 4);
		transactionId = bytes4ToInt(temp);
		// The body is sized from the array length, not from the length field, so this step ignores
		// any difference between the two.
		body = new byte[Math.max(0, bytes.length - 8)];
		System.arraycopy(bytes, 8, body, 0, body.length);
	}

	public int getFunctionNo() {
		return functionNo;
	}

	public int getTransactionId() {
		return transactionId;
	}

	protected int bytes2ToInt(byte[] bytes) {
		return ByteBufferUtils.bytes2ToInt(bytes);
	}

	protected int bytes4ToInt(byte[] bytes) {
		return ByteBufferUtils.bytes4ToInt(bytes);
	}

	/** body[pos]，有符号 */
	protected int readByte(int pos) {
		// The byte is sign-extended, so 0xC8 reads as -56 and one-byte fields above 127 come back
		// negative.
		return body[pos];
	}

	protected int readWord(int pos) {
		byte[] temp = new byte[2];
		System.arraycopy(body, pos, temp, 0, 2);
		return bytes2ToInt(temp);
	}

	protected int readInt(int pos) {
		byte[] temp = new byte[4];
		System.arraycopy(body, pos, temp, 0, 4);
		return bytes4ToInt(temp);
	}

	protected long readLong(int pos) {
		byte[] temp = new byte[8];
		System.arraycopy(body, pos, temp, 0, 8);
		return ByteBufferUtils.bytes8ToLong(temp);
	}

	/** num 个连续的 int */
	protected int[] readInts(int pos, int num) {
		int[] values = new int[num];
		for (int i = 0; i < num; i++) {
			values[i] = readInt(pos + i * 4);
		}
		return values;
	}

	/** 定长字符串，截到第一个 0 */
	protected String readString(int pos, int width) {
		int n = 0;
		// Reading stops at width bytes even with no terminating 0, so a field filled to its full
		// width is read whole.
		while (n < width && body[pos + n] != 0) {
			n++;
		}
		return newString(pos, n);
	}

	/** 变长文本（word 长度 + 字节）的内容 */
	protected String readText(int pos) {
		int n = readWord(pos);
		return newString(pos + 2, n);
	}

	/** 变长文本之后的位置 */
	protected int skipText(int pos) {
		return pos + 2 + readWord(pos);
	}

	private String newString(int pos, int n) {
		try {
			return new String(body, pos, n, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(body, pos, n);
		}
	}
}
