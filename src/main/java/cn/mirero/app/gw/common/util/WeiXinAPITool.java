/*
 * Sends shares to WeChat through one shared instance whose IWXAPI is created and registered with
 * the app id from resources the first time a share needs it. shareToWX chooses what to send from
 * which fields of the ShareBean are filled: a text message, an image, or a web page with an image
 * thumbnail. The last two are built only after the image finishes loading in an asynchronous
 * callback. shareUrlToWX always sends a web page with the app's own icon as the thumbnail.
 * shareType 0 sends to a chat and any other value sends to the timeline.
 */
package cn.mirero.app.gw.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.mirero.ecloud.ec.share.ShareUtil;

public class WeiXinAPITool { 
	
	/**
	 * Shared instance, created on the first getTool call and returned by every later call.
	 */
	public static WeiXinAPITool tool;
	
	private IWXAPI api; 
	
	/**
	 * Width and height in pixels of the scaled thumbnail sent with image shares.
	 */
	public static final int THUMB_SIZE = 150;
	
	
    public static WeiXinAPITool getTool() {
    	if (tool == null) {
			tool = new WeiXinAPITool();
		}
		return tool;
	}
    
    
    /**
     * The same app id string is used both to create the API object and to register it.
     */
    public void initShare(Context context) {
    	api = WXAPIFactory.createWXAPI(context, context.getResources().getString(R.string.weixin_appid_oa));
		api.registerApp(context.getResources().getString(R.string.weixin_appid_oa));
	}
    
    /**
     * 分享到微信
     * @param context
     * @param shareBean
     * @param shareType  0 好友   1 朋友圈
     */
	public void shareToWX(final Context context, final ShareBean shareBean, final int shareType) {
		
		// The API is created on first use, so initShare does not need to be called first.
		if(api == null){
			initShare(context);
		}
		
		final String title = shareBean.getTitle();
		final String des = shareBean.getDes();
		final String imageUrl = shareBean.getImageUrl();
		final String url = shareBean.getUrl();
		Log.i("imageButton_weixin", "================"+shareBean);
		Log.i("imageButton_weixin", "================"+shareBean.getTitle());
		Log.i("imageButton_weixin", "================."+shareBean.getUrl());
		Log.i("imageButton_weixin", "================."+shareBean.getImageUrl());
		Log.i("imageButton_weixin", "================."+shareBean.getDes());
		try {
			// If a title is set and there is no image URL, the else branch sends text. If an image
			// URL is set, the image is loaded whatever the title is. If both are empty, nothing is
			// sent.
			if((title == null || "".equals(title)) || (imageUrl != null && !"".equals(imageUrl)) ){
				if (imageUrl != null && !"".equals(imageUrl)){ //分享 图片
					// The request is sent only from onLoadingComplete, so this method returns
					// before sending; a failed or cancelled load sends nothing, and exceptions
					// thrown in the callback are not caught by the surrounding try.
					ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
							WXMediaMessage msg = null;
							// With a title, the share becomes a web page link, using url when set
							// and otherwise the image URL itself.
							if((title != null && !"".equals(title))){   //分享 图片 + 文字
								Log.i("========2", "OK");
								WXWebpageObject webpage = new WXWebpageObject();
								if(url != null && !"".equals(url)){
									webpage.webpageUrl = url;
								}else{
									webpage.webpageUrl = imageUrl;
								}
								msg = new WXMediaMessage(webpage);
								msg.title = title;
							}else{   //分享 图片
								msg = new WXMediaMessage();
								WXImageObject imgObj = new WXImageObject(bmp);
								msg.mediaObject = imgObj;
							}
							
							// The scaled thumbnail is made before bmp is recycled, because a
							// recycled bitmap can no longer be drawn from.
							Bitmap thumbBitmap = ShareUtil.compress(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true), 32);
							bmp.recycle();
							msg.thumbData = ShareUtil.bmpToByteArray(thumbBitmap, true);
						
							if(des != null && !"".equals(des)){
								msg.description = des;
							}
							// 构造一个Req
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// The current time in milliseconds serves as the request's transaction
							// id.
							req.transaction = String.valueOf(System.currentTimeMillis());
							req.message = msg;
							req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
							api.sendReq(req);
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			}else{
				// 分享 文字
				Log.i("========1", "OK");
				WXMediaMessage msg = new WXMediaMessage();
				WXTextObject textObj = new WXTextObject();
				textObj.text = title;
				msg.mediaObject = textObj;
				// A text share uses the title as both the text and the description.
				msg.description = title;
				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	} 
       
	//分享URL
    public void shareUrlToWX(Context context, ShareBean shareBean,int shareType) {
    	// Unlike shareToWX, nothing here checks the bean's fields; its URL, title and description
    	// go into the web page message as they are.
    	if(api == null){
			initShare(context);
		}
    	Log.i("shareUrlToWX===", "ok");		
    	Log.i("imageButton_weixin", "================"+shareBean);
		Log.i("imageButton_weixin", "================"+shareBean.getTitle());
		Log.i("imageButton_weixin", "================."+shareBean.getUrl());
		Log.i("imageButton_weixin", "================."+shareBean.getImageUrl());
		Log.i("imageButton_weixin", "================."+shareBean.getDes());
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareBean.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareBean.getTitle();
		msg.description =shareBean.getDes();
		// The thumbnail is always the app's notification icon, decoded from resources through the
		// instrumentation wrapper.
		Bitmap thumb = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.ic_notificatioin);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene =shareType == 0 ? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
    }
}
