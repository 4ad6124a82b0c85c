// Stand-in for the WeChat app's SDK web page content (the WeChat app is a host program; no
// registry serves this old SDK).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
