package standin.im;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Builds one protocol packet: 8-byte header (total length word, function number word, transaction
 * id int), then the body. Integers are little-endian (word 2 bytes, int 4, long 8); strings are
 * UTF-8, fixed-width ones NUL-padded, variable ones a length word followed by the bytes.
 */
final class Packet {

	private final int functionNo;
	private int transactionId;
	private byte[] buf = new byte[256];
	private int len = 8;

	Packet(int functionNo) {
		this.functionNo = functionNo;
	}

	Packet tx(int transactionId) {
		this.transactionId = transactionId;
		return this;
	}

	private void ensure(int n) {
		if (len + n > buf.length) {
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + n));
		}
	}

	Packet i8(int v) {
		ensure(1);
		buf[len++] = (byte) v;
		return this;
	}

	Packet i16(int v) {
		ensure(2);
		buf[len++] = (byte) v;
		buf[len++] = (byte) (v >>> 8);
		return this;
	}

	Packet i32(int v) {
		ensure(4);
		for (int i = 0; i < 4; i++) {
			buf[len++] = (byte) (v >>> (8 * i));
		}
		return this;
	}

	Packet i64(long v) {
		ensure(8);
		for (int i = 0; i < 8; i++) {
			buf[len++] = (byte) (v >>> (8 * i));
		}
		return this;
	}

	/** fixed-width string: at most width bytes, NUL-padded */
	Packet str(String s, int width) {
		byte[] b = utf8(s);
		ensure(width);
		System.arraycopy(b, 0, buf, len, Math.min(b.length, width));
		len += width;
		return this;
	}

	/** variable text: length word, then the bytes */
	Packet text(String s) {
		byte[] b = utf8(s);
		i16(b.length);
		return raw(b);
	}

	Packet raw(byte[] b) {
		return raw(b, 0, b.length);
	}

	Packet raw(byte[] b, int off, int n) {
		ensure(n);
		System.arraycopy(b, off, buf, len, n);
		len += n;
		return this;
	}

	Packet zero(int n) {
		ensure(n);
		len += n;
		return this;
	}

	Packet ints(int[] values) {
		for (int v : values) {
			i32(v);
		}
		return this;
	}

	/** body bytes written so far */
	int bodyLength() {
		return len - 8;
	}

	/** overwrite a word at a body offset */
	Packet putWordAt(int bodyOffset, int v) {
		buf[8 + bodyOffset] = (byte) v;
		buf[8 + bodyOffset + 1] = (byte) (v >>> 8);
		return this;
	}

	byte[] bytes() {
		if (len > 0xffff) {
			throw new IllegalStateException("packet " + functionNo + " too long: " + len);
		}
		byte[] out = Arrays.copyOf(buf, len);
		out[0] = (byte) len;
		out[1] = (byte) (len >>> 8);
		out[2] = (byte) functionNo;
		out[3] = (byte) (functionNo >>> 8);
		for (int i = 0; i < 4; i++) {
			out[4 + i] = (byte) (transactionId >>> (8 * i));
		}
		return out;
	}

	static byte[] utf8(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	/** Reads fields of a received packet at absolute packet offsets (header included). */
	static final class Reader {
		final byte[] b;

		Reader(byte[] packet) {
			b = packet;
		}

		int length() {
			return b.length;
		}

		int functionNo() {
			return u16(2);
		}

		int transactionId() {
			return i32(4);
		}

		int i8(int pos) {
			return b[pos];
		}

		int u16(int pos) {
			return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8);
		}

		int i32(int pos) {
			return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8) | ((b[pos + 2] & 0xff) << 16)
					| ((b[pos + 3] & 0xff) << 24);
		}

		long i64(int pos) {
			long v = 0;
			for (int i = 7; i >= 0; i--) {
				v = (v << 8) | (b[pos + i] & 0xff);
			}
			return v;
		}

		/** fixed-width string up to its first NUL */
		String str(int pos, int width) {
			int n = 0;
			while (n < width && pos + n < b.length && b[pos + n] != 0) {
				n++;
			}
			return new String(b, pos, n, StandardCharsets.UTF_8);
		}

		/** variable text at pos (length word, then bytes) */
		String text(int pos) {
			return new String(b, pos + 2, u16(pos), StandardCharsets.UTF_8);
		}

		/** position after the variable text at pos */
		int afterText(int pos) {
			return pos + 2 + u16(pos);
		}

		int[] ints(int pos, int n) {
			int[] v = new int[n];
			for (int i = 0; i < n; i++) {
				v[i] = i32(pos + 4 * i);
			}
			return v;
		}
	}
}
