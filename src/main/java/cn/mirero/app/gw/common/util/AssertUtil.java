/*
 * JUnit checks that run only after debugMode() has been called. Before that, each assert method
 * does nothing, and nothing resets the flag.
 */
package cn.mirero.app.gw.common.util;

import junit.framework.Assert;

public class AssertUtil {

	private static boolean debug = false;

	public static void debugMode() {
		debug = true;
	}

	public static void assertNotNull(Object obj) {
		if (debug) {
			Assert.assertNotNull(obj);
		}
	}

	public static void assertEquals(Object expected, Object actual) {
		if (debug) {
			Assert.assertEquals(expected, actual);
		}
	}

	public static void assertTrue(boolean condition) {
		if (debug) {
			Assert.assertTrue(condition);
		}
	}
}
