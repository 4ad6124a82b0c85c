// Stand-in for the WeChat app's SDK request that shares a message (the WeChat app is a host
// program; no registry serves this old SDK).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {

		/** Share to a chat with a friend. */
		public static final int WXSceneSession = 0;
		/** Share to the moments timeline. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
