// Stand-in for the networkbench APM agent's Gson wrapper (no registry serves it): it hands the
// object on to the Gson instance given; the timing is not recorded.
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;

public class NBSGsonInstrumentation {

	public static String toJson(Gson gson, Object src) {
		return gson.toJson(src);
	}
}
