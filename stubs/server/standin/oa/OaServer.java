/*
 * Stand-in for the OA portal server the app calls (the URL table cn.mirero.app.gw.net.OARequestConst):
 * device registration, login, user info and working days, avatar upload, start advert, home
 * background, service lists by container and their unread counts, service messages with menus and
 * receipt marks, notices by category, newspaper and news, update check, feedback with log upload and
 * the user's feedback list, contacts, unpushed messages, usage logs, and the files those replies
 * name (images, update packages) and the pages they link to (a browser whose login has ended is sent
 * to the login error page).
 * It answers from stubs/server/data/oa.json and keeps what the app changes in memory: registered
 * devices, logins and their tokens, read and receipt marks, pushed flags, feedback, uploads, logs.
 */
package standin.oa;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import standin.Backend;
import standin.Backend.Request;
import standin.Backend.Response;

public final class OaServer {

	/** The OA host and base address as OARequestConst names them (release state). */
	public static final String HOST = "app.corp.example";
	public static final String BASE = "https://" + HOST + "/oa3v/";
	static final String FILES = BASE + "files/";
	/** The news host (OfficeHome.OAHOME_OANEWS_URL). */
	static final String NEWS_HOST = "www.corp.example";

	private static final String[] PUBLIC_CONTAINERS = { "APPHOME", "WANDA_FRIEND" };

	private static volatile OaServer current;

	private final JsonObject data;
	private final PrivateKey rsaKey;
	private final SecureRandom random = new SecureRandom();

	/** A login: the tokens handed out by m/ssoLogin.html. */
	public static final class Session {
		public final String userId, vid, signature, requestTs, authNum, authToken, authMac;

		Session(String userId, String vid, String signature, String requestTs, String authNum, String authToken,
				String authMac) {
			this.userId = userId;
			this.vid = vid;
			this.signature = signature;
			this.requestTs = requestTs;
			this.authNum = authNum;
			this.authToken = authToken;
			this.authMac = authMac;
		}
	}

	private final Map<String, String> vidByDevice = new HashMap<>();
	private final Map<String, String> userByVid = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, String> userBySignature = new HashMap<>();
	private final Map<String, Set<String>> readNotices = new HashMap<>();
	private final Map<String, Set<String>> receivedMessages = new HashMap<>();
	private final Map<String, Set<String>> newspaperRead = new HashMap<>();
	private final Set<String> replyCodes = new HashSet<>();
	private final Set<String> pushed = new HashSet<>();
	private final List<JsonObject> pushMessages = new ArrayList<>();
	private final List<JsonObject> feedbacks = new ArrayList<>();
	private final Map<String, byte[]> portraits = new HashMap<>();
	private final Map<String, byte[]> fileCache = new HashMap<>();
	private int vidCount, replyCount, portraitCount;

	/** Usage logs received (api/addLog.html), each with all its fields, oldest first. */
	public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
	/** Log files received (api/upload.do): name, size, bytes, time. */
	public final List<Map<String, Object>> logUploads = new CopyOnWriteArrayList<>();

	OaServer(JsonObject data, PrivateKey rsaKey) {
		this.data = data;
		this.rsaKey = rsaKey;
		for (JsonElement e : arr(data, "push")) {
			pushMessages.add(e.getAsJsonObject().deepCopy());
		}
		for (JsonElement e : arr(data, "feedback")) {
			feedbacks.add(e.getAsJsonObject().deepCopy());
		}
	}

	/** Registers the OA routes on the backend (called from standin.Modules). */
	public static OaServer install(Backend b) throws Exception {
		JsonObject data = Backend.data("oa.json");
		String keyFile = str(data, "rsaPrivateKey");
		PrivateKey key = null;
		if (keyFile != null && new File(Backend.DATA, keyFile).isFile()) {
			key = readPrivateKey(new File(Backend.DATA, keyFile));
		}
		OaServer s = new OaServer(data, key);
		s.routes(b);
		current = s;
		return s;
	}

	/** The server installed last, so that a run can look at or change its state. */
	public static OaServer current() {
		return current;
	}

	/** The live data (oa.json as read); a run may change it, e.g. the update version or the advert. */
	public JsonObject data() {
		return data;
	}

	/**
	 * Changes the address (appUrl) of the service with the name, e.g. to an action with a query;
	 * returns the address it had. For runs in a sandbox, which cannot share gson's classes with this one.
	 */
	public synchronized String serviceUrl(String serviceName, String appUrl) {
		JsonObject svc = find(arr(data, "services"), "serviceName", serviceName);
		String old = str(svc, "appUrl");
		svc.addProperty("appUrl", appUrl);
		return old;
	}

	private interface Handler {
		Object handle(Request r) throws Exception;
	}

	private void on(Backend b, String host, String path, Handler h) {
		b.route(host, path, r -> {
			Object o;
			synchronized (this) {
				o = h.handle(r);
			}
			return o == null ? Response.notFound() : o instanceof Response ? (Response) o : Response.json(o);
		});
	}

	private void routes(Backend b) {
		String o = "/oa3v/";
		on(b, HOST, o + "m/reg.html", this::register);
		on(b, HOST, o + "m/ssoLogin.html", this::login);
		on(b, HOST, o + "h/advert.html", this::advert);
		on(b, HOST, o + "h/background.html", this::background);
		on(b, HOST, o + "api/service/list.html", this::serviceList);
		on(b, HOST, o + "api/service/synccount.html", this::syncCount);
		on(b, HOST, o + "api/service/content/list.html", this::serviceContent);
		on(b, HOST, o + "api/service/content/isread.html", this::received);
		on(b, HOST, o + "api/service/menu.html", this::serviceMenu);
		on(b, HOST, o + "api/service/menu/message.html", this::menuMessage);
		on(b, HOST, o + "oa/oanotice.html", this::notices);
		on(b, HOST, o + "oa/noticedetail.html", this::noticeDetail);
		on(b, HOST, o + "user/userinfo.html", this::userInfo);
		on(b, HOST, o + "user/workingdays.html", this::workingDays);
		on(b, HOST, o + "upload/uploadportrait.html", this::uploadPortrait);
		on(b, HOST, o + "util/checkupate.html", this::checkUpdate);
		on(b, HOST, o + "h/addfeedback.html", this::addFeedback);
		on(b, HOST, o + "api/internal/feedback/load.html", this::loadFeedback);
		on(b, HOST, o + "api/upload.do", this::uploadLog);
		on(b, HOST, o + "api/addLog.html", this::addLog);
		on(b, HOST, o + "api/message/readunpush.html", this::readUnpush);
		on(b, HOST, "/getmessage/api/message/unpush.html", this::unpush);
		on(b, HOST, o + "ehr/getSubOrgs.html", this::subOrgs);
		on(b, HOST, o + "ehr/getContacts.html", this::searchContacts);
		on(b, HOST, o + "ehr/getContactInfo.html", this::contactInfo);
		on(b, HOST, o + "files/", this::file);
		on(b, HOST, o + "page.html", this::page);
		on(b, HOST, o + "userautherror.jsp", r -> html("登录已失效", str(data, "company"), "登录已失效，请重新登录。"));
		on(b, HOST, "/newspaper/news/newslist", this::newspaper);
		on(b, HOST, "/newspaper/news/readnews", this::newspaperRead);
		on(b, HOST, "/newspaper/front/news", this::newspaperPage);
		on(b, NEWS_HOST, "/api.php", this::news);
	}

	// ---------------------------------------------------------------- device and login

	/** m/reg.html: the same device (devid) keeps its vid. */
	private Object register(Request r) {
		String devid = p(r, "devid");
		String vid = devid == null ? null : vidByDevice.get(devid);
		if (vid == null) {
			vid = newVid(devid);
		}
		return obj("status", "0", "msg", "注册成功", "vid", vid);
	}

	private String newVid(String devid) {
		String vid = String.format("V%08d", ++vidCount);
		if (devid != null) {
			vidByDevice.put(devid, vid);
		}
		return vid;
	}

	/** m/ssoLogin.html: status "0" with the tokens, "1" with the package URL when too old, else "2". */
	private Object login(Request r) {
		String name = p(r, "username");
		String password = p(r, "password");
		if (name == null || password == null) {
			return obj("status", "2", "msg", "请输入用户名和密码");
		}
		JsonObject u = user(name);
		if (u == null || !passwordMatches(str(u, "password"), password)) {
			return obj("status", "2", "msg", "用户名或密码错误");
		}
		String version = p(r, "appversion");
		JsonObject update = data.getAsJsonObject("update");
		String min = str(update, "minVersion");
		if (min != null && !min.isEmpty() && version != null && compareVersions(version, min) < 0) {
			return obj("status", "1", "msg", str(update, "msg"), "url", fileUrl(str(update, "file")));
		}
		String userId = str(u, "userId");
		String vid = p(r, "vid");
		if (vid == null) {
			vid = newVid(p(r, "appkey"));
		}
		Session old = sessions.get(userId);
		if (old != null) {
			userBySignature.remove(old.signature);
		}
		Session s = new Session(userId, vid, hex(20), Long.toString(System.currentTimeMillis()), str(u, "nameId"),
				hex(16), hex(8));
		sessions.put(userId, s);
		userBySignature.put(s.signature, userId);
		userByVid.put(vid, userId);
		return obj("status", "0", "msg", "登录成功", "vid", vid, "userId", userId, "AuthUser_AuthNum", s.authNum,
				"AuthUser_AuthToken", s.authToken, "AuthUser_AuthMAC", s.authMac, "devid", p(r, "appkey"),
				"appKey", p(r, "appkey"), "appVerion", version, "requestTs", s.requestTs, "signature", s.signature);
	}

	/** The password as stored, or RSA-encrypted with the app's public key (Base64, maybe URL-encoded). */
	private boolean passwordMatches(String expected, String sent) {
		if (expected == null) {
			return false;
		}
		if (expected.equals(sent)) {
			return true;
		}
		if (rsaKey == null) {
			return false;
		}
		for (String form : new String[] { sent, URLDecoder.decode(sent.replace("+", "%2B"), StandardCharsets.UTF_8) }) {
			try {
				byte[] cipherText = Base64.getMimeDecoder().decode(form.replace(' ', '+'));
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, rsaKey);
				if (expected.equals(new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8))) {
					return true;
				}
			} catch (Exception notEncrypted) {
				// not a cipher text of this key
			}
		}
		return false;
	}

	/** The current login of a user, or null. */
	public synchronized Session session(String user) {
		JsonObject u = user(user);
		return u == null ? null : sessions.get(str(u, "userId"));
	}

	/** Ends a user's login, as a timeout or a login elsewhere would: that user's next request gets -99. */
	public synchronized void expireSession(String user) {
		Session s = session(user);
		if (s != null) {
			sessions.remove(s.userId);
			userBySignature.remove(s.signature);
		}
	}

	/** A request that carries a signature no login holds (any more) gets status -99. */
	private JsonObject expired(Request r) {
		String signature = p(r, "signature");
		if (signature != null && !userBySignature.containsKey(signature)) {
			return obj("status", -99, "msg", "登录已失效，请重新登录");
		}
		return null;
	}

	// ---------------------------------------------------------------- advert and home

	/** h/advert.html: the advert in force, or an empty reply when there is none. */
	private Object advert(Request r) {
		JsonObject a = data.getAsJsonObject("advert");
		long now = System.currentTimeMillis();
		if (a == null || num(a, "state") != 1 || now < num(a, "starttime") || now > num(a, "endtime")) {
			return Response.json("");
		}
		JsonObject out = a.deepCopy();
		out.remove("file");
		out.addProperty("advertimageurl", fileUrl(str(a, "file")));
		return out;
	}

	/** h/background.html: type 1 day, 0 night. */
	private Object background(Request r) {
		JsonObject bg = data.getAsJsonObject("backgrounds");
		String file = "1".equals(p(r, "type")) ? str(bg, "day") : str(bg, "night");
		return obj("status", 0, "msg", "", "backgroundurl", fileUrl(file));
	}

	// ---------------------------------------------------------------- services

	/** api/service/list.html: the services of a container the user may see (also the office-home adverts). */
	private Object serviceList(Request r) {
		String code = p(r, "containercode");
		if (code == null) {
			return obj("status", 1, "msg", "缺少容器编码 containercode");
		}
		if (!isPublic(code)) {
			JsonObject e = expired(r);
			if (e != null) {
				return e;
			}
		}
		return obj("status", 0, "msg", "", "data", containerItems(code, userId(p(r, "employeeid"))));
	}

	/** api/service/synccount.html: the unread count of each service of a container. */
	private Object syncCount(Request r) {
		JsonObject e = expired(r);
		if (e != null) {
			return e;
		}
		String code = p(r, "containercode");
		if (code == null) {
			return obj("status", 1, "msg", "缺少容器编码 containercode");
		}
		String uid = userId(p(r, "employeeid"));
		JsonArray out = new JsonArray();
		for (JsonElement el : containerItems(code, uid)) {
			JsonObject item = el.getAsJsonObject();
			out.add(obj("appcode", str(item, "appcode"), "count", str(item, "count"), "containerCode", code));
		}
		return obj("status", 0, "msg", "", "data", out);
	}

	private static boolean isPublic(String code) {
		for (String c : PUBLIC_CONTAINERS) {
			if (c.equals(code)) {
				return true;
			}
		}
		return false;
	}

	private JsonArray containerItems(String code, String uid) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement el : arr(data, "services")) {
			JsonObject s = el.getAsJsonObject();
			if (contains(s.getAsJsonArray("containers"), code) && visible(s, uid)) {
				list.add(s);
			}
		}
		list.sort(Comparator.comparingLong(s -> num(s, "orderNo")));
		JsonArray out = new JsonArray();
		for (JsonObject s : list) {
			JsonObject item = s.deepCopy();
			item.remove("containers");
			item.remove("users");
			item.addProperty("iconurl", fileUrl(str(s, "iconurl")));
			if (str(s, "downloadUrl") != null) {
				item.addProperty("downloadUrl", fileUrl(str(s, "downloadUrl")));
			}
			item.addProperty("containerCode", code);
			item.addProperty("count", Integer.toString(unread(str(s, "appcode"), uid)));
			item.addProperty("lastMsgTime", lastMessageTime(str(s, "appcode"), uid));
			out.add(item);
		}
		return out;
	}

	private static boolean visible(JsonObject s, String uid) {
		JsonArray users = s.getAsJsonArray("users");
		return users == null || (uid != null && contains(users, uid));
	}

	/** Unread notices for the notice service, else the service's messages the user has not received. */
	private int unread(String appcode, String uid) {
		if (uid == null || appcode == null) {
			return 0;
		}
		int n = 0;
		if (appcode.equals(str(data, "noticeAppcode"))) {
			Set<String> read = readNotices.getOrDefault(uid, Set.of());
			for (JsonElement el : arr(data, "notices")) {
				if (!read.contains(str(el.getAsJsonObject(), "id"))) {
					n++;
				}
			}
			return n;
		}
		return pendingMessages(appcode, uid).size();
	}

	private long lastMessageTime(String appcode, String uid) {
		long last = 0;
		for (JsonObject m : messages(appcode, uid)) {
			last = Math.max(last, num(m, "datetime"));
		}
		return last;
	}

	/** The service's messages meant for the user, oldest first. */
	private List<JsonObject> messages(String appcode, String uid) {
		List<JsonObject> out = new ArrayList<>();
		if (uid == null) {
			return out;
		}
		for (JsonElement el : arr(data, "messages")) {
			JsonObject m = el.getAsJsonObject();
			JsonArray to = m.getAsJsonArray("to");
			if (str(m, "appcode").equals(appcode) && (to == null || contains(to, uid))) {
				out.add(m);
			}
		}
		out.sort(Comparator.comparingLong(m -> num(m, "datetime")));
		return out;
	}

	private List<JsonObject> pendingMessages(String appcode, String uid) {
		Set<String> got = receivedMessages.getOrDefault(uid, Set.of());
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : messages(appcode, uid)) {
			if (!got.contains(str(m, "msgcode"))) {
				out.add(m);
			}
		}
		return out;
	}

	/** api/service/content/list.html: the service's messages the user has not yet confirmed. */
	private Object serviceContent(Request r) {
		JsonObject e = expired(r);
		if (e != null) {
			return e;
		}
		String uid = userId(p(r, "employeeid"));
		if (uid == null) {
			return obj("status", 1, "msg", "用户不存在");
		}
		String appcode = p(r, "serviceresid");
		if (appcode == null) {
			return obj("status", 1, "msg", "缺少服务编码 serviceresid");
		}
		List<JsonObject> pending = pendingMessages(appcode, uid);
		int start = Math.max(0, intParam(r, "start", 0));
		int num = Math.max(1, intParam(r, "num", 10));
		JsonArray out = new JsonArray();
		for (int i = start; i < pending.size() && i < start + num; i++) {
			out.add(contentItem(pending.get(i)));
		}
		return obj("status", 0, "msg", "", "data", out);
	}

	private static JsonObject contentItem(JsonObject m) {
		return obj("type", m.get("type"), "datetime", m.get("datetime"), "msgcode", str(m, "msgcode"), "contents",
				m.get("contents").deepCopy());
	}

	/** api/service/content/isread.html: the app confirms it has received a message. */
	private Object received(Request r) {
		JsonObject e = expired(r);
		if (e != null) {
			return e;
		}
		String uid = userId(p(r, "employeeid"));
		if (uid == null) {
			return obj("status", 1, "msg", "用户不存在");
		}
		String code = p(r, "msgcode");
		if (code == null || (!replyCodes.contains(code) && find(arr(data, "messages"), "msgcode", code) == null)) {
			return obj("status", 1, "msg", "消息不存在");
		}
		receivedMessages.computeIfAbsent(uid, k -> new HashSet<>()).add(code);
		return obj("status", 0, "msg", "");
	}

	/** api/service/menu.html: the service's menu bar. */
	private Object serviceMenu(Request r) {
		JsonObject e = expired(r);
		if (e != null) {
			return e;
		}
		String appcode = p(r, "serviceresid");
		if (appcode == null) {
			return obj("status", 1, "msg", "缺少服务编码 serviceresid");
		}
		JsonObject menus = data.getAsJsonObject("menus");
		JsonArray menu = menus != null && menus.has(appcode) ? menus.getAsJsonArray(appcode).deepCopy() : new JsonArray();
		return obj("status", 0, "msg", "", "data", menu);
	}

	/** api/service/menu/message.html: the reply to a menu item of type 1 (msgcode). */
	private Object menuMessage(Request r) {
		JsonObject e = expired(r);
		if (e != null) {
			return e;
		}
		String code = p(r, "msgcode");
		JsonObject replies = data.getAsJsonObject("menuReplies");
		if (code == null || replies == null || !replies.has(code)) {
			return obj("status", 1, "msg", "没有找到菜单消息");
		}
		JsonObject reply = replies.getAsJsonObject(code);
		String msgcode = code + "-" + (++replyCount);
		replyCodes.add(msgcode);
		JsonArray contents = reply.getAsJsonArray("contents").deepCopy();
		for (JsonElement c : contents) {
			c.getAsJsonObject().addProperty("msgCode", msgcode);
		}
		JsonArray out = new JsonArray();
		out.add(obj("type", reply.get("type"), "datetime", System.currentTimeMillis(), "msgcode", msgcode, "contents",
				contents));
		return obj("status", 0, "msg", "", "data", out);
	}

	// ---------------------------------------------------------------- notices

	/** oa/oanotice.html: type "0" all, "1" group, "2" business, "3" culture; start is the page (from 1). */
	private Object notices(Request r) {
		JsonObject e = expired(r);
		if (e != null) {
			return e;
		}
		String uid = userId(p(r, "employeeid"));
		if (uid == null) {
			return obj("status", 1, "msg", "用户不存在");
		}
		int type = intParam(r, "type", 0);
		if (type < 0 || type > 3) {
			return obj("status", 1, "msg", "未知的公告分类");
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement el : arr(data, "notices")) {
			JsonObject n = el.getAsJsonObject();
			if (type == 0 || num(n, "type") == type) {
				list.add(n);
			}
		}
		list.sort(Comparator.comparingLong((JsonObject n) -> num(n, "datetime")).reversed());
		int page = Math.max(1, intParam(r, "start", 1));
		int num = Math.max(1, intParam(r, "num", 10));
		Set<String> read = readNotices.getOrDefault(uid, Set.of());
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * num; i < list.size() && i < page * num; i++) {
			JsonObject n = list.get(i);
			out.add(obj("docsubject", str(n, "docsubject"), "source", str(n, "source"), "url",
					BASE + "oa/noticedetail.html?id=" + str(n, "id"), "datetime", n.get("datetime"), "isread",
					read.contains(str(n, "id")) ? 1 : 0));
		}
		return obj("status", 0, "msg", "", "appcode", str(data, "noticeAppcode"), "data", out);
	}

	/** oa/noticedetail.html: the notice page; reading it marks it read for the browser's user (cookie userId). */
	private Object noticeDetail(Request r) {
		JsonObject n = find(arr(data, "notices"), "id", p(r, "id"));
		if (n == null) {
			return null;
		}
		if (expiredPage(r)) {
			return authError();
		}
		String uid = userId(cookie(r, "userId"));
		if (uid != null) {
			readNotices.computeIfAbsent(uid, k -> new HashSet<>()).add(str(n, "id"));
		}
		return html(str(n, "docsubject"), str(n, "source") + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date(num(n, "datetime"))), str(n, "content"));
	}

	// ---------------------------------------------------------------- the user

	/** user/userinfo.html */
	private Object userInfo(Request r) {
		JsonObject e = expired(r);
		if (e != null) {
			return e;
		}
		JsonObject u = user(p(r, "userid"));
		if (u == null) {
			return obj("status", 1, "msg", "用户不存在");
		}
		return obj("status", 0, "msg", "", "data", obj("userId", str(u, "userId"), "name", str(u, "name"), "position",
				str(u, "position"), "imageurl", portraitUrl(u), "apartment", str(u, "apartment"), "nameId",
				str(u, "nameId"), "email", str(u, "email"), "mobile", str(u, "mobile"), "tel", str(u, "tel"), "fax",
				str(u, "fax"), "address", str(u, "address")));
	}

	/** user/workingdays.html: the days since the user joined, the day of joining counted. */
	private Object workingDays(Request r) {
		JsonObject e = expired(r);
		if (e != null) {
			return e;
		}
		JsonObject u = user(p(r, "userid"));
		if (u == null) {
			return obj("status", 1, "msg", "用户不存在");
		}
		long days = ChronoUnit.DAYS.between(LocalDate.parse(str(u, "joinDate")), LocalDate.now()) + 1;
		return obj("status", 0, "msg", "", "days", days);
	}

	/** upload/uploadportrait.html: multipart, the image under "imagebytes", the user under "userid". */
	private Object uploadPortrait(Request r) {
		String id = r.param("userid");
		if (id == null || id.isEmpty()) {
			return obj("status", 1, "msg", "缺少参数 userid");
		}
		JsonObject u = user(id);
		if (u == null) {
			return obj("status", 1, "msg", "用户不存在");
		}
		byte[] image = r.files.get("imagebytes");
		if (image == null || image.length == 0) {
			return obj("status", 1, "msg", "没有收到头像文件 imagebytes");
		}
		portraits.put(str(u, "userId"), image);
		portraitCount++;
		return obj("status", 0, "msg", "上传成功", "imageurl", portraitUrl(u));
	}

	private String portraitUrl(JsonObject u) {
		String id = str(u, "userId");
		return FILES + "portrait/" + id + ".png" + (portraits.containsKey(id) ? "?v=" + portraitCount : "");
	}

	// ---------------------------------------------------------------- update, feedback, logs

	/** util/checkupate.html: ifupdate 1 when the app's version is older than the latest. */
	private Object checkUpdate(Request r) {
		JsonObject e = expired(r);
		if (e != null) {
			return e;
		}
		JsonObject update = data.getAsJsonObject("update");
		String version = p(r, "appversion");
		String min = str(update, "minVersion");
		boolean newer = version == null || compareVersions(version, str(update, "version")) < 0;
		boolean force = min != null && !min.isEmpty() && (version == null || compareVersions(version, min) < 0);
		return obj("status", 0, "msg", newer ? str(update, "msg") : "已是最新版本", "ifupdate", newer ? 1 : 0, "ifforce",
				force ? "1" : "0", "url", newer ? fileUrl(str(update, "file")) : "");
	}

	/** h/addfeedback.html */
	private Object addFeedback(Request r) {
		String content = p(r, "content");
		if (content == null || content.trim().isEmpty()) {
			return obj("status", 1, "msg", "反馈内容不能为空");
		}
		String uid = userId(p(r, "userid"));
		JsonObject f = obj("userId", uid == null ? "" : uid, "vid", p(r, "vid"), "email", p(r, "email"), "content",
				content, "isUpload", intParam(r, "is_upload", 0), "createTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "backList", new JsonArray());
		feedbacks.add(f);
		return obj("status", 0, "msg", "提交成功");
	}

	/** api/internal/feedback/load.html: the user's feedback (or, without a user, the device's), newest first. */
	private Object loadFeedback(Request r) {
		JsonObject e = expired(r);
		if (e != null) {
			return e;
		}
		String uid = userId(p(r, "employeeid"));
		String vid = p(r, "vid");
		JsonArray out = new JsonArray();
		for (int i = feedbacks.size() - 1; i >= 0; i--) {
			JsonObject f = feedbacks.get(i);
			String fu = str(f, "userId");
			boolean mine = uid != null ? uid.equals(fu) : (fu == null || fu.isEmpty()) && vid != null
					&& vid.equals(str(f, "vid"));
			if (mine) {
				out.add(obj("content", str(f, "content"), "isUpload", f.get("isUpload"), "createTime",
						str(f, "createTime"), "backList", f.get("backList").deepCopy()));
			}
		}
		return obj("status", 0, "msg", "", "data", out);
	}

	/** The feedback received and seeded, oldest first (userId, vid, email, content, isUpload, createTime). */
	public synchronized List<JsonObject> feedbacks() {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject f : feedbacks) {
			out.add(f.deepCopy());
		}
		return out;
	}

	/** api/upload.do: multipart, a log file under "file". */
	private Object uploadLog(Request r) {
		byte[] file = r.files.get("file");
		if (file == null) {
			return obj("status", 1, "msg", "没有收到日志文件");
		}
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("name", r.fileNames.get("file"));
		u.put("size", file.length);
		u.put("bytes", file);
		u.put("time", System.currentTimeMillis());
		logUploads.add(u);
		return obj("status", 0, "msg", "上传成功", "file", r.fileNames.get("file"));
	}

	/** api/addLog.html: keeps every field sent. */
	private Object addLog(Request r) {
		logs.add(new LinkedHashMap<>(r.params));
		return obj("status", 0, "msg", "");
	}

	// ---------------------------------------------------------------- push

	/** unpush.html?vid=: the messages for the device's user (or for all) not yet pushed to it; now marked pushed. */
	private Object unpush(Request r) {
		String vid = p(r, "vid");
		if (vid == null) {
			return obj("status", 1, "msg", "缺少设备号 vid");
		}
		String uid = userByVid.get(vid);
		JsonArray out = new JsonArray();
		for (JsonObject m : pushMessages) {
			String to = str(m, "to");
			String key = str(m, "messageId") + "@" + vid;
			if (!pushed.contains(key) && ("*".equals(to) || vid.equals(to) || (uid != null && uid.equals(to)))) {
				pushed.add(key);
				out.add(obj("fromSys", str(m, "fromSys"), "message", str(m, "message"), "url", str(m, "url"),
						"messageId", m.get("messageId")));
			}
		}
		return obj("status", 0, "msg", "", "interval", data.get("pushInterval"), "data", out);
	}

	/** api/message/readunpush.html (no longer used by the app): marks one message pushed. */
	private Object readUnpush(Request r) {
		String vid = p(r, "vid");
		String id = p(r, "messageid");
		if (vid == null || id == null) {
			return obj("status", 1, "msg", "缺少参数 vid 或 messageid");
		}
		pushed.add(id + "@" + vid);
		return obj("status", 0, "msg", "");
	}

	/**
	 * Queues a message for PullService's next poll. to: a user, a vid, or "*" for every device;
	 * url: a wdappoa://page?... command. Returns the message id.
	 */
	public synchronized int addPush(String to, String fromSys, String message, String url) {
		int id = 0;
		for (JsonObject m : pushMessages) {
			id = Math.max(id, (int) num(m, "messageId"));
		}
		pushMessages.add(obj("messageId", id + 1, "to", to, "fromSys", fromSys, "message", message, "url", url));
		return id + 1;
	}

	/** Whether a message was handed to a device. */
	public synchronized boolean isPushed(int messageId, String vid) {
		return pushed.contains(messageId + "@" + vid);
	}

	// ---------------------------------------------------------------- newspaper and news

	/** newspaper/news/newslist: the current issue and whether this device has read it (ifread "1"). */
	private Object newspaper(Request r) {
		JsonObject np = data.getAsJsonObject("newspaper");
		String vid = p(r, "vid");
		boolean read = vid != null && newspaperRead.getOrDefault(vid, Set.of()).contains(str(np, "date"));
		return obj("status", 0, "msg", "", "ifread", read ? "1" : "0", "url", newspaperUrl(np));
	}

	/** newspaper/news/readnews?history=yyyyMMdd: this device read that issue. */
	private Object newspaperRead(Request r) {
		JsonObject np = data.getAsJsonObject("newspaper");
		String vid = p(r, "vid");
		if (vid == null) {
			return obj("status", 1, "msg", "缺少设备号 vid");
		}
		String history = p(r, "history");
		if (history == null || !history.equals(str(np, "date").replace("-", ""))) {
			return obj("status", 1, "msg", "没有这一期手机报");
		}
		newspaperRead.computeIfAbsent(vid, k -> new HashSet<>()).add(str(np, "date"));
		return obj("status", 0, "msg", "");
	}

	private static String newspaperUrl(JsonObject np) {
		return "https://" + HOST + "/newspaper/front/news?date=" + str(np, "date");
	}

	private Object newspaperPage(Request r) {
		JsonObject np = data.getAsJsonObject("newspaper");
		return html(str(np, "title"), str(np, "date"), str(np, "content"));
	}

	/** www.corp.example/api.php?op=oa_news */
	private Object news(Request r) {
		if (!"oa_news".equals(p(r, "op"))) {
			return obj("status", 1, "msg", "未知的操作 op");
		}
		return obj("status", 0, "msg", "", "data", arr(data, "news").deepCopy());
	}

	// ---------------------------------------------------------------- contacts

	/** ehr/getSubOrgs.html?orgCode=: the departments and people right under a department. */
	private Object subOrgs(Request r) {
		String code = p(r, "orgCode");
		JsonArray orgs = new JsonArray();
		for (JsonElement el : arr(data, "orgs")) {
			JsonObject o = el.getAsJsonObject();
			if (code != null && code.equals(str(o, "parent"))) {
				orgs.add(obj("orgCode", str(o, "orgCode"), "shortName", str(o, "shortName")));
			}
		}
		JsonArray people = new JsonArray();
		for (JsonElement el : arr(data, "users")) {
			JsonObject u = el.getAsJsonObject();
			if (code != null && code.equals(str(u, "orgCode"))) {
				people.add(employee(u));
			}
		}
		return obj("employees", people, "organizations", orgs);
	}

	/** ehr/getContacts.html?keywords=&pageNum=&pageSize= */
	private Object searchContacts(Request r) {
		String key = p(r, "keywords");
		List<JsonObject> hits = new ArrayList<>();
		for (JsonElement el : arr(data, "users")) {
			JsonObject u = el.getAsJsonObject();
			if (key == null || matches(u, key.trim())) {
				hits.add(u);
			}
		}
		int page = Math.max(1, intParam(r, "pageNum", 1));
		int size = Math.max(1, intParam(r, "pageSize", 20));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) {
			out.add(employee(hits.get(i)));
		}
		return obj("contacts", out, "count", Integer.toString(hits.size()));
	}

	private static boolean matches(JsonObject u, String key) {
		for (String f : new String[] { "name", "username", "position", "apartment", "mobile", "email" }) {
			String v = str(u, f);
			if (v != null && v.toLowerCase().contains(key.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/** ehr/getContactInfo.html?employeeId= */
	private Object contactInfo(Request r) {
		JsonObject u = user(p(r, "employeeId"));
		if (u == null) {
			return obj("msg", "人员不存在");
		}
		return employee(u);
	}

	private JsonObject employee(JsonObject u) {
		return obj("employeeID", str(u, "userId"), "employeeName", str(u, "name"), "userName", str(u, "username"),
				"jobName", str(u, "position"), "orgName", str(u, "apartment"), "orgCode", str(u, "orgCode"),
				"officeEmail", str(u, "email"), "mobile", str(u, "mobile"), "officeTel", str(u, "tel"), "fax",
				str(u, "fax"), "address", str(u, "address"), "photo", FILES + "photo/", "imageurl", portraitUrl(u));
	}

	// ---------------------------------------------------------------- files and pages

	/** files/NAME (GET or POST): images, update packages, portraits (photo/ID.jpg is the same picture). */
	private Object file(Request r) throws Exception {
		String name = r.path.substring(r.path.indexOf("/files/") + 7);
		if (name.startsWith("portrait/") || name.startsWith("photo/")) {
			String id = name.substring(name.indexOf('/') + 1).replaceAll("\\.[a-z]+$", "");
			JsonObject u = user(id);
			if (u == null) {
				return null;
			}
			byte[] b = portraits.get(str(u, "userId"));
			if (b == null) {
				b = png(str(u, "portraitColor"), 200, 200);
			}
			return Response.bytes(b.length > 3 && b[1] == 'P' ? "image/png" : "image/jpeg", b);
		}
		JsonObject files = data.getAsJsonObject("files");
		if (files == null || !files.has(name)) {
			return null;
		}
		byte[] b = fileCache.get(name);
		JsonObject f = files.getAsJsonObject(name);
		if (b == null) {
			b = f.has("apk") ? apk(name, str(f, "apk")) : png(str(f, "color"), (int) num(f, "width"), (int) num(f, "height"));
			fileCache.put(name, b);
		}
		return Response.bytes(f.has("apk") ? "application/vnd.android.package-archive" : "image/png", b)
				.header("Content-Disposition", "attachment; filename=\"" + name + "\"");
	}

	private static byte[] png(String color, int w, int h) throws Exception {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(color == null ? "#9E9E9E" : color).getRGB();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The stand-in update package: a zip archive that names itself and its version (it installs nothing). */
	private static byte[] apk(String name, String version) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((name + "\nversionName=" + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** page.html?id=: the pages the data links to (reports, adverts, service messages, news). */
	private Object page(Request r) {
		JsonObject pages = data.getAsJsonObject("pages");
		String id = p(r, "id");
		if (id == null || pages == null || !pages.has(id)) {
			return null;
		}
		if (expiredPage(r)) {
			return authError();
		}
		JsonObject pg = pages.getAsJsonObject(id);
		return html(str(pg, "title"), str(data, "company"), str(pg, "body"), str(pg, "secondtitle"));
	}

	/** A page asked for by a browser whose signature cookie no login holds (any more). */
	private boolean expiredPage(Request r) {
		String signature = cookie(r, "signature");
		return signature != null && !signature.isEmpty() && !userBySignature.containsKey(signature);
	}

	/** Sends the browser to the login error page (OARequestConst.Browser.LOGIN_URL). */
	private static Response authError() {
		return new Response(302, "text/html", new byte[0]).header("Location", BASE + "userautherror.jsp");
	}

	private static Response html(String title, String sub, String body) {
		return html(title, sub, body, null);
	}

	/** A page; a second title goes in a secondtitle element, which the app's browser shows under the title. */
	private static Response html(String title, String sub, String body, String second) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + (second == null ? "" : "<secondtitle>" + esc(second) + "</secondtitle>")
				+ "<p class=\"sub\">" + esc(sub) + "</p><p>" + esc(body) + "</p></body></html>";
		return Response.bytes("text/html;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- helpers

	/** A user by user id or login name. */
	private JsonObject user(String id) {
		if (id == null) {
			return null;
		}
		for (JsonElement el : arr(data, "users")) {
			JsonObject u = el.getAsJsonObject();
			if (id.equals(str(u, "userId")) || id.equals(str(u, "username"))) {
				return u;
			}
		}
		return null;
	}

	private String userId(String id) {
		JsonObject u = user(id);
		return u == null ? null : str(u, "userId");
	}

	/** A file name of the data becomes its address under files/; full addresses stay as they are. */
	private static String fileUrl(String name) {
		return name == null || name.contains("://") ? name : FILES + name;
	}

	/** A parameter; empty and "null" (what the app sends for a value it lacks) count as absent. */
	private static String p(Request r, String name) {
		String v = r.param(name);
		return v == null || v.isEmpty() || "null".equals(v) ? null : v;
	}

	private static int intParam(Request r, String name, int def) {
		try {
			String v = p(r, name);
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String cookie(Request r, String name) {
		String c = r.header("Cookie");
		if (c == null) {
			return null;
		}
		for (String part : c.split(";")) {
			int i = part.indexOf('=');
			if (i > 0 && part.substring(0, i).trim().equals(name)) {
				return URLDecoder.decode(part.substring(i + 1).trim(), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/** Compares dotted versions number by number ("1.10" > "1.9"); missing parts count as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("[^0-9]+");
		String[] y = b.trim().split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	static PrivateKey readPrivateKey(File f) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("-----")) {
				sb.append(line.trim());
			}
		}
		return KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(sb.toString())));
	}

	private static JsonArray arr(JsonObject o, String k) {
		JsonArray a = o.getAsJsonArray(k);
		return a == null ? new JsonArray() : a;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static long num(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	private static boolean contains(JsonArray a, String v) {
		if (a == null) {
			return false;
		}
		for (JsonElement e : a) {
			if (v.equals(e.getAsString())) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		if (value == null) {
			return null;
		}
		for (JsonElement e : a) {
			if (value.equals(str(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A JSON object from key, value pairs; null values are left out. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v == null) {
				continue;
			} else if (v instanceof JsonElement) {
				o.add(k, (JsonElement) v);
			} else if (v instanceof Number) {
				o.add(k, new JsonPrimitive((Number) v));
			} else if (v instanceof Boolean) {
				o.add(k, new JsonPrimitive((Boolean) v));
			} else {
				o.add(k, new JsonPrimitive(v.toString()));
			}
		}
		return o;
	}
}
