/*
 * Owns one socket at a time and relays every server packet to a single CommunicationEvent
 * listener. The volatile connection field is the shared state: start, stop and lost swap it under
 * the object's monitor, and send reads it without locking. Each Connection keeps its own closed
 * flag, so whichever close comes first decides whether a disconnect is reported. Set the listener
 * before start, because packets that arrive while event is null are decoded and then dropped by
 * the forwarding methods.
 */
package com.mirero.ecloud.communication.impl;

import android.util.Log;

import com.mirero.ecloud.communication.event.CommunicationEvent;
import com.mirero.ecloud.communication.exception.MessageNotSendException;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.ec.model.PlatformMessage;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.model.ConfeMemberInfo;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.model.ConferenceFile;
import com.mirero.ecloud.model.ConferenceUser;
import com.mirero.ecloud.model.ContactAck;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginParam;
import com.mirero.ecloud.model.ReadedNotice;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.model.SpecialMemberModel;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.model.UserRank;
import com.mirero.ecloud.model.UserRegion;
import com.mirero.ecloud.model.UserStatus;
import com.mirero.ecloud.model.UserWork;
import com.mirero.ecloud.model.VirtualGroupInfo;
import com.mirero.ecloud.model.WhiteMemberModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import com.mirero.ecloud.communication.protocol.incoming.In0022;
import com.mirero.ecloud.communication.protocol.incoming.In0024;
import com.mirero.ecloud.communication.protocol.incoming.In0026;
import com.mirero.ecloud.communication.protocol.incoming.In0028;
import com.mirero.ecloud.communication.protocol.incoming.In0030;
import com.mirero.ecloud.communication.protocol.incoming.In0038;
import com.mirero.ecloud.communication.protocol.incoming.In0042;
import com.mirero.ecloud.communication.protocol.incoming.In0044;
import com.mirero.ecloud.communication.protocol.incoming.In0046;
import com.mirero.ecloud.communication.protocol.incoming.In0048;
import com.mirero.ecloud.communication.protocol.incoming.In0049;
import com.mirero.ecloud.communication.protocol.incoming.In0052;
import com.mirero.ecloud.communication.protocol.incoming.In0053;
import com.mirero.ecloud.communication.protocol.incoming.In0056;
import com.mirero.ecloud.communication.protocol.incoming.In0058;
import com.mirero.ecloud.communication.protocol.incoming.In0059;
import com.mirero.ecloud.communication.protocol.incoming.In0062;
import com.mirero.ecloud.communication.protocol.incoming.In0063;
import com.mirero.ecloud.communication.protocol.incoming.In0065;
import com.mirero.ecloud.communication.protocol.incoming.In0067;
import com.mirero.ecloud.communication.protocol.incoming.In0070;
import com.mirero.ecloud.communication.protocol.incoming.In0071;
import com.mirero.ecloud.communication.protocol.incoming.In0074;
import com.mirero.ecloud.communication.protocol.incoming.In0075;
import com.mirero.ecloud.communication.protocol.incoming.In0076;
import com.mirero.ecloud.communication.protocol.incoming.In0077;
import com.mirero.ecloud.communication.protocol.incoming.In0078;
import com.mirero.ecloud.communication.protocol.incoming.In0079;
import com.mirero.ecloud.communication.protocol.incoming.In0080;
import com.mirero.ecloud.communication.protocol.incoming.In0082;
import com.mirero.ecloud.communication.protocol.incoming.In0084;
import com.mirero.ecloud.communication.protocol.incoming.In0086;
import com.mirero.ecloud.communication.protocol.incoming.In0087;
import com.mirero.ecloud.communication.protocol.incoming.In0088;
import com.mirero.ecloud.communication.protocol.incoming.In0090;
import com.mirero.ecloud.communication.protocol.incoming.In0091;
import com.mirero.ecloud.communication.protocol.incoming.In0094;
import com.mirero.ecloud.communication.protocol.incoming.In0098;
import com.mirero.ecloud.communication.protocol.incoming.In0099;
import com.mirero.ecloud.communication.protocol.incoming.In0100;
import com.mirero.ecloud.communication.protocol.incoming.In0101;
import com.mirero.ecloud.communication.protocol.incoming.In0103;
import com.mirero.ecloud.communication.protocol.incoming.In0104;
import com.mirero.ecloud.communication.protocol.incoming.In0105;
import com.mirero.ecloud.communication.protocol.incoming.In0107;
import com.mirero.ecloud.communication.protocol.incoming.In0110;
import com.mirero.ecloud.communication.protocol.incoming.In0111;
import com.mirero.ecloud.communication.protocol.incoming.In0113;
import com.mirero.ecloud.communication.protocol.incoming.In0114;
import com.mirero.ecloud.communication.protocol.incoming.In0115;
import com.mirero.ecloud.communication.protocol.incoming.In0116;
import com.mirero.ecloud.communication.protocol.incoming.In0131;
import com.mirero.ecloud.communication.protocol.incoming.In0132;
import com.mirero.ecloud.communication.protocol.incoming.In0160;
import com.mirero.ecloud.communication.protocol.incoming.In0176;
import com.mirero.ecloud.communication.protocol.incoming.In0178;
import com.mirero.ecloud.communication.protocol.incoming.In0183;
import com.mirero.ecloud.communication.protocol.incoming.In0184;
import com.mirero.ecloud.communication.protocol.incoming.In0192;
import com.mirero.ecloud.communication.protocol.incoming.In0202;
import com.mirero.ecloud.communication.protocol.incoming.In0203;
import com.mirero.ecloud.communication.protocol.incoming.In0207;
import com.mirero.ecloud.communication.protocol.incoming.In0209;
import com.mirero.ecloud.communication.protocol.incoming.In0210;
import com.mirero.ecloud.communication.protocol.incoming.In0212;
import com.mirero.ecloud.communication.protocol.incoming.In0213;
import com.mirero.ecloud.communication.protocol.incoming.In0214;
import com.mirero.ecloud.communication.protocol.incoming.In0215;
import com.mirero.ecloud.communication.protocol.incoming.In0216;
import com.mirero.ecloud.communication.protocol.incoming.In0217;
import com.mirero.ecloud.communication.protocol.incoming.In0219;
import com.mirero.ecloud.communication.protocol.incoming.In0220;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 与 IM 服务器的 TCP 连接。
 * start 建立连接并启动读、写两个线程：读线程按包头的长度取出每个包，按功能号建对应的 In 消息，decode 后调用其
 * messageReceived，In 消息再调用本类同名的方法把结果转给 CommunicationEvent；写线程依次写出 send 排队的消息。
 * 连接断开时（对方关闭、读写出错、stop 或 destroy）报告一次 onDisconnected；未能发出的消息以
 * exceptionCaught(功能号, MessageNotSendException) 报告。
 */
public class ECloudMessenger implements CommunicationEvent {

	private static final String TAG = "ECloudMessenger";

	/** 连接超时，毫秒 */
	private static final int CONNECT_TIMEOUT = 15000;

	/**
	 * Volatile because the reader, writer and caller threads read it while setCommunicationEvent
	 * or destroy may change it.
	 */
	private volatile CommunicationEvent event;
	/**
	 * Shared by all connections; it is built with this messenger, which is how decoded In messages
	 * reach the forwarders below.
	 */
	private final ECloudSession session = new ECloudSession(this);
	/**
	 * incrementAndGet makes the first auto ID 1, and the count does not restart after a reconnect.
	 */
	private final AtomicInteger transactionIds = new AtomicInteger();
	/** 当前连接，未连接时为 null */
	private volatile Connection connection;

	public void setCommunicationEvent(CommunicationEvent event) {
		// Callbacks already running keep the listener they read into their local copy.
		this.event = event;
	}

	/**
	 * 连接服务器。已有的连接先关闭（这次关闭不报告断开，因为随即有新连接）。
	 *
	 * @return 连接成功为 true
	 */
	public synchronized boolean start(String ip, int port) {
		// start holds the monitor for the whole connect, so stop, lost and other start calls wait
		// up to 15 s. The old connection's threads then call lost, find that connection no longer
		// points to theirs and that close returns false, so nothing is reported for them.
		if (connection != null) {
			connection.close();
			connection = null;
		}
		// An empty address after the old connection is closed leaves the messenger disconnected
		// without any onDisconnected call.
		if (ip == null || ip.length() == 0 || port <= 0) {
			Log.w(TAG, "start: no server address");
			return false;
		}
		Socket socket = new Socket();
		try {
			// Blocks the calling thread, so start must not run on the main thread; a connect that
			// takes longer than CONNECT_TIMEOUT throws SocketTimeoutException.
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			// Nagle is off so small packets such as heartbeats go out at once; keep-alive lets the
			// OS notice a dead peer on an idle link.
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			// Set before begin, so a reader that fails at once still finds its connection current
			// in lost and reports the drop once start releases the monitor.
			connection = new Connection(socket);
			connection.begin();
			Log.i(TAG, "connected to " + ip + ":" + port);
			return true;
		} catch (IOException e) {
			Log.w(TAG, "connect to " + ip + ":" + port + " failed: " + e);
			try {
				socket.close();
			} catch (IOException e1) {
			}
			// begin can throw after the field was set, when getting a stream fails; no thread has
			// started in that case, so clearing the field is enough.
			connection = null;
			return false;
		}
	}

	/**
	 * 排队发送。未连接时立即以 exceptionCaught 报告。请求ID 为 0 的消息先分配一个请求ID。
	 */
	public void send(OutgoingMessage message) {
		if (message.getTransactionId() == 0) {
			// The ID is kept even if sending then fails. Example: after four auto IDs, a message
			// with ID 0 gets 5, and a message with ID 9 keeps 9.
			message.setTransactionId(transactionIds.incrementAndGet());
		}
		// The volatile field is read once; a concurrent stop can still close c after this, and
		// offer handles that.
		Connection c = connection;
		if (c == null || !c.offer(message)) {
			// Reported on the caller's thread before send returns.
			notSent(message, null);
		}
	}

	/**
	 * 关闭连接；原来连着的话报告 onDisconnected。
	 */
	public void stop() {
		Connection c;
		// The swap is done under the monitor but close runs outside it; if lost already took the
		// connection, c is null and nothing is reported a second time.
		synchronized (this) {
			c = connection;
			connection = null;
		}
		if (c != null && c.close()) {
			onDisconnected();
		}
	}

	/**
	 * 关闭连接（报告同 stop），之后不再转发任何事件。
	 */
	public void destroy() {
		// stop runs first so its onDisconnected still reaches the listener; clearing event
		// afterwards drops whatever the dying reader and writer produce, including unsent-message
		// reports.
		stop();
		event = null;
	}

	/** 读线程或写线程发现连接断开：是当前连接才报告 */
	private void lost(Connection c) {
		// Called by both the reader and the writer of c, possibly at the same time.
		boolean current;
		synchronized (this) {
			current = connection == c;
			if (current) {
				connection = null;
			}
		}
		// c is closed even when it is no longer current, so the other thread of that connection is
		// released. Example: the reader hits EOF, sets connection to null, close returns true, and
		// onDisconnected fires; the writer, interrupted by that close, calls lost again, finds
		// current false and close false, and reports nothing.
		if (c.close() && current) {
			onDisconnected();
		}
	}

	private void notSent(OutgoingMessage message, Throwable cause) {
		// Runs on whichever thread found the failure: the caller of send, or the writer thread.
		Log.w(TAG, "message " + message.getFunctionNo() + " not sent");
		exceptionCaught(message.getFunctionNo(), new MessageNotSendException(message, cause));
	}

	/** 读线程：把一个包交给它的 In 消息 */
	private void dispatch(byte[] packet) {
		byte[] temp = new byte[2];
		// Bytes 2 and 3 of the packet hold the function number, so a value of 22 selects In0022;
		// read already guarantees at least 8 bytes, so the copy stays in range.
		System.arraycopy(packet, 2, temp, 0, 2);
		int functionNo = ByteBufferUtils.bytes2ToInt(temp);
		IncomingMessage message = createIncoming(functionNo);
		// The connection stays open because the length header has already marked where the next
		// packet starts.
		if (message == null) {
			Log.w(TAG, "unknown message " + functionNo + ", " + packet.length + " bytes");
			return;
		}
		try {
			// messageReceived runs the listener callback synchronously on the reader thread, so a
			// RuntimeException from the listener is also caught here and only this packet is lost;
			// a slow callback delays the reading of the next packet.
			message.decode(packet);
			message.messageReceived(session);
		} catch (RuntimeException e) {
			Log.e(TAG, "message " + functionNo + " failed", e);
		}
	}

	/** 功能号对应的 In 消息，未知的为 null */
	static IncomingMessage createIncoming(int functionNo) {
		// A fresh instance per packet keeps decoded fields from carrying over to the next packet.
		switch (functionNo) {
		case 22:
			return new In0022();
		case 24:
			return new In0024();
		case 26:
			return new In0026();
		case 28:
			return new In0028();
		case 30:
			return new In0030();
		case 38:
			return new In0038();
		case 42:
			return new In0042();
		case 44:
			return new In0044();
		case 46:
			return new In0046();
		case 48:
			return new In0048();
		case 49:
			return new In0049();
		case 52:
			return new In0052();
		case 53:
			return new In0053();
		case 56:
			return new In0056();
		case 58:
			return new In0058();
		case 59:
			return new In0059();
		case 62:
			return new In0062();
		case 63:
			return new In0063();
		case 65:
			return new In0065();
		case 67:
			return new In0067();
		case 70:
			return new In0070();
		case 71:
			return new In0071();
		case 74:
			return new In0074();
		case 75:
			return new In0075();
		case 76:
			return new In0076();
		case 77:
			return new In0077();
		case 78:
			return new In0078();
		case 79:
			return new In0079();
		case 80:
			return new In0080();
		case 82:
			return new In0082();
		case 84:
			return new In0084();
		case 86:
			return new In0086();
		case 87:
			return new In0087();
		case 88:
			return new In0088();
		case 90:
			return new In0090();
		case 91:
			return new In0091();
		case 94:
			return new In0094();
		case 98:
			return new In0098();
		case 99:
			return new In0099();
		case 100:
			return new In0100();
		case 101:
			return new In0101();
		case 103:
			return new In0103();
		case 104:
			return new In0104();
		case 105:
			return new In0105();
		case 107:
			return new In0107();
		case 110:
			return new In0110();
		case 111:
			return new In0111();
		case 113:
			return new In0113();
		case 114:
			return new In0114();
		case 115:
			return new In0115();
		case 116:
			return new In0116();
		case 131:
			return new In0131();
		case 132:
			return new In0132();
		case 160:
			return new In0160();
		case 176:
			return new In0176();
		case 178:
			return new In0178();
		case 183:
			return new In0183();
		case 184:
			return new In0184();
		case 192:
			return new In0192();
		case 202:
			return new In0202();
		case 203:
			return new In0203();
		case 207:
			return new In0207();
		case 209:
			return new In0209();
		case 210:
			return new In0210();
		case 212:
			return new In0212();
		case 213:
			return new In0213();
		case 214:
			return new In0214();
		case 215:
			return new In0215();
		case 216:
			return new In0216();
		case 217:
			return new In0217();
		case 219:
			return new In0219();
		case 220:
			return new In0220();
		default:
			// Returning null rather than throwing lets dispatch log the packet and skip it.
			return null;
		}
	}

	/** 一个 socket 连接及其读、写线程 */
	private class Connection {
		/**
		 * Closing it in close is also what wakes a reader blocked in readFully.
		 */
		private final Socket socket;
		/**
		 * Unbounded; filled by send and drained only by this connection's writer. Messages left
		 * when the connection dies are reported, not moved to a later connection.
		 */
		private final LinkedBlockingQueue<OutgoingMessage> queue = new LinkedBlockingQueue<OutgoingMessage>();
		/**
		 * Set once by close; both threads and offer read it to stop work.
		 */
		private final AtomicBoolean closed = new AtomicBoolean();
		/**
		 * null until begin assigns them; close tolerates a null writer.
		 */
		private Thread reader;
		private Thread writer;

		Connection(Socket socket) {
			this.socket = socket;
		}

		void begin() throws IOException {
			// Both streams are fetched before any thread starts, so an IOException here leaves no
			// thread running.
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			final OutputStream out = socket.getOutputStream();
			reader = new Thread("ECloudMessenger-reader") {
				@Override
				public void run() {
					read(in);
				}
			};
			writer = new Thread("ECloudMessenger-writer") {
				@Override
				public void run() {
					write(out);
				}
			};
			// Daemon threads do not keep the JVM alive at exit.
			reader.setDaemon(true);
			writer.setDaemon(true);
			reader.start();
			writer.start();
		}

		boolean offer(OutgoingMessage message) {
			if (closed.get()) {
				return false;
			}
			// Example: close happens between the add and the second check, so remove succeeds and
			// send reports the message; if the drain loop polled it first, remove fails and the
			// writer reports it instead.
			queue.add(message);
			// 刚好关闭时，写线程可能已取完队列
			return !(closed.get() && queue.remove(message));
		}

		private void read(DataInputStream in) {
			// One header buffer is reused for every packet.
			byte[] head = new byte[4];
			try {
				// closed is checked only between packets; a close during readFully ends the loop
				// through the socket exception instead.
				while (!closed.get()) {
					in.readFully(head);
					// The length counts the whole packet, this 4-byte header included. Example:
					// length 20 gives a 20-byte packet with 4 bytes copied from the header and 16
					// read.
					int length = ByteBufferUtils.bytes2ToInt(head);
					// Below 8 the stream is treated as corrupt and the connection is dropped,
					// because the next packet boundary can no longer be found.
					if (length < 8) {
						throw new IOException("bad packet length " + length);
					}
					byte[] packet = new byte[length];
					System.arraycopy(head, 0, packet, 0, 4);
					in.readFully(packet, 4, length - 4);
					dispatch(packet);
				}
			} catch (IOException e) {
				// Exceptions caused by a local close are expected and are not logged.
				if (!closed.get()) {
					Log.i(TAG, "connection lost: " + e);
				}
			}
			// Reached on EOF, a read error, a bad length or a close; lost decides whether to
			// report.
			lost(this);
		}

		private void write(OutputStream out) {
			// Holds the message taken but not yet flushed, so a failure reports exactly that
			// message.
			OutgoingMessage message = null;
			try {
				while (!closed.get()) {
					// Blocks until a message arrives; close interrupts this thread to end the
					// wait.
					message = queue.take();
					byte[] bytes = message.encode();
					out.write(bytes);
					out.flush();
					// Cleared only after flush succeeds, so a message that was written is not
					// reported as unsent.
					message = null;
				}
			} catch (InterruptedException e) {
				// close
			} catch (IOException e) {
				Log.i(TAG, "write failed: " + e);
			} catch (RuntimeException e) {
				Log.e(TAG, "encode failed", e);
			}
			// If the socket is closed mid-write, the message counts as unsent even if part of it
			// may have reached the server.
			if (message != null) {
				notSent(message, null);
			}
			// 写不出去就断开连接并报告断开
			lost(this);
			// The drain runs after lost, so closed is already true; new offers fail at once, and a
			// message that slipped in is either removed by offer or polled here.
			OutgoingMessage left;
			while ((left = queue.poll()) != null) {
				notSent(left, null);
			}
		}

		/** 关闭 socket，第一次调用返回 true */
		boolean close() {
			// compareAndSet lets exactly one of stop, lost, start and the two threads get true.
			if (!closed.compareAndSet(false, true)) {
				return false;
			}
			try {
				// Closing the socket unblocks the reader; a blocking socket read does not respond
				// to thread interrupts.
				socket.close();
			} catch (IOException e) {
			}
			if (writer != null) {
				// The interrupt wakes the writer from queue.take; a writer blocked in a socket
				// write is released by the socket close instead.
				writer.interrupt();
			}
			return true;
		}
	}

	/* 以下把 In 消息的结果转给 CommunicationEvent */

	@Override
	public void onDisconnected() {
		// Runs on the thread that found the drop. The catch keeps a listener error from escaping
		// into lost, where it would end the writer before the queued messages are reported.
		CommunicationEvent e = event;
		if (e != null) {
			try {
				e.onDisconnected();
			} catch (RuntimeException ex) {
				Log.e(TAG, "onDisconnected failed", ex);
			}
		}
	}

	@Override
	public void exceptionCaught(int type, MessageNotSendException me) {
		// Also caught because the writer's drain loop calls this for each message, and an
		// exception would stop the rest from being reported; for send it would reach the caller.
		CommunicationEvent e = event;
		if (e != null) {
			try {
				e.exceptionCaught(type, me);
			} catch (RuntimeException ex) {
				Log.e(TAG, "exceptionCaught failed", ex);
			}
		}
	}

	@Override
	public void onLogin(int result, Employee employee, LoginParam loginParam) {
		// From here on the forwarders do not catch: a listener exception goes back to dispatch,
		// which logs it.
		CommunicationEvent e = event;
		if (e != null) {
			e.onLogin(result, employee, loginParam);
		}
	}

	@Override
	public void onRoamData(int type, HashSet<Integer> idList) {
		// Arguments, collections included, are passed on as received without copying.
		CommunicationEvent e = event;
		if (e != null) {
			e.onRoamData(type, idList);
		}
	}

	@Override
	public void onAlive(int result) {
		// With no listener, before setCommunicationEvent or after destroy, the reply is dropped
		// silently.
		CommunicationEvent e = event;
		if (e != null) {
			e.onAlive(result);
		}
	}

	@Override
	public void onServTime(int serial, int servtime) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onServTime(serial, servtime);
		}
	}

	@Override
	public void onOfflineMessage(int total) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onOfflineMessage(total);
		}
	}

	@Override
	public void onMessageReceive(ChatMessage msg) {
		// Runs on the reader thread; packets behind this one wait until the listener returns.
		CommunicationEvent e = event;
		if (e != null) {
			e.onMessageReceive(msg);
		}
	}

	@Override
	public void onReadedNotice(ArrayList<ReadedNotice> msg) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onReadedNotice(msg);
		}
	}

	@Override
	public void onSent(int result, long messageid) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onSent(result, messageid);
		}
	}

	@Override
	public void onMessageReadNotice(int senderid, int recverid, long msgid, int msgtype, int readtime, int flag) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onMessageReadNotice(senderid, recverid, msgid, msgtype, readtime, flag);
		}
	}

	@Override
	public void onBroadcastMessageNotice(int senderid, int recverid, int sendtime, String title, String message, long messageId, int contentType, int callreply, long srcMessageId, int filesize, String filename, String url) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onBroadcastMessageNotice(senderid, recverid, sendtime, title, message, messageId, contentType, callreply, srcMessageId, filesize, filename, url);
		}
	}

	@Override
	public void onBroadcastMessageReply(ChatMessage msg) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onBroadcastMessageReply(msg);
		}
	}

	@Override
	public void onBroadcastMessageSent(int result, long messageid) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onBroadcastMessageSent(result, messageid);
		}
	}

	@Override
	public void onDeptDownload(ArrayList<DeptInfo> depts, boolean last) {
		// A single reader dispatches pages in the order their packets were read, so last=true
		// comes after the earlier pages of the same download.
		CommunicationEvent e = event;
		if (e != null) {
			e.onDeptDownload(depts, last);
		}
	}

	@Override
	public void onUserDeptDownload(ArrayList<UserDept> userDepts, boolean last) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onUserDeptDownload(userDepts, last);
		}
	}

	@Override
	public void onChangeEmployeeDownload(int result, ArrayList<ChangeEmployee> changeEmployees, boolean last) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onChangeEmployeeDownload(result, changeEmployees, last);
		}
	}

	@Override
	public void onUserInfoEdit(int result, int type, String value) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onUserInfoEdit(result, type, value);
		}
	}

	@Override
	public void onGroupCreated(int result, String chatid, String subject, int chattime, int[] users) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onGroupCreated(result, chatid, subject, chattime, users);
		}
	}

	@Override
	public void onGroupCreateNotice(int creator, String chatid, String subject, int chattime, int[] users) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onGroupCreateNotice(creator, chatid, subject, chattime, users);
		}
	}

	@Override
	public void onGroupEdit(int result, String chatid, String subject, int chattime) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onGroupEdit(result, chatid, subject, chattime);
		}
	}

	@Override
	public void onGroupEditNotice(String chatid, String subject, int moduser, int chattime) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onGroupEditNotice(chatid, subject, moduser, chattime);
		}
	}

	@Override
	public void onGroupInfoGet(int result, int ownerid, String chatid, String subject, int moditime, int[] users) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onGroupInfoGet(result, ownerid, chatid, subject, moditime, users);
		}
	}

	@Override
	public void onGroupMemberEdit(int result, String chatid, int type, int chattime, int[] users) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onGroupMemberEdit(result, chatid, type, chattime, users);
		}
	}

	@Override
	public void onGroupMemberEditNotice(int edituser, String chatid, int type, int chattime, int[] users) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onGroupMemberEditNotice(edituser, chatid, type, chattime, users);
		}
	}

	@Override
	public void onQuitGroup(int result, String chatid) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onQuitGroup(result, chatid);
		}
	}

	@Override
	public void onQuitGroupNotice(int user, int chattime, String chatid) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onQuitGroupNotice(user, chattime, chatid);
		}
	}

	@Override
	public void onScreenGroup(int result, String chatid) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onScreenGroup(result, chatid);
		}
	}

	@Override
	public void onVirtualGroupDownload(String groupid, String groupname, int timestamp, int[] members) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onVirtualGroupDownload(groupid, groupname, timestamp, members);
		}
	}

	@Override
	public void onEmployeeInfoDownload(int result, int updatealbum, Employee employee) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onEmployeeInfoDownload(result, updatealbum, employee);
		}
	}

	@Override
	public void onUserInfoEditNotice(int user, int type, String value) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onUserInfoEditNotice(user, type, value);
		}
	}

	@Override
	public void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onUserStatusNotice(userStatus);
		}
	}

	@Override
	public void onEmployeeStateGet(HashMap<Integer, UserStatus> userstatus, int currentPage) {
		// currentPage passes through unchanged; any paging state lives with the listener.
		CommunicationEvent e = event;
		if (e != null) {
			e.onEmployeeStateGet(userstatus, currentPage);
		}
	}

	@Override
	public void onCreatSchedule(int result, String scheduleid, int opertype) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onCreatSchedule(result, scheduleid, opertype);
		}
	}

	@Override
	public void onCreatScheduleNotice(ScheduleModel schedule) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onCreatScheduleNotice(schedule);
		}
	}

	@Override
	public void onPlatformScheduleMessageNotice(String message) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onPlatformScheduleMessageNotice(message);
		}
	}

	@Override
	public void onDeleteSchedule(int result, String scheduleid) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onDeleteSchedule(result, scheduleid);
		}
	}

	@Override
	public void onDeleteScheduleNotice(int creatorid, String scheduleid, String groupid) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onDeleteScheduleNotice(creatorid, scheduleid, groupid);
		}
	}

	@Override
	public void onPlatformMessageNotice(PlatformMessage message) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onPlatformMessageNotice(message);
		}
	}

	@Override
	public void onPlatformMessageRsp(int transactionid) {
		// The ID comes from the server's reply; this class does not match it against sent
		// messages.
		CommunicationEvent e = event;
		if (e != null) {
			e.onPlatformMessageRsp(transactionid);
		}
	}

	@Override
	public void onPlatformSync(int offset, ArrayList<Platform> platforms) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onPlatformSync(offset, platforms);
		}
	}

	@Override
	public void onPlatGroupCreateNotice(int creator, String chatid, String subject, int chattime, int[] users) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onPlatGroupCreateNotice(creator, chatid, subject, chattime, users);
		}
	}

	@Override
	public void onUpdateUserRank(int offset, ArrayList<UserRank> ranks) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onUpdateUserRank(offset, ranks);
		}
	}

	@Override
	public void onUpdateUserWork(int offset, ArrayList<UserWork> works) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onUpdateUserWork(offset, works);
		}
	}

	@Override
	public void onUpdateUserRegion(int offset, ArrayList<UserRegion> regions) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onUpdateUserRegion(offset, regions);
		}
	}

	@Override
	public void onCompLastTimeNotice(int companyid, int dupdatetime, int duupdatetime, int uuptime, int growptime) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onCompLastTimeNotice(companyid, dupdatetime, duupdatetime, uuptime, growptime);
		}
	}

	@Override
	public void onMessageReadSent(int result, long messageid) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onMessageReadSent(result, messageid);
		}
	}

	@Override
	public void onSpecialListGet(int specialts, int whits, List<SpecialMemberModel> smMembers, List<WhiteMemberModel> wmMembers) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onSpecialListGet(specialts, whits, smMembers, wmMembers);
		}
	}

	@Override
	public void onSpecialListUpdateNotice(int specialts, int whists, List<SpecialMemberModel> specialMemberModels, List<WhiteMemberModel> whiteMemberModels, long msgId) {
		// msgId is passed on so the listener can acknowledge the notice; nothing here sends that
		// acknowledgement.
		CommunicationEvent e = event;
		if (e != null) {
			e.onSpecialListUpdateNotice(specialts, whists, specialMemberModels, whiteMemberModels, msgId);
		}
	}

	@Override
	public void onFixedGroupCreated(int creatorId, String groupId, String groupName, String groupNotice, int modifyTime, int userListNum, ArrayList<HashMap<String, Integer>> groupUserList) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onFixedGroupCreated(creatorId, groupId, groupName, groupNotice, modifyTime, userListNum, groupUserList);
		}
	}

	@Override
	public void onSuperFixedGroupCreated(int creatorId, String groupId, String groupName, String groupNotice, int modifyTime, int userListNum, ArrayList<HashMap<String, Integer>> groupUserList, int totalPage, int curPage) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onSuperFixedGroupCreated(creatorId, groupId, groupName, groupNotice, modifyTime, userListNum, groupUserList, totalPage, curPage);
		}
	}

	@Override
	public void onFixedGroupMemberChange(int userId, int modifyTime, int modifyType, String groupId, int userListNum, ArrayList<HashMap<String, Integer>> groupUserList) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onFixedGroupMemberChange(userId, modifyTime, modifyType, groupId, userListNum, groupUserList);
		}
	}

	@Override
	public void onFixedGroupDelete(int userId, int modifyTime, String groupId) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onFixedGroupDelete(userId, modifyTime, groupId);
		}
	}

	@Override
	public void onFxedGroupNameChange(int userId, int modifyTime, String groupId, String groupName) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onFxedGroupNameChange(userId, modifyTime, groupId, groupName);
		}
	}

	@Override
	public void onFxedGroupNoticeChange(int userId, int modifyTime, String groupId, String groupNotice) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onFxedGroupNoticeChange(userId, modifyTime, groupId, groupNotice);
		}
	}

	@Override
	public void onUserRelogin(int userid, int loginType) {
		// Only notifies; the connection stays open until stop is called or the server closes it.
		CommunicationEvent e = event;
		if (e != null) {
			e.onUserRelogin(userid, loginType);
		}
	}

	@Override
	public void onAlbumChangeList(int offset, HashMap<Integer, Integer> changeList, boolean last) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onAlbumChangeList(offset, changeList, last);
		}
	}

	@Override
	public void onRoamDataEditAck(int code) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onRoamDataEditAck(code);
		}
	}

	@Override
	public void onContactsAck(int result, ContactAck contactAck) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onContactsAck(result, contactAck);
		}
	}

	@Override
	public void onForbidden(int userid) {
		// Forwarded like the others; this class does not close the connection itself.
		CommunicationEvent e = event;
		if (e != null) {
			e.onForbidden(userid);
		}
	}

	@Override
	public void onEntireUpdate(int timeStamp, int updateType, int countBack) {
		CommunicationEvent e = event;
		if (e != null) {
			e.onEntireUpdate(timeStamp, updateType, countBack);
		}
	}

	@Override
	public void collectionNotice(ChatFavoriteModel model, int num, long[] msgIDs) {
		CommunicationEvent e = event;
		if (e != null) {
			e.collectionNotice(model, num, msgIDs);
		}
	}

	@Override
	public void collectionSyncResponse(int result, int userID, int totalNum) {
		CommunicationEvent e = event;
		if (e != null) {
			e.collectionSyncResponse(result, userID, totalNum);
		}
	}

	@Override
	public void collectionModResponse(int result, int userID, int operateType) {
		CommunicationEvent e = event;
		if (e != null) {
			e.collectionModResponse(result, userID, operateType);
		}
	}

	@Override
	public void conferenceSyncResponse(int result, ConferenceBasicInfo conference) {
		CommunicationEvent e = event;
		if (e != null) {
			e.conferenceSyncResponse(result, conference);
		}
	}

	@Override
	public void conferenceMemberInfo(int result, ConfeMemberInfo confeMemberInfo) {
		CommunicationEvent e = event;
		if (e != null) {
			e.conferenceMemberInfo(result, confeMemberInfo);
		}
	}

	@Override
	public void conferenceUserInfo(int result, ConferenceUser conferenceuser) {
		CommunicationEvent e = event;
		if (e != null) {
			e.conferenceUserInfo(result, conferenceuser);
		}
	}

	@Override
	public void conferenceFileInfo(int result, ConferenceFile conferenceFile) {
		CommunicationEvent e = event;
		if (e != null) {
			e.conferenceFileInfo(result, conferenceFile);
		}
	}

	@Override
	public void virtualGroupResp(int result, int type, int companyid, int userid, int groupNum) {
		CommunicationEvent e = event;
		if (e != null) {
			e.virtualGroupResp(result, type, companyid, userid, groupNum);
		}
	}

	@Override
	public void virtualGroupNotice(int type, int companyid, int userid, int totalnum, int curnum, VirtualGroupInfo virtualGroupInfo) {
		CommunicationEvent e = event;
		if (e != null) {
			e.virtualGroupNotice(type, companyid, userid, totalnum, curnum, virtualGroupInfo);
		}
	}

	@Override
	public void onHideDeptDownload(ArrayList<DeptInfo> depots, boolean last, int defaultShowLevel, int updatetime) {
		// Every CommunicationEvent method needs a forwarder like this one, or the class does not
		// compile.
		CommunicationEvent e = event;
		if (e != null) {
			e.onHideDeptDownload(depots, last, defaultShowLevel, updatetime);
		}
	}
}
