/*
 * Uploads a local file to a server over a raw socket using hand-written HTTP/1.1 requests, and
 * resumes from the offset the server reports. upload runs all the work on a new thread. It may
 * first check whether the file already exists on the server. It then sends a GET that returns a
 * token and the byte count already stored, and if needed sends a POST that streams the remaining
 * bytes. The streams and the socket are kept in fields, so the synchronized cancel can close them
 * from another thread, while the worker's finally block, holding the same lock, closes whatever
 * remains.
 */
package com.mirero.ecloud.utils;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.mirero.ecloud.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public final class FileUploader {
	private InputStream fs = null;
	private InputStream is = null;
	private OutputStream out = null;
	private final UploadListener listener;
	private Socket socket = null;
	/**
	 * A value of 2 selects the file endpoints and suffix type 2; any other value selects the image
	 * endpoints and type 1.
	 */
	private int fileType = 0;
	/**
	 * Created with auto-flush, so each println of a request line is sent immediately on the
	 * socket's output.
	 */
	private PrintStream ps = null;
	private InetSocketAddress isa = null;
	private Context context;
	/**
	 * Assigned only by upload, so cancel must not be called before upload.
	 */
	private Thread uploadThread;

	public FileUploader(UploadListener listener, int fileType, Context context) {
		super();
		this.listener = listener;
		this.context = context;
		this.fileType = fileType;
	}

	/**
	 * Notifies the listener first, then closes everything under the worker's lock. A read blocked
	 * in the worker then throws, so onError can follow onCancel.
	 */
	public synchronized void cancel() {
		listener.onCancel();
		if (null != fs) {
			try {
				fs.close();
				fs = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (null != is) {
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (null != ps) {
			ps.close();
			ps = null;
		}
		if (null != out) {
			try {
				out.close();
				out = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (null != socket) {
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		uploadThread.interrupt();
	}

	public void upload(final Map<String, String> params, final String path) {
		uploadThread = new Thread() {
			@Override
			public void run() {
				try {
					// For filetype "4", a url the server already holds is reported as the success
					// value and nothing is uploaded. A missing filetype key throws inside the try
					// and ends in onError.
					if (params != null && params.get("filetype").equals("4")) {
						String url = params.get("url");
						boolean ishave = ChatContentDownLoad
								.isFileValidInServer(url);
						if (ishave) {
							listener.onSuccess(url);
							return;
						}
					}
					File uploadFile = new File(path);
					long fileSize = uploadFile.length();
					String newName = URLEncoder.encode(uploadFile.getName());
					StringBuilder bodyInfoStrBuilder = new StringBuilder();
					bodyInfoStrBuilder
							.append("Content-Disposition: form-data; name=\"file\"; filename=\""
									+ uploadFile.getName() + "\"" + "\r\n");
					bodyInfoStrBuilder
							.append("Content-Type: application/octet-stream"
									+ "\r\n");
					bodyInfoStrBuilder.append("\r\n");
					bodyInfoStrBuilder.toString().getBytes();
					String address_GET = context.getResources().getString(
							R.string.fileupload_url);
					URL url = new URL(address_GET);
					// URL.getPort() returns -1 when the URL has no explicit port, and the socket
					// address constructor rejects that value, so fileupload_url must carry a port.
					isa = new InetSocketAddress(url.getHost(), url.getPort());
					socket = new Socket();
					// Connecting gives up after 5 s and each read after 40 s; either timeout lands
					// in the catch and becomes onError.
					socket.connect(isa, 5000);
					socket.setTcpNoDelay(true);
					socket.setSoTimeout(40000);
					out = socket.getOutputStream();
					ps = new PrintStream(out, true, "UTF-8");
					String newUrlSuffix;
					// The first request is a body-less GET to the token path, asking how much of
					// the file the server holds; no token exists yet.
					if (fileType == 2) {
						newUrlSuffix = ChatContentDownLoad.new_newUrlSuffix(
								path, newName, fileSize, 2, null);
						ps.println("GET "
								+ context.getResources().getString(
										R.string.fileupload_post)
								+ "/token/?"
								+ newUrlSuffix
								+ " " + "HTTP/1.1");
					} else {
						newUrlSuffix = ChatContentDownLoad.new_newUrlSuffix(
								path, newName, fileSize, 1, null);
						ps.println("GET "
								+ context.getResources().getString(
										R.string.imageupload_post)
								+ "/token/?"
								+ newUrlSuffix
								+ " " + "HTTP/1.1");
					}
					ps.println("Content-Length: "
							+ String.valueOf(0));
					ps.println("Host: "
							+ context.getResources()
									.getString(R.string.upload_host));
					ps.println("");

					is = socket.getInputStream();
					// readByte throws at end of stream, so a closed connection here ends in
					// onError instead of looping forever.
					String line = readLine(is, 0);
					while (!line.startsWith("HTTP/1.1")) {
						line = readLine(is, 0);
					}
					// One byte after the status line is consumed to detect a closed stream; -1
					// reports onError.
					int resultInput = is.read();
					if (-1 == resultInput) {
						listener.onError();
						return;
					}
					if (line.startsWith("HTTP/1.1") && line.contains("200")) {
						String response = "";
						int length = 0;
						// readLine keeps the CRLF, so the blank separator line is exactly "\r\n".
						// If Content-Length is absent, length stays 0 and the body is read as a
						// single line.
						do {
							line = readLine(is, 0);
							if (line.startsWith("Content-Length")) {
								length = Integer.parseInt(line.split(":")[1]
										.trim());
							}
						} while (!line.equals("\r\n"));
						response = readLine(is, length);
						JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
						String result = jsonObject.getString("result");
						String token = jsonObject.getString("token");
						// A non-numeric uploadsize throws NumberFormatException, which the catch
						// turns into onError.
						int uploadsize = Integer.valueOf(jsonObject
								.getString("uploadsize"));
						if (result.equals("success")) {
							// With fileSize 2000, an uploadsize of 2000 needs no transfer. An
							// uploadsize of 500 resumes the upload with Content-Length 1500 and
							// Content-Offset 500.
							if (uploadsize >= fileSize) {
								DBLog.Take_pic_Mesage("\u670d\u52a1\u5668\u5e94\u7b54onSuccess:token=" + token);
								listener.onSuccess(token);
							} else {
								if (fileType == 2) {
									newUrlSuffix = ChatContentDownLoad
											.new_newUrlSuffix(path, newName,
													fileSize, 2, token);
									ps.println("POST "
											+ context
													.getResources()
													.getString(
															R.string.fileupload_post)
											+ "/upload/?" + newUrlSuffix + " "
											+ "HTTP/1.1");

								} else {
									newUrlSuffix = ChatContentDownLoad
											.new_newUrlSuffix(path, newName,
													fileSize, 1, token);
									ps.println("POST "
											+ context
													.getResources()
													.getString(
															R.string.imageupload_post)
											+ "/upload/?" + newUrlSuffix + " "
											+ "HTTP/1.1");

								}
								ps.println("Content-Length: "
										+ String.valueOf(fileSize - uploadsize));
								ps.println("Content-Offset: "
										+ String.valueOf(uploadsize));
								ps.println("Host: "
										+ context
												.getResources()
												.getString(
														R.string.upload_host));

								ps.println("");
								ps.flush();

								// Skipping uploadsize bytes starts reading where the server's copy
								// ends.
								fs = new FileInputStream(uploadFile);
								byte[] bufferOut = new byte[1024];
								fs.skip(uploadsize);
								int bytes = 0;
								long sendcount = uploadsize;
								if (fs != null) {
									// Progress includes the bytes the server already had: in the
									// example, the first 1024-byte chunk makes sendcount 1524, and
									// 1524 / 2000 * 100 = 76.2 is cast to 76.
									while ((bytes = fs.read(bufferOut)) != -1) {
										out.write(bufferOut, 0, bytes);
										sendcount += bytes;
										// jindu
										listener.onTransferred((int) (sendcount
												/ (float) fileSize * 100));
									}
								}
								out.flush();

								// The POST response is parsed like the GET response, and its
								// result and token decide between onSuccess and onError.
								line = readLine(is, 0);
								DBLog.Take_pic_Mesage("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636eline\uff1a" + line);
								int resultInput2 = is.read();
								if (-1 == resultInput2) {
									listener.onError();
									return;
								}
								while (!line.startsWith("HTTP/1.1")) {
									line = readLine(is, 0);
								}

								if (line.startsWith("HTTP/1.1")
										&& line.contains("200")) {
									length = 0;
									do {
										line = readLine(is,
												0);
										if (line.startsWith("Content-Length")) {
											length = Integer.parseInt(line
													.split(":")[1].trim());
										}
									} while (!line.equals("\r\n"));
									response = readLine(is,
											length);
									jsonObject = NBSJSONObjectInstrumentation.init(response);
									result = jsonObject.getString("result");
									token = jsonObject.getString("token");
									if (result.equals("success")) {
										listener.onSuccess(token);
									} else {
										DBLog.writeLoseMesage("FileUploader upload() result:"
												+ result);
										DBLog.Take_pic_Mesage("FileUploader upload() result_______"
												+ result);
										listener.onError();
									}

								} else {
									DBLog.Take_pic_Mesage("\u670d\u52a1\u5668\u5e94\u7b54\uff0c\u4e0a\u4f20\u51fa\u9519 result_______" + result);
									listener.onError();
								}

							}
						} else {
							DBLog.Take_pic_Mesage("\u670d\u52a1\u5668\u5e94\u7b54onError ");
							listener.onError();
						}
					} else {
						DBLog.Take_pic_Mesage("\u670d\u52a1\u5668\u5e94\u7b54onError ");
						listener.onError();
					}
				} catch (Exception e) {
					DBLog.writeLoseMesage("FileUploader Exception:"
							+ e.getMessage());
					DBLog.Take_pic_Mesage("FileUploader Exception:"
							+ e.getMessage());
					e.printStackTrace();
					listener.onError();
				} finally {
					// Holding the same monitor as cancel keeps the two from closing the streams at
					// the same time.
					synchronized (FileUploader.this) {
					if (null != fs) {
						try {
							fs.close();
							fs = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (null != is) {
						try {
							is.close();
							is = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (null != ps) {
						ps.close();
						ps = null;
					}
					if (null != out) {
						try {
							out.close();
							out = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (null != socket) {
						try {
							socket.close();
							socket = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					}
				}
			};

		};
		uploadThread.start();
	}

	/**
	 * With contentLen 0, reads bytes up to and including '\n', stopping once 101 bytes are
	 * collected. A positive contentLen reads exactly that many bytes. The bytes are decoded with
	 * the platform default charset.
	 */
	private static String readLine(InputStream is, int contentLen)
			throws IOException {
		ArrayList<Byte> lineByte = new ArrayList<Byte>();
		byte tempByte;
		int len = 0;
		if (contentLen == 0) {
			do {
				tempByte = readByte(is);
				lineByte.add(Byte.valueOf(tempByte));
			} while ((lineByte.size() <= 100) && (tempByte != '\n'));
		} else {
			do {
				tempByte = readByte(is);
				lineByte.add(Byte.valueOf(tempByte));
				len++;
			} while (len < contentLen);
		}

		byte[] tmpByteArr = new byte[lineByte.size()];
		for (int i = 0; i < lineByte.size(); i++)
			tmpByteArr[i] = lineByte.get(i).byteValue();
		lineByte.clear();
		return new String(tmpByteArr);
	}

	/**
	 * Turns end of stream into an IOException, so callers never receive -1 as a byte.
	 */
	private static byte readByte(InputStream is) throws IOException {
		int read = is.read();
		if (read == -1) {
			throw new IOException("end of stream");
		}
		return (byte) read;
	}

	/**
	 * onTransferred receives a truncated percentage of the file size; onSuccess receives the
	 * server token or the already valid url.
	 */
	public interface UploadListener {
		void onSuccess(String token);

		void onTransferred(int percent);

		void onError();

		void onCancel();
	}

}
