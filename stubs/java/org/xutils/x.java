// Stand-in for xUtils3's entry class org.xutils.x (no registry serves xUtils): x.http() gives the
// HTTP manager, which hands requests on to okhttp3.
package org.xutils;

import android.app.Application;

public final class x {

	private static final HttpManager httpManager = new HttpManager();

	private x() {
	}

	public static HttpManager http() {
		return httpManager;
	}

	public static class Ext {

		/** xUtils keeps the application for its caches and database; the HTTP manager needs none. */
		public static void init(Application app) {
		}

		/** Only switches xUtils' own debug logging. */
		public static void setDebug(boolean debug) {
		}
	}
}
