// Stand-in for the WeChat app's SDK interface IWXAPI (the WeChat app is a host program; no
// registry serves this old SDK). WXAPIFactory gives the implementation, which keeps what is sent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
