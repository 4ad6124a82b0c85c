package standin.im;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Backend;
import standin.Backend.Request;
import standin.Backend.Response;

/**
 * Stand-in for the IM's file servers over HTTP:
 * <ul>
 * <li>portraits on im.corp.example: POST /ecloud/album/upload?userid&time&rc with the image as the
 * body keeps it as the user's portrait (rc is CRC-8 of userid + time, as the app's utils.CRC8
 * gives it); GET /ecloud/album/download?srcid&dstid&rc&type gives the portrait of dstid (rc is
 * CRC-8 of srcid + dstid), 404 when there is none;</li>
 * <li>the flight photo upload (mmtf) on im.corp.example/mmtf: POST token with the image's JSON
 * (flightdate, flightno, boardingno, filelength, filemd5, filename), GET offset?token, POST
 * upload?token&offset with the bytes from the offset on, POST verify with the flight's JSON and
 * its image names; codes "10000" (done), "000" (the flight's images are all there) or an error
 * code;</li>
 * <li>the upgrade on files.example: android.txt (what the new version brings, the upgradenote
 * records of the data) and the package the version record's URL names.</li>
 * </ul>
 */
public final class ImFiles {

	private final ImServer im;
	/** user id to portrait */
	private final Map<Integer, byte[]> portraits = new ConcurrentHashMap<Integer, byte[]>();
	/** mmtf token to upload */
	private final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();

	static final class Upload {
		String flight;
		String name;
		long length;
		String md5;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	}

	private ImFiles(ImServer im) {
		this.im = im;
	}

	public static ImFiles install(Backend b, ImServer im) {
		ImFiles f = new ImFiles(im);
		b.route("im.corp.example", "/ecloud/album/upload", f::albumUpload);
		b.route("im.corp.example", "/ecloud/album/download", f::albumDownload);
		b.route("im.corp.example", "/mmtf/token", f::mmtfToken);
		b.route("im.corp.example", "/mmtf/offset", f::mmtfOffset);
		b.route("im.corp.example", "/mmtf/upload", f::mmtfUpload);
		b.route("im.corp.example", "/mmtf/verify", f::mmtfVerify);
		b.route("files.example", "/android.txt", r -> Response.bytes("text/plain;charset=UTF-8",
				String.join("\n", im.data().upgradeNotes).getBytes(StandardCharsets.UTF_8)));
		b.route("files.example", "/ecloud/", f::upgradePackage);
		return f;
	}

	/** the portrait a user uploaded, null if none (for runs) */
	public byte[] portrait(int userId) {
		return portraits.get(userId);
	}

	/** CRC-8, polynomial 0x07, of the UTF-8 bytes, in decimal */
	static String crc8(String text) {
		int crc = 0;
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			crc ^= b & 0xff;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
			}
		}
		return String.valueOf(crc);
	}

	private static Response text(int status, String s) {
		return new Response(status, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private Response albumUpload(Request r) {
		String userid = r.param("userid");
		if (userid == null || !crc8(userid + r.param("time")).equals(r.param("rc"))) {
			return text(403, "rc error");
		}
		if (r.body.length == 0 || !im.data().users.containsKey(Integer.parseInt(userid))) {
			return text(400, "no image");
		}
		portraits.put(Integer.parseInt(userid), r.body);
		return text(200, "0");
	}

	private Response albumDownload(Request r) {
		String src = r.param("srcid");
		String dst = r.param("dstid");
		if (src == null || dst == null || !crc8(src + dst).equals(r.param("rc"))) {
			return text(403, "rc error");
		}
		byte[] image = portraits.get(Integer.parseInt(dst));
		return image == null ? Response.notFound() : Response.bytes("image/jpeg", image);
	}

	// ---------------------------------------------------------------- mmtf

	private static Response code(String code, String name, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		if (name != null) {
			m.put(name, value);
		}
		return Response.json(m);
	}

	private static String flight(JsonObject o) {
		return o.get("flightdate").getAsString() + "/" + o.get("flightno").getAsString() + "/"
				+ o.get("boardingno").getAsString();
	}

	private Response mmtfToken(Request r) {
		JsonObject o = new Gson().fromJson(r.bodyText(), JsonObject.class);
		if (o == null || !o.has("filename") || !o.has("filelength") || !o.has("flightno")) {
			return code("20001", null, null);
		}
		Upload u = new Upload();
		u.flight = flight(o);
		u.name = o.get("filename").getAsString();
		u.length = o.get("filelength").getAsLong();
		u.md5 = o.has("filemd5") ? o.get("filemd5").getAsString() : "";
		String token = UUID.randomUUID().toString().replace("-", "");
		uploads.put(token, u);
		return code("10000", "token", token);
	}

	private Response mmtfOffset(Request r) {
		Upload u = uploads.get(String.valueOf(r.param("token")));
		return u == null ? code("20002", null, null) : code("10000", "offset", u.bytes.size());
	}

	private Response mmtfUpload(Request r) {
		Upload u = uploads.get(String.valueOf(r.param("token")));
		if (u == null) {
			return code("20002", null, null);
		}
		synchronized (u) {
			if (Integer.parseInt(r.param("offset")) != u.bytes.size()) {
				return code("20003", null, null);
			}
			u.bytes.write(r.body, 0, r.body.length);
			return code(u.bytes.size() <= u.length ? "10000" : "20004", null, null);
		}
	}

	private Response mmtfVerify(Request r) {
		JsonObject o = new Gson().fromJson(r.bodyText(), JsonObject.class);
		if (o == null || !o.has("images")) {
			return code("001", null, null);
		}
		String flight = flight(o);
		JsonElement images = o.get("images");
		JsonArray names = images.isJsonArray() ? images.getAsJsonArray()
				: new Gson().fromJson(images.getAsString(), JsonArray.class);
		for (JsonElement name : names) {
			boolean done = false;
			for (Upload u : uploads.values()) {
				if (u.flight.equals(flight) && u.name.equals(name.getAsString()) && u.bytes.size() == u.length
						&& (u.md5.isEmpty() || u.md5.equalsIgnoreCase(Middleware.md5bytes(u.bytes.toByteArray())))) {
					done = true;
				}
			}
			if (!done) {
				return code("002", null, null);
			}
		}
		return code("000", null, null);
	}

	// ---------------------------------------------------------------- upgrade

	/** the new version's package: a zip that names the version */
	private Response upgradePackage(Request r) throws Exception {
		String url = im.data().upgradeUrl;
		if (url.isEmpty() || !url.endsWith(r.path)) {
			return Response.notFound();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(im.data().version.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return Response.bytes("application/vnd.android.package-archive", out.toByteArray());
	}
}
