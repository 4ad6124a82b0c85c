package standin.im;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's company data, read from a plain text file: one record per line, fields
 * separated by '|', '#' starts a comment. The record kinds are described in data/im-data.txt.
 */
final class ImData {

	static final class Dept {
		int id;
		int parent;
		String name;
		String nameEn;
		int sequence;
		String phone;
	}

	static final class User {
		int id;
		String code;
		String password;
		String name;
		String nameEn;
		int sex;
		int[] depts;
		String position;
		String tel;
		String phone;
		String email;
		String sign;
		String hometel = "";
		String emergencytel = "";
		String fax = "";
		String address = "";
		/** 0 normal, 1 forbidden */
		int state;
		int albumTime;
		/** rank, work and region ids (0: none) */
		int rank, work, region;
		/** time of the last change to this user's data */
		int updateTime;
		int syncType;
	}

	/** a rank, a work or a region (whose parent is 0 for a country) */
	static final class Attr {
		int id;
		int parent;
		String name;
	}

	static final class FixGroup {
		String id;
		int creator;
		String name;
		String notice;
		int[] members;
		int time;
	}

	static final class VirtualGroup {
		String id;
		int mainUser;
		int[] members;
		int time;
		String waiting;
		String hangup;
		String oncall;
	}

	static final class Conference {
		String id;
		String title;
		int creator;
		String creatorAcct;
		int start;
		int end;
		String location;
		int[] members;
		/** token, name, size per file */
		List<String[]> files = new ArrayList<String[]>();
		String remark;
		// the conference middleware's state (standin.im.Middleware)
		String hostCode = "";
		String mbrCode = "";
		/** 0 offline, 1 online (video) */
		int type;
		/** 1 booked, 2 in progress, 4 ended */
		int status = 1;
		/** the last change: 1 added, 2 modified, 3 cancelled */
		int updateType = 1;
		int updateTime;
		final Set<Integer> accepted = new LinkedHashSet<Integer>();
	}

	/** a service account (服务号) and its messages */
	static final class Platform {
		int id;
		String code;
		String name;
		String desc;
		String image;
		/** keyword, answer */
		final Map<String, String> answers = new LinkedHashMap<String, String>();
	}

	static final class ConfAccount {
		String confUserId;
		String password;
		/** the voice modes the conference SDK offers (param/getAuvt): allowed, preferred */
		int auvt = 7;
		int voiceType;
	}

	int companyId;
	String companyName = "";
	/** time stamp of the org data (departments and department-user links) */
	int orgTime;
	int defaultShowLevel;
	String version = "";
	String upgradeUrl = "";
	/** what the newest version brings, one line each */
	final List<String> upgradeNotes = new ArrayList<String>();
	final Map<Integer, Dept> depts = new LinkedHashMap<Integer, Dept>();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** user id -> purview ids granted at login */
	final Map<Integer, int[]> purviews = new HashMap<Integer, int[]>();
	/** dept id, show level */
	final List<int[]> hiddenDepts = new ArrayList<int[]>();
	final List<VirtualGroup> virtualGroups = new ArrayList<VirtualGroup>();
	final List<FixGroup> fixGroups = new ArrayList<FixGroup>();
	final List<Conference> conferences = new ArrayList<Conference>();
	final Map<Integer, ConfAccount> confAccounts = new HashMap<Integer, ConfAccount>();
	final Map<Integer, Platform> platforms = new LinkedHashMap<Integer, Platform>();
	/** "from|to|text" to its translation */
	final Map<String, String> translations = new HashMap<String, String>();
	/** the robot's answers: keyword, answer */
	final Map<String, String> robotAnswers = new LinkedHashMap<String, String>();
	/** the robot's menu, one entry per line */
	final List<String> robotMenu = new ArrayList<String>();
	/** id, id type, hide type */
	final List<int[]> specials = new ArrayList<int[]>();
	/** special id, white id, id type */
	final List<int[]> whites = new ArrayList<int[]>();
	int specialTime;
	final List<Attr> ranks = new ArrayList<Attr>();
	final List<Attr> works = new ArrayList<Attr>();
	final List<Attr> regions = new ArrayList<Attr>();
	/** user id -> purview id -> its parameter (a limit) */
	final Map<Integer, Map<Integer, Integer>> purviewParams = new HashMap<Integer, Map<Integer, Integer>>();
	/** user id -> roam type -> ids */
	final Map<Integer, Map<Integer, Set<Integer>>> roam = new HashMap<Integer, Map<Integer, Set<Integer>>>();

	static ImData load(File file) throws IOException {
		ImData data = new ImData();
		int lineNo = 0;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			lineNo++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			try {
				data.add(f);
			} catch (RuntimeException e) {
				throw new IOException(file + ":" + lineNo + ": " + e, e);
			}
		}
		return data;
	}

	private void add(String[] f) {
		switch (f[0]) {
		case "company":
			companyId = num(f[1]);
			companyName = f[2];
			orgTime = num(f[3]);
			defaultShowLevel = num(f[4]);
			break;
		case "version":
			version = f[1];
			upgradeUrl = f[2];
			break;
		case "upgradenote":
			upgradeNotes.add(f[1]);
			break;
		case "dept": {
			Dept d = new Dept();
			d.id = num(f[1]);
			d.parent = num(f[2]);
			d.name = f[3];
			d.nameEn = f[4];
			d.sequence = num(f[5]);
			d.phone = f[6];
			depts.put(d.id, d);
			break;
		}
		case "user": {
			User u = new User();
			u.id = num(f[1]);
			u.code = f[2];
			u.password = f[3];
			u.name = f[4];
			u.nameEn = f[5];
			u.sex = num(f[6]);
			u.depts = nums(f[7]);
			u.position = f[8];
			u.tel = f[9];
			u.phone = f[10];
			u.email = f[11];
			u.sign = f[12];
			u.state = num(f[13]);
			u.updateTime = orgTime;
			users.put(u.id, u);
			break;
		}
		case "hidedept":
			hiddenDepts.add(new int[] { num(f[1]), num(f[2]) });
			break;
		case "vgroup": {
			VirtualGroup g = new VirtualGroup();
			g.id = f[1];
			g.mainUser = num(f[2]);
			g.members = nums(f[3]);
			g.time = num(f[4]);
			g.waiting = f[5];
			g.hangup = f[6];
			g.oncall = f[7];
			virtualGroups.add(g);
			break;
		}
		case "fixgroup": {
			FixGroup g = new FixGroup();
			g.id = f[1];
			g.creator = num(f[2]);
			g.name = f[3];
			g.notice = f[4];
			g.members = nums(f[5]);
			g.time = num(f[6]);
			fixGroups.add(g);
			break;
		}
		case "conference": {
			Conference c = new Conference();
			c.id = f[1];
			c.title = f[2];
			c.creator = num(f[3]);
			c.creatorAcct = f[4];
			c.start = num(f[5]);
			c.end = num(f[6]);
			c.location = f[7];
			c.members = nums(f[8]);
			for (String file : f[9].split(";")) {
				if (!file.isEmpty()) {
					c.files.add(file.split(":", 3));
				}
			}
			c.remark = f[10];
			c.updateTime = orgTime;
			for (int m : c.members) {
				c.accepted.add(m);
			}
			conferences.add(c);
			break;
		}
		case "confaccount": {
			ConfAccount a = new ConfAccount();
			a.confUserId = f[2];
			a.password = f[3];
			if (f.length > 5) {
				a.auvt = num(f[4]);
				a.voiceType = num(f[5]);
			}
			confAccounts.put(num(f[1]), a);
			break;
		}
		case "platform": {
			Platform p = new Platform();
			p.id = num(f[1]);
			p.code = f[2];
			p.name = f[3];
			p.desc = f[4];
			p.image = f[5];
			platforms.put(p.id, p);
			break;
		}
		case "platformanswer":
			platforms.get(num(f[1])).answers.put(f[2], f[3]);
			break;
		case "translate":
			translations.put(f[1] + "|" + f[2] + "|" + f[3], f[4]);
			translations.put(f[2] + "|" + f[1] + "|" + f[4], f[3]);
			break;
		case "robot":
			robotAnswers.put(f[1], f[2]);
			break;
		case "robotmenu":
			robotMenu.add(f[1]);
			break;
		case "special":
			specials.add(new int[] { num(f[1]), num(f[2]), num(f[3]) });
			specialTime = Math.max(specialTime, orgTime);
			break;
		case "white":
			whites.add(new int[] { num(f[1]), num(f[2]), num(f[3]) });
			specialTime = Math.max(specialTime, orgTime);
			break;
		case "purview":
			purviews.put(num(f[1]), nums(f[2]));
			break;
		case "purviewparam": {
			Map<Integer, Integer> params = purviewParams.get(num(f[1]));
			if (params == null) {
				params = new HashMap<Integer, Integer>();
				purviewParams.put(num(f[1]), params);
			}
			params.put(num(f[2]), num(f[3]));
			break;
		}
		case "roam": {
			Set<Integer> ids = roamSet(num(f[1]), num(f[2]));
			for (int id : nums(f[3])) {
				ids.add(id);
			}
			break;
		}
		case "rank":
		case "work":
		case "region": {
			// rank and work: id|name|users; region: id|parent|name|users
			int i = f[0].equals("region") ? 1 : 0;
			Attr a = new Attr();
			a.id = num(f[1]);
			a.parent = i == 1 ? num(f[2]) : 0;
			a.name = f[2 + i];
			for (int id : nums(f[3 + i])) {
				User u = users.get(id);
				if (f[0].equals("rank")) {
					u.rank = a.id;
				} else if (f[0].equals("work")) {
					u.work = a.id;
				} else {
					u.region = a.id;
				}
			}
			(f[0].equals("rank") ? ranks : f[0].equals("work") ? works : regions).add(a);
			break;
		}
		default:
			throw new IllegalArgumentException("unknown record " + f[0]);
		}
	}

	Set<Integer> roamSet(int userId, int type) {
		Map<Integer, Set<Integer>> byType = roam.get(userId);
		if (byType == null) {
			byType = new HashMap<Integer, Set<Integer>>();
			roam.put(userId, byType);
		}
		Set<Integer> ids = byType.get(type);
		if (ids == null) {
			ids = new LinkedHashSet<Integer>();
			byType.put(type, ids);
		}
		return ids;
	}

	/** login names are compared without case, as the client lower-cases them */
	User findUser(String code) {
		for (User u : users.values()) {
			if (u.code.equalsIgnoreCase(code)) {
				return u;
			}
		}
		return null;
	}

	/** the newest user change */
	int userTime() {
		int t = orgTime;
		for (User u : users.values()) {
			t = Math.max(t, u.updateTime);
		}
		return t;
	}

	int albumTime() {
		int t = 0;
		for (User u : users.values()) {
			t = Math.max(t, u.albumTime);
		}
		return t;
	}

	int fixGroupTime() {
		int t = 0;
		for (FixGroup g : fixGroups) {
			t = Math.max(t, g.time);
		}
		return t;
	}

	private static int num(String s) {
		s = s.trim();
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	private static int[] nums(String s) {
		s = s.trim();
		if (s.isEmpty()) {
			return new int[0];
		}
		String[] parts = s.split(",");
		int[] v = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			v[i] = num(parts[i]);
		}
		return v;
	}
}
