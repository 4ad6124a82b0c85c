/*
 * Stand-in backend, chat attachments: the upload server that utils.FileUploader talks to over a raw
 * socket (R.string.fileupload_url / upload_host, port 18091) and the download routes that
 * utils.ChatContentDownLoad fetches over HTTP (R.string.imagedownload_url, filedownload_url, host
 * im.corp.example). Files are stored for real, in a directory of their own, under a token made from
 * the file's MD5; an upload that stopped part-way resumes from the bytes already stored.
 *
 * Upload, two requests on one connection (lines may end in LF, as the client's println writes them):
 * - GET {imageupload_post|fileupload_post}/token/?userid&filemd5&filename&filesize&type&t&guid&mdkey
 *   answers {"result":"success","token":T,"uploadsize":"bytes already stored"};
 * - POST .../upload/?userid&token&type&t&guid&mdkey with Content-Length and Content-Offset, then the
 *   bytes from that offset, answers {"result":"success","token":T} once the file is whole.
 * Download: GET {imagedownload_url}/?token=T&type=1|2 (2 asks for the thumbnail, here the image
 * itself) and GET {filedownload_url}/?token=T, as application/octet-stream with a Content-Disposition;
 * with act=q the file download only tells whether the token is there (200 or 404).
 */
package standin.files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.Backend;

public final class FileServer {

	public static final int UPLOAD_PORT = 18091;
	static final String HOST = "im.corp.example";

	private static volatile FileServer current;

	/** An upload: the file's name and size as announced, and its bytes so far in the store. */
	private static final class Entry {
		final String name;
		final long size;
		final File file;

		Entry(String name, long size, File file) {
			this.name = name;
			this.size = size;
			this.file = file;
		}

		boolean whole() {
			return file.length() >= size;
		}
	}

	private final File dir;
	private final Map<String, Entry> entries = new ConcurrentHashMap<>();
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
	private ServerSocket serverSocket;
	private Thread acceptThread;
	private volatile boolean running;
	private volatile int failing;

	private FileServer(File dir) {
		this.dir = dir;
	}

	/** The file server of the running backend (for tests: what was uploaded, files another user sent). */
	public static FileServer current() {
		return current;
	}

	public static void install(Backend b) throws IOException {
		File dir = Files.createTempDirectory("standin-files").toFile();
		dir.deleteOnExit();
		FileServer s = new FileServer(dir);
		s.listen(InetAddress.getByName(b.address), UPLOAD_PORT);
		b.onStop(s::stop);
		b.route(HOST, "/ecloud/imagedownload", s::download);
		b.route(HOST, "/ecloud/filedownload", s::download);
		current = s;
	}

	/** Stores a whole file as another user's upload would and gives its token. */
	public String store(String name, byte[] data) throws IOException {
		String token = token(md5(data));
		File f = new File(dir, token);
		Files.write(f.toPath(), data);
		entries.put(token, new Entry(name, data.length, f));
		return token;
	}

	/** The bytes stored under a token, null if there is no whole file. */
	public byte[] bytes(String token) throws IOException {
		Entry e = entries.get(token);
		return e == null || !e.whole() ? null : Files.readAllBytes(e.file.toPath());
	}

	/** The name an upload announced for its token. */
	public String name(String token) {
		Entry e = entries.get(token);
		return e == null ? null : e.name;
	}

	/** Answers the next n upload requests with a server error, as an overloaded server does. */
	public void fail(int n) {
		failing = n;
	}

	// ---------------------------------------------------------------- download (HTTP routes)

	private Backend.Response download(Backend.Request r) throws IOException {
		Entry e = entries.get(String.valueOf(r.param("token")));
		if (e == null || !e.whole()) {
			return Backend.Response.notFound();
		}
		if ("q".equals(r.param("act"))) {
			return Backend.Response.bytes("text/plain", new byte[0]);
		}
		return Backend.Response.bytes("application/octet-stream", Files.readAllBytes(e.file.toPath()))
				.header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(e.name, "UTF-8"));
	}

	// ---------------------------------------------------------------- upload (socket)

	private void listen(InetAddress address, int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(address, port));
		running = true;
		acceptThread = new Thread(this::accept, "standin-upload-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	private void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		for (Socket s : connections) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		// the port is free once the accepting thread has let go of the socket
		try {
			acceptThread.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void accept() {
		while (running) {
			try {
				Socket s = serverSocket.accept();
				connections.add(s);
				Thread t = new Thread(() -> serve(s), "standin-upload");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			socket.setSoTimeout(60000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String requestLine;
			while ((requestLine = line(in)) != null) {
				if (requestLine.isEmpty()) {
					continue;
				}
				Map<String, String> headers = new LinkedHashMap<>();
				for (String h; (h = line(in)) != null && !h.isEmpty();) {
					int i = h.indexOf(':');
					if (i > 0) {
						headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
					}
				}
				String[] parts = requestLine.split(" ");
				String target = parts.length > 1 ? parts[1] : "";
				Map<String, String> q = query(target);
				long length = Long.parseLong(headers.getOrDefault("content-length", "0"));
				if (failing > 0) {
					failing--;
					skip(in, length);
					answer(out, 500, "{\"result\":\"error\"}");
				} else if (parts[0].equals("GET") && target.contains("/token/")) {
					answer(out, 200, token(q));
				} else if (parts[0].equals("POST") && target.contains("/upload/")) {
					long offset = Long.parseLong(headers.getOrDefault("content-offset", "0"));
					answer(out, 200, upload(q.get("token"), offset, in, length));
				} else {
					skip(in, length);
					answer(out, 404, "{\"result\":\"error\"}");
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client went away
		} finally {
			connections.remove(s);
		}
	}

	/** The token request: a token for the file's MD5 and the bytes of it already stored. */
	private String token(Map<String, String> q) throws IOException {
		String md5 = q.get("filemd5");
		long size = Long.parseLong(q.getOrDefault("filesize", "0"));
		if (md5 == null || md5.isEmpty()) {
			return "{\"result\":\"error\"}";
		}
		String token = token(md5);
		Entry e = entries.get(token);
		if (e == null || e.size != size) {
			File f = new File(dir, token);
			Files.write(f.toPath(), new byte[0]);
			e = new Entry(q.getOrDefault("filename", token), size, f);
			entries.put(token, e);
		}
		return "{\"result\":\"success\",\"token\":\"" + token + "\",\"uploadsize\":\"" + e.file.length() + "\"}";
	}

	/** The upload: the bytes from the offset go into the stored file. */
	private String upload(String token, long offset, InputStream in, long length) throws IOException {
		Entry e = token == null ? null : entries.get(token);
		if (e == null) {
			skip(in, length);
			return "{\"result\":\"error\",\"token\":\"\"}";
		}
		try (RandomAccessFile f = new RandomAccessFile(e.file, "rw")) {
			f.seek(offset);
			byte[] buf = new byte[8192];
			for (long left = length; left > 0;) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					break;
				}
				f.write(buf, 0, n);
				left -= n;
			}
		}
		return "{\"result\":\"" + (e.whole() ? "success" : "error") + "\",\"token\":\"" + token + "\"}";
	}

	/** The answer as the client reads it: status line, headers ending in CRLF, then exactly the body. */
	private static void answer(OutputStream out, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n" + "Server: standin\r\n"
				+ "Content-Type: application/json\r\n" + "Content-Length: " + body.length + "\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	private static String token(String md5) {
		return md5.toLowerCase();
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A line without its LF or CRLF; null at the end of the stream. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			b.write(c);
		}
		if (c < 0 && b.size() == 0) {
			return null;
		}
		String s = b.toString(StandardCharsets.UTF_8);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	private static void skip(InputStream in, long n) throws IOException {
		while (n > 0) {
			long k = in.skip(n);
			if (k <= 0) {
				if (in.read() < 0) {
					return;
				}
				k = 1;
			}
			n -= k;
		}
	}

	private static Map<String, String> query(String target) {
		Map<String, String> q = new LinkedHashMap<>();
		int i = target.indexOf('?');
		if (i < 0) {
			return q;
		}
		for (String pair : target.substring(i + 1).split("&")) {
			int j = pair.indexOf('=');
			if (j > 0) {
				q.put(URLDecoder.decode(pair.substring(0, j), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(j + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}
}
