/*
 * Stand-in backend, meeting-room booking: answers the meeting API the app calls through
 * cn.mirero.app.gw.meeting.business (Conference, Login) from stubs/server/data/meeting.json.
 *
 * - clientLogin (POST .../mobileOffice_if_v1_2/clientLogin?loginName=&passwd=&time=, passwd the
 *   password RSA-encrypted with the asset java_rsa_public_key.pem, Base64 with line breaks, URL-encoded)
 *   checks the password with the private key stubs/server/data/meeting_rsa_private_key.pem and
 *   answers with the response header sessionId.
 * - The twelve GET endpoints under .../mobileOffice_if_v1_2/meeting/ need that sessionId as request
 *   header and loginName naming the same user; otherwise HTTP 401. Their fixed passwd is not checked
 *   (it is not encrypted with this key pair).
 * - A day is booked in half hours from 8:00 to 18:00 (local time); a slot is taken when a booking
 *   overlaps it. Bookings are kept in memory for the run.
 */
package standin.meeting;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import standin.Backend;
import standin.meeting.MeetingData.Booking;
import standin.meeting.MeetingData.Building;
import standin.meeting.MeetingData.Floor;
import standin.meeting.MeetingData.Room;
import standin.meeting.MeetingData.User;

public final class MeetingServer {

	/** The server's clock (null: the system clock and time zone); a run may set one before Backend.start(). */
	public static volatile Clock clock;

	static final String LOGIN_PATH = "/mobileOffice_if_v1_2/clientLogin";
	static final String MEETING_PATH = "/mobileOffice_if_v1_2/meeting/";
	/** clientLogin: BaseApplication's base and OARequestConst.Meeting.MEETING_lOGIN_URL */
	static final String[] LOGIN_HOSTS = { "app.oa-office.example", "app.corp.example" };
	/** the meeting API: Conference's base and OARequestConst.Meeting.MEETING_BOOK_URL */
	static final String[] MEETING_HOSTS = { "app.office-portal.example", "app.corp.example" };

	static final int FIRST_HOUR = 8;
	/** half hours from 8:00 to 18:00 */
	static final int SLOTS = 20;
	static final long SLOT = 30 * 60 * 1000L;
	/** a booking can be checked in from this long before its start until its end */
	static final long CHECK_IN_EARLY = 15 * 60 * 1000L;

	private static final String JSON = "application/json;charset=UTF-8";

	private static volatile MeetingServer current;

	private final MeetingData data;
	private final PrivateKey loginKey;
	/** sessionId -> loginName */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final List<Map<String, Object>> complaints = new ArrayList<>();

	MeetingServer(JsonObject json, PrivateKey loginKey) {
		this.data = new Gson().fromJson(json, MeetingData.class);
		this.loginKey = loginKey;
		for (Room r : data.rooms) {
			for (Building b : data.buildings) {
				for (Floor f : b.floors) {
					if (f.floorId == r.floorId) {
						r.building = b;
					}
				}
			}
		}
		LocalDate today = dayOf(now());
		DateTimeFormatter hm = DateTimeFormatter.ofPattern("H:mm");
		for (Booking b : data.bookings) {
			LocalDate d = today.plusDays(b.day);
			b.startTime = millis(d, LocalTime.parse(b.start, hm));
			b.endTime = millis(d, LocalTime.parse(b.end, hm));
		}
	}

	/** Registers clientLogin and the meeting endpoints on the backend (called from standin.Modules). */
	public static MeetingServer install(Backend b) throws Exception {
		MeetingServer s = new MeetingServer(Backend.data("meeting.json"),
				readPrivateKey(new File(Backend.DATA, "meeting_rsa_private_key.pem")));
		for (String host : LOGIN_HOSTS) {
			b.route(host, LOGIN_PATH, s::clientLogin);
		}
		for (String host : MEETING_HOSTS) {
			b.route(host, MEETING_PATH, s::meeting);
		}
		current = s;
		return s;
	}

	/** The server that install registered last (a run's hook). */
	public static MeetingServer current() {
		return current;
	}

	/** Books a room for a user as another client would; the reply is bookingRoom's (a run's hook). */
	public synchronized Map<String, Object> book(String login, int roomId, long startTime, long endTime, String subject) {
		return bookingRoom(login, roomId, startTime, endTime, subject);
	}

	/** The user's bookings as myBooking answers them (a run's hook). */
	public synchronized List<Object> bookings(String login) {
		return myBooking(login);
	}

	/** The complaints received in this run (roomId, bookingId, comments, loginName, time). */
	public synchronized List<Map<String, Object>> complaints() {
		return new ArrayList<>(complaints);
	}

	// ---- login

	Backend.Response clientLogin(Backend.Request req) {
		User user = user(req.param("loginName"));
		String password = null;
		try {
			password = decryptPassword(req.param("passwd"));
		} catch (Exception e) {
			// not encrypted with the key pair: a wrong password
		}
		if (user == null || password == null || !password.equals(user.password)) {
			return reply(401, simple(false, "用户名或密码错误"));
		}
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, user.loginName);
		Map<String, Object> m = simple(true, "登录成功");
		m.put("loginName", user.loginName);
		m.put("userRealName", user.realName);
		return reply(200, m).header("sessionId", sessionId);
	}

	/** Base64 (with line breaks) of the RSA/ECB/PKCS1Padding cipher of the UTF-8 password. */
	String decryptPassword(String passwd) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, loginKey);
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(passwd)), StandardCharsets.UTF_8);
	}

	static PrivateKey readPrivateKey(File pem) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String line : Files.readAllLines(pem.toPath(), StandardCharsets.US_ASCII)) {
			if (!line.startsWith("-")) {
				sb.append(line.trim());
			}
		}
		return KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(sb.toString())));
	}

	// ---- the meeting API

	Backend.Response meeting(Backend.Request req) {
		String name = req.path.substring(MEETING_PATH.length());
		String sessionId = req.header("sessionId");
		String login = sessionId == null ? null : sessions.get(sessionId);
		if (login == null || !login.equals(req.param("loginName"))) {
			return reply(401, simple(false, "未登录或会话已失效"));
		}
		try {
			synchronized (this) {
				switch (name) {
				case "getBookableRoomOfCurrentDay":
					return reply(200, bookableRoomOfCurrentDay());
				case "searchRoomsInfo":
					return reply(200, searchRoomsInfo(intParam(req, "buildingId", 0), req.param("floorId"),
							longParam(req, "startTime"), intParam(req, "minSeat", 0), intParam(req, "maxSeat", -1)));
				case "getBuildingsBasicData":
					return reply(200, buildingsBasicData());
				case "bookingRoom":
					return reply(200, bookingRoom(login, intParam(req, "roomId", 0), longParam(req, "startTime"),
							longParam(req, "endTime"), req.param("subject")));
				case "roomDetailByRoomCode":
					return reply(200, roomDetail(roomByCode(req.param("roomCode")), startParam(req)));
				case "roomDetail":
					return reply(200, roomDetail(room(intParam(req, "roomId", 0)), startParam(req)));
				case "complaint":
					return reply(200, complaint(login, intParam(req, "roomId", 0), longParam(req, "bookingId"),
							req.param("comments")));
				case "myBooking":
					return reply(200, myBooking(login));
				case "checkIn":
					return reply(200, checkIn(login, req.param("roomCode")));
				case "checkOut":
					return reply(200, checkOut(login, longParam(req, "bookingId")));
				case "cancleBooking":
					return reply(200, cancelBooking(login, longParam(req, "bookingId")));
				case "isHasCheckIn":
					return reply(200, isHasCheckIn(login));
				default:
					return Backend.Response.notFound();
				}
			}
		} catch (IllegalArgumentException e) {
			return reply(400, simple(false, e.getMessage()));
		}
	}

	/** Each room's first free window of today from the current half hour on (shake). */
	Map<String, Object> bookableRoomOfCurrentDay() {
		long now = now();
		LocalDate today = dayOf(now);
		int first = Math.max(0, slotIndex(today, now));
		List<Object> rooms = new ArrayList<>();
		for (Room r : data.rooms) {
			for (int i = first; i < SLOTS; i++) {
				if (free(r, today, i)) {
					rooms.add(room(r, slotStart(today, i), freeUntil(r, today, i)));
					break;
				}
			}
		}
		return rooms.isEmpty() ? result(false, "今天已没有空闲的会议室", rooms) : result(true, "", rooms);
	}

	/**
	 * Rooms free in the half hour of startTime, with the free window from there: in the building
	 * (0: any), on the floors (comma-separated ids, empty: any), with minSeat < seats <= maxSeat (-1: no
	 * upper limit).
	 */
	Map<String, Object> searchRoomsInfo(int buildingId, String floorIds, long startTime, int minSeat, int maxSeat) {
		LocalDate day = dayOf(startTime);
		int i = slotIndex(day, startTime);
		if (i < 0 || i >= SLOTS) {
			return result(false, "开始时间须在8:00至18:00之间", new ArrayList<>());
		}
		if (slotStart(day, i + 1) <= now()) {
			return result(false, "开始时间已过", new ArrayList<>());
		}
		Set<Integer> floors = new HashSet<>();
		if (floorIds != null) {
			for (String f : floorIds.split(",")) {
				if (!f.trim().isEmpty()) {
					floors.add(parseInt("floorId", f.trim()));
				}
			}
		}
		List<Object> rooms = new ArrayList<>();
		for (Room r : data.rooms) {
			if ((buildingId > 0 && (r.building == null || r.building.buildingId != buildingId))
					|| (!floors.isEmpty() && !floors.contains(r.floorId))
					|| r.seatsCount <= minSeat || (maxSeat >= 0 && r.seatsCount > maxSeat)
					|| !free(r, day, i)) {
				continue;
			}
			rooms.add(room(r, slotStart(day, i), freeUntil(r, day, i)));
		}
		return result(true, "", rooms);
	}

	List<Object> buildingsBasicData() {
		List<Object> list = new ArrayList<>();
		for (Building b : data.buildings) {
			List<Object> floors = new ArrayList<>();
			for (Floor f : b.floors) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("floorId", f.floorId);
				m.put("floorNum", f.floorNum);
				floors.add(m);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("buildingId", b.buildingId);
			m.put("buildingNum", b.buildingNum);
			m.put("floors", floors);
			list.add(m);
		}
		return list;
	}

	Map<String, Object> bookingRoom(String login, int roomId, long startTime, long endTime, String subject) {
		Room r = room(roomId);
		if (r == null) {
			return simple(false, "会议室不存在");
		}
		if (subject == null || subject.trim().isEmpty()) {
			return simple(false, "会议主题不能为空");
		}
		if (endTime <= startTime) {
			return simple(false, "结束时间须晚于开始时间");
		}
		LocalDate day = dayOf(startTime);
		if (startTime < slotStart(day, 0) || endTime > slotStart(day, SLOTS)) {
			return simple(false, "预订时间须在8:00至18:00之间");
		}
		if (endTime <= now()) {
			return simple(false, "预订时间已过");
		}
		for (int i = 0; i < SLOTS; i++) {
			if (slotStart(day, i) < endTime && slotStart(day, i + 1) > startTime && !free(r, day, i)) {
				return simple(false, "该时段已被预订");
			}
		}
		Booking b = new Booking();
		b.bookingId = 1;
		for (Booking o : data.bookings) {
			b.bookingId = Math.max(b.bookingId, o.bookingId + 1);
		}
		b.roomId = roomId;
		b.loginName = login;
		b.subject = subject.trim();
		b.startTime = startTime;
		b.endTime = endTime;
		data.bookings.add(b);
		return simple(true, "预订成功");
	}

	/** The room and its day (of startTime) from the half hour of startTime on: free windows and bookings. */
	Map<String, Object> roomDetail(Room r, long startTime) {
		Map<String, Object> m = new LinkedHashMap<>();
		if (r == null) {
			m.put("error", "没有找到该会议室");
			return m;
		}
		LocalDate day = dayOf(startTime);
		int first = Math.max(0, slotIndex(day, startTime));
		List<Object> times = new ArrayList<>();
		List<Booking> shown = new ArrayList<>();
		long freeStart = 0, freeEnd = 0;
		for (int i = first; i < SLOTS;) {
			if (free(r, day, i)) {
				long end = freeUntil(r, day, i);
				if (freeEnd == 0) {
					freeStart = slotStart(day, i);
					freeEnd = end;
				}
				times.add(timeline(slotStart(day, i), end, "", 0));
				i = slotIndex(day, end);
				continue;
			}
			for (Booking b : bookings(r, slotStart(day, i), slotStart(day, i + 1))) {
				if (!shown.contains(b)) {
					shown.add(b);
					User u = user(b.loginName);
					times.add(timeline(b.startTime, b.endTime, u != null ? u.realName : b.loginName, b.bookingId));
				}
			}
			i++;
		}
		m.put("room", room(r, freeStart, freeEnd));
		m.put("times", times);
		if (times.isEmpty()) {
			m.put("error", "该会议室今天已没有可预订的时段");
		}
		return m;
	}

	Map<String, Object> complaint(String login, int roomId, long bookingId, String comments) {
		Booking b = booking(bookingId);
		if (b == null || b.roomId != roomId) {
			return simple(false, "没有此预订");
		}
		if (comments == null || comments.trim().isEmpty()) {
			return simple(false, "投诉内容不能为空");
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("roomId", roomId);
		c.put("bookingId", bookingId);
		c.put("comments", comments);
		c.put("loginName", login);
		c.put("time", now());
		complaints.add(c);
		return simple(true, "投诉已提交");
	}

	/** The user's bookings not yet ended nor checked out, earliest first. */
	List<Object> myBooking(String login) {
		long now = now();
		List<Booking> mine = new ArrayList<>();
		for (Booking b : data.bookings) {
			if (b.loginName.equals(login) && b.endTime > now && !b.checkedOut) {
				mine.add(b);
			}
		}
		mine.sort(Comparator.comparingLong(b -> b.startTime));
		List<Object> list = new ArrayList<>();
		for (Booking b : mine) {
			Room r = room(b.roomId);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("bookingId", b.bookingId);
			m.putAll(room(r, b.startTime, b.endTime));
			m.put("subject", b.subject);
			m.put("canCheckIn", canCheckIn(b, now));
			m.put("canCheckOut", b.checkedIn && !b.checkedOut && b.endTime > now);
			m.put("roomCode", r.roomCode);
			list.add(m);
		}
		return list;
	}

	/** Checks in the user's earliest booking of the room that can be checked in now. */
	Map<String, Object> checkIn(String login, String roomCode) {
		Room r = roomByCode(roomCode);
		if (r == null) {
			return simple(false, "没有找到该会议室");
		}
		long now = now();
		Booking found = null;
		for (Booking b : data.bookings) {
			if (b.loginName.equals(login) && b.roomId == r.roomId && canCheckIn(b, now)
					&& (found == null || b.startTime < found.startTime)) {
				found = b;
			}
		}
		if (found == null) {
			return simple(false, "没有可签到的预订");
		}
		found.checkedIn = true;
		Map<String, Object> m = room(r, found.startTime, found.endTime);
		m.putAll(simple(true, "签到成功"));
		return m;
	}

	/** Checks out a checked-in booking; the room is free again from the next half hour. */
	Map<String, Object> checkOut(String login, long bookingId) {
		Booking b = booking(bookingId);
		if (b == null || !b.loginName.equals(login) || b.checkedOut) {
			return simple(false, "没有此预订");
		}
		if (!b.checkedIn) {
			return simple(false, "该预订尚未签到");
		}
		b.checkedOut = true;
		b.endTime = Math.max(b.startTime, Math.min(b.endTime, ceilToSlot(now())));
		return simple(true, "签出成功");
	}

	Map<String, Object> cancelBooking(String login, long bookingId) {
		Booking b = booking(bookingId);
		if (b == null || !b.loginName.equals(login)) {
			return simple(false, "没有此预订");
		}
		data.bookings.remove(b);
		return simple(true, "取消成功");
	}

	Map<String, Object> isHasCheckIn(String login) {
		long now = now();
		Map<String, Object> m = new LinkedHashMap<>();
		for (Booking b : data.bookings) {
			if (b.loginName.equals(login) && b.checkedIn && !b.checkedOut && b.endTime > now) {
				m.put("isHas", true);
				m.put("roomNum", room(b.roomId).roomNum);
				m.put("freeStartTime", b.startTime);
				m.put("freeEndTime", b.endTime);
				return m;
			}
		}
		m.put("isHas", false);
		return m;
	}

	// ---- the day's half hours

	static boolean canCheckIn(Booking b, long now) {
		return !b.checkedIn && now >= b.startTime - CHECK_IN_EARLY && now < b.endTime;
	}

	/** Bookings of the room overlapping [start, end), earliest first. */
	List<Booking> bookings(Room r, long start, long end) {
		List<Booking> list = new ArrayList<>();
		for (Booking b : data.bookings) {
			if (b.roomId == r.roomId && b.endTime > b.startTime && b.startTime < end && b.endTime > start) {
				list.add(b);
			}
		}
		list.sort(Comparator.comparingLong(b -> b.startTime));
		return list;
	}

	boolean free(Room r, LocalDate day, int slot) {
		return bookings(r, slotStart(day, slot), slotStart(day, slot + 1)).isEmpty();
	}

	/** The end of the free run that starts at the slot. */
	long freeUntil(Room r, LocalDate day, int slot) {
		int j = slot;
		while (j < SLOTS && free(r, day, j)) {
			j++;
		}
		return slotStart(day, j);
	}

	long slotStart(LocalDate day, int slot) {
		return millis(day, LocalTime.of(FIRST_HOUR, 0)) + slot * SLOT;
	}

	/** The half hour (0 = 8:00) that holds the time; below 0 before 8:00, SLOTS and above from 18:00. */
	int slotIndex(LocalDate day, long time) {
		return (int) Math.floorDiv(time - slotStart(day, 0), SLOT);
	}

	long ceilToSlot(long time) {
		LocalDate day = dayOf(time);
		long t = time - slotStart(day, 0);
		return slotStart(day, 0) + Math.floorDiv(t + SLOT - 1, SLOT) * SLOT;
	}

	static long now() {
		Clock c = clock;
		return c != null ? c.millis() : System.currentTimeMillis();
	}

	static ZoneId zone() {
		Clock c = clock;
		return c != null ? c.getZone() : ZoneId.systemDefault();
	}

	static LocalDate dayOf(long time) {
		return Instant.ofEpochMilli(time).atZone(zone()).toLocalDate();
	}

	static long millis(LocalDate day, LocalTime time) {
		return day.atTime(time).atZone(zone()).toInstant().toEpochMilli();
	}

	// ---- look-ups and replies

	User user(String loginName) {
		for (User u : data.users) {
			if (u.loginName.equals(loginName)) {
				return u;
			}
		}
		return null;
	}

	Room room(int roomId) {
		for (Room r : data.rooms) {
			if (r.roomId == roomId) {
				return r;
			}
		}
		return null;
	}

	Room roomByCode(String roomCode) {
		for (Room r : data.rooms) {
			if (r.roomCode.equals(roomCode)) {
				return r;
			}
		}
		return null;
	}

	Booking booking(long bookingId) {
		for (Booking b : data.bookings) {
			if (b.bookingId == bookingId) {
				return b;
			}
		}
		return null;
	}

	/** ConferenceRoom */
	static Map<String, Object> room(Room r, long freeStartTime, long freeEndTime) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("roomId", r.roomId);
		m.put("buildingNum", r.building != null ? r.building.buildingNum : "");
		m.put("roomNum", r.roomNum);
		m.put("seatsCount", r.seatsCount);
		m.put("isHasVideo", r.isHasVideo);
		m.put("isHasPhone", r.isHasPhone);
		m.put("isHasProjection", r.isHasProjection);
		m.put("freeStartTime", freeStartTime);
		m.put("freeEndTime", freeEndTime);
		return m;
	}

	/** RoomDetail.DayFreeTimeline */
	static Map<String, Object> timeline(long start, long end, String userRealName, long bookingId) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("freeStartTime", start);
		m.put("freeEndTime", end);
		m.put("userRealName", userRealName);
		m.put("bookingId", bookingId);
		return m;
	}

	/** SimpleResponse */
	static Map<String, Object> simple(boolean success, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", success);
		m.put("message", message);
		return m;
	}

	/** BookableRoomOfCurrentDay, SearchRoomsInfo */
	static Map<String, Object> result(boolean success, String message, List<Object> rooms) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", simple(success, message));
		m.put("rooms", rooms);
		return m;
	}

	static Backend.Response reply(int status, Object body) {
		return new Backend.Response(status, JSON, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	long startParam(Backend.Request req) {
		return req.param("startTime") == null ? now() : longParam(req, "startTime");
	}

	static long longParam(Backend.Request req, String name) {
		String v = req.param(name);
		try {
			return Long.parseLong(v.trim());
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("参数错误：" + name);
		}
	}

	static int intParam(Backend.Request req, String name, int dflt) {
		String v = req.param(name);
		return v == null || v.trim().isEmpty() ? dflt : parseInt(name, v.trim());
	}

	static int parseInt(String name, String v) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("参数错误：" + name);
		}
	}
}
