package com.mirero.ecloud.utils;

/**
 * CRC-8 (polynomial 0x07, initial value 0) of the UTF-8 bytes of a text, given as a decimal
 * number. The portrait server checks its rc parameter with it.
 */
public final class CRC8 {

	private CRC8() {
	}

	public static String getCrc8(String text) {
		int crc = 0;
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
		for (byte b : bytes) {
			crc ^= b & 0xff;
			for (int i = 0; i < 8; i++) {
				if ((crc & 0x80) != 0) {
					crc = ((crc << 1) ^ 0x07) & 0xff;
				} else {
					crc = (crc << 1) & 0xff;
				}
			}
		}
		return String.valueOf(crc);
	}
}
