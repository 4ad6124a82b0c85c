package standin.im;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the service accounts (服务号) of the IM server: the platform records of the data.
 * Each login gets the list of accounts (In0100) and then the messages the accounts published while
 * the user was away; {@link #publish} sends an account's message (In0099: JSON of ToUserName,
 * FromUserName the account id, CreateTime, content) to every user. A user's answer (Out0097, the
 * account named by the request id as the app sends it, the text plain or as a message XML with a
 * content element) is answered by the account: the answer of its first platformanswer record
 * whose keyword the text holds, else the list of its keywords.
 */
public final class Platforms {

	private static final Pattern CONTENT = Pattern.compile("<content>(.*?)</content>", Pattern.DOTALL);

	private final ImServer im;
	/** user id to messages not yet delivered */
	private final Map<Integer, List<byte[]>> pending = new HashMap<Integer, List<byte[]>>();
	/** answers the accounts got: "user pid text", newest last (for runs) */
	public final List<String> answers = new ArrayList<String>();

	private Platforms(ImServer im) {
		this.im = im;
	}

	public static Platforms install(ImServer im) {
		Platforms p = new Platforms(im);
		synchronized (im) {
			im.platforms = p;
		}
		return p;
	}

	/** the list of accounts, then what waits for the user */
	void onLogin(int userId) {
		ImData data = im.data();
		Packet p = new Packet(100).i32(ImServer.now()).i16(data.platforms.size());
		for (ImData.Platform a : data.platforms.values()) {
			p.i32(a.id).str(a.code, 50).str(a.name, 100).str(a.desc, 200).str(a.image, 200).i8(1).i8(1).i8(1);
		}
		im.push(userId, p.bytes());
		List<byte[]> waiting = pending.remove(userId);
		if (waiting != null) {
			for (byte[] m : waiting) {
				im.push(userId, m);
			}
		}
	}

	private byte[] message(int pid, int userId, String content) {
		ImData.User u = im.data().users.get(userId);
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("ToUserName", u == null ? "" : u.code);
		m.put("FromUserName", String.valueOf(pid));
		m.put("CreateTime", String.valueOf(ImServer.now()));
		m.put("content", content);
		return new Packet(99).text(new Gson().toJson(m)).bytes();
	}

	private void send(int pid, int userId, String content) {
		byte[] m = message(pid, userId, content);
		if (!im.push(userId, m)) {
			List<byte[]> list = pending.get(userId);
			if (list == null) {
				list = new ArrayList<byte[]>();
				pending.put(userId, list);
			}
			list.add(m);
		}
	}

	/** An account's message to all its users: live, or at their next login. */
	public void publish(int pid, String content) {
		synchronized (im) {
			for (int userId : im.data().users.keySet()) {
				send(pid, userId, content);
			}
		}
	}

	void onAnswer(int userId, int pid, String text) {
		ImData.Platform a = im.data().platforms.get(pid);
		if (a == null) {
			return;
		}
		Matcher m = CONTENT.matcher(text);
		if (m.find()) {
			text = m.group(1);
		}
		answers.add(userId + " " + pid + " " + text);
		String reply = null;
		for (Map.Entry<String, String> e : a.answers.entrySet()) {
			if (text.contains(e.getKey())) {
				reply = e.getValue();
				break;
			}
		}
		if (reply == null) {
			reply = "请回复：" + String.join("、", a.answers.keySet());
		}
		send(pid, userId, reply);
	}
}
