package com.mirero.ecloud.communication.protocol;

/**
 * 协议整数与字节数组的转换。
 * 整个协议只用一种字节序：小端（低字节在前）。In0210 在 Out0208 写入 8 字节群组 ID 的同一位置只读
 * 4 字节，小端序下读到的正是低 32 位，两边才一致。
 * word 为 2 字节无符号，int 为 4 字节有符号，long 为 8 字节。
 */
public class ByteBufferUtils {

	/** 把 value 的低 16 位写入 dest[0..1] */
	public static void intToBytes2(int value, byte[] dest) {
		dest[0] = (byte) value;
		dest[1] = (byte) (value >>> 8);
	}

	/** 把 value 写入 dest[0..3] */
	public static void intToBytes4(int value, byte[] dest) {
		dest[0] = (byte) value;
		dest[1] = (byte) (value >>> 8);
		dest[2] = (byte) (value >>> 16);
		dest[3] = (byte) (value >>> 24);
	}

	/** 读 src[0..1] 为无符号 word */
	public static int bytes2ToInt(byte[] src) {
		return (src[0] & 0xff) | ((src[1] & 0xff) << 8);
	}

	/** 读 src[0..3] 为 int */
	public static int bytes4ToInt(byte[] src) {
		return (src[0] & 0xff) | ((src[1] & 0xff) << 8) | ((src[2] & 0xff) << 16)
				| ((src[3] & 0xff) << 24);
	}

	public static byte[] longToBytes8(long value) {
		byte[] dest = new byte[8];
		for (int i = 0; i < 8; i++) {
			dest[i] = (byte) (value >>> (8 * i));
		}
		return dest;
	}

	/** 读 src[0..7] 为 long */
	public static long bytes8ToLong(byte[] src) {
		long value = 0;
		for (int i = 7; i >= 0; i--) {
			value = (value << 8) | (src[i] & 0xff);
		}
		return value;
	}
}
