package cn.mirero.app.gw.view;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import cn.mirero.app.gw.Host;
import standin.Backend;
import standin.oa.OaServer;

/**
 * The server side of a test: the requests the stand-in backend got, and changes to the OA
 * stand-in's live data as its side would make them (a new service message, a new notice).
 * That data is of the server's class loader, outside the test's sandbox, so it is reached by
 * reflection.
 */
public final class ServerData {

	private ServerData() {
	}

	/** The requests for the path that the backend got since the mark (its count of requests then). */
	public static List<Backend.Request> requests(int mark, String path) throws Exception {
		List<Backend.Request> all = Host.backend().seen, found = new ArrayList<>();
		for (int i = mark; i < all.size(); i++) {
			if (all.get(i).path.equals(path)) {
				found.add(all.get(i));
			}
		}
		return found;
	}

	/** The backend's count of requests so far, a mark for {@link #requests}. */
	public static int mark() throws Exception {
		return Host.backend().seen.size();
	}

	/** The feedback the OA server got last (as a JSON object of the test's side). */
	public static JsonObject lastFeedback() {
		List<?> all = OaServer.current().feedbacks();
		return JsonParser.parseString(all.get(all.size() - 1).toString()).getAsJsonObject();
	}

	private static Object data() throws Exception {
		Host.backend();
		return OaServer.class.getMethod("data").invoke(OaServer.current());
	}

	/** Adds an element, given as JSON, to an array of the data (e.g. "messages"). */
	public static void add(String array, String json) throws Exception {
		Object data = data();
		ClassLoader server = data.getClass().getClassLoader();
		Class<?> element = Class.forName("com.google.gson.JsonElement", true, server);
		Object e = Class.forName("com.google.gson.JsonParser", true, server).getMethod("parseString", String.class)
				.invoke(null, json);
		Object a = data.getClass().getMethod("getAsJsonArray", String.class).invoke(data, array);
		synchronized (OaServer.current()) {
			a.getClass().getMethod("add", element).invoke(a, e);
		}
	}
}
