/*
 * Base for client-to-server messages. A subclass's encode calls newContent with the total size,
 * which allocates content and writes the header, and then fills the body at fixed offsets with the
 * put helpers. functionNo and transactionId must be set before newContent, because the header is
 * copied from them at that moment and later changes do not reach content.
 */
package com.mirero.ecloud.communication.protocol;

import java.io.UnsupportedEncodingException;

/**
 * 客户端发往服务器的消息。
 * 包头 8 字节：[0-1] 包总长度（含包头），[2-3] 功能号，[4-7] 请求ID（transactionId），之后是包体。
 * int 4 字节，word 2 字节，byte 1 字节，字节序见 ByteBufferUtils；字符串为定长、不足补 0。
 * 子类在 encode 中设置 length、填好 content 并返回它。
 */
public abstract class OutgoingMessage {

	/** 功能号 */
	protected int functionNo;
	/** 包总长度 */
	protected int length;
	/** 请求ID，发送前由 ECloudMessenger 分配（子类已设的值保留） */
	protected int transactionId;
	/** 编码后的整个包 */
	protected byte[] content;

	public abstract byte[] encode();

	public int getFunctionNo() {
		return functionNo;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	protected void intToBytes2(int value, byte[] param) {
		ByteBufferUtils.intToBytes2(value, param);
	}

	protected void intToBytes4(int value, byte[] param) {
		ByteBufferUtils.intToBytes4(value, param);
	}

	/** 按 length 建 content 并写入包头 */
	protected void newContent(int length) {
		this.length = length;
		this.content = new byte[length];
		// The length field is a word, so it holds only the low 16 bits of the size; for example,
		// 70000 is written as 4464.
		putWord(0, length);
		putWord(2, functionNo);
		putInt(4, transactionId);
	}

	protected void putByte(int index, int value) {
		content[index] = (byte) value;
	}

	protected void putWord(int index, int value) {
		byte[] parameter = new byte[2];
		intToBytes2(value, parameter);
		System.arraycopy(parameter, 0, content, index, 2);
	}

	protected void putInt(int index, int value) {
		byte[] parameter = new byte[4];
		intToBytes4(value, parameter);
		System.arraycopy(parameter, 0, content, index, 4);
	}

	protected void putLong(int index, long value) {
		System.arraycopy(ByteBufferUtils.longToBytes8(value), 0, content, index, 8);
	}

	/** 定长字符串：最多 width 字节，其余保持 0 */
	protected void putString(int index, String value, int width) {
		byte[] b = getBytes(value);
		// Longer values are cut to width bytes, and shorter ones leave the rest of the field at
		// the zeros from allocation; for example, a 3-byte value in a 50-byte field leaves 47 zero
		// bytes.
		System.arraycopy(b, 0, content, index, Math.min(b.length, width));
	}

	/** 变长文本：word 长度 + 字节，返回文本之后的位置 */
	protected int putText(int index, byte[] text) {
		putWord(index, text.length);
		System.arraycopy(text, 0, content, index + 2, text.length);
		return index + 2 + text.length;
	}

	/** UTF-8 字节，null 视为空串 */
	protected static byte[] getBytes(String value) {
		if (value == null) {
			return new byte[0];
		}
		try {
			return value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value.getBytes();
		}
	}
}
