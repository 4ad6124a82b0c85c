// Stand-in for the networkbench APM agent's network wrapper (no registry serves it): the
// connection is handed back as it is and the HttpClient request is executed; nothing is measured.
package com.networkbench.agent.impl.instrumentation;

import java.io.IOException;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class NBSInstrumentation {

	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}

	public static HttpResponse execute(HttpClient client, HttpUriRequest request)
			throws IOException, ClientProtocolException {
		return client.execute(request);
	}

	public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext context)
			throws IOException, ClientProtocolException {
		return client.execute(request, context);
	}
}
