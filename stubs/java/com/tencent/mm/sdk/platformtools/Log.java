// Stand-in for the WeChat app's SDK log class (the WeChat app is a host program; no registry
// serves this old SDK): it writes to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
