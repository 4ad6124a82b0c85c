// Stand-in for the networkbench APM agent's JSONArray wrapper (no registry serves it): init
// parses the text, toString serialises the array; the timing is not recorded.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class NBSJSONArrayInstrumentation {

	public static JSONArray init(String json) throws JSONException {
		return new JSONArray(json);
	}

	public static String toString(JSONArray array) {
		return array.toString();
	}
}
