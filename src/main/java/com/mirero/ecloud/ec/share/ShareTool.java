/*
 * Base share helper that keeps the Android context, the model to share and a message-type code in
 * protected fields. initShare and setShareMsgType fill them, while share(int) here has an empty
 * body. The string constants name message kinds.
 */
package com.mirero.ecloud.ec.share;

import android.content.Context;

public class ShareTool {

	protected Context context;
	protected ShareModel shareModel;
	protected int shareMsgType;
	
	public static final String Text="text";
	public static final String Image="image";
	public static final String Music="music";
	public static final String News = "news";
		
	public static final int THUMB_SIZE = 150;

	public ShareTool(Context context) {
		super();
		this.context = context;
	}
	
	protected void initShare(ShareModel shareModel) {
		this.shareModel=shareModel;
	}
	
	public void share(int flag) {

	}

	public void setShareMsgType(int shareMsgType) {
		this.shareMsgType = shareMsgType;
	}

}
