// Stand-in for the WeChat app's SDK media message (the WeChat app is a host program; no registry
// serves this old SDK).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** The content of a message: text, image or web page. */
	public interface IMediaObject {
	}
}
