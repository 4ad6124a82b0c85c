/*
 * Multipart upload body that reports progress. writeTo wraps the target stream in a counter, and
 * the counter calls the listener with the running byte total after every write. A fresh counter is
 * made for each writeTo call, so a repeated write counts from 0 again.
 */
package cn.mirero.app.gw.net.util;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 上传用的 multipart 实体，写出时通过 ProgressListener 报告已写出的字节数
 */
@SuppressWarnings("deprecation")
public class MultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public MultiPartEntity(HttpMultipartMode mode, String boundary,
			Charset charset, ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public interface ProgressListener {
		void transferred(long num);
	}

	/**
	 * 统计写出字节数的输出流
	 */
	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Forwarded as one bulk write; FilterOutputStream's own version of this method would
			// split it into single-byte writes.
			out.write(b, off, len);
			transferred += len;
			// The listener gets the total so far, not the chunk size: after writes of 4096 and
			// 1000 bytes it sees 4096 and then 5096.
			if (listener != null) {
				listener.transferred(transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}
	}
}
