package cn.mirero.app.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.oa.OaServer;

/** Usage logs (SystemLog) from the app's start: the home's and the login's reach the server with their fields. */
@RunWith(AppTestRunner.class)
public class SystemLogTest {

	@Test
	public void usageLogsOfHomeAndLoginReachTheServerWithTheirFields() throws Exception {
		Host.backend();
		List<Map<String, String>> logs = OaServer.current().logs;
		// Only records added after this index count, so usage logs from earlier in the run are
		// ignored.
		int before = logs.size();
		App.login();
		assertTrue(Host.waitFor(() -> find(logs, before, "wdappoa://login") != null, 5000));
		String vid = OaApplication.getInstance().spLogin.getString("vid", null);
		Map<String, String> home = find(logs, before, "wdappoa://apphome");
		Map<String, String> login = find(logs, before, "wdappoa://login");
		assertEquals("APP首页", home.get("model"));
		assertEquals("登录", login.get("model"));
		assertEquals(App.USER, login.get("userid"));
		for (Map<String, String> log : new Map[] { home, login }) {
			assertEquals(vid, log.get("vid"));
			assertEquals("1.0.0", log.get("appversion"));
			assertEquals("1", log.get("devtype"));
			assertEquals("Android", log.get("systype"));
			assertTrue(log.get("opertime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
	}

	/**
	 * Scans from the given index to the end and returns the first record whose actionurl matches,
	 * or null if none does. Size is read on each pass, so records added meanwhile are seen.
	 */
	private static Map<String, String> find(List<Map<String, String>> logs, int from, String actionUrl) {
		for (int i = from; i < logs.size(); i++) {
			if (actionUrl.equals(logs.get(i).get("actionurl"))) {
				return logs.get(i);
			}
		}
		return null;
	}
}
