// Stand-in for the networkbench APM agent's JSONObject wrapper (no registry serves it): init
// parses the text, toString serialises the object; the timing is not recorded.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

	public static JSONObject init(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static String toString(JSONObject object) {
		return object.toString();
	}
}
