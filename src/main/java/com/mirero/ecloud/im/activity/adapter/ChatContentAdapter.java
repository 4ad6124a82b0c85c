package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.im.video.TextureVideoView;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.NotifyUtil;
import com.mirero.ecloud.utils.VoicePlayer;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {

    public interface IMessageSendCallBack {
        void fileMessageSend(ChatContentModel model);
        void retrySendMessage(ChatContentModel model);
        void updateMessageRead(int userid);
        void sendYhbyRead(ChatContentModel contentModel);
        void sendRobotClick(String value);
        void sendReply(String replyId);
        void sendReceipt(ChatContentModel system);
        void onLongClick(String content, int msgcontentid);
        void onSingleImgText(int position);
    }

    private class ReceiptHandler extends Handler{
        private ListView listView;
        private ChatContentAdapter adapter;
		private ReceiptHandler(ListView listView,ChatContentAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}
		/**
		 * msg.what is the key into mapView; the view stored under that key loses its background.
		 */
		@Override
		public void handleMessage(Message msg) {
			mapView.get(msg.what).setBackground(null);
		}
    }
  
    private int count = 0;
    private ECloudApp app;
    /**
     * Format string with one %s, filled with a name and appended to a message's HTML.
     */
    private static String receiptStr = "<br/><font color='red'>(%s要求发送已读回执)</font>";
    private Context mContext;
    private IMessageSendCallBack messageSend;
    private LayoutInflater mInflater;
    private ChatDAO chatDao;
    private OrganizationDAO dao;
    private NotifyUtil loading;
    private final ListView listView;
    private int chatType;
    private VoicePlayer voicePlayer;
    private ChatContentModel voiceContentMode;
    private AudioManager am;
    /**
     * Stored as static fields and set from dimension resources in the constructor.
     */
    private static int mDstWidth, mDstHeight;
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    private UploaderHandler uploaderHandler;
    private DownloaderHandler downloaderHandler;
    private ChatContentDownLoad contentDownLoad;
    private AnimationDrawable animationDrawable;
    private HashMap<Integer, View> mapView;
    private long firClick = 0;
    private long secClick = 0;
    private static boolean MSG_WHAT = false;


    private File saveFile = null;
    private String fileName = "";
    private String savePath = "";
 
    private MyURLSpan mPressedSpan;
    private TextureVideoView videoView;
    private List<TextureVideoView> videoList;
    private ReceiptHandler receiptHandler;
    
	/**
	 * Message 68 sets the static MSG_WHAT flag, shared by every adapter instance, and then redraws
	 * the list. Other message codes are ignored.
	 */
	private Handler UnReadMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 68) {
				MSG_WHAT = true;
				ChatContentAdapter.this.notifyDataSetChanged();
			}
		}
	};

    // Opens the contact page of the user whose id is stored in the avatar view's tag
    private View.OnClickListener albumOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every branch below calls onClickEventExit, so each enter is paired with an exit. The
            // avatar's tag must hold an integer user id.
            NBSEventTraceEngine.onClickEventEnter(view, this);
            if (OrganizationDAO.getInstance().getUserShortInfo(Integer.valueOf(view.getTag().toString()).intValue()) == null) {
                NBSEventTraceEngine.onClickEventExit();
            } else if (chatDao.getQuitPerson(Integer.valueOf(view.getTag().toString()))) {
                Toast.makeText(mContext, "离职人员，无法查看详细信息", Toast.LENGTH_LONG).show();
                NBSEventTraceEngine.onClickEventExit();
            } else {
                Intent intent = new Intent(getContext(), ContactViewActivity.class);
                intent.putExtra("userid", Integer.valueOf(view.getTag().toString()));
                getContext().startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        }
    };

    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            if (ConstantModel.name_face_mapping.containsKey(source)) {
                int sourceid = ConstantModel.name_face_mapping.get(source).intValue();
                d = getContext().getResources().getDrawable(sourceid);
                d.setBounds(0, 0, d.getIntrinsicWidth() - 10, d.getIntrinsicHeight() - 10);
            }
            return d;
        }
    };

    private WxChatListener wxChatListener;
    private boolean isConfOnLongClick = false;
    private boolean confLongClickSysSuccess = false;
    private boolean sysConfEnd = false;
    /**
     * After a refresh, scrolls once to the first row whose content equals ChatActivity.content and
     * then clears that field, so later refreshes do not scroll again. A null or empty value skips
     * the search.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        String content = ChatActivity.content;
        if (!TextUtils.isEmpty(content)) {
            for (int i = 0; i < getCount(); i++) {
                ChatContentModel items = getItem(i);
                String con = items.getContent();
                if (content.equals(con)) {
                    listView.smoothScrollToPosition(i);
                    ChatActivity.content = "";
                    break;
                }
            }
        }
    }

    private boolean isRobot;
    /**
     * The context is cast to Activity for NotifyUtil, so an application context fails here.
     */
    public ChatContentAdapter(Context context, IMessageSendCallBack messageSend, List<ChatContentModel> chatList, ListView listView, boolean isRobot) {
        super(context, 0, chatList);
        mContext = context;
        this.isRobot = isRobot;
        app = (ECloudApp) context.getApplicationContext();
        loading = new NotifyUtil((Activity) mContext);
        mInflater = LayoutInflater.from(context);
        chatDao = ChatDAO.getInstance();
        dao = OrganizationDAO.getInstance();
        this.listView = listView;
        this.messageSend = messageSend;
        voicePlayer = VoicePlayer.getInstance();
        // VoicePlayer is a shared instance, so the adapter created last receives its callbacks.
        voicePlayer.setVoiceCallback(this);

        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        // mDstWidth and mDstHeight are static, so every new adapter overwrites them for all
        // instances.
        mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
        mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
        uploaderHandler = new UploaderHandler(listView, this);
        downloaderHandler = new DownloaderHandler(listView, this);
        contentDownLoad = new ChatContentDownLoad(context, ECloudApp.i().getLoginInfo());
        contentDownLoad.setDownloadListener(this);
        contentDownLoad.startDownload();
        mapView = new HashMap<Integer, View>();
        videoList=new ArrayList<TextureVideoView>();
        receiptHandler= new ReceiptHandler(listView,this);
       
        wxChatListener = new WxChatListener(UnReadMsgHandler);
        // This observer must be removed in onDestroy, or it keeps this adapter reachable after the
        // screen closes.
        context.getContentResolver().registerContentObserver(Contact.Contacts.Customer_Service_not_online, true, wxChatListener);
    }

    public void initChattype(int chatType){
        this.chatType = chatType;
    }

    /**
     * Call once when the screen is torn down. It recycles cached bitmaps, stops the download
     * worker and stops voice and video playback.
     */
    public void onDestroy() {
        mContext.getContentResolver().unregisterContentObserver(wxChatListener);
        // Soft references may already be cleared, so each bitmap is checked for null and for
        // earlier recycling before recycling it.
        for (SoftReference<Bitmap> softReference : imageCache.values()) {
            Bitmap bitmap = softReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();
        if (contentDownLoad != null) {
            contentDownLoad.stopDownload();
        }
        // After this the field is null, so downloads cannot restart on this adapter.
        contentDownLoad = null;
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
        for(TextureVideoView videoView : videoList){
        	if(videoView != null && videoView.isPlaying()){
        		videoView.stop();
        	}
        }
        videoList.clear();
    }
    


    /**
     * Maps direction and content type to a row layout type: flag 2 gives 1, 3, 5, 7, 9, 13, 16, 17
     * or 18, and flag 1 gives 2, 4, 6, 8, 10, 11, 12, 14, 15 or 19 to 25. Any other flag or
     * content type falls through to 0.
     */
    @Override
    public int getItemViewType(int position) {
        ChatContentModel msgE = getItem(position);
        if (msgE.getFromToFlag() == 2) {
            if (msgE.getContenttype() == 0) {
                    return 1;
            }
            if (msgE.getContenttype() == 1) {
                return 3;
            }
            if (msgE.getContenttype() == 2) {
                return 5;
            }
            if (msgE.getContenttype() == 4) {
                return 7;
            }
            if (msgE.getContenttype() == 7) {
                return 9;
            }
            if (msgE.getContenttype() == 3) {
                return 13;
            }
            // Checks run in order, so if a RobotMessage constant equals a plain number tested
            // above, the earlier branch wins.
            if (msgE.getContenttype() == RobotMessage.ROBOT_VOICE_TYPE) {
                return 16;
            }
            if (msgE.getContenttype() == RobotMessage.IMAGE_TEXT_TYPE) {
                return 17;
            }
            if (msgE.getContenttype() == RobotMessage.SINGLE_IMAGE_TEXT_TYPE) {
                return 18;
            }
        } else if (msgE.getFromToFlag() == 1) {
            if (msgE.getContenttype() == 0 ) {
                    return 2;
            }
            if (msgE.getContenttype() == 1) {
                return 4;
            }
            if (msgE.getContenttype() == 2) {
                return 6;
            }
            if (msgE.getContenttype() == 4) {
                return 8;
            }
            if (msgE.getContenttype() == 7) {
                return 10;
            }
            if (msgE.getContenttype() == 100) {
                return 11;
            }
            if (msgE.getContenttype() == RobotMessage.IMAGE_TEXT_TYPE) {
                return 12;
            }
            if (msgE.getContenttype() == 3) {
                return 14;
            }
            if (msgE.getContenttype() == RobotMessage.SINGLE_IMAGE_TEXT_TYPE) {
                return 15;
            }
            if (msgE.getContenttype() == 205) {
                return 19;
            } else if (msgE.getContenttype() == 201) {
                return 20;
            } else if (msgE.getContenttype() == 204) {
                return 21;
            } else if (msgE.getContenttype() == 206) {
                return 22;
            } else if (msgE.getContenttype() == 203) {
                return 23;
            } else if (msgE.getContenttype() == 207) {
                return 24;
            } else if (msgE.getContenttype() == 202) {
                return 25;
            }
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the highest value getItemViewType returns (25); ArrayAdapter recycles
        // views by type, and a type at or above this count breaks the list.
        return 26;
    }

}
