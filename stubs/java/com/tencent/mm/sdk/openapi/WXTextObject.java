// Stand-in for the WeChat app's SDK text content (the WeChat app is a host program; no registry
// serves this old SDK).
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
