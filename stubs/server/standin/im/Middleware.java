package standin.im;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.Backend;
import standin.Backend.Request;
import standin.Backend.Response;

/**
 * Stand-in for the conference middleware (the app's im/net Retrofit client, base URL
 * http://service.example/ or, for test builds, http://test.example:8080/): it books, accepts,
 * cancels and changes the members of conferences held by the IM server's data, and tells the
 * members the way the IM server does, by the conference messages (In0213-In0215, In0220) and by
 * conference cards, JSON chats from the conference assistant account (msgtype 1 invitation,
 * 0 start notice at the start time, 4 removed, 5 cancelled, 6 a member left). Every request is a
 * JSON body signed as the app signs it: mdkey = md5(userid + t + salt) in lower-case hex; a wrong
 * signature is answered with status 1. It also answers the conference SDK's voice settings
 * (param/getAuvt, from the user's conference account), the join report (mobile/launchString: the
 * conference is in progress once a member has joined with its code), translate/get (from the
 * translate records of the data) and the conference files (cloudFilesService/download?token&userid
 * &t&guid&mdkey&type=2&conferenceId, signed as md5(userid + t + t + salt) as the app's
 * Const.getConfWXmd5 is called; a member gets the file of the token: its name's text, as long as
 * the data says).
 */
public final class Middleware {

	/** the account the conference cards come from */
	public static final int ASSISTANT = 131499;
	/** the salt the app's Const.getWXmd5 signs with */
	static final String SALT = "YOUR_MD5_SALT";

	private final ImServer im;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "standin-conference-timer");
		t.setDaemon(true);
		return t;
	});
	private final SecureRandom random = new SecureRandom();
	/** join reports (conference id, user id, success), newest last, for runs to look at */
	public final List<String> launches = new ArrayList<String>();

	private Middleware(ImServer im) {
		this.im = im;
	}

	public static Middleware install(Backend b, ImServer im) {
		Middleware m = new Middleware(im);
		for (String host : new String[] { "service.example", "test.example" }) {
			b.route(host, "/middleware/conference/reservConference", m::reserve);
			b.route(host, "/middleware/conference/acceptConference", m::accept);
			b.route(host, "/middleware/conference/cancelReservConference", m::cancel);
			b.route(host, "/middleware/conference/updateMembers", m::updateMembers);
			b.route(host, "/middleware/conference/sysConference", m::sync);
			b.route(host, "/middleware/conference/sysUniqueConference", m::syncOne);
			b.route(host, "/middleware/conference/mobile/launchString", m::launch);
			b.route(host, "/middleware/param/getAuvt", m::auvt);
			b.route(host, "/translate/get", m::translate);
			b.route(host, "/cloudFilesService/download", m::download);
		}
		b.onStop(m.timer::shutdownNow);
		return m;
	}

	/** A conference as the middleware holds it (for runs). */
	public static final class State {
		public final String id, hostCode, mbrCode;
		public final int creator, status;
		public final boolean cancelled;
		public final List<Integer> members = new ArrayList<Integer>(), accepted = new ArrayList<Integer>();

		State(ImData.Conference c) {
			id = c.id;
			hostCode = c.hostCode;
			mbrCode = c.mbrCode;
			creator = c.creator;
			status = c.status;
			cancelled = c.updateType == 3;
			for (int m : c.members) {
				members.add(m);
			}
			accepted.addAll(c.accepted);
		}
	}

	/** the newest conference of the title, null if none */
	public State conference(String title) {
		synchronized (im) {
			List<ImData.Conference> list = im.data().conferences;
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).title.equals(title)) {
					return new State(list.get(i));
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- requests

	private static Response answer(int status, Object result) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.add("result", new Gson().toJsonTree(result));
		return Response.json(o.toString());
	}

	/** the signed body, or null when the signature is wrong */
	private static JsonObject signed(Request r) {
		JsonObject o = new Gson().fromJson(r.bodyText(), JsonObject.class);
		if (o == null || !o.has("userid") || !o.has("t") || !o.has("mdkey")) {
			return null;
		}
		String want = md5(o.get("userid").getAsInt() + o.get("t").getAsString() + SALT);
		return want.equals(o.get("mdkey").getAsString()) ? o : null;
	}

	static String md5(String s) {
		return md5bytes(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5bytes(byte[] b) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(b);
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static List<Integer> ids(JsonObject o, String name) {
		List<Integer> list = new ArrayList<Integer>();
		JsonElement e = o.get(name);
		if (e != null && e.isJsonArray()) {
			for (JsonElement id : (JsonArray) e) {
				list.add(id.getAsInt());
			}
		}
		return list;
	}

	private ImData.Conference find(String id) {
		for (ImData.Conference c : im.data().conferences) {
			if (c.id.equals(id) && c.updateType != 3) {
				return c;
			}
		}
		return null;
	}

	private static boolean member(ImData.Conference c, int user) {
		for (int m : c.members) {
			if (m == user) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- conferences

	/** reservConference: a new conference of the signer with the invitees */
	private Response reserve(Request r) {
		JsonObject o = signed(r);
		if (o == null) {
			return answer(1, "签名错误");
		}
		ImData data = im.data();
		int creator = num(o, "userid");
		String title = str(o, "title");
		if (title.isEmpty() || !data.users.containsKey(creator)) {
			return answer(1, "会议主题不能为空");
		}
		ImData.Conference c = new ImData.Conference();
		synchronized (im) {
			c.id = UUID.randomUUID().toString().replace("-", "");
			c.title = title;
			c.creator = creator;
			c.creatorAcct = data.users.get(creator).code;
			c.start = (int) o.get("starttime").getAsLong();
			c.end = c.start + num(o, "length") * 60;
			c.location = str(o, "address");
			c.remark = str(o, "remark");
			c.type = num(o, "conferenceType");
			c.hostCode = String.valueOf(10000000 + random.nextInt(90000000));
			c.mbrCode = String.valueOf(10000000 + random.nextInt(90000000));
			List<Integer> members = new ArrayList<Integer>();
			members.add(creator);
			for (int id : ids(o, "inviteeList")) {
				if (data.users.containsKey(id) && !members.contains(id)) {
					members.add(id);
				}
			}
			c.members = toArray(members);
			c.accepted.add(creator);
			c.updateType = 1;
			c.updateTime = ImServer.now();
			data.conferences.add(c);
			push(c, 0);
			for (int id : c.members) {
				if (id != creator) {
					im.deliver(ASSISTANT, id, invitation(c, creator, 0));
				}
			}
		}
		long delay = Math.max(0, c.start - System.currentTimeMillis() / 1000);
		timer.schedule(() -> startNotice(c), delay, TimeUnit.SECONDS);
		return answer(0, c.id);
	}

	private static int[] toArray(List<Integer> list) {
		int[] a = new int[list.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = list.get(i);
		}
		return a;
	}

	/** sends the conference to its members who are online (a changed member: only that change) */
	private void push(ImData.Conference c, int changedMember) {
		for (int id : c.members) {
			for (byte[] p : im.conferencePackets(id, c, changedMember)) {
				im.push(id, p);
			}
		}
	}

	private static String invitation(ImData.Conference c, int inviter, int inviteType) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("msgtype", 1);
		m.put("confid", c.id);
		m.put("title", c.title);
		m.put("starttime", c.start);
		m.put("endtime", c.end);
		m.put("invitetype", inviteType);
		m.put("invite", inviter);
		m.put("conftype", c.type);
		m.put("location", c.location);
		return new Gson().toJson(m);
	}

	private static String notice(int msgtype, ImData.Conference c, int handler) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("msgtype", msgtype);
		m.put("confid", c.id);
		m.put("title", c.title);
		m.put("handlers", handler);
		return new Gson().toJson(m);
	}

	/** at the start time: the start notice to every member of a conference still booked */
	private void startNotice(ImData.Conference c) {
		synchronized (im) {
			if (c.updateType == 3) {
				return;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("msgtype", 0);
			m.put("confid", c.id);
			m.put("title", c.title);
			m.put("location", c.location);
			m.put("time", (c.end - c.start) / 60);
			m.put("starttime", c.start);
			m.put("conftype", c.type);
			m.put("creatorid", c.creator);
			String text = new Gson().toJson(m);
			for (int id : c.members) {
				im.deliver(ASSISTANT, id, text);
			}
		}
	}

	/** acceptConference: the signer accepts the invitation */
	private Response accept(Request r) {
		JsonObject o = signed(r);
		if (o == null) {
			return answer(1, "签名错误");
		}
		int user = num(o, "userid");
		synchronized (im) {
			ImData.Conference c = find(str(o, "conferenceId"));
			if (c == null) {
				return answer(1, "会议已取消");
			}
			if (!member(c, user)) {
				return answer(1, "您不是该会议的参会人");
			}
			c.accepted.add(user);
			c.updateTime = ImServer.now();
			push(c, user);
		}
		return answer(0, "");
	}

	/** cancelReservConference: the creator cancels a conference that has not begun */
	private Response cancel(Request r) {
		JsonObject o = signed(r);
		if (o == null) {
			return answer(1, "签名错误");
		}
		int user = num(o, "userid");
		synchronized (im) {
			ImData.Conference c = find(str(o, "conferenceId"));
			if (c == null) {
				return answer(1, "会议已取消");
			}
			if (c.creator != user) {
				return answer(1, "只有发起人可以取消会议");
			}
			if (c.status == 2) {
				return answer(1, "会议正在进行中，不能取消");
			}
			c.updateType = 3;
			c.updateTime = ImServer.now();
			push(c, 0);
			for (int id : c.members) {
				if (id != user) {
					im.deliver(ASSISTANT, id, notice(5, c, user));
				}
			}
		}
		return answer(0, "");
	}

	/**
	 * updateMembers: modify 1 invites the listed users (the signer forwards the conference), 2
	 * removes them (the creator only), 3 the signer leaves.
	 */
	private Response updateMembers(Request r) {
		JsonObject o = signed(r);
		if (o == null) {
			return answer(1, "签名错误");
		}
		int user = num(o, "userid");
		int modify = num(o, "modify");
		synchronized (im) {
			ImData.Conference c = find(str(o, "conferenceId"));
			if (c == null) {
				return answer(1, "会议已取消");
			}
			if (!member(c, user) || (modify == 2 && c.creator != user)) {
				return answer(1, "您没有权限");
			}
			List<Integer> members = new ArrayList<Integer>();
			for (int m : c.members) {
				members.add(m);
			}
			List<Integer> changed = new ArrayList<Integer>();
			if (modify == 1) {
				for (int id : ids(o, "mbrArray")) {
					if (im.data().users.containsKey(id) && !members.contains(id)) {
						members.add(id);
						changed.add(id);
					}
				}
			} else if (modify == 2) {
				for (int id : ids(o, "mbrArray")) {
					if (id != c.creator && members.remove(Integer.valueOf(id))) {
						changed.add(id);
					}
				}
			} else if (modify == 3 && user != c.creator) {
				members.remove(Integer.valueOf(user));
				changed.add(user);
			} else {
				return answer(1, "参数错误");
			}
			int[] before = c.members;
			c.members = toArray(members);
			c.updateTime = ImServer.now();
			for (int id : changed) {
				c.accepted.remove(id);
				if (modify == 1) {
					for (byte[] p : im.conferencePackets(id, c, 0)) {
						im.push(id, p);
					}
					im.deliver(ASSISTANT, id, invitation(c, user, 1));
				} else {
					// the one who is out gets the conference as cancelled for him
					ImData.Conference gone = copyCancelled(c);
					for (byte[] p : im.conferencePackets(id, gone, 0)) {
						im.push(id, p);
					}
					if (modify == 2) {
						im.deliver(ASSISTANT, id, notice(4, c, user));
					}
				}
			}
			if (modify == 3) {
				for (int id : before) {
					if (id != user) {
						im.deliver(ASSISTANT, id, notice(6, c, user));
					}
				}
			}
		}
		return answer(0, "");
	}

	private static ImData.Conference copyCancelled(ImData.Conference c) {
		ImData.Conference gone = new ImData.Conference();
		gone.id = c.id;
		gone.title = c.title;
		gone.creator = c.creator;
		gone.creatorAcct = c.creatorAcct;
		gone.start = c.start;
		gone.end = c.end;
		gone.location = c.location;
		gone.members = c.members;
		gone.updateType = 3;
		gone.updateTime = c.updateTime;
		return gone;
	}

	/** sysConference: the signer's conferences changed since the time stamp, by the IM connection */
	private Response sync(Request r) {
		JsonObject o = signed(r);
		if (o == null) {
			return answer(1, "签名错误");
		}
		int user = num(o, "userid");
		int since = num(o, "timestamp");
		synchronized (im) {
			for (ImData.Conference c : im.data().conferences) {
				if (c.updateTime > since && (member(c, user) || c.creator == user)) {
					for (byte[] p : im.conferencePackets(user, c, 0)) {
						im.push(user, p);
					}
				}
			}
		}
		return answer(0, "");
	}

	/** sysUniqueConference: one conference of the signer again, by the IM connection */
	private Response syncOne(Request r) {
		JsonObject o = signed(r);
		if (o == null) {
			return answer(1, "签名错误");
		}
		int user = num(o, "userid");
		synchronized (im) {
			ImData.Conference c = find(str(o, "conferenceId"));
			if (c == null || !member(c, user)) {
				return answer(1, "会议不存在");
			}
			for (byte[] p : im.conferencePackets(user, c, 0)) {
				im.push(user, p);
			}
		}
		return answer(0, "");
	}

	/** mobile/launchString: a member reports joining with the conference's code */
	private Response launch(Request r) {
		JsonObject o = signed(r);
		if (o == null) {
			return answer(1, "签名错误");
		}
		int user = num(o, "userid");
		boolean success = num(o, "isSuccess") == 1;
		synchronized (im) {
			ImData.Conference c = find(str(o, "conferenceId"));
			if (c == null || !member(c, user)) {
				return answer(1, "会议不存在");
			}
			String code = str(o, "password");
			if (!code.equals(c.mbrCode) && !code.equals(c.hostCode)) {
				return answer(1, "会议密码错误");
			}
			launches.add(c.id + " " + user + " " + success);
			if (success && c.status != 2) {
				c.status = 2;
				c.updateType = 2;
				c.updateTime = ImServer.now();
				push(c, user);
			}
		}
		return answer(0, "");
	}

	/** param/getAuvt: the voice modes of the signer's conference account */
	private Response auvt(Request r) {
		JsonObject o = signed(r);
		if (o == null) {
			return answer(1, "签名错误");
		}
		ImData.ConfAccount a = im.data().confAccounts.get(num(o, "userid"));
		if (a == null) {
			return answer(1, "没有会议帐号");
		}
		Map<String, Integer> v = new LinkedHashMap<String, Integer>();
		v.put("auvt", a.auvt);
		v.put("voiceType", a.voiceType);
		return answer(0, v);
	}

	/** cloudFilesService/download: a file of a conference to one of its members */
	private Response download(Request r) {
		String userid = r.param("userid");
		String t = r.param("t");
		if (userid == null || t == null || !md5(userid + t + t + SALT).equals(r.param("mdkey"))) {
			return new Response(403, "text/plain;charset=UTF-8", "签名错误".getBytes(StandardCharsets.UTF_8));
		}
		synchronized (im) {
			ImData.Conference c = find(String.valueOf(r.param("conferenceId")));
			if (c != null && member(c, Integer.parseInt(userid))) {
				for (String[] file : c.files) {
					if (file[0].equals(r.param("token"))) {
						int size = file.length > 2 ? Integer.parseInt(file[2].trim()) : 0;
						byte[] b = new byte[size];
						byte[] name = (file.length > 1 ? file[1] : file[0]).getBytes(StandardCharsets.UTF_8);
						for (int i = 0; i < size; i++) {
							b[i] = name[i % name.length];
						}
						return Response.bytes("application/octet-stream", b);
					}
				}
			}
		}
		return Response.notFound();
	}

	/** translate/get?query&from&to */
	private Response translate(Request r) {
		String query = r.param("query");
		String text = im.data().translations.get(r.param("from") + "|" + r.param("to") + "|" + query);
		return text == null ? answer(1, query == null ? "" : query) : answer(0, text);
	}
}
