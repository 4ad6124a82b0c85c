package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.mirero.ecloud.im.video.TextureVideoView;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.LinkifySpannableUtils;
import com.mirero.ecloud.utils.VoicePlayer;
import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天内容列
 * 
 */
@SuppressLint("NewApi")
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener,
        VoicePlayer.VoiceCallback{

    private AudioManager am;
	private ChatContentDownLoad contentDownLoad;
	private TextureVideoView videoView;
	private List<TextureVideoView> videoList;
	private AnimationDrawable animationDrawable;
	private ChatContentModel voiceContentMode;
	private int chatType;
	private Context mContext;
	private boolean isRobot;
	private ECloudApp app;
	private OrganizationDAO dao;
	private final ListView listView;
	private IMessageSendCallBack messageSend;
	private VoicePlayer voicePlayer;
	
	private class ResendMsgListener implements View.OnClickListener {
		
		private ChatContentModel model ;
		
		
		public ResendMsgListener(ChatContentModel model) {
			this.model = model ;
		}


		@Override
		public void onClick(View v) {
			// The trace calls bracket the click so the dialog is recorded inside the event.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			showResendDialog(model);
			NBSEventTraceEngine.onClickEventExit();
		}
		
		
	}

	
	
	
	 
	 
    @SuppressLint("NewApi")
    private Bitmap getFirstFrame(String url) {
        Bitmap bitmap = null;

            File fileIsExists = new File(url);
            if (!fileIsExists.exists()) {
                return bitmap;
            }
            try {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(url);
                bitmap = media.getFrameAtTime();
            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            }

        return bitmap;
    }
   	
    	
    	
    	
    /**
     * Shows the still frame and play icon and hides the player. Without a frame, the default image
     * icon is shown.
     */
    private synchronized void showVideoImage(final ChatContentModel contentModel,final ChatItemVideoHolder videoHolder) {
    	videoHolder.getChatPlayerView().setVisibility(View.GONE);
    	double dina = 3;
    	
    		Bitmap bitmap = null;
        	// A cleared soft reference leaves bitmap null, which falls through to decoding the
        	// first frame again.
        	if (imageCache.containsKey(contentModel.getAttachment())) {
                SoftReference<Bitmap> softReference = imageCache.get(contentModel.getAttachment());
                bitmap = softReference.get();
            }
        if (bitmap == null) {				
            if (!TextUtils.isEmpty(contentModel.getAttachment())) {
            	bitmap = getFirstFrame(contentModel.getAttachment());            	     	      	
            }
            if (bitmap != null) {
            	imageCache.put(contentModel.getAttachment(),new SoftReference<Bitmap>(bitmap));
            }
        }
        if (bitmap != null) {  	
        	  double ratio =bitmap.getHeight()/bitmap.getWidth();
  	          Log.i("wk",""+ratio);
	          if(ratio  > dina ){
	              Log.i("wk",  "biaozhun3");  
	              videoHolder.getIvImageIco().setVisibility(View.GONE);
	              videoHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
	              videoHolder.getIvImageIcoNomal().setImageBitmap(bitmap); 
	            } else {
	            	videoHolder.getIvImageIcoNomal().setVisibility(View.GONE);
	              videoHolder.getIvImageIco().setVisibility(View.VISIBLE);
	              videoHolder.getIvImageIco().setImageBitmap(bitmap);	
	            }
	         
        }else{
        	videoHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
        	videoHolder.getIvImageIco().setVisibility(View.VISIBLE);
        }
        videoHolder.getVideoPlayerIcon().setVisibility(View.VISIBLE);
            
    }
    /**
     * Every player started here is added to videoList. The same view is kept in videoView as the
     * current one.
     */
    private synchronized void showVideoMessage(final ChatContentModel contentModel,final ChatItemVideoHolder videoHolder) {

        Uri uri = Uri.parse(contentModel.getAttachment());
        videoView = videoHolder.getChatPlayerView();

        videoView.setVisibility(View.VISIBLE);
        videoList.add(videoView);
             
        videoHolder.getIvImageIco().setVisibility(View.GONE);
        videoHolder.getIvImageIcoNomal().setVisibility(View.GONE);
        videoHolder.getVideoPlayerIcon().setVisibility(View.GONE);
        videoView.setDataSource(contentModel.getAttachment());
        videoView.play();
        videoView.setListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared() {
            }

            @Override
            public void onVideoEnd() {	
            	// When playback ends, the row reverts to its thumbnail.
            	showVideoImage(contentModel,videoHolder);
            }
        });

    }
	/**
	 * 更新阅读标识
	 */
	public void notifyItemDataChanged(int position) {
		// Refreshes send status and read marks on the visible row in place, without rebinding the
		// list. Only outgoing messages (fromToFlag 2) are touched.
		int firstvisiblePosition = listView.getFirstVisiblePosition() ;
		// The row index is the item's offset from the first visible position plus one. getChildAt
		// returns null when the row is off screen, and then nothing is updated.
		View view = listView.getChildAt(position- firstvisiblePosition + 1);
		ChatContentModel model = (ChatContentModel)getItem(position);
		if(model.getFromToFlag() == 2){
			if(view != null) {
				ImageView status = (ImageView) view.findViewById(R.id.ivSendStatus) ;
				ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.sendProgress) ;
				status.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				
				// sendflag 2 shows a tappable resend icon and sendflag 1 shows the progress bar.
				// Both are hidden first, so any other value shows neither.
				if(model.getSendflag() == 2) {
					status.setVisibility(View.VISIBLE);
					status.setOnClickListener(new ResendMsgListener(model));
				} else if(model.getSendflag() == 1) {
					progressBar.setVisibility(View.VISIBLE);
				}
				
				
			if(model.getMsgType() == 1||model.getReceipt()==1){
				TextView yhbyView = (TextView)view.findViewById(R.id.yhby_view) ;
				ImageView dingxiaoxiView = (ImageView)view.findViewById(R.id.dingxiaoxi_view) ;
				dingxiaoxiView.setVisibility(View.VISIBLE) ;					
				if (yhbyView != null) {
					// chatType 0 shows read or unread for one recipient. Types 1 and 2 show a
					// count instead.
					if (chatType == 0) {
						if (model.getYhbyReadTag() == 1) {
							int readTime = model.getReadtime();
							String readString = formatTime(readTime);
							if (!TextUtils.isEmpty(readString)) {
								if(model.getMsgType() == 1){
									yhbyView.setText(mContext.getResources().getString(R.string.read_yhby) + "\n" + readString);
								}else if(model.getReceipt()==1){
									yhbyView.setText(mContext.getResources().getString(R.string.readed));
									
								}
							} else {
								if(model.getMsgType()==1){
									yhbyView.setText(mContext.getResources().getString(R.string.read_yhby));
								}else if(model.getReceipt()==1){
									yhbyView.setText(mContext.getResources().getString(R.string.readed));
								}
							}
						}else{
							
							if(model.getMsgType() == 1){
								yhbyView.setText(mContext.getResources().getString(R.string.unread_yhby));
							}else if(model.getReceipt()==1){
								yhbyView.setText(mContext.getResources().getString(R.string.unread));
							}
						}
					} else if (chatType == 1||chatType == 2) {
						if(model.getMsgType()==1){
							yhbyView.setText(mContext.getResources().getString(R.string.yhby)+ "   " + model.getYhbyCount());
						}
						else if(model.getReceipt()==1){
							// The count is compared as the string "0". A zero count shows "read
							// all", and any other count is prefixed to the unread-receipt text.
							if(model.getYhbyCount().equals("0")){
								yhbyView.setText(mContext.getResources().getString(R.string.read_all));
							}else{
								yhbyView.setText(model.getYhbyCount()+mContext.getResources().getString(R.string.unread_receipt));
							}
						}
					}
				}
				
			}	
			}
		} 
	
	}

	/**
	 * 显示用户头像
	 * @param model
	 * @param holder
	 * @param msgtype
	 */
	private void showUserAlbum(ChatContentModel model, ChatItemHolder holder, int msgtype) {		
		String userid = String.valueOf(model.getUserid());
		int localalbumtime = dao.getAlbumUpdateTime(model.getUserid());
		int seralbumtime = dao.getSerAlbumUpdateTime(model.getUserid());
		int logintype = ECloudApp.i().getUserLogintype(model.getUserid()) ;
		int onlinetype = ECloudApp.i().getUserOnLineType(model.getUserid());
		// With no local album time and no album file, the status icon is shown and user info is
		// requested with 0.
		if (localalbumtime == 0 && "".equals(FileHelper.getAlbum(model.getUserid()))) {
			int resid = ImageUtil.getUserStatusRes(model.getUserid(),model.getUserSex()) ;
			holder.getIvUserAlbum().setImageResource(resid);
			ECloudApp.i().getUserInfo(model.getUserid(), 0);
		} else {
			Bitmap bitmap = null;
			// A newer server album time evicts the cached bitmap. The image is then re-read from
			// file without being cached again, and user info is refreshed with 1.
			if (seralbumtime > localalbumtime) {
				if (imageCache.containsKey(userid)) {
					SoftReference<Bitmap> softReference = imageCache.get(userid);
					bitmap = softReference.get();
					if(bitmap != null){
						holder.getIvUserAlbum().setImageBitmap(bitmap);
					}
					imageCache.remove(userid);
				}
				if (bitmap == null) {
					bitmap = FileHelper.readUserAlbum(model.getUserid(), 90, 120, 1);
				}
				if (bitmap == null) {
					int resid = ImageUtil.getUserStatusRes(model.getUserid(),model.getUserSex()) ;
					holder.getIvUserAlbum().setImageResource(resid);					
				} else {					
				  bitmap = ImageUtil.toRoundCorner(bitmap, 10.0f);
					holder.getIvUserAlbum().setImageBitmap(bitmap);
				}
				try {
					ECloudApp.i().getUserInfo(model.getUserid(), 1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				if (imageCache.containsKey(userid)) {
					SoftReference<Bitmap> softReference = imageCache.get(userid);
					bitmap = softReference.get();
					if(bitmap != null){
						holder.getIvUserAlbum().setImageBitmap(bitmap);
					}
				}
				if (bitmap == null) {
					bitmap = FileHelper.readUserAlbum(model.getUserid(), 90, 120, 1);
					if(bitmap != null) {
						imageCache.put(userid, new SoftReference<Bitmap>(bitmap));
					}
				}
				
				if (bitmap == null) {
					int resid = ImageUtil.getUserStatusRes(model.getUserid(),model.getUserSex()) ;
					holder.getIvUserAlbum().setImageResource(resid);
				} else {
				  bitmap = ImageUtil.toRoundCorner(bitmap, 10.0f);
					holder.getIvUserAlbum().setImageBitmap(bitmap);
				}
			}
		}
		
		//小湾头像设置
		if(model.getUserid()==Integer.valueOf("999996")){
			Bitmap bm=ImageUtil.toRoundCorner(NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.xiaowan), 10f);
			holder.getIvUserAlbum().setImageBitmap(bm);
		}

		//时空云助手与消息管家隐去头像小标志
		if(msgtype == 2 || msgtype == 4 || msgtype == 6 || msgtype == 8 || msgtype == 10){
			if(logintype == 0){
				holder.getIvLeaveIco().setVisibility(View.VISIBLE);
				holder.getIvLeaveIco().setImageResource(R.drawable.state_offline);
			}else {
				if(onlinetype == 2){
					holder.getIvLeaveIco().setVisibility(View.VISIBLE);
					holder.getIvLeaveIco().setImageResource(R.drawable.state_leave);
				}else{
					if(logintype ==1 || logintype ==2){
						holder.getIvLeaveIco().setVisibility(View.VISIBLE);
						holder.getIvLeaveIco().setImageResource(R.drawable.state_phone);
					}else{
						holder.getIvLeaveIco().setVisibility(View.VISIBLE);
						holder.getIvLeaveIco().setImageResource(R.drawable.state_pc);
					}
				}
			}
			// These two ids never show a badge.
			if(model.getUserid()==Integer.valueOf("999996") || model.getUserid()== Integer.valueOf(490000)){
				holder.getIvLeaveIco().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * position must lie between 0 and src.length(), or StringBuffer.insert throws
	 * StringIndexOutOfBoundsException.
	 */
	public String inserStringInparticularPositon(String src,String dec,int position){
        StringBuffer stringBuffer = new StringBuffer(src);
        return stringBuffer.insert(position,dec).toString();
    }
	
	private void showTextMessage(ChatContentModel contentModel, TextView tvMsgContent, boolean hasReceipt,
			LinearLayout ll_textContetView) {
		String message = contentModel.getContent();
		String content = contentModel.getMessage();
		if(content == null){
			content = "";
		}
		// Robot replies, and any message whose raw text mentions robotResponse, are treated as
		// ready-made HTML. All other text is escaped first, so user input cannot add markup.
		if (!isRobot && !content.contains("robotResponse")) {
			message = contentModel.getContent();
			// The ampersand must be escaped first; otherwise the entities added below would be
			// escaped again. Each space gains a following &nbsp; so runs of spaces survive
			// Html.fromHtml, which collapses plain whitespace.
			message = message.replace("&", "&amp;").replace(" ", " &nbsp;");
			message = message.replace("<", "&lt;").replace(">", "&gt;");
			// Line breaks become <br> only after < and > are escaped, so these tags are not
			// escaped themselves. \r\n is replaced before single \r or \n, so a CRLF yields one
			// <br>, not two.
			message = message.replace("\r\n", "<br>");
			message = message.replace("\r", "<br>").replace("\n", "<br>");
			message = EmoticonRegexp.findEmoticon(message);

		} else {
			if (contentModel.getFromToFlag() == 1) {
				if (message.contains("[/wx]，")) {
					message = message.replace("[/wx]，", "");
				}else if(!message.contains("<br> 1.")) {
					Pattern p2 = Pattern
							.compile("1.");
					Matcher m2 = p2.matcher(message);
					message = m2.replaceFirst("<br> 1.");
					if (message.contains("<br>\r\n<br> 1.")) {
						message = message.replace("<br>\r\n<br> 1.", "<br> 1.");
					}
					if (message.contains("<br><br> 1.")) {
						message = message.replace("<br><br> 1.", "<br> 1.");
					}
				}	
				// 去除最后的空行
				if (message.endsWith("<br>")) {
					message = message.substring(0, message.length() - (5));
				}

			}

			message = EmoticonRegexp.findEmoticon(message);

		}
		Log.i("", "message===>>>" + message);

		// Sizes 1 to 4 map to 17, 21, 25 and 29 sp, in steps of 4. Zero, negative or larger values
		// leave the size unchanged.
		int size = app.getConfigInfo().getFontSize();
		if (size > 0) {
			if (size == 1) {
				tvMsgContent.setTextSize(17);
			} else if (size == 2) {
				tvMsgContent.setTextSize(21);
			} else if (size == 3) {
				tvMsgContent.setTextSize(25);
			} else if (size == 4) {
				tvMsgContent.setTextSize(29);
			}
		}
		int font = app.getConfigInfo().getFont();
		// Style 0 is Typeface.NORMAL. Font 1 selects serif, 2 monospace, and anything else sans
		// serif.
		Typeface tf = Typeface.create(Typeface.SANS_SERIF, 0);
		if (font == 1) {
			tf = Typeface.create(Typeface.SERIF, 0);
		} else if (font == 2) {
			tf = Typeface.create(Typeface.MONOSPACE, 0);
		}

		tvMsgContent.setTypeface(tf);

		tvMsgContent.setClickable(false);

		tvMsgContent.setText(Html.fromHtml(message, imageGetter, null));
		if (app.isUseOABrowser() || contentModel.getRobot_flag() == 1 || content.contains("robotResponse")) {
			// Robot replies rebuild their links: the copy's spans are cleared, and each URLSpan is
			// replaced by a MyURLSpan at the same start and end. Link taps then go through the
			// model-aware span.
			if(contentModel.getRobot_flag() == 1){//	机器人回复的消息添加自定义的LinkTouchMovementMethod
				tvMsgContent.setMovementMethod(new LinkTouchMovementMethod());
				CharSequence text = tvMsgContent.getText();
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) tvMsgContent.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(text);
					style.clearSpans();
					for (URLSpan url : urls) {
						
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL(),contentModel);
						style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					tvMsgContent.setText(style);
				}
			}else {
			   LinkifySpannableUtils.getInstance().setSpan(mContext,tvMsgContent, messageSend);
			}
		}
	}

	/****
	 * 通过表情名称查找表情id
	 * 
	 * @param name
	 * @return
	 */
	private int emojiId(String name) {
		// Names missing from the mapping give 0.
		int sourceid = 0;

		if (ConstantModel.name_face_mapping.containsKey(name)) {
			sourceid = ConstantModel.name_face_mapping.get(name);
		}
		return sourceid;
	}

	
	private void showLongTextMessage(ChatContentModel contentModel, TextView tvMsgContent, boolean hasReceipt,
			LinearLayout ll_textContetView) {
		showTextMessage(contentModel, tvMsgContent, hasReceipt, ll_textContetView);
	}

	/**
	 * 开启扬声器播放与关闭扬声器
	 * @param on
	 */
	private void setSpeakerphoneOn(boolean on) {

		try {
			// AudioSystem.setForceUse is reached by reflection. Any failure is caught and printed,
			// so audio settings changed before the failure stay as they are.
			Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");

			Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class); 

			// A true argument turns the speakerphone off, clears forced routing with (0, 0), then
			// enters communication mode. False unmutes the microphone and turns the speakerphone
			// on in normal mode.
			if (on) {
				am.setSpeakerphoneOn(false);
				am.setMode(AudioManager.MODE_NORMAL);
				setForceUse.invoke(null, 0, 0);
				am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				am.setMicrophoneMute(false);
				am.setSpeakerphoneOn(true);
				am.setMode(AudioManager.MODE_NORMAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops the playing animation and resets the icon on the visible voice row. The player is
	 * stopped even when no voice message is tracked.
	 */
	public void stopVoicePlayWhenVoiceRecorder(){
		if(voiceContentMode != null){
			if(animationDrawable != null && animationDrawable.isRunning()){
				animationDrawable.stop() ;
			}
			int firstvisiblePosition = listView.getFirstVisiblePosition() ;
			int voicePosition = getPosition(voiceContentMode) ;
			View view = listView.getChildAt(voicePosition - firstvisiblePosition + 1);
			if(view != null){
				ImageView voiceAnimationView = (ImageView) view.findViewById(R.id.ivVoiceIco);
				if(voiceContentMode.getFromToFlag() == 2){
					voiceAnimationView.setImageResource(R.drawable.chat_voice_right_playing);
				}else{
					voiceAnimationView.setImageResource(R.drawable.chat_voice_left_playing);
				}
			}
		}
		voicePlayer.stop() ;
	}


	/**
	 * 检查是否以那些文件的格式结尾
	 * @param checkItsEnd
	 * @param fileEndings
	 * @return
	 */

	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		// Returns at the first matching ending. An empty array gives false.
		boolean flag = false;

		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	private void downloadChatContent(ChatContentModel model){
		if(!FileHelper.isSDCardMounted()){
			Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(FileHelper.getSDFreeSize() < 2){
			Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
			return ;
		}
		// Only models with an empty attachment are queued.
		if(!TextUtils.isEmpty(model.getAttachment())){
			return ;
		}
		// A model already being downloaded is not queued again.
		boolean isDownLoading = contentDownLoad.isDownLoading(model);
		System.out.println("isDownLoading:" + isDownLoading);
		if(!isDownLoading){
			contentDownLoad.addDownload(model);
		}
	}

	
	
	/**
	 * One map holds both attachment paths and user-id strings as keys. Values are soft references,
	 * so get() may return null once memory is reclaimed.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private static int mDstWidth;
	private static int mDstHeight;
	private void showImageMessage(ChatContentModel model,ChatItemImageHolder imageHolder) {
	Bitmap bitmap = null;
	// GIFs skip the bitmap cache entirely. Glide loads them, and SOURCE keeps the original data on
	// disk.
	boolean gif = ImageUtil.getImageType(new File(model.getAttachment()).toString()).contains("gif");
	if (!gif){
		if (imageCache.containsKey(model.getAttachment())) {
            SoftReference<Bitmap> softReference = imageCache.get(model.getAttachment());
            bitmap = softReference.get();
        }
		if (bitmap == null) {
			File imageFile = new File(model.getAttachment());
            bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
            if(bitmap != null)
                imageCache.put(model.getAttachment(),new SoftReference<Bitmap>(bitmap));
        }

	}
	boolean gif1 = ImageUtil.getImageType(new File(model.getAttachment()).toString()).contains("gif");
	if(gif1){
		imageHolder.getIvImageIcoNomal().setVisibility(View.GONE);
		imageHolder.getIvGif().setVisibility(View.VISIBLE);
		imageHolder.getIvImageIco().setVisibility(View.GONE);
        Glide
        .with( mContext ) 
        .load(model.getAttachment())
        .asGif()
        .diskCacheStrategy( DiskCacheStrategy.SOURCE )
        .into( imageHolder.getIvGif() ); 
		
	}else {
		imageHolder.getIvGif().setVisibility(View.GONE);
		if (bitmap != null) {  	
        	      double dina = 3;
        	      double ratio =bitmap.getHeight()/bitmap.getWidth();
        	      Log.i("wk",""+ratio);
	              if(ratio  > dina ){
	                  Log.i("wk",  "biaozhun3");  
	                  imageHolder.getIvImageIco().setVisibility(View.GONE);
	                  imageHolder.getIvImageIcoNomal().setVisibility(View.VISIBLE);
	                  imageHolder.getIvImageIcoNomal().setImageBitmap(bitmap); 
	                } else {
	                	imageHolder.getIvImageIcoNomal().setVisibility(View.GONE);
	                  imageHolder.getIvImageIco().setVisibility(View.VISIBLE);
	                  imageHolder.getIvImageIco().setImageBitmap(bitmap);	
	                }
             
            }else{
            	imageHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
            }

	}
    
    }

}
