package standin.im;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IM server of com.mirero.ecloud.communication: a TCP server on the loopback
 * interface that speaks the app's binary protocol (the layouts are written in the app's Out* and
 * In* classes; this class encodes and decodes the same bytes on its own) from a data file holding a
 * company, departments and users with passwords (data/im-data.txt).
 * <p>
 * It answers login (0 ok, 3 unknown user, 4 wrong password, 12 forbidden), heartbeat and server
 * time, delivers chat messages to users and groups (live when the recipient is online, otherwise
 * queued until the recipient asks for offline messages after the next login; a delivery stays
 * queued until the recipient acknowledges it), read receipts, group create, rename, member add and
 * remove, quit and info, user info edit and its relay, contact info and status, org, dept-user and
 * changed-user sync, roaming contacts, album change lists, schedules, broadcasts, platform message
 * acknowledgement, and the favourites, conference, virtual group, fixed group and hidden-dept
 * messages.
 * <p>
 * The same port also answers the app's server-address query (ECloudMessengerFactory): an HTTP GET
 * of any path returns serviceip, serviceport, version and upgradeurl as key=value lines.
 * <p>
 * In process: {@code int port = new ImServer().start(0); ... stop();}. Command line:
 * {@code java standin.im.ImServer [port [datafile]]} (port 18090 by default, the address the app's
 * default setting points at).
 */
public class ImServer {

	public static final int DEFAULT_PORT = 18090;
	static final String DEFAULT_DATA = "stubs/server/data/im-data.txt";

	/** records per page of the org sync replies */
	private static final int PAGE = 100;

	private final File dataFile;
	private ImData data;
	private ServerSocket serverSocket;
	private Thread acceptThread;
	private volatile boolean running;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

	/** chat groups by id */
	private final Map<String, Group> groups = new HashMap<String, Group>();
	/** per user: chat deliveries not yet acknowledged */
	private final Map<Integer, List<Chat>> pending = new HashMap<Integer, List<Chat>>();
	/** per user: favourites by message id */
	private final Map<Integer, Map<Long, Favourite>> favourites = new HashMap<Integer, Map<Long, Favourite>>();
	/** broadcast id to its sender */
	private final Map<Long, Integer> broadcasts = new HashMap<Long, Integer>();
	/** broadcast id to the users it was sent to (online or not) */
	private final Map<Long, Set<Integer>> broadcastReceivers = new HashMap<Long, Set<Integer>>();
	/** schedules by id */
	private final Map<String, Schedule> schedules = new HashMap<String, Schedule>();
	private int netIds;
	private long noticeIds;
	/** the service accounts (standin.im.Platforms), when installed */
	Platforms platforms;
	/** accounts that are not people (the robot): their chats go to a program */
	private final Map<Integer, Account> accounts = new HashMap<Integer, Account>();

	/** An account answered by a program: it gets each chat sent to it. */
	interface Account {
		void onChat(ImServer server, int sender, String text);
	}

	public ImServer() {
		this(new File(DEFAULT_DATA));
	}

	public ImServer(File dataFile) {
		this.dataFile = dataFile;
	}

	/**
	 * Loads the data file and listens on the loopback interface.
	 *
	 * @param port 0 for any free port
	 * @return the port listened on
	 */
	public synchronized int start(int port) throws IOException {
		return start(InetAddress.getLoopbackAddress(), port);
	}

	/** Listens on the given address of this machine (the stand-in backend's loopback address). */
	public synchronized int start(InetAddress address, int port) throws IOException {
		if (running) {
			return serverSocket.getLocalPort();
		}
		data = ImData.load(dataFile);
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(address, port));
		running = true;
		acceptThread = new Thread("standin-im-accept") {
			@Override
			public void run() {
				accept();
			}
		};
		acceptThread.setDaemon(true);
		acceptThread.start();
		return serverSocket.getLocalPort();
	}

	/** The answer to the app's server-address query: the address, the port, the newest version and its URL. */
	public synchronized String directory() {
		return "serviceip=" + serverSocket.getInetAddress().getHostAddress() + "\n" + "serviceport="
				+ serverSocket.getLocalPort() + "\n" + "version=" + data.version + "\n" + "upgradeurl="
				+ data.upgradeUrl + "\n";
	}

	public int getPort() {
		return serverSocket == null ? -1 : serverSocket.getLocalPort();
	}

	/** Closes the listening socket and every connection. */
	public void stop() {
		ServerSocket s;
		synchronized (this) {
			if (!running) {
				return;
			}
			running = false;
			s = serverSocket;
		}
		try {
			s.close();
		} catch (IOException e) {
		}
		for (Session session : sessions) {
			session.close();
		}
		try {
			acceptThread.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File file = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
		final ImServer server = new ImServer(file);
		port = server.start(port);
		System.out.println("stand-in IM server on " + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ port + " with " + file);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		Thread.currentThread().join();
	}

	private void accept() {
		while (running) {
			try {
				Socket socket = serverSocket.accept();
				Session session = new Session(socket);
				sessions.add(session);
				session.start();
			} catch (IOException e) {
				if (running) {
					log("accept failed: " + e);
				}
			}
		}
	}

	static void log(String text) {
		System.err.println("[standin-im] " + text);
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// ---------------------------------------------------------------- state

	static final class Group {
		String id;
		String name;
		int creator;
		int time;
		final Set<Integer> members = new LinkedHashSet<Integer>();

		int[] memberArray() {
			int[] a = new int[members.size()];
			int i = 0;
			for (int m : members) {
				a[i++] = m;
			}
			return a;
		}
	}

	/** one chat message delivery to one recipient */
	static final class Chat {
		int functionNo = 63;
		int sender;
		int receiver;
		int groupFlag;
		String groupId = "";
		long msgId;
		int sendtime;
		int contentType;
		int msgType;
		int receipt;
		long srcMsgId;
		int filesize;
		String filename = "";
		String url = "";
		String text = "";
		int netId;
		int groupTime;

		Chat copy() {
			Chat c = new Chat();
			c.functionNo = functionNo;
			c.sender = sender;
			c.receiver = receiver;
			c.groupFlag = groupFlag;
			c.groupId = groupId;
			c.msgId = msgId;
			c.sendtime = sendtime;
			c.contentType = contentType;
			c.msgType = msgType;
			c.receipt = receipt;
			c.srcMsgId = srcMsgId;
			c.filesize = filesize;
			c.filename = filename;
			c.url = url;
			c.text = text;
			c.groupTime = groupTime;
			return c;
		}

		/** In0063 / In0067 */
		byte[] packet(int offline, int offlineTotal, int offlineSeq) {
			return new Packet(functionNo).i32(sender).i32(receiver).i8(groupFlag).str(groupId, 20).i64(msgId)
					.i32(sendtime).i16(contentType).i8(msgType).i8(receipt).i64(srcMsgId).i32(filesize)
					.str(filename, 301).str(url, 41).i8(offline).i16(offlineTotal).i16(offlineSeq).i32(netId)
					.i32(groupTime).i16(1).i16(1).text(text).bytes();
		}
	}

	/** a favourite: the record part of Out0208 (packet offset 22 on) */
	static final class Favourite {
		int updateTime;
		byte[] record;
	}

	static final class Schedule {
		String id;
		int creator;
		String groupId;
		int start;
		int end;
		int type;
		String title;
		String content;
		int[] members;
	}

	private List<Session> online(int userId) {
		List<Session> list = new ArrayList<Session>();
		for (Session s : sessions) {
			if (s.user != null && s.user.id == userId) {
				list.add(s);
			}
		}
		return list;
	}

	/** sends to every session of the user; false when the user is offline */
	private boolean sendTo(int userId, byte[] packet) {
		boolean sent = false;
		for (Session s : online(userId)) {
			s.send(packet);
			sent = true;
		}
		return sent;
	}

	private String userName(int userId) {
		ImData.User u = data.users.get(userId);
		return u == null ? "" : u.name;
	}

	/** In0184 to the other online users: one user's status */
	private void broadcastStatus(ImData.User user, int online, int loginType) {
		byte[] p = new Packet(184).i16(1).i32(user.id).i8(online).i8(loginType).bytes();
		for (Session s : sessions) {
			if (s.user != null && s.user.id != user.id) {
				s.send(p);
			}
		}
	}

	// ---------------------------------------------------------------- connection

	private final class Session extends Thread {
		private final Socket socket;
		private OutputStream out;
		private volatile boolean closed;
		ImData.User user;
		int terminal;

		Session(Socket socket) {
			super("standin-im-session");
			setDaemon(true);
			this.socket = socket;
		}

		void send(byte[] packet) {
			try {
				synchronized (this) {
					out.write(packet);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			if (closed) {
				return;
			}
			closed = true;
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			try {
				InputStream raw = socket.getInputStream();
				out = socket.getOutputStream();
				DataInputStream in = new DataInputStream(raw);
				byte[] head = new byte[4];
				in.readFully(head);
				if (head[0] == 'G' && head[1] == 'E' && head[2] == 'T' && head[3] == ' ') {
					answerDirectory(in);
					return;
				}
				while (true) {
					int length = (head[0] & 0xff) | ((head[1] & 0xff) << 8);
					if (length < 8) {
						throw new IOException("bad packet length " + length);
					}
					byte[] packet = new byte[length];
					System.arraycopy(head, 0, packet, 0, 4);
					in.readFully(packet, 4, length - 4);
					try {
						synchronized (ImServer.this) {
							handle(new Packet.Reader(packet));
						}
					} catch (RuntimeException e) {
						log("message " + (packet[2] & 0xff | (packet[3] & 0xff) << 8) + " failed: " + e);
						e.printStackTrace();
					}
					in.readFully(head);
				}
			} catch (IOException e) {
				// connection closed
			} finally {
				close();
				sessions.remove(this);
				synchronized (ImServer.this) {
					if (user != null && online(user.id).isEmpty() && running) {
						broadcastStatus(user, 0, terminal);
					}
				}
			}
		}

		/** the app's server-address query */
		private void answerDirectory(InputStream in) throws IOException {
			// skip the request head
			int last = 0;
			int matched = 0;
			while (matched < 4 && (last = in.read()) >= 0) {
				matched = (last == '\r' || last == '\n') ? matched + 1 : 0;
			}
			byte[] b = directory().getBytes(StandardCharsets.UTF_8);
			String head = "HTTP/1.0 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + b.length
					+ "\r\nConnection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			out.write(b);
			out.flush();
		}

		private void handle(Packet.Reader r) {
			int fn = r.functionNo();
			if (fn == 21) {
				login(this, r);
				return;
			}
			if (user == null) {
				log("message " + fn + " before login ignored");
				return;
			}
			switch (fn) {
			case 27:
				send(new Packet(28).tx(r.transactionId()).i32(0).bytes());
				break;
			case 83:
				send(new Packet(84).tx(r.transactionId()).i32(now()).bytes());
				break;
			case 29:
				editUserInfo(this, r);
				break;
			case 93:
				relayUserInfo(this, r);
				break;
			case 37:
				syncDepts(this, r);
				break;
			case 41:
				syncChangedUsers(this, r);
				break;
			case 43:
				syncDeptUsers(this, r);
				break;
			case 45:
				contactInfo(this, r);
				break;
			case 182:
				pullStatus(this, r);
				break;
			case 47:
				createGroup(this, r);
				break;
			case 51:
				renameGroup(this, r);
				break;
			case 55:
				groupInfo(this, r);
				break;
			case 57:
				editMembers(this, r);
				break;
			case 89:
				quitGroup(this, r);
				break;
			case 61:
				chat(this, r);
				break;
			case 64:
				ack(this, r);
				break;
			case 85:
				offline(this, r);
				break;
			case 73:
				readReceipt(this, r);
				break;
			case 69:
				broadcast(this, r);
				break;
			case 102:
				publishSchedule(this, r);
				break;
			case 109:
				deleteSchedule(this, r);
				break;
			case 97:
				send(new Packet(98).tx(r.transactionId()).i32(0).bytes());
				if (platforms != null) {
					// the app names the service account by the request id (PlatformChatController)
					platforms.onAnswer(user.id, r.transactionId(), r.text(79));
				}
				break;
			case 106:
				send(new Packet(107).tx(r.transactionId()).i32(0).zero(978).bytes());
				break;
			case 81:
				fixGroups(this, r);
				break;
			case 159:
				albumChanges(this, r);
				break;
			case 175:
				roamData(this, r);
				break;
			case 177:
				editRoamData(this, r);
				break;
			case 130:
				specialList(this, r);
				break;
			case 201:
				virtualGroups(this, r);
				break;
			case 206:
				syncFavourites(this, r);
				break;
			case 208:
				editFavourites(this, r);
				break;
			case 211:
				hiddenDepts(this, r);
				break;
			case 218:
				conferences(this, r);
				break;
			case 133: // acknowledgement of a special list notice
			case 190: // friend list sync: nothing to answer
			case 193: // org update done
				break;
			default:
				log("unknown message " + fn + " (" + r.length() + " bytes)");
			}
		}
	}

	// ---------------------------------------------------------------- login, user, status

	/** Out0021 -> In0022 */
	private void login(Session s, Packet.Reader r) {
		String code = r.str(8, 50);
		String password = r.str(58, 64);
		ImData.User u = data.findUser(code);
		int result = u == null ? 3 : !u.password.equals(password) ? 4 : u.state != 0 ? 12 : 0;
		Packet p = new Packet(22).tx(r.transactionId()).i32(result);
		if (result != 0) {
			s.send(p.zero(336).i16(0).i16(0).bytes());
			return;
		}
		int terminal = r.i8(142);
		// another session of the same user is replaced: it is told (In0024) and closed
		for (Session old : online(u.id)) {
			if (old != s) {
				old.send(new Packet(24).i32(u.id).i8(terminal).bytes());
				old.user = null;
				old.close();
			}
		}
		s.user = u;
		s.terminal = terminal;
		int userTime = data.userTime();
		p.i32(u.id).i32(data.companyId).str(u.code, 50).str(u.name, 50).str(u.nameEn, 50).i8(u.sex).str(u.sign, 100)
				.i32(u.albumTime);
		p.i32(now()).i8(u.syncType).i32(data.orgTime).i32(userTime).i32(userTime).i32(0).i32(0).i32(0)
				.i32(data.fixGroupTime()).i32(u.updateTime);
		p.i32(data.albumTime()).i32(u.albumTime).i32(roamTime(u.id, 1)).i32(roamTime(u.id, 6)).i32(roamTime(u.id, 2))
				.i32(roamTime(u.id, 3));
		// group size limit, status pull interval and count, recent contacts, edit period,
		// max file size, temporary subscriptions, push expiry; the user's purviews and their parameters
		int[] purviews = data.purviews.getOrDefault(u.id, new int[0]);
		Map<Integer, Integer> params = data.purviewParams.getOrDefault(u.id, new HashMap<Integer, Integer>());
		p.i16(200).i8(3).i16(100).i16(50).i8(0).i8(20).i16(50).i8(0).i16(purviews.length).ints(purviews)
				.i16(params.size());
		for (Map.Entry<Integer, Integer> e : params.entrySet()) {
			p.i32(e.getKey()).i32(e.getValue());
		}
		s.send(p.bytes());
		// then the ranks, works and regions (In0113-In0115, one page each), which the client keeps for
		// the picker's advanced search: whether its organisation comes by download or by the syncs
		Packet ranks = new Packet(113).i32(0).i16(data.ranks.size());
		for (ImData.Attr a : data.ranks) {
			ranks.i32(a.id).str(a.name, 50).i8(1);
		}
		s.send(ranks.bytes());
		Packet works = new Packet(114).i32(0).i16(data.works.size());
		for (ImData.Attr a : data.works) {
			works.i32(a.id).str(a.name, 50).i8(1);
		}
		s.send(works.bytes());
		Packet regions = new Packet(115).i32(0).i16(data.regions.size());
		for (ImData.Attr a : data.regions) {
			regions.i32(a.id).i32(a.parent).str(a.name, 50).i8(1);
		}
		s.send(regions.bytes());
		broadcastStatus(u, 1, 3);
		if (platforms != null) {
			platforms.onLogin(u.id);
		}
	}

	private int roamTime(int userId, int type) {
		Map<Integer, Set<Integer>> byType = data.roam.get(userId);
		return byType != null && byType.containsKey(type) ? data.orgTime : 0;
	}

	/** Out0029 -> In0030 */
	private void editUserInfo(Session s, Packet.Reader r) {
		int type = r.i8(12);
		String value = r.text(13);
		ImData.User u = s.user;
		int result = 0;
		switch (type) {
		case 0:
			try {
				u.sex = Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				result = 1;
			}
			break;
		case 4:
			u.tel = value;
			break;
		case 5:
			u.phone = value;
			break;
		case 8:
			u.sign = value;
			break;
		case 10:
			u.hometel = value;
			break;
		case 11:
			u.emergencytel = value;
			break;
		case 12:
			try {
				u.syncType = Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				result = 1;
			}
			break;
		case 14:
			u.email = value;
			break;
		case 15:
			u.albumTime = value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
			break;
		default:
			result = 1;
		}
		if (result == 0) {
			u.updateTime = Math.max(now(), u.updateTime + 1);
		}
		s.send(new Packet(30).tx(r.transactionId()).i32(result).i8(type).text(value).bytes());
	}

	/** Out0093 -> In0094 to the listed users and the members of the listed groups */
	private void relayUserInfo(Session s, Packet.Reader r) {
		int type = r.i8(12);
		String value = r.text(13);
		int pos = r.afterText(13);
		Set<Integer> to = new LinkedHashSet<Integer>();
		int n = r.u16(pos);
		pos += 2;
		for (int i = 0; i < n; i++, pos += 4) {
			to.add(r.i32(pos));
		}
		n = r.u16(pos);
		pos += 2;
		for (int i = 0; i < n; i++, pos += 20) {
			Group g = groups.get(r.str(pos, 20));
			if (g != null) {
				to.addAll(g.members);
			}
		}
		to.remove(s.user.id);
		byte[] p = new Packet(94).i32(s.user.id).i8(type).text(value).bytes();
		for (int id : to) {
			sendTo(id, p);
		}
	}

	/** Out0045 -> In0046 */
	private void contactInfo(Session s, Packet.Reader r) {
		int id = r.i32(8);
		int flag = r.i8(12);
		ImData.User u = data.users.get(id);
		Packet p = new Packet(46).tx(r.transactionId());
		if (u == null) {
			s.send(p.i32(1).i8(flag).zero(913).bytes());
			return;
		}
		String deptName = "";
		if (u.depts.length > 0 && data.depts.containsKey(u.depts[0])) {
			deptName = data.depts.get(u.depts[0]).name;
		}
		p.i32(0).i8(flag).i32(u.id).str(u.code, 50).str(u.name, 50).str(u.nameEn, 50).i8(u.sex).str(u.position, 100)
				.str(deptName, 100).str(u.tel, 30).str(u.phone, 30).str(u.email, 100).str(u.fax, 30)
				.str(u.address, 200).str(u.emergencytel, 30).str(u.hometel, 30).str(u.sign, 100).i32(u.albumTime)
				.i32(data.companyId);
		s.send(p.bytes());
	}

	/** Out0182 -> In0183, page 0 */
	private void pullStatus(Session s, Packet.Reader r) {
		int n = r.u16(18);
		int[] ids = r.ints(20, n);
		Packet p = new Packet(183).tx(r.transactionId()).i16(0).i16(n);
		for (int id : ids) {
			boolean on = !online(id).isEmpty();
			p.i32(id).i8(on ? 1 : 0).i8(on ? 3 : 0);
		}
		s.send(p.bytes());
	}

	// ---------------------------------------------------------------- org sync

	/** Out0037 -> In0038 pages: every department when the data is newer than the client's */
	private void syncDepts(Session s, Packet.Reader r) {
		int since = r.i32(16);
		List<ImData.Dept> list = new ArrayList<ImData.Dept>();
		if (since < data.orgTime) {
			list.addAll(data.depts.values());
		}
		int pages = Math.max(1, (list.size() + PAGE - 1) / PAGE);
		for (int page = 1; page <= pages; page++) {
			List<ImData.Dept> part = list.subList((page - 1) * PAGE, Math.min(list.size(), page * PAGE));
			Packet p = new Packet(38).tx(r.transactionId()).i16(pages).i16(page).i16(part.size());
			for (ImData.Dept d : part) {
				p.i32(d.id).i32(d.parent).str(d.name, 100).str(d.nameEn, 100).i8(1).i32(data.orgTime).i32(d.sequence)
						.str(d.phone, 30);
			}
			s.send(p.bytes());
		}
	}

	/**
	 * Out0043 -> In0044 pages: the department links of users changed since the client's time (with
	 * each user's rank, work and region)
	 */
	private void syncDeptUsers(Session s, Packet.Reader r) {
		int since = r.i32(16);
		List<int[]> links = new ArrayList<int[]>();
		for (ImData.User u : data.users.values()) {
			if (u.updateTime > since) {
				for (int dept : u.depts) {
					links.add(new int[] { dept, u.id });
				}
			}
		}
		int pages = Math.max(1, (links.size() + PAGE - 1) / PAGE);
		for (int page = 1; page <= pages; page++) {
			List<int[]> part = links.subList((page - 1) * PAGE, Math.min(links.size(), page * PAGE));
			Packet p = new Packet(44).tx(r.transactionId()).i16(pages).i16(page).i16(part.size());
			for (int[] link : part) {
				ImData.User u = data.users.get(link[1]);
				p.i32(link[0]).i32(u.id).str(u.code, 50).str(u.name, 50).str(u.nameEn, 50).i8(u.sex).i32(u.rank)
						.i32(u.work).i32(u.region).str("", 100).i32(0).i8(1).i32(u.updateTime);
			}
			s.send(p.bytes());
		}
	}

	/** Out0041 -> In0042 pages: users changed since the client's time (type 2: fetch again) */
	private void syncChangedUsers(Session s, Packet.Reader r) {
		int since = r.i32(16);
		List<ImData.User> list = new ArrayList<ImData.User>();
		for (ImData.User u : data.users.values()) {
			if (u.updateTime > since) {
				list.add(u);
			}
		}
		int pages = Math.max(1, (list.size() + PAGE - 1) / PAGE);
		for (int page = 1; page <= pages; page++) {
			List<ImData.User> part = list.subList((page - 1) * PAGE, Math.min(list.size(), page * PAGE));
			Packet p = new Packet(42).tx(r.transactionId()).i32(0).i16(pages).i16(page).i16(part.size());
			for (ImData.User u : part) {
				p.i32(u.id).i8(2);
			}
			s.send(p.bytes());
		}
	}

	/** Out0159 -> In0160: users whose album changed since the client's time */
	private void albumChanges(Session s, Packet.Reader r) {
		int since = r.i32(17);
		Packet p = new Packet(160).tx(r.transactionId()).i16(1).i16(1);
		List<ImData.User> list = new ArrayList<ImData.User>();
		for (ImData.User u : data.users.values()) {
			if (u.albumTime > since) {
				list.add(u);
			}
		}
		p.i16(list.size());
		for (ImData.User u : list) {
			p.i32(u.id).i32(u.albumTime);
		}
		s.send(p.bytes());
	}

	/** Out0175 -> In0176 */
	private void roamData(Session s, Packet.Reader r) {
		int type = r.i8(17);
		Set<Integer> ids = data.roamSet(s.user.id, type);
		Packet p = new Packet(176).tx(r.transactionId()).i8(type).i16(ids.size());
		for (int id : ids) {
			p.i32(id);
		}
		s.send(p.bytes());
	}

	/** Out0177 -> In0178: edit type 1 adds the ids to the roaming list, any other removes them */
	private void editRoamData(Session s, Packet.Reader r) {
		int type = r.i8(17);
		int edit = r.i8(18);
		int[] ids = r.ints(21, r.u16(19));
		Set<Integer> set = data.roamSet(s.user.id, type);
		for (int id : ids) {
			if (edit == 1) {
				set.add(id);
			} else {
				set.remove(id);
			}
		}
		s.send(new Packet(178).tx(r.transactionId()).i32(0).bytes());
	}

	/** Out0130 -> In0131 */
	private void specialList(Session s, Packet.Reader r) {
		Packet p = new Packet(131).tx(r.transactionId()).i32(data.specialTime).i32(data.specialTime);
		specialLists(p);
		s.send(p.bytes());
	}

	private void specialLists(Packet p) {
		p.i16(data.specials.size());
		for (int[] sp : data.specials) {
			p.i32(sp[0]).i8(sp[1]).i8(sp[2]).i8(1);
		}
		p.i16(data.whites.size());
		for (int[] w : data.whites) {
			p.i32(w[0]).i32(w[1]).i8(w[2]).i8(1);
		}
	}

	/** Out0211 -> In0212 pages, numbered down to 0 (the app treats page 0 as the last) */
	private void hiddenDepts(Session s, Packet.Reader r) {
		int per = 500;
		List<int[]> list = data.hiddenDepts;
		int pages = Math.max(1, (list.size() + per - 1) / per);
		for (int i = 0; i < pages; i++) {
			List<int[]> part = list.subList(i * per, Math.min(list.size(), (i + 1) * per));
			int records = part.size() * 5;
			Packet p = new Packet(212).tx(r.transactionId()).i16(21 + records).i32(s.user.id).i8(1).i8(1)
					.i32(data.orgTime).i8(data.defaultShowLevel).i16(pages - 1 - i).i16(part.size());
			p.raw(String.format("%04d", records).getBytes(StandardCharsets.US_ASCII));
			for (int[] d : part) {
				p.i32(d[0]).i8('0' + d[1]);
			}
			s.send(p.bytes());
		}
	}

	// ---------------------------------------------------------------- groups

	/** Out0047 -> In0048 to the creator, In0049 to the other members */
	private void createGroup(Session s, Packet.Reader r) {
		String id = r.str(12, 20);
		String name = r.str(32, 100);
		int time = r.i32(132);
		int[] members = r.ints(138, r.u16(136));
		Group g = groups.get(id);
		int result = 0;
		if (g != null) {
			// the id is taken: answered with 10 and the group as it is
			result = 10;
		} else {
			g = new Group();
			g.id = id;
			g.name = name;
			g.creator = s.user.id;
			g.time = time;
			g.members.add(s.user.id);
			for (int m : members) {
				if (data.users.containsKey(m)) {
					g.members.add(m);
				}
			}
			groups.put(id, g);
		}
		int[] all = g.memberArray();
		s.send(new Packet(48).tx(r.transactionId()).i32(result).str(g.id, 20).str(g.name, 100).i32(g.time)
				.i16(all.length).ints(all).bytes());
		if (result == 0) {
			byte[] notice = new Packet(49).i32(g.creator).str(g.id, 20).str(g.name, 100).i32(g.time).i16(all.length)
					.ints(all).bytes();
			for (int m : all) {
				if (m != s.user.id) {
					sendTo(m, notice);
				}
			}
		}
	}

	/** result for an operation of user on group g: 9 no such group, 6 not a member */
	private static int check(Group g, int user) {
		return g == null ? 9 : g.members.contains(user) ? 0 : 6;
	}

	/** Out0051 -> In0052, In0053 to the other members */
	private void renameGroup(Session s, Packet.Reader r) {
		String id = r.str(12, 20);
		String name = r.str(32, 100);
		int time = r.i32(132);
		Group g = groups.get(id);
		int result = check(g, s.user.id);
		if (result == 0) {
			g.name = name;
			g.time = time;
		}
		s.send(new Packet(52).tx(r.transactionId()).i32(result).str(id, 20).str(name, 100).i32(time).bytes());
		if (result == 0) {
			byte[] notice = new Packet(53).i32(s.user.id).str(id, 20).str(name, 100).i32(time).bytes();
			for (int m : g.members) {
				if (m != s.user.id) {
					sendTo(m, notice);
				}
			}
		}
	}

	/** Out0055 -> In0056 */
	private void groupInfo(Session s, Packet.Reader r) {
		String id = r.str(12, 20);
		Group g = groups.get(id);
		Packet p = new Packet(56).tx(r.transactionId());
		if (g == null) {
			s.send(p.i32(9).i32(0).str(id, 20).str("", 100).i32(0).i16(0).bytes());
			return;
		}
		int[] all = g.memberArray();
		s.send(p.i32(0).i32(g.creator).str(g.id, 20).str(g.name, 100).i32(g.time).i16(all.length).ints(all).bytes());
	}

	/** Out0057 -> In0058, In0059 to the other members, including those added or removed */
	private void editMembers(Session s, Packet.Reader r) {
		String id = r.str(12, 20);
		int type = r.i8(32);
		int time = r.i32(33);
		int[] users = r.ints(39, r.u16(37));
		Group g = groups.get(id);
		int result = check(g, s.user.id);
		Set<Integer> told = new LinkedHashSet<Integer>();
		if (result == 0) {
			told.addAll(g.members);
			for (int u : users) {
				if (type == 0) {
					if (data.users.containsKey(u)) {
						g.members.add(u);
					}
				} else {
					g.members.remove(u);
				}
			}
			g.time = time;
			told.addAll(g.members);
		}
		s.send(new Packet(58).tx(r.transactionId()).i32(result).str(id, 20).i8(type).i32(time).i16(users.length)
				.ints(users).bytes());
		if (result == 0) {
			byte[] notice = new Packet(59).i32(s.user.id).str(id, 20).i8(type).i32(time).i16(users.length)
					.ints(users).bytes();
			told.remove(s.user.id);
			for (int m : told) {
				sendTo(m, notice);
			}
		}
	}

	/** Out0089 -> In0090, In0091 to the remaining members */
	private void quitGroup(Session s, Packet.Reader r) {
		String id = r.str(12, 20);
		Group g = groups.get(id);
		int result = check(g, s.user.id);
		int time = now();
		if (result == 0) {
			g.members.remove(s.user.id);
			g.time = time;
		}
		s.send(new Packet(90).tx(r.transactionId()).i32(result).str(id, 20).bytes());
		if (result == 0) {
			byte[] notice = new Packet(91).i32(s.user.id).i32(time).str(id, 20).bytes();
			for (int m : g.members) {
				sendTo(m, notice);
			}
		}
	}

	// ---------------------------------------------------------------- chat

	/**
	 * Out0061 -> In0062 to the sender; In0063 to the receiver or to every other group member (In0067
	 * when it answers a broadcast of the receiver), live or queued until acknowledged.
	 */
	private void chat(Session s, Packet.Reader r) {
		Chat c = new Chat();
		c.sender = s.user.id;
		c.receiver = r.i32(12);
		c.groupFlag = r.i8(16);
		c.groupId = r.str(17, 20);
		c.msgId = r.i64(37);
		c.sendtime = r.i32(45);
		c.contentType = r.u16(49);
		c.msgType = r.i8(51);
		c.receipt = r.i8(52);
		c.srcMsgId = r.i64(53);
		c.filesize = r.i32(61);
		c.filename = r.str(65, 301);
		c.url = r.str(366, 41);
		c.text = r.text(407);
		List<Integer> to = new ArrayList<Integer>();
		int result = 0;
		if (c.groupFlag == 0 && accounts.containsKey(c.receiver)) {
			s.send(new Packet(62).tx(r.transactionId()).i32(0).i64(c.msgId).bytes());
			accounts.get(c.receiver).onChat(this, c.sender, c.text);
			return;
		}
		if (c.groupFlag == 0) {
			if (data.users.containsKey(c.receiver)) {
				to.add(c.receiver);
				Integer broadcaster = broadcasts.get(c.srcMsgId);
				if (c.srcMsgId != 0 && broadcaster != null && broadcaster == c.receiver) {
					c.functionNo = 67;
				}
			} else {
				result = 1;
			}
		} else {
			Group g = groups.get(c.groupId);
			result = check(g, c.sender);
			if (result == 0) {
				c.groupTime = g.time;
				for (int m : g.members) {
					if (m != c.sender) {
						to.add(m);
					}
				}
			}
		}
		s.send(new Packet(62).tx(r.transactionId()).i32(result).i64(c.msgId).bytes());
		for (int id : to) {
			Chat d = c.copy();
			d.netId = ++netIds;
			if (c.groupFlag != 0) {
				d.receiver = id;
			}
			List<Chat> list = pending.get(id);
			if (list == null) {
				list = new ArrayList<Chat>();
				pending.put(id, list);
			}
			list.add(d);
			sendTo(id, d.packet(0, 0, 0));
		}
	}

	/** The company data (for the modules of this package that act on it). */
	ImData data() {
		return data;
	}

	synchronized void addAccount(int id, Account account) {
		accounts.put(id, account);
	}

	/** Sends a text chat from an account or user to a user, live or queued until acknowledged. */
	synchronized void deliver(int from, int to, String text) {
		Chat d = new Chat();
		d.sender = from;
		d.receiver = to;
		d.msgId = ((long) from << 32) | (++noticeIds & 0xFFFFFFFFL);
		d.sendtime = now();
		d.text = text;
		d.netId = ++netIds;
		List<Chat> list = pending.get(to);
		if (list == null) {
			list = new ArrayList<Chat>();
			pending.put(to, list);
		}
		list.add(d);
		sendTo(to, d.packet(0, 0, 0));
	}

	/** The users a broadcast (by its id) has been sent to, in all its parts. */
	synchronized Set<Integer> broadcastReceivers(long srcMsgId) {
		Set<Integer> reach = broadcastReceivers.get(srcMsgId);
		return reach == null ? new LinkedHashSet<Integer>() : new LinkedHashSet<Integer>(reach);
	}

	/** Sends a packet to a user's sessions; false when the user is offline. */
	synchronized boolean push(int userId, byte[] packet) {
		return sendTo(userId, packet);
	}

	/** Out0064: the delivery is done */
	private void ack(Session s, Packet.Reader r) {
		long msgId = r.i64(12);
		int netId = r.i32(20);
		List<Chat> list = pending.get(s.user.id);
		if (list == null) {
			return;
		}
		for (Iterator<Chat> it = list.iterator(); it.hasNext();) {
			Chat c = it.next();
			if (c.msgId == msgId && (netId == 0 || c.netId == netId)) {
				it.remove();
			}
		}
	}

	/** Out0085 -> In0086 with the count, then each unacknowledged delivery as an offline In0063 */
	private void offline(Session s, Packet.Reader r) {
		List<Chat> list = pending.get(s.user.id);
		List<Chat> copy = list == null ? new ArrayList<Chat>() : new ArrayList<Chat>(list);
		s.send(new Packet(86).tx(r.transactionId()).i32(copy.size()).bytes());
		for (int i = 0; i < copy.size(); i++) {
			s.send(copy.get(i).packet(1, copy.size(), i + 1));
		}
	}

	/** Out0073 -> In0074 to the reader, In0075 to the sender of the message */
	private void readReceipt(Session s, Packet.Reader r) {
		int sender = r.i32(12);
		long msgId = r.i64(16);
		int readTime = r.i32(24);
		int msgType = r.i8(28);
		s.send(new Packet(74).tx(r.transactionId()).i32(0).i64(msgId).bytes());
		sendTo(sender, new Packet(75).i32(s.user.id).i32(sender).i64(msgId).i8(msgType).i32(readTime).bytes());
	}

	/** Out0069 -> In0070 to the sender, In0071 to each online receiver */
	private void broadcast(Session s, Packet.Reader r) {
		long msgId = r.i64(12);
		int sendtime = r.i32(20);
		int contentType = r.u16(24);
		int msgType = r.i8(26);
		long srcMsgId = r.i64(27);
		int filesize = r.i32(35);
		String filename = r.str(39, 301);
		String url = r.str(340, 41);
		int n = r.u16(381);
		// each receiver: id, type (0 a user, 1 a department with its sub-departments)
		Set<Integer> receivers = new LinkedHashSet<Integer>();
		for (int i = 0; i < n; i++) {
			int id = r.i32(383 + 5 * i);
			if (r.i8(387 + 5 * i) == 1) {
				usersOfDept(id, receivers);
			} else {
				receivers.add(id);
			}
		}
		String text = r.text(383 + 5 * n);
		broadcasts.put(srcMsgId, s.user.id);
		Set<Integer> reach = broadcastReceivers.get(srcMsgId);
		if (reach == null) {
			reach = new LinkedHashSet<Integer>();
			broadcastReceivers.put(srcMsgId, reach);
		}
		reach.addAll(receivers);
		s.send(new Packet(70).tx(r.transactionId()).i32(0).i64(msgId).bytes());
		for (int id : receivers) {
			sendTo(id, new Packet(71).i32(s.user.id).i32(id).i32(sendtime).i64(msgId).i16(contentType).i8(msgType)
					.i64(srcMsgId).i32(filesize).str(filename, 301).str(url, 41).str("", 100).text(text).bytes());
		}
	}

	private void usersOfDept(int dept, Set<Integer> into) {
		for (ImData.User u : data.users.values()) {
			if (contains(u.depts, dept)) {
				into.add(u.id);
			}
		}
		for (ImData.Dept d : data.depts.values()) {
			if (d.parent == dept) {
				usersOfDept(d.id, into);
			}
		}
	}

	// ---------------------------------------------------------------- schedules

	/** Out0102 -> In0103 to the creator, In0104 to the creator and the members */
	private void publishSchedule(Session s, Packet.Reader r) {
		Schedule sc = new Schedule();
		sc.creator = r.i32(8);
		sc.id = r.str(12, 40);
		sc.groupId = r.str(52, 20);
		sc.start = r.i32(72);
		sc.end = r.i32(76);
		sc.type = r.i8(80);
		int operType = r.i8(81);
		sc.title = r.str(82, 100);
		int n = r.u16(182);
		sc.members = r.ints(184, n);
		sc.content = r.text(184 + 4 * n);
		schedules.put(sc.id, sc);
		s.send(new Packet(103).tx(r.transactionId()).i32(0).str(sc.id, 40).i8(operType).bytes());
		byte[] notice = new Packet(104).i32(sc.creator).str(sc.id, 40).str(sc.groupId, 20).i32(sc.start).i32(sc.end)
				.i8(sc.type).i8(operType).str(sc.title, 100).i16(n).ints(sc.members).text(sc.content).bytes();
		Set<Integer> to = new LinkedHashSet<Integer>();
		to.add(s.user.id);
		for (int m : sc.members) {
			to.add(m);
		}
		for (int id : to) {
			sendTo(id, notice);
		}
	}

	/** Out0109 -> In0110 to the creator, In0111 to the other members */
	private void deleteSchedule(Session s, Packet.Reader r) {
		String id = r.str(12, 40);
		String groupId = r.str(52, 20);
		Schedule sc = schedules.remove(id);
		int result = sc == null ? 1 : 0;
		s.send(new Packet(110).tx(r.transactionId()).i32(result).str(id, 40).bytes());
		if (sc != null) {
			byte[] notice = new Packet(111).i32(s.user.id).str(id, 40).str(groupId, 20).bytes();
			for (int m : sc.members) {
				if (m != s.user.id) {
					sendTo(m, notice);
				}
			}
		}
	}

	// ---------------------------------------------------------------- fixed and virtual groups

	/** Out0081 -> In0082: each fixed group of the user changed since the client's time, one page each */
	private void fixGroups(Session s, Packet.Reader r) {
		int since = r.i32(12);
		for (ImData.FixGroup g : data.fixGroups) {
			if (g.time <= since || !contains(g.members, s.user.id)) {
				continue;
			}
			Packet p = new Packet(82).tx(r.transactionId()).i16(1).i16(1).i32(g.creator).str(g.id, 20).str(g.name, 100)
					.str(g.notice, 256).i32(g.time).i16(g.members.length).i16(g.members.length);
			for (int m : g.members) {
				p.i32(m).i8(m == g.creator ? 1 : 0);
			}
			s.send(p.bytes());
		}
	}

	/** Out0201 (header shifted by one byte) -> In0202, then In0203 for each virtual group of the user */
	private void virtualGroups(Session s, Packet.Reader r) {
		int userId = s.user.id;
		List<ImData.VirtualGroup> list = new ArrayList<ImData.VirtualGroup>();
		for (ImData.VirtualGroup g : data.virtualGroups) {
			if (g.mainUser == userId || contains(g.members, userId)) {
				list.add(g);
			}
		}
		s.send(new Packet(202).tx(1).i32(0).i8(1).i32(data.companyId).i32(userId).i16(list.size()).bytes());
		for (int i = 0; i < list.size(); i++) {
			ImData.VirtualGroup g = list.get(i);
			s.send(new Packet(203).i8(1).i32(data.companyId).i32(userId).i16(list.size()).i16(i + 1).i32(g.mainUser)
					.str(g.id, 20).i32(g.time).i8(1).i16(g.members.length).i16(1).i16(30).i8(1).str(g.waiting, 255)
					.str(g.hangup, 255).str(g.oncall, 255).ints(g.members).bytes());
		}
	}

	private static boolean contains(int[] a, int v) {
		for (int x : a) {
			if (x == v) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- favourites

	private Map<Long, Favourite> favouritesOf(int userId) {
		Map<Long, Favourite> map = favourites.get(userId);
		if (map == null) {
			map = new LinkedHashMap<Long, Favourite>();
			favourites.put(userId, map);
		}
		return map;
	}

	/** In0210 for one favourite record */
	private byte[] favouriteNotice(int userId, int operateType, byte[] record) {
		return new Packet(210).i32(data.companyId).i32(userId).i8(1).i8(operateType).i16(1).i16(1).raw(record).bytes();
	}

	/** Out0206 -> In0207 with the count, then In0210 for each favourite newer than the client's time */
	private void syncFavourites(Session s, Packet.Reader r) {
		int since = r.i32(17);
		List<Favourite> list = new ArrayList<Favourite>();
		for (Favourite f : favouritesOf(s.user.id).values()) {
			if (f.updateTime > since) {
				list.add(f);
			}
		}
		s.send(new Packet(207).tx(r.transactionId()).i32(0).i32(data.companyId).i32(s.user.id).i8(1).i16(list.size())
				.bytes());
		for (Favourite f : list) {
			s.send(favouriteNotice(s.user.id, 1, f.record));
		}
	}

	/**
	 * Out0208 -> In0209; the change goes to the user's other sessions as In0210. Operation 3 deletes
	 * the listed message ids, any other stores the record under its message id (packet offset 60).
	 */
	private void editFavourites(Session s, Packet.Reader r) {
		int op = r.i8(17);
		Map<Long, Favourite> map = favouritesOf(s.user.id);
		byte[] notice;
		if (op == 3) {
			int n = r.u16(22);
			for (int i = 0; i < n && 24 + 8 * i + 8 <= r.length(); i++) {
				map.remove(r.i64(24 + 8 * i));
			}
			notice = new Packet(210).i32(data.companyId).i32(s.user.id).i8(1).i8(3).i16(1).i16(1)
					.raw(r.b, 22, r.length() - 22).bytes();
		} else {
			Favourite f = new Favourite();
			f.updateTime = r.i32(30);
			f.record = Arrays.copyOfRange(r.b, 22, r.length());
			map.put(r.i64(60), f);
			notice = favouriteNotice(s.user.id, op, f.record);
		}
		s.send(new Packet(209).tx(r.transactionId()).i32(0).i32(data.companyId).i32(s.user.id).i8(1).i8(op).bytes());
		for (Session other : online(s.user.id)) {
			if (other != s) {
				other.send(notice);
			}
		}
	}

	// ---------------------------------------------------------------- conferences

	/** Out0218 -> In0216 (conference account), then In0213, In0214, In0215, In0220 for each conference of the user */
	private void conferences(Session s, Packet.Reader r) {
		ImData.User u = s.user;
		ImData.ConfAccount a = data.confAccounts.get(u.id);
		s.send(new Packet(216).tx(r.transactionId()).i32(u.id).str(u.code, 50).str(a == null ? "" : a.confUserId, 32)
				.str(a == null ? "" : a.password, 32).i8(1).i8(0).bytes());
		for (ImData.Conference c : data.conferences) {
			if (c.creator != u.id && !contains(c.members, u.id)) {
				continue;
			}
			for (byte[] p : conferencePackets(u.id, c, 0)) {
				s.send(p);
			}
		}
	}

	/**
	 * A conference as In0213 (basic info), In0214 (all members), In0215 (files) and In0220 (remark)
	 * for a user; with a changed member, In0213 and that member's In0214 update (data type 2) only.
	 */
	synchronized List<byte[]> conferencePackets(int userId, ImData.Conference c, int changedMember) {
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(new Packet(213).i32(userId).str(c.id, 32).str(c.hostCode, 32).str(c.mbrCode, 32).str(c.title, 256)
				.zero(2).i32(c.start).i32(c.end).i32(c.end - c.start).i8(c.status).str(c.creatorAcct, 32).i32(c.creator)
				.i8(c.type).i8(0).str("", 32).i8(0).i32(0).i32(0).i32(0).i32(c.members.length).str("", 256).str("", 256)
				.str(c.location, 256).i8(c.updateType).i32(c.updateTime).i8(0).i32(c.members.length).i32(c.files.size())
				.bytes());
		if (c.updateType == 3) {
			return list;
		}
		int[] members = changedMember != 0 ? new int[] { changedMember } : c.members;
		Packet m = new Packet(214).i32(userId).i8(1).i8(1).i8(changedMember != 0 ? 2 : 1).str(c.id, 32)
				.i16(members.length);
		for (int id : members) {
			m.i32(id).i32(c.creator).i8(c.accepted.contains(id) ? 1 : 0).i32(c.updateTime).i8(0).i8(0);
		}
		list.add(m.bytes());
		if (changedMember != 0) {
			return list;
		}
		Packet f = new Packet(215).i32(userId).i8(1).i8(1).i8(1).str(c.id, 32).i16(c.files.size());
		for (String[] file : c.files) {
			f.str(file[0], 32).str(file.length > 1 ? file[1] : "", 128)
					.i32(file.length > 2 ? Integer.parseInt(file[2].trim()) : 0).i32(c.updateTime);
		}
		list.add(f.bytes());
		if (c.remark != null && !c.remark.isEmpty()) {
			list.add(new Packet(220).i32(userId).i8(1).i8(1).str(c.id, 32).str(c.remark, 1500).bytes());
		}
		return list;
	}
}
