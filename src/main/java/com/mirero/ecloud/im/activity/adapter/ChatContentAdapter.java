/*
 * Turns a list of chat messages into 26 kinds of list rows, picked from each message's direction
 * flag and content type. It also carries the side work those rows trigger: restarting uploads
 * still marked unsent, queuing attachment downloads, playing voice clips, rendering message HTML
 * with emoticons and links, and launching file, image, contact and conference screens.
 * getItemViewType and getViewTypeCount must agree, so a recycled view keeps the holder class that
 * getView stored in its tag. Upload and download callbacks become Messages to UploaderHandler and
 * DownloaderHandler, which find the row on screen by position and patch it without a full rebind.
 * Listeners share adapter state such as the bitmap cache, the playing voice message and the
 * conference sync flags, and onDestroy must run when the screen goes away to unregister the
 * observer and stop downloads, voice and video.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ShowBigContentActivity;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.ChatReceiverListActivity;
import com.mirero.ecloud.im.activity.ChatUpdataActivity;
import com.mirero.ecloud.im.activity.ConferenceDetailWXActivity;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.ForwardConferenceActivity;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemAttachHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemConferenceInvitationHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemConferenceModifyHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemImageHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemImageTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemNoticeHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemSingleImageTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemTextHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVideoHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemVoiceHolder;
import com.mirero.ecloud.im.activity.conferenceList.UtilsForConferenceList;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.im.net.AcceptConferenceRequest;
import com.mirero.ecloud.im.net.CancelConferenceRequest;
import com.mirero.ecloud.im.net.GetAuvtConferenceRequest;
import com.mirero.ecloud.im.net.SysUniqueConferenceRequest;
import com.mirero.ecloud.im.net.UpdateMemberRequest;
import com.mirero.ecloud.im.video.TextureVideoView;
import com.mirero.ecloud.model.Article;
import com.mirero.ecloud.model.ChatConfInvitationModel;
import com.mirero.ecloud.model.ChatConfModifyModerl;
import com.mirero.ecloud.model.ChatConfStartNoticModel;
import com.mirero.ecloud.model.ChatConferenceCancelModel;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.ChatModel;
import com.mirero.ecloud.model.Conference;
import com.mirero.ecloud.model.ConferenceBasicInfo;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.Memberinfo;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.ConfConent2Json;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.Encript;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.FileUploader;
import com.mirero.ecloud.utils.ImageUtil;
import com.mirero.ecloud.utils.LinkifySpannableUtils;
import com.mirero.ecloud.utils.NotifyUtil;
import com.mirero.ecloud.utils.OpenFiles;
import com.mirero.ecloud.utils.RobotVoiceFileUploader;
import com.mirero.ecloud.utils.StringUtil;
import com.mirero.ecloud.utils.VoicePlayer;
import com.mirero.ecloud.utils.mListView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 聊天内容列
 *
 * List adapter for chat rows. It also receives content-download and voice-playback callbacks for
 * the rows it shows. Each long-press listener below captures the model and row position at bind
 * time and passes the chosen menu label to messageSend. It builds chat rows and handles taps on
 * attachments, voice clips, links and receipts, plus long presses that reply to a user.
 */
@SuppressLint("NewApi")
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {

    /**
     * The host screen implements these callbacks. The adapter calls them for work it does not do
     * itself: sending a message once its file is on the server, resending, marking reads and
     * receipts, robot prompts, replies and long-press menu choices.
     */
    public interface IMessageSendCallBack {
        /**
         * Called after Uploader stores the upload result as the attachment URL, and from getView
         * for pending rows that already have a URL.
         */
        void fileMessageSend(ChatContentModel model);
        /**
         * Called from the resend dialog's confirm button with the failed or pending message.
         */
        void retrySendMessage(ChatContentModel model);
        /**
         * getView passes the row position here, for unread received rows that mention the current
         * user or address everyone.
         */
        void updateMessageRead(int userid);
        /**
         * VoiceClick calls this the first time a received msgType 1 voice clip is played, then
         * sets its yhby read tag to 1 so later plays skip it.
         */
        void sendYhbyRead(ChatContentModel contentModel);
        /**
         * Receives either the target of a tapped robot link or, after a robot voice upload, the
         * returned text behind a fixed prefix.
         */
        void sendRobotClick(String value);
        /**
         * Receives the sender name when an avatar is long-pressed.
         */
        void sendReply(String replyId);
        /**
         * getView calls this for received rows with receipt 1 each time they are bound, and
         * ReceiptClickListener calls it on tap.
         */
        void sendReceipt(ChatContentModel system);
        /**
         * Gets the chosen menu label as displayed and the row position captured when the listener
         * was built. The host has to match the label against the same string resources the menus
         * are built from.
         */
        void onLongClick(String content, int msgcontentid);
        /**
         * Called with the row position once the revoke choice on a single image-text message has
         * rewritten its content type to 0 in the database.
         */
        void onSingleImgText(int position);
    }

    /**
     * Removes the highlight background that getView paints on unread rows. getView records the
     * painted view in mapView under its position, and a helper thread posts that position as
     * msg.what about 300 ms later.
     */
    private class ReceiptHandler extends Handler{
        private ListView listView;
        private ChatContentAdapter adapter;
		private ReceiptHandler(ListView listView,ChatContentAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the list position used as the key into mapView; the stored view is
			// whichever one was painted last for that position.
			mapView.get(msg.what).setBackground(null);
		}
    }
  
    /** 连续点击次数 */
    private int count = 0;
    /**
     * Application object; the adapter reads login info, font settings, the OA-browser setting and
     * the conference id from it while binding and in listeners.
     */
    private ECloudApp app;
    private static String receiptStr = "<br/><font color='red'>(%s要求发送已读回执)</font>";
    private Context mContext;
    private IMessageSendCallBack messageSend;
    private LayoutInflater mInflater;
    /**
     * Used to look up usernames and departed staff, and to persist send status, listen flags and
     * downloaded attachments from the callbacks below.
     */
    private ChatDAO chatDao;
    private OrganizationDAO dao;
    /**
     * Conference loading dialog: sysSingleRequest shows it and startConfActivity hides it.
     */
    private NotifyUtil loading;
    /**
     * Lets callbacks reach one on-screen row. Everywhere in this adapter the child index is the
     * data position minus the first visible position, plus one.
     */
    private final ListView listView;
    /**
     * Set by initChattype. getView shows a reader count and opens the receiver list when it is 1
     * or 2, and a read or unread label with the read time for any other value.
     */
    private int chatType;
    private VoicePlayer voicePlayer;
    /**
     * The message whose clip VoiceClick last started. stopVoicePlay and startVoicePlay find its
     * row through it, so it must be set before startVoicePlay runs.
     */
    private ChatContentModel voiceContentMode;
    /**
     * Mode changes here route playback: setSpeakerphoneOn may switch to in-communication mode, and
     * the play callbacks restore normal mode.
     */
    private AudioManager am;
    /**
     * Stored as static fields and set from dimension resources in the constructor.
     * Static, so the target decode size is shared by every adapter instance and both handlers.
     */
    private static int mDstWidth, mDstHeight;
    /**
     * Bitmaps shared across rows, keyed by attachment path for images and video frames and by the
     * user id string for avatars. Values are soft references, so the collector may clear them
     * under memory pressure, and every read checks for null before decoding again.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    /**
     * Both handlers are created in the adapter's constructor with the no-argument Handler
     * constructor, so their messages run on the looper of the thread that built the adapter.
     */
    private UploaderHandler uploaderHandler;
    private DownloaderHandler downloaderHandler;
    /**
     * Download queue; started in the constructor, stopped and set to null in onDestroy.
     */
    private ChatContentDownLoad contentDownLoad;
    /**
     * Animation of the voice row that is currently playing, kept so stopVoicePlay can halt it.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Row views painted as unread, keyed by list position; ReceiptHandler and getViewMap read from
     * it.
     */
    private HashMap<Integer, View> mapView;
    /** 双击事件 */
    private long firClick = 0;
    /**
     * firClick, secClick and count live on the adapter, so every ChatCellOnTouchListener shares
     * one double-tap counter across all text rows.
     */
    private long secClick = 0;
    /**
     * Static, so once any adapter instance handles message 68 the flag stays true for all
     * instances in the process.
     */
    private static boolean MSG_WHAT = false;


    private File saveFile = null;
    private String fileName = "";
    private String savePath = "";
 
    /**
     * The MyURLSpan currently under the finger. LinkTouchMovementMethod sets it on ACTION_DOWN and
     * clears it when the finger moves off or lifts.
     */
    private MyURLSpan mPressedSpan;
    private TextureVideoView videoView;
    /**
     * Every video view started for playback, kept so onDestroy can stop the ones still playing.
     */
    private List<TextureVideoView> videoList;
    private ReceiptHandler receiptHandler;
    
	/**
	 * Receives message 68 from WxChatListener, raises MSG_WHAT and redraws the list. It is created
	 * with the no-argument constructor, so it runs on the constructing thread's looper.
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
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // The tag holds the user id set in getView and is parsed back from its string form.
            // With no short info nothing opens; a user flagged as quit gets a toast; anyone else
            // opens the contact page. Each branch closes the event trace on its own path.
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

    /**
     * Html.fromHtml in showTextMessage uses this to turn emoticon image sources into drawables; a
     * source missing from name_face_mapping returns null.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            if (ConstantModel.name_face_mapping.containsKey(source)) {
                int sourceid = ConstantModel.name_face_mapping.get(source).intValue();
                d = getContext().getResources().getDrawable(sourceid);
                // The bounds are 10 px smaller than the intrinsic size in each direction; for
                // example, a 48 by 48 px face is drawn at 38 by 38.
                d.setBounds(0, 0, d.getIntrinsicWidth() - 10, d.getIntrinsicHeight() - 10);
            }
            return d;
        }
    };

    private WxChatListener wxChatListener;
    /**
     * ConferenceClickListener sets this false and ConerenceOnLongClickListener sets it true before
     * any sync. startConfActivity reads it to decide whether to open the detail screen or only
     * record success for the long press.
     */
    private boolean isConfOnLongClick = false;//判断会议长按、单击事件
    /**
     * Reset at the start of startConfActivity and set true only when the conference exists
     * locally, is not in state 3 and the pending action is a long press.
     */
    private boolean confLongClickSysSuccess = false;//判断同步会议是否成功
    /**
     * Cleared by sysSingleRequest when a sync starts, and set again at the end of
     * startConfActivity whichever branch that takes.
     */
    private boolean sysConfEnd = false;//判断本地和服务器是否已经同步完毕
    /**
     * After the normal refresh, scrolls once to the first row whose content equals
     * ChatActivity.content, then empties that static so later refreshes do not jump again; an
     * empty value skips the scan. Example: if content "hello" matches row 12, the list
     * smooth-scrolls to 12 and the next refresh does nothing.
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
     * isRobot selects the robot rules: white bubbles, no receipts, no revoke, and robot link
     * handling. The constructor also starts downloads and registers the content observer, so every
     * adapter needs a matching onDestroy.
     */
    public ChatContentAdapter(Context context, IMessageSendCallBack messageSend, List<ChatContentModel> chatList, ListView listView, boolean isRobot) {
        super(context, 0, chatList);
        mContext = context;
        this.isRobot = isRobot;
        app = (ECloudApp) context.getApplicationContext();
        // NotifyUtil takes an Activity, so the context passed in must be one; any other Context
        // fails this cast with a ClassCastException.
        loading = new NotifyUtil((Activity) mContext);
        mInflater = LayoutInflater.from(context);
        chatDao = ChatDAO.getInstance();
        dao = OrganizationDAO.getInstance();
        this.listView = listView;
        this.messageSend = messageSend;
        voicePlayer = VoicePlayer.getInstance();
        // voicePlayer comes from getInstance, and this adapter registers itself as its callback,
        // so onPlayCompletion and onPlayError arrive here.
        voicePlayer.setVoiceCallback(this);

        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        // Every new adapter reassigns both static sizes from the same dimension resources.
        // DownloaderHandler, a static class, reads them when it decodes a finished image.
        mDstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
        mDstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
        uploaderHandler = new UploaderHandler(listView, this);
        downloaderHandler = new DownloaderHandler(listView, this);
        // The downloader is built with the current login info, reports to this adapter through
        // ContentDownloadListener, and is started before any row asks for a download.
        contentDownLoad = new ChatContentDownLoad(context, ECloudApp.i().getLoginInfo());
        contentDownLoad.setDownloadListener(this);
        contentDownLoad.startDownload();
        mapView = new HashMap<Integer, View>();
        videoList=new ArrayList<TextureVideoView>();
        receiptHandler= new ReceiptHandler(listView,this);
       
        // The observer watches the customer-service-offline URI and its descendants. Its handler
        // is UnReadMsgHandler, so onChange runs on that handler's thread.
        wxChatListener = new WxChatListener(UnReadMsgHandler);
        context.getContentResolver().registerContentObserver(Contact.Contacts.Customer_Service_not_online, true, wxChatListener);
    }

    /**
     * Must be called before rows are bound if the receipt labels are to follow the chat type;
     * until then chatType is 0.
     */
    public void initChattype(int chatType){
        this.chatType = chatType;
    }

    /**
     * Teardown runs in a fixed order: stop observing, recycle and drop cached bitmaps, stop the
     * download queue, then stop voice and any playing videos. contentDownLoad is null afterwards,
     * so no row should be bound or downloaded through this adapter after this call.
     */
    public void onDestroy() {
        mContext.getContentResolver().unregisterContentObserver(wxChatListener);
        for (SoftReference<Bitmap> softReference : imageCache.values()) {
            Bitmap bitmap = softReference.get();
            // Only bitmaps still held and not yet recycled are recycled. An image view still
            // showing one would draw a recycled bitmap, so call this after the rows are gone.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
        imageCache.clear();
        if (contentDownLoad != null) {
            contentDownLoad.stopDownload();
        }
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
     * Chooses one of 26 view types. Sent rows (fromToFlag 2) get odd numbers: text and revoked
     * text 1, image 3, voice 5, file 7, long text 9, video 13, robot voice 16, image-text 17,
     * single image-text 18. Example: a sent image (contenttype 1) gives 3, which getView inflates
     * as the right-hand image layout.
     */
    @Override
    public int getItemViewType(int position) {
        ChatContentModel msgE = getItem(position);
        if (msgE.getFromToFlag() == 2) {
            if (msgE.getContenttype() == 0 || msgE.getContenttype() == 50) {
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
            // Received rows (fromToFlag 1) take the even numbers for the same content, plus notice
            // 11, multi image-text 12, video 14, single image-text 15 and the conference types
            // below.
            if (msgE.getContenttype() == 0 || msgE.getContenttype() == 50) {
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
            // Conference content types map as follows: 201 to 20, 202 to 25, 203 to 23, 204 to 21,
            // 205 to 19, 206 to 22 and 207 to 24.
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
        // Any other flag or content type falls back to 0, which getView shows as an empty row
        // without binding the message.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay one above the largest type getItemViewType returns (25). The list only reuses
        // a view for a row of the same type, so adding a type means raising this count.
        return 26;
    }

	/**
	 * 用户点击已阅的监听，打开消息接收人列表
	 */
	private class YhbyListener implements View.OnClickListener{
		private ChatContentModel contentModel;
		public YhbyListener(ChatContentModel contentModel) {
			this.contentModel = contentModel;
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Passes the chat id, the row's database id, the msgid as a string, the chat type and
			// the chat date. getView attaches this listener only when chatType is 1 or 2.
			Intent i = new Intent(mContext,ChatReceiverListActivity.class);
			i.putExtra("chatid", contentModel.getChatid());
			i.putExtra("_id", contentModel.getId());
			i.putExtra("msgid", String.valueOf(contentModel.getMsgid()));
			i.putExtra("chattype",chatType);
			i.putExtra("chattime", contentModel.getChatdate());
			mContext.startActivity(i);
			NBSEventTraceEngine.onClickEventExit();
		}
		
	}

	/**
	 * 点击发送失败图标，弹出重发对话框
	 */
	private class ResendMsgListener implements View.OnClickListener {
		private ChatContentModel model;
		public ResendMsgListener(ChatContentModel model) {
			this.model = model;
		}
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			showResendDialog(model);
			NBSEventTraceEngine.onClickEventExit();
		}

	}

	/**
	 * 回执点击监听事件，点击后向此消息发送回执
	 */
	private class ReceiptClickListener implements View.OnClickListener{
		private ChatContentModel model;
		
		public ReceiptClickListener(ChatContentModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			messageSend.sendReceipt(model);
			NBSEventTraceEngine.onClickEventExit();
		}
		
	}
	/**
	 * Long-pressing an avatar hands the sender name to sendReply. Returning true consumes the
	 * press, so the avatar's click listener does not also fire.
	 */
	private class AlbumOnLongClick implements View.OnLongClickListener{
		private String username ;
		
		public AlbumOnLongClick(String username){
			this.username=username;
		}
		@Override
		public boolean onLongClick(View v) {
			messageSend.sendReply(username);
			return true;
		}
		
	}
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row is built in three stages: get or create the view and its holder; paint the
		// shared parts (unread highlight, avatar, date, send status); then fill the type-specific
		// part. The receipt block at the end runs for every type except 0.
		int msgtype = getItemViewType(position);
		ChatItemHolder itemContainer;
		if (msgtype == 0) {
			// The empty row ignores convertView and inflates a new view on every call.
			convertView = mInflater.inflate(R.layout.im_chat_empty_row,null);
			return convertView;
		} else {
				itemContainer = null;
				ChatItemNoticeHolder noticeHolder = null;
				// A fresh view gets its layout and a holder in its tag. The list hands back only
				// views of the same type, so a recycled view already carries the right holder
				// class.
				if (convertView == null) {
					if (msgtype == 1) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_text,null);
					} else if (msgtype == 3) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_image,null);
					} else if (msgtype == 5) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_voice,null);
					} else if (msgtype == 7) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_attach,null);
					} else if (msgtype == 9) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_longtext,null);
					} else if (msgtype == 11) {
						convertView = mInflater.inflate(R.layout.im_chat_item_notice,null);
					} else if (msgtype == 13) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_video,null);
					}  else if (msgtype == 2) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_text,null);
					} else if (msgtype == 4) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_image,null);
					} else if (msgtype == 6) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_voice,null);
					} else if (msgtype == 8) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_attach,null);
					} else if (msgtype == 10) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_longtext,null);
					} else if (msgtype == 12) {
						//左侧多图文
						convertView = mInflater.inflate(R.layout.im_chat_item_left_image_text_list,null);
					} else if (msgtype == 14) {
						convertView = mInflater.inflate(R.layout.im_chat_item_left_video,null);
					} else if (msgtype == 15) {
						//左侧单图文
						convertView = mInflater.inflate(R.layout.im_chat_item_left_singleimgtext,null);
					}else if (msgtype == 16) {
						convertView = mInflater.inflate(R.layout.im_chat_item_right_robot_voice,null);
					}else if (msgtype == 17) {
						//右侧多图文
						convertView = mInflater.inflate(R.layout.im_chat_item_right_image_text_list,null);
					}else if (msgtype == 18) {
						//右侧单图文
						convertView = mInflater.inflate(R.layout.im_chat_item_right_singleimgtext,null);
					}else if (msgtype == 19) {//左侧会议消息
						convertView = mInflater.inflate(R.layout.im_chat_item_left_conference,null);
					}
					else if(msgtype == 20 
							|| msgtype == 21 
							|| msgtype == 22
							|| msgtype == 23){
						// Cancel, quit and removal notices (20 to 23) share the modify layout with
						// type 25, which is why their bind code hides the see and reply buttons.
						convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
					}else if(msgtype == 24){//会议开始通知
						convertView = mInflater.inflate(R.layout.im_chat_item_left_conference, null);
					}
					else if(msgtype == 25){//转发人数超过上限
						convertView = mInflater.inflate(R.layout.im_chat_item_left_conferencemodify, null);
					}
					
					if (msgtype == 1 || msgtype == 2 || msgtype == 9 || msgtype == 10) {
						itemContainer = new ChatItemTextHolder(convertView);
						convertView.setTag(itemContainer);
					} else if (msgtype == 3 || msgtype == 4) {
						itemContainer = new ChatItemImageHolder(convertView);
						convertView.setTag(itemContainer);
					} else if (msgtype == 5 || msgtype == 6 || msgtype == 16) {
						itemContainer = new ChatItemVoiceHolder(convertView);
						convertView.setTag(itemContainer);
					} else if (msgtype == 7 || msgtype == 8) {
						itemContainer = new ChatItemAttachHolder(convertView);
						convertView.setTag(itemContainer);
					}else if (msgtype == 12 ||msgtype == 17) {//多图文
						itemContainer = new ChatItemImageTextHolder(convertView);
						convertView.setTag(itemContainer);
					} else if (msgtype == 13 || msgtype == 14) {
						itemContainer = new ChatItemVideoHolder(convertView);
						convertView.setTag(itemContainer);
					} else if(msgtype == 15 || msgtype == 18) {//单图文
						itemContainer = new ChatItemSingleImageTextHolder(convertView);
						convertView.setTag(itemContainer);
					}else if(msgtype == 19 || msgtype == 24){
						//会议消息邀请holder
						itemContainer = new ChatItemConferenceInvitationHolder(convertView);
						convertView.setTag(itemContainer);
					}
					else if(msgtype == 20 
							|| msgtype == 21 
							|| msgtype == 22
							|| msgtype == 23
							|| msgtype == 25){
						//更改会议消息holder
						itemContainer = new ChatItemConferenceModifyHolder(convertView);
						convertView.setTag(itemContainer);
					}
					else {
						// Reached for type 11 and for any type that has no holder branch above; a
						// notice holder goes into the tag.
						noticeHolder = new ChatItemNoticeHolder(convertView);
						convertView.setTag(noticeHolder);
					}
				} else {
					// The cast must match the holder created above: type 11 reads a notice holder
					// and every other type reads a ChatItemHolder subclass.
					if (msgtype == 11) {
						noticeHolder = (ChatItemNoticeHolder) convertView.getTag();
					}else {
						itemContainer = (ChatItemHolder) convertView.getTag();
					}
				}

				// Final so the listeners created below can capture it.
				final ChatContentModel contentModel = getItem(position);
				
				//消息已阅
				if (contentModel.getFromToFlag() == 1 && contentModel.getMsgType() != 50 && 
						(contentModel.getReceipt() == 1 ||
						(contentModel.getContent().contains("@"+app.getLoginInfo().getUsername()) && contentModel.getReadflag() == 0)||
						(contentModel.getContent().contains(mContext.getResources().getString(R.string.to_other_all)) && contentModel.getReadflag() == 0))) {
					// Reached for received rows, except revoked ones, that need a receipt, or that
					// mention the current user by "@name" or address everyone while still unread.
					// The row is tinted and stored for ReceiptHandler, and the host is told: a
					// receipt for receipt 1, otherwise a read update with the position. This
					// repeats on every bind while the model still meets the condition.
					convertView.setBackgroundColor(Color.parseColor("#FFFFFAFA"));
					mapView.put(position, convertView);
					if (contentModel.getReceipt() == 1 && contentModel.getFromToFlag() == 1) {  //回执消息
						messageSend.sendReceipt(contentModel);
					}else{
						messageSend.updateMessageRead(position);
					}
					// Copied into a final local so the background thread can post it.
					final int selectItemed = position;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// The thread waits about 300 ms before posting, so the tint shows
								// briefly before ReceiptHandler clears it; an interrupt only
								// shortens the wait.
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							receiptHandler.sendEmptyMessage(selectItemed);
							
						}
					}).start();
				}

				//机器人的时间显示规则：机器人的消息不显示时间，在每一条用户发的消息下均显示时间
				try {
					if (contentModel.getRobot_flag() == 1) {
                        if(itemContainer != null && itemContainer.getTvChatDate() != null){
                            itemContainer.getTvChatDate().setVisibility(View.GONE);
                        }
                    } else {
						if (itemContainer != null && itemContainer.getTvChatDate() != null)
							itemContainer.getTvChatDate().setVisibility(View.VISIBLE);
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				// Every type except notices shows the avatar, stores the sender id in its tag for
				// albumOnClick, shows the name, wires the reply long press, and shows the date
				// only when it is not an empty string.
				if(msgtype != 11){
					showUserAlbum(contentModel, itemContainer, msgtype);
					itemContainer.getIvUserAlbum().setTag(contentModel.getUserid());
					itemContainer.getIvUserAlbum().setOnClickListener(albumOnClick);
					itemContainer.getTvUserName().setText(contentModel.getUsername());
					itemContainer.getIvUserAlbum().setOnLongClickListener(new AlbumOnLongClick(contentModel.getUsername()));
					if ("".equals(contentModel.getChatdate())) {
						itemContainer.getTvChatDate().setVisibility(View.GONE);
					}else{
						itemContainer.getTvChatDate().setVisibility(View.VISIBLE);
					}
					itemContainer.getTvChatDate().setText(contentModel.getChatdate());
				}else if(msgtype == 11){
					// Notices carry only a date line.
					if ("".equals(contentModel.getChatdate())) {
						noticeHolder.getTvChatDate().setVisibility(View.GONE);
					}else{
						noticeHolder.getTvChatDate().setVisibility(View.VISIBLE);
					}
					noticeHolder.getTvChatDate().setText(contentModel.getChatdate());
				}
				// Sent types with a send status. sendflag values follow statuToString: 1 (unsent)
				// and 4 (uploading) show the spinner, 2 (failed) shows the icon that opens the
				// resend dialog, and 0 (sent) shows neither. Both views are hidden first so a
				// recycled row does not keep the previous row's state.
				if (msgtype == 1 || msgtype == 3 || msgtype == 5 || msgtype == 7 || msgtype == 9 
						|| msgtype == 13 ||	msgtype == 17 || msgtype == 18) {
                    itemContainer.getSendProgress().setVisibility(View.GONE);
                    itemContainer.getIvSendStatus().setVisibility(View.GONE);
					if (contentModel.getSendflag() == 1 || contentModel.getSendflag() == 4) {
                        itemContainer.getSendProgress().setVisibility(View.VISIBLE);

					} else if (contentModel.getSendflag() == 2) {
                        itemContainer.getIvSendStatus().setVisibility(View.VISIBLE);
                        itemContainer.getIvSendStatus().setOnClickListener(
								new ResendMsgListener(contentModel));
					}
				}
				
				// Sent robot voice shows only the spinner; it has no failed-send icon here.
				if (msgtype == 16){
                    itemContainer.getSendProgress().setVisibility(View.GONE);
                    itemContainer.getIvSendStatus().setVisibility(View.GONE);
					if (contentModel.getSendflag() == 1 || contentModel.getSendflag() == 4) {
                        itemContainer.getSendProgress().setVisibility(View.VISIBLE);
					}
				}
				
				
				// Invitation card for a conference. ConfConent2Json parses the message content as
				// JSON, and the accept button hides once the local conference table marks the
				// current user as accepted (1).
				if (msgtype == 19) {//会议消息 
					
					
					final ChatItemConferenceInvitationHolder invitationHolder = (ChatItemConferenceInvitationHolder) itemContainer;
					final ChatConfInvitationModel model = ConfConent2Json.getConfInvitation(contentModel.getContent());
					
					invitationHolder.getConfNoticIcon().setImageResource(R.drawable.conference_invite_image);
					
					//会议状态
					int isAcceptInt = ConferenceDAO.getInstance().getIsAccept(model.getConfId(), 
							ECloudApp.i().getLoginInfo().getUserid());
					if(isAcceptInt == 1){
						invitationHolder.getConfAccept().setVisibility(View.GONE);
					}else{
						invitationHolder.getConfAccept().setVisibility(View.VISIBLE);
					}
					invitationHolder.getConfTitle().setText(model.getTitle());
					
					String data = "";
					// inviteType 0 labels the person as the initiator and any other value as the
					// inviter; the name is looked up from inviteId.
					if(model.getInviteType() == 0){
						data = "发起人：" + ChatDAO.getInstance().getUsername(model.getInviteId());
					}else{
						data = "邀请人：" + ChatDAO.getInstance().getUsername(model.getInviteId());
					}
					invitationHolder.getConfPublishUserName().setText(data);
					
					// confType 0 shows its location when one is set; any other type shows the
					// online badge instead.
					if(model.getConfType() == 0){//线下
						invitationHolder.getConfOnline().setVisibility(View.GONE);
						if(!model.getLocation().isEmpty()){
							invitationHolder.getConfPublishAddress().setVisibility(View.VISIBLE);
							invitationHolder.getConfPublishAddress().setText("地点：" + model.getLocation());
						}else{
							invitationHolder.getConfPublishAddress().setVisibility(View.GONE);
						}
					}else{//在线
						invitationHolder.getConfPublishAddress().setVisibility(View.GONE);
						invitationHolder.getConfOnline().setVisibility(View.VISIBLE);
					}
					
					// The same start time is formatted twice, as a date and as hours and minutes,
					// joined by two spaces; invitations hide the duration line.
					data = "时    间：";
					data += UtilsForConferenceList.getDateTimeByMillisecond((model.getStartTime() + ""), 
							"yyyy-MM-dd");
					data += "  "+UtilsForConferenceList.getDateTimeByMillisecond((model.getStartTime() + ""), 
							"HH:mm");
					invitationHolder.getConfTimeData().setText(data);
						invitationHolder.getConfContinuedTime().setVisibility(View.GONE);
	
	
					// A tap opens or syncs the conference. A long press opens the action menu with
					// the stored accept state, isCreator false, and the inviter as reply target.
					invitationHolder.getLl_main().setOnClickListener(new ConferenceClickListener(model.getConfId()));
					invitationHolder.getLl_main().setOnLongClickListener(new ConerenceOnLongClickListener(model.getConfType(), 
							isAcceptInt,false, model.getConfId(), model.getInviteId()));

				}else if(msgtype == 20){//更改消息
					final ChatItemConferenceModifyHolder modifyHolder = (ChatItemConferenceModifyHolder) itemContainer;
					// The raw chat text is set first, so it stays shown when the model has neither
					// both start times nor both places.
					modifyHolder.getConfContent().setText(contentModel.getChatContent());
					
					ChatConfModifyModerl modifyModerl =  ConfConent2Json.getConfModifyModerl(contentModel.getContent());
					// The creator comes from the local conference table and is also the reply
					// target below.
					final int creatorId = ConferenceDAO.getInstance().getConferenceCreator(modifyModerl.getConfId());
					String creatorName = chatDao.getUsername(creatorId);

					
					// Both start times being non-zero means a time change. The duration text uses
					// (new end minus new start) / 60, so a difference of 5400 gives 90.
					if(modifyModerl.getNewStartTime() != 0 && modifyModerl.getOldStartTime() != 0){
					//时间更改
					String newStartTime = modifyModerl.getNewStartTime()+"";
					String oldStartTime = modifyModerl.getOldStartTime()+"";
					
					String newData1 = UtilsForConferenceList.getDateTimeByMillisecond(newStartTime, "yyyy-MM-dd");
					String oldData1 = UtilsForConferenceList.getDateTimeByMillisecond(oldStartTime, "yyyy-MM-dd");
					if(!newData1.equals(oldData1)){
						String oldData = UtilsForConferenceList.getDateTimeByMillisecond(oldStartTime, "yyyy-MM-dd") + "  ";
						String newData = UtilsForConferenceList.getDateTimeByMillisecond(newStartTime, "yyyy-MM-dd") + "  ";
					}

					StringBuffer timeBuffer = new StringBuffer();
					timeBuffer.append(creatorName)
							.append("已把“").append(modifyModerl.getNewTitle())
							.append("”会议时间调整为:")
							.append(UtilsForConferenceList.getDateTimeByMillisecond(modifyModerl.getNewStartTime() +"","yyyy-MM-dd HH:mm"))
							.append(" (时长")
							.append(UtilsForConferenceList.getMeetingLength((modifyModerl.getNewEndTime() - 
									modifyModerl.getNewStartTime())/60))
							.append(")。");
					modifyHolder.getConfContent().setText(timeBuffer.toString());
					}else if(!(modifyModerl.getOldPlace() == null) && !(modifyModerl.getNewPlace() == null)){
						//地点更改
						StringBuffer placeBuffer = new StringBuffer();
						// Place change: used when the time branch does not apply and both places
						// are non-null.
						placeBuffer.append(creatorName)
						.append("已把“").append(modifyModerl.getNewTitle()).append("”会议")
						.append("会议地点由“").append(modifyModerl.getOldPlace())
						.append("”改为“").append(modifyModerl.getNewPlace())
						.append("”。");
						modifyHolder.getConfContent().setText(placeBuffer.toString());
					}
					
					modifyHolder.getConfSee().setOnClickListener(new ConferenceClickListener(modifyModerl.getConfId()));
					// Reply opens a chat screen whose chat id is the creator's id, with chattype
					// 0.
					modifyHolder.getConfReply().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							Intent intent = new Intent(mContext,ChatActivity.class);
							intent.putExtra("chatid", creatorId+"");
							intent.putExtra("subject", ChatDAO.getInstance().getUsername(creatorId));
							intent.putExtra("chattype",0);
							mContext.startActivity(intent);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				}else if(msgtype == 21){
					// Cancelled-conference notice; the handler is the user who cancelled.
					final ChatItemConferenceModifyHolder modifyHolder = (ChatItemConferenceModifyHolder) itemContainer;
					ChatConferenceCancelModel cancelModel =  ConfConent2Json.getCancelModel(contentModel.getContent());

					modifyHolder.getConfSee().setVisibility(View.GONE);
					modifyHolder.getConfReply().setVisibility(View.GONE);

					String creatorName = chatDao.getUsername(cancelModel.getHandlers());
					StringBuffer buffer = new StringBuffer();
					buffer.append(creatorName).append("已取消").append("“" + cancelModel.getConfTitle() +"”")
							.append("会议。");
					// Size and colour are set on every bind because these rows reuse views of the
					// same layout.
					modifyHolder.getConfContent().setTextSize(16);
					modifyHolder.getConfContent().setTextColor(mContext.getResources().getColor(R.color.black));
					modifyHolder.getConfContent().setText(buffer.toString());

				}else if(msgtype == 22){//退出会议
					final ChatItemConferenceModifyHolder modifyHolder = (ChatItemConferenceModifyHolder) itemContainer;
					ChatConferenceCancelModel cancelModel =  ConfConent2Json.getCancelModel(contentModel.getContent());

					modifyHolder.getConfSee().setVisibility(View.GONE);
					modifyHolder.getConfReply().setVisibility(View.GONE);

					String creatorName = chatDao.getUsername(cancelModel.getHandlers());
					StringBuffer buffer = new StringBuffer();
					buffer.append(creatorName).append("已退出").append("“" + cancelModel.getConfTitle() +"”")
							.append("会议。");
					modifyHolder.getConfContent().setTextSize(16);
					modifyHolder.getConfContent().setTextColor(mContext.getResources().getColor(R.color.black));
					modifyHolder.getConfContent().setText(buffer.toString());

				}else if(msgtype == 23){//被移除的提醒
					final ChatItemConferenceModifyHolder modifyHolder = (ChatItemConferenceModifyHolder) itemContainer;
					ChatConferenceCancelModel removeModel =  ConfConent2Json.getCancelModel(contentModel.getContent());

					modifyHolder.getConfSee().setVisibility(View.GONE);
					modifyHolder.getConfReply().setVisibility(View.GONE);

					String creatorName = chatDao.getUsername(removeModel.getHandlers());
					StringBuffer stringBuffer = new StringBuffer();
					// The current user is the one removed, and the handler is the user who removed
					// them.
					stringBuffer.append("您已被").append(creatorName).append("移出")
							.append("“" + removeModel.getConfTitle() + "”")
							.append("会议。");
					modifyHolder.getConfContent().setTextSize(16);
					modifyHolder.getConfContent().setTextColor(mContext.getResources().getColor(R.color.black));
					modifyHolder.getConfContent().setText(stringBuffer.toString());

				}else if(msgtype == 24){//会议开始通知:在发起会议群会出现


					final ChatItemConferenceInvitationHolder invitationHolder = (ChatItemConferenceInvitationHolder) itemContainer;
					// Start notice parsed from the content JSON. Unlike an invitation, an offline
					// notice always shows the location line, even when it is empty.
					final ChatConfStartNoticModel stratNotic = ConfConent2Json.getConfStartNtoic(contentModel.getContent());
					if(stratNotic.getConfType() == 0){//线下
						invitationHolder.getConfOnline().setVisibility(View.GONE);
						invitationHolder.getConfPublishAddress().setVisibility(View.VISIBLE);
						invitationHolder.getConfPublishAddress().setText("地点："+stratNotic.getLocation());
					}else{//在线
						invitationHolder.getConfOnline().setVisibility(View.VISIBLE);
						invitationHolder.getConfPublishAddress().setVisibility(View.GONE);
					}
					invitationHolder.getConfTitle().setText(stratNotic.getTitle());
					invitationHolder.getConfNoticIcon().setImageResource(R.drawable.conference_notice_image);
					
					String data;
					// An empty creator name is logged with the conference id and is still shown
					// after the label.
					String confCrearName = dao.getEmployeeName(stratNotic.getCreatorid());
					if(confCrearName.isEmpty()){
						DBLog.write_V40_Mesage("会议id===》》》"+ stratNotic.getConfId() + " 查询出来的用户名===》》》" + confCrearName);
					}
					invitationHolder.getConfPublishUserName().setText("发起人："+confCrearName);
					
					
					// isCreator is true only when the current user matches the creator stored
					// locally for this conference; it selects the long-press menu.
					boolean isCreator;
					int currentUserId = ECloudApp.i().getLoginInfo().getUserid();
					if(currentUserId == ConferenceDAO.getInstance().getConferenceCreator(stratNotic.getConfId())){
						isCreator = true;
					}else{
						isCreator = false;
					}

					int time = stratNotic.getTime();
					int startTime = stratNotic.getStartTime();
					data = "时    间：";
					data +=	UtilsForConferenceList.getDateTimeByMillisecond((startTime +""), 
							"yyyy-MM-dd");
					data += "  "+UtilsForConferenceList.getDateTimeByMillisecond((startTime +""), 
							"HH:mm");

					String continuedTime;
					// time 0 shows the in-progress label; any other value is shown in minutes, for
					// example 45 gives "45分钟".
					if(time == 0){
						continuedTime = "进行中";
					}else{
						continuedTime = time + "分钟";
					}
					invitationHolder.getConfTimeData().setText(data);
					invitationHolder.getConfContinuedTime().setText(continuedTime);
					invitationHolder.getConfAccept().setVisibility(View.GONE);

					invitationHolder.getLl_main().setOnClickListener(new ConferenceClickListener(stratNotic.getConfId()));
					// accept is passed as 3, so in ConerenceOnLongClickListener the creator gets
					// the creator menu and anyone else gets the joined-member menu; the reply
					// target is the current user.
					invitationHolder.getLl_main().setOnLongClickListener(new ConerenceOnLongClickListener(stratNotic.getConfType(),
							3, isCreator, stratNotic.getConfId(),
							ECloudApp.i().getLoginInfo().getUserid()));
				}
				else if(msgtype == 25){//超过可转发上限
					final ChatItemConferenceModifyHolder modifyHolder = (ChatItemConferenceModifyHolder) itemContainer;
					ChatConferenceCancelModel cancelModel =  ConfConent2Json.getCancelModel(contentModel.getContent());

					modifyHolder.getConfSee().setVisibility(View.GONE);
					modifyHolder.getConfReply().setVisibility(View.GONE);

					StringBuffer buffer = new StringBuffer();
					// Only the title comes from the parsed model; the rest of the text is fixed.
					buffer.append("您转发的会议")
							.append("“" +cancelModel.getConfTitle()  + ""+"”").append("参会人数已经上限，无法转发。");
					modifyHolder.getConfContent().setTextSize(16);
					modifyHolder.getConfContent().setTextColor(mContext.getResources().getColor(R.color.black));
					modifyHolder.getConfContent().setText(buffer.toString());
				}else if(msgtype == 1 || msgtype == 2) { // 文本消息
					// Plain and revoked text (types 1 and 2).
					final ChatItemTextHolder textHolder = (ChatItemTextHolder) itemContainer;
					boolean isRepeat = false;
					// Received text: receipt 1 shows the send-receipt prompt, receipt 2 the
					// already-sent label, and msgType 1 replaces either with the read-confirmation
					// label.
					if (msgtype == 2) {
						textHolder.getIvReceipt().setVisibility(View.GONE);
						if (contentModel.getReceipt() == 1) {
							isRepeat = true;
						} else {
							isRepeat = false;
						}
						if (isRepeat) {
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
							textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
						} else {
							textHolder.getYhbyView().setOnClickListener(null);
							if (contentModel.getReceipt() == 2) {
								textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
								textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
							}
						}
						if (contentModel.getMsgType() == 1) {
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
						}

						//机器人回复的消息使用白色背景
						if (isRobot) {
							Log.i("", "1msg_receive_bg========>>>");
							// Robot conversations use the white incoming bubble.
							textHolder.getChatContentCell().setBackgroundResource(R.drawable.chatfrom_bg_normal);
						} else {
							Log.i("", "0msg_receive_bg========>>>");
							// 自动识别邮箱、电话、网址和地图地址的链接
                            int LinkMask = (Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS
                                    | Linkify.MAP_ADDRESSES);
                            // Set before showTextMessage calls setText, because the mask is
                            // applied when the text is set.
                            textHolder.getTvChatContent().setAutoLinkMask(LinkMask);
							textHolder.getChatContentCell().setBackgroundResource(R.drawable.msg_receive_bg);

						}
					}
					//撤回的消息显示别的View
					if (contentModel.getMsgType() != 50) {
						// msgType 50 marks a revoked message; for it, the revoke text replaces the
						// bubble, and which side is hidden depends on direction. Non-revoked rows
						// make both containers visible again in case the view last showed a
						// revoked message.
						if (null != textHolder.getChatitemly()) textHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (null != textHolder.getChatitemrl()) textHolder.getChatitemrl().setVisibility(View.VISIBLE);
						textHolder.getTvChatRevoke().setVisibility(View.GONE);
						// The hasReceipt flag and the layout are passed along, but showTextMessage
						// renders only into the text view.
						showTextMessage(contentModel, textHolder.getTvChatContent(), isRepeat, textHolder.getLlChatContent());
						textHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
						// The same long-press menu goes on both the bubble and the text view,
						// because the text view can take the press itself. The touch listener adds
						// double-tap to open the full text.
						textHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
						textHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
						textHolder.getTvChatContent().setOnTouchListener(new ChatCellOnTouchListener(contentModel, position));
					} else {
						if (contentModel.getFromToFlag() == 1) {
                            textHolder.getChatitemly().setVisibility(View.GONE);
                            textHolder.getTvChatRevoke().setText(contentModel.getContent());
                            textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
                            textHolder.getChatitemrl().setVisibility(View.GONE);
                            textHolder.getTvChatRevoke().setText(contentModel.getContent());
                            textHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}

					//机器人会话不显示回执
					if (isRobot) {
                        textHolder.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
                        textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}
				} else if (msgtype == 9 || msgtype == 10) {//长文本消息
					// Long text (types 9 and 10): the text lives in a downloaded file until
					// onComplete moves it into the message content.
					final ChatItemTextHolder textHolder = (ChatItemTextHolder) itemContainer;
					textHolder.getIvloadingBar().setVisibility(View.GONE);
					boolean isRepeat = false;
					//机器人会话不显示回执
					if (isRobot) {
                        textHolder.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
                        textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}

					if (msgtype == 9) {
						// Sent long text that is still marked unsent (1) and is not a robot
						// response is restarted whenever the row is bound. With no URL yet the
						// file is uploaded as type 2; with a URL the host sends it.
						if (contentModel.getSendflag() == 1 && !contentModel.getMessage().contains("robotResponse")) {
							//正在上传时重新打开界面，重新上传
							if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) { // 本地文件文字消息发送
								// Setting 4 before the upload stops later binds, which test for 1,
								// from starting a second upload.
								contentModel.setSendflag(4);
								new Uploader(contentModel, 2).upload();
							} else { // 已上传文件发送文件路径
								messageSend.fileMessageSend(contentModel);
							}
						}
					} else if (msgtype == 10) {
						textHolder.getIvReceipt().setVisibility(View.GONE);
						textHolder.getIvDownloadStatus().setVisibility(View.GONE);
						// sendflag 100 marks a failed download on a received row; the retry icon
						// then calls ReLoadMsgListener.
						if (contentModel.getSendflag() == 100) {
                            textHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
							textHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
						}
						if (contentModel.getReceipt() == 1) {
							isRepeat = true;
						} else {
							isRepeat = false;
						}
						// Receipt 1 rows get the send-receipt prompt with ReceiptClickListener;
						// other rows get the sent label and no listener.
						if (isRepeat) {
							textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
							textHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
						} else {
							textHolder.getYhbyView().setOnClickListener(null);
							if (contentModel.getReceipt() == 2) {
                                textHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
                            }
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
						}
						if (contentModel.getMsgType() == 1) {
							textHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
						}
					}
					// Not downloaded but with a URL: the row shows what content it has, with a
					// spinner, and queues the download unless it already failed (100).
					// downloadChatContent skips messages already queued, so repeated binds do not
					// duplicate work.
					if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
						showLongTextMessage(contentModel, textHolder.getTvChatContent(), isRepeat, textHolder.getLlChatContent());
						if (contentModel.getSendflag() != 100) {
                            textHolder.getIvloadingBar().setVisibility(View.VISIBLE);
							downloadChatContent(contentModel);
						}
					} else { //其他已经下载过
						showLongTextMessage(contentModel, textHolder.getTvChatContent(), isRepeat, textHolder.getLlChatContent());
					}

					textHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
					textHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
					textHolder.getTvChatContent().setOnLongClickListener(new ChatCellLongClickListener(contentModel, position));
					textHolder.getTvChatContent().setOnTouchListener(new ChatCellOnTouchListener(contentModel, position));

				} else if (msgtype == 3 || msgtype == 4) {
					// Images (3 sent, 4 received).
					final ChatItemImageHolder itemImgHolder = (ChatItemImageHolder) itemContainer;
					boolean isRepeat;
					itemImgHolder.getIvloadingBar().setVisibility(View.GONE);

					if (isRobot){
						//机器人会话不显示回执
                        itemImgHolder.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
                        itemImgHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}

					if (contentModel.getMsgType() != 50) {
						// This scans every item in the list on each bind, not just this row. Any
						// row with fromToFlag 2, contenttype 1 and sendflag 1 has its upload
						// restarted here. The row being bound has its spinner and percentage
						// hidden only when it is itself such a row.
						for (int i = 0; i < getCount(); i++) {
							ChatContentModel chatModel = getItem(i);
							if (chatModel.getFromToFlag() == 2
									&& chatModel.getContenttype() == 1
									&& chatModel.getSendflag() == 1) {
                                // 隐藏图片上面的旋转动画和百分比
                                if (chatModel == contentModel && itemImgHolder.getIvImageTrans() != null)
                                    itemImgHolder.getIvImageTrans().setVisibility(View.GONE);
                                if (chatModel == contentModel && itemImgHolder.getTvImageProgress() != null)
                                    itemImgHolder.getTvImageProgress().setVisibility(View.GONE);

								// A null message becomes empty so the contains checks below cannot
								// throw.
								if (chatModel.getMessage() == null) {
									chatModel.setMessage("");
								}

								// On restart, a missing URL means the local image is uploaded as
								// file type 0; an existing URL goes straight to the host.
								if (chatModel.getSendflag() == 1
										&& !chatModel.getMessage().contains("robotResponse")) {
									//正在上传时重新打开界面，重新上传
									if (TextUtils.isEmpty(chatModel.getAttachmentUrl())) { // 本地文件图片消息发送
										chatModel.setSendflag(4);
										new Uploader(chatModel, 0).upload();
									} else {
										// flag 4 as above: a bind before the reply must not send it again
										chatModel.setSendflag(4);
										messageSend.fileMessageSend(chatModel);
									}
								} else if (chatModel.getSendflag() == 2
										&& !chatModel.getMessage().contains("robotResponse")) {
									if (TextUtils.isEmpty(chatModel.getAttachmentUrl())) { // 本地文件图片消息发送
										chatModel.setSendflag(4);
										new Uploader(chatModel, 0).upload();
									} else {
										messageSend.fileMessageSend(chatModel);
									}
								} else if (chatModel.getMessage().contains("robotResponse")) {
									// 机器人回复的消息不加载缩略图
									chatModel.setIsthumbnail(0);
								}
							}
						}

						// Received images: retry icon on 100, then the same receipt labels as long
						// text.
						if (msgtype == 4) {
							itemImgHolder.getIvDownloadStatus().setVisibility(View.GONE);
							if (contentModel.getSendflag() == 100){
	                            itemImgHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
								itemImgHolder.getIvDownloadStatus().setOnClickListener(new ReLoadMsgListener(contentModel));
							}
							if (contentModel.getReceipt() == 1) {
								isRepeat = true;
							} else {
								isRepeat = false;
							}
							if (isRepeat) {
								itemImgHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
								itemImgHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
								itemImgHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
							} else {
								itemImgHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
	                                itemImgHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
	                            }
								itemImgHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
							}
							if (contentModel.getMsgType() == 1) {
								itemImgHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
							}
						}
						// Not yet downloaded: the default icon shows, the message is marked as a
						// thumbnail, and the download is queued unless it already failed.
						if (TextUtils.isEmpty(contentModel.getAttachment()) && !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
							itemImgHolder.getIvImageIco().setImageResource(R.drawable.default_image_icon);
	                        itemImgHolder.getIvGif().setVisibility(View.GONE);
	                        itemImgHolder.getIvImageIco().setVisibility(View.VISIBLE);
							contentModel.setIsthumbnail(1);
							if (contentModel.getSendflag() != 100) {
	                            itemImgHolder.getIvloadingBar().setVisibility(View.VISIBLE);
								downloadChatContent(contentModel);
							}
						} else {
							showImageMessage(contentModel, itemImgHolder);
						}
	                    // A tap opens the image viewer once the image is downloaded; a long press
	                    // opens the text and image menu.
	                    itemImgHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel));
	                    itemImgHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(contentModel,
								position));
						if (null != itemImgHolder.getChatitemly()) itemImgHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (null != itemImgHolder.getChatitemrl()) itemImgHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (null != itemImgHolder.getTvChatRevoke()) itemImgHolder.getTvChatRevoke().setVisibility(View.GONE);
					} else {
						//撤回的消息显示别的View
						if (contentModel.getFromToFlag() == 1) {
                            itemImgHolder.getChatitemly().setVisibility(View.GONE);
                            itemImgHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemImgHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
                            itemImgHolder.getChatitemrl().setVisibility(View.GONE);
                            itemImgHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemImgHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
				} else if (msgtype == 13 || msgtype == 14) {
					// Video (13 sent, 14 received).
					final ChatItemVideoHolder itemVideoHolder = (ChatItemVideoHolder) itemContainer;
                    itemVideoHolder.getIvloadingBar().setVisibility(View.GONE);
					boolean isRepeat;

					if (isRobot){
						//机器人会话不显示回执
						itemVideoHolder.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
						itemVideoHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}

					if (contentModel.getMsgType() != 50) {
						// Sent video: each bind hides the upload overlay, and UploaderHandler
						// shows it again while progress arrives.
						if (msgtype == 13) {
                            itemVideoHolder.getIvImageTrans().setVisibility(View.GONE);

                            itemVideoHolder.getTvImageProgress().setVisibility(View.GONE);
							if (contentModel.getSendflag() == 1 && !contentModel.getMessage().contains("robotResponse")) {
								if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) { // 本地视频文件消息发送
									contentModel.setSendflag(4);
									new Uploader(contentModel, 2).upload();
								} else {
									messageSend.fileMessageSend(contentModel);
								}
							}
						} else if (msgtype == 14) {
                            itemVideoHolder.getIvDownloadStatus().setVisibility(View.GONE);
							if (contentModel.getSendflag() == 100){
                                itemVideoHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
								itemVideoHolder.getIvDownloadStatus()
										.setOnClickListener(new ReLoadMsgListener(contentModel));
							}
							if (contentModel.getReceipt() == 1) {
								isRepeat = true;
							} else {
								isRepeat = false;
							}
							if (isRepeat) {
								itemVideoHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
								itemVideoHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
								itemVideoHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
							} else {
								itemVideoHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
                                    itemVideoHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
									itemVideoHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
                                }
							}
							if (contentModel.getMsgType() == 1) {
								itemVideoHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
							}
						}
						// The poster frame shows in both directions. Playback starts from
						// ChatCellClickListener, which also needs the holder for its download
						// spinner.
						showVideoImage(contentModel, itemVideoHolder);
                        itemVideoHolder.getChatContentCell().setOnClickListener(new ChatCellClickListener(contentModel, itemVideoHolder));
                        itemVideoHolder.getChatContentCell().setOnLongClickListener(new ChatCellLongClickListener(
								contentModel, position));
						if (null != itemVideoHolder.getChatitemly())
                            itemVideoHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (null != itemVideoHolder.getChatitemrl())
                            itemVideoHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (null != itemVideoHolder.getTvChatRevoke())
							itemVideoHolder.getTvChatRevoke().setVisibility(View.GONE);
					} else {
						//撤回的消息显示别的View
						if (contentModel.getFromToFlag() == 1) {
                            itemVideoHolder.getChatitemly().setVisibility(View.GONE);
                            itemVideoHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemVideoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
                            itemVideoHolder.getChatitemrl().setVisibility(View.GONE);
                            itemVideoHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemVideoHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
				} else if (msgtype == 5 || msgtype == 6 || msgtype == 16) { // 音频
					// Voice (5 sent, 6 received, 16 robot voice).
					ChatItemVoiceHolder itemVoiceHolder = (ChatItemVoiceHolder) itemContainer;
					// attachmentSize is shown as the clip length with a trailing double quote;
					// robot clips show no length.
					if (contentModel.getRobot_flag() != 1) {
                        itemVoiceHolder.getTvVoiceSize().setText(contentModel.getAttachmentSize() + "\"");
					} else {
                        itemVoiceHolder.getTvVoiceSize().setText("");
					}
					TextView ivVoiceSize = itemVoiceHolder.getTvVoiceSize();
					if (contentModel.getMsgType() != 50) {
						if (msgtype == 5 || msgtype == 16) {
							//计算audio的长度
							int length = (int) (contentModel.getAttachmentSize() * getContext().getResources()
									.getDimension(R.dimen.destination_3));
							// Bubble width grows with length: length is attachmentSize times
							// destination_3, with destination_30 as the minimum. With
							// destination_3 at 3 px and destination_30 at 30 px, a 15-unit clip
							// gives 45 px and a 5-unit clip gives 30 px. Sent rows pad on the
							// right, received rows on the left.
							if (length > getContext().getResources().getDimension(R.dimen.destination_30)) {
                                ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(), length,
                                        ivVoiceSize.getPaddingBottom());
							} else {
                                ivVoiceSize.setPadding(ivVoiceSize.getPaddingLeft(), ivVoiceSize.getPaddingTop(),
										(int) getContext().getResources().getDimension(R.dimen.destination_30), ivVoiceSize.getPaddingBottom());

							}

							// A pending sent clip is restarted. Robot clips go through
							// RobotUploader; other clips upload when there is no URL, or go to the
							// host when there is one.
							if (contentModel.getSendflag() == 1
									&& !contentModel.getMessage().contains("robotResponse")) {
								//正在上传
								if (contentModel.getRobot_flag() == 1) {
									contentModel.setSendflag(4);
									new RobotUploader(contentModel, 2).upload();
								}else {
									if (TextUtils.isEmpty(contentModel.getAttachmentUrl())) { // 本地语音文件消息发送
										contentModel.setSendflag(4);
										new Uploader(contentModel, 2).upload();
									} else {
										messageSend.fileMessageSend(contentModel);
									}
								}

							} else if (contentModel.getMessage().contains("robotResponse")
									&& TextUtils.isEmpty(contentModel.getAttachment())
									&& !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
								// 机器人回复的语音文件下载
								downloadChatContent(contentModel);
							}
						} else if (msgtype == 6) {
                            // Received voice: the retry icon and spinner are hidden first so a
                            // recycled view starts clean.
                            itemVoiceHolder.getIvDownloadStatus().setVisibility(View.GONE);
                            itemVoiceHolder.getIvloadingBar().setVisibility(View.GONE);
							int length = (int) (contentModel.getAttachmentSize() * getContext().getResources().getDimension(R.dimen.destination_3));
							if (length > getContext().getResources()
									.getDimension(R.dimen.destination_30)) {
                                ivVoiceSize.setPadding(length, ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(),
										ivVoiceSize.getPaddingBottom());
							} else {
                                ivVoiceSize.setPadding((int) getContext().getResources().getDimension(R.dimen.destination_30),
										ivVoiceSize.getPaddingTop(), ivVoiceSize.getPaddingRight(), ivVoiceSize.getPaddingBottom());
							}

							// A failed download shows the retry icon and hides the unheard dot;
							// otherwise the dot shows until listenflag is 1.
							if (contentModel.getSendflag() == 100) {
								//下载失败显示下载按钮
                                itemVoiceHolder.getIvDownloadStatus().setVisibility(View.VISIBLE);
                                itemVoiceHolder.getIvNewFlag().setVisibility(View.GONE);
								itemVoiceHolder.getIvDownloadStatus()
										.setOnClickListener(new ReLoadMsgListener(contentModel));
							} else {
								// 已听过的语音隐藏小红点
								boolean isplay = (contentModel.getListenflag() == 1);
                                itemVoiceHolder.getIvNewFlag().setVisibility(isplay ? View.GONE : View.VISIBLE);
							}

							// The download is queued when the clip has a URL but no local file and
							// has not failed.
							if (contentModel.getSendflag() != 100
									&& TextUtils.isEmpty(contentModel.getAttachment())
									&& !TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
                                itemVoiceHolder.getIvloadingBar().setVisibility(View.VISIBLE);
								downloadChatContent(contentModel);
							}

							boolean isRepeat;
							if (contentModel.getReceipt() == 1) {
								isRepeat = true;
							} else {
								isRepeat = false;
							}
							if (isRepeat) {
								itemVoiceHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
								itemVoiceHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
							} else {
								itemVoiceHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
									itemVoiceHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
									itemVoiceHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
								}
							}
							if (contentModel.getMsgType() == 1) {
								itemVoiceHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
							}
						}
						// 已下载的语音才可点击播放
						if (!TextUtils.isEmpty(contentModel.getAttachment())){
							itemVoiceHolder.getVoiceLayout().setOnClickListener(new VoiceClick(contentModel));
						} else {
							itemVoiceHolder.getVoiceLayout().setOnClickListener(null);
						}

						itemVoiceHolder.getVoiceLayout().setOnLongClickListener(new ChatVoiceCellLongClickListener(contentModel,
								position));
						if (null != itemVoiceHolder.getChatitemly())
                            itemVoiceHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (null != itemVoiceHolder.getChatitemrl())
                            itemVoiceHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (null != itemVoiceHolder.getTvChatRevoke())
							itemVoiceHolder.getTvChatRevoke().setVisibility(View.GONE);
					} else {
						//撤回的消息显示别的View
						if (contentModel.getFromToFlag() == 1) {
                            itemVoiceHolder.getChatitemly().setVisibility(View.GONE);
                            itemVoiceHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemVoiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
                            itemVoiceHolder.getChatitemrl().setVisibility(View.GONE);
                            itemVoiceHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemVoiceHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
					//机器人会话不显示回执
					if (isRobot){
                        // Robot conversations hide both receipt views, whatever was set above.
                        itemVoiceHolder.getReceiptMessageIcon().setVisibility(View.GONE);
                        itemVoiceHolder.getYhbyView().setVisibility(View.GONE);
					}
				} else if (msgtype == 7 || msgtype == 8) {
					//机器人会话和撤回(50)的消息不显示回执图标
					final ChatItemAttachHolder itemAttachHolder = (ChatItemAttachHolder) itemContainer;
					// Files (7 sent, 8 received).
					if (isRobot){
                        itemAttachHolder.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
						if (contentModel.getMsgType() == 50) {
							itemAttachHolder.getReceiptMessageIcon().setVisibility(View.GONE);
						} else {
							itemAttachHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
						}
					}

					if (contentModel.getMsgType() != 50) {
						if (msgtype == 7) {
							// Sent files still marked 1 are uploaded again on each bind, without
							// the URL check the other types use; the flag becomes 4 first.
							if (contentModel.getSendflag() == 1 && !contentModel.getMessage().contains("robotResponse")) { // 文件消息发送
								contentModel.setSendflag(4);
								new Uploader(contentModel, 2).upload();
							}
                            itemAttachHolder.getTvAttachmentProgress().setVisibility(View.GONE);
						}
						// Receipt prompts appear for receipt 1 unless the message came from a
						// robot.
						if (contentModel.getReceipt() == 1) {
							if (contentModel.getRobot_flag() != 1) {
								if (contentModel.getMsgType() != 50) {
                                    itemAttachHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
									itemAttachHolder.getYhbyView().setText(mContext.getResources().getString(R.string.click_send_receipt));
									itemAttachHolder.getYhbyView().setOnClickListener(new ReceiptClickListener(contentModel));
								}
							}
						} else {
							//机器人回复的消息不显示回执
							if (contentModel.getRobot_flag() != 1) {
								itemAttachHolder.getYhbyView().setOnClickListener(null);
								if (contentModel.getReceipt() == 2) {
                                    itemAttachHolder.getReceiptMessageIcon().setVisibility(View.VISIBLE);
									itemAttachHolder.getYhbyView().setText(mContext.getResources().getString(R.string.receipt_already_send));
								}
							}
						}
						// For msgType 1, only robot messages get the read-confirmation label here.
						if (contentModel.getMsgType() == 1) {
							if (contentModel.getRobot_flag() == 1) {
								itemAttachHolder.getYhbyView().setText(mContext.getResources().getString(R.string.yhby));
							}
						}

						// The icon is chosen from the file name.
						final String filename = contentModel.getAttachmentName();
						Log.i("ChatContentAdapter","name="+filename);
                        itemAttachHolder.getIvAttachmentIco().setImageResource(ImageUtil.getFileIcon(filename, app));
						DecimalFormat df = new DecimalFormat("#.00");
						// attachmentSize is in bytes here. Example: 2,621,440 bytes is 2560 KB and
						// shows "2.50MB"; 10,240 bytes shows "10.00KB"; 512 bytes is 0.5 KB, which
						// the "#.00" pattern writes as ".50", so a "0" is put in front to give
						// "0.50KB".
						float length = Float.valueOf(contentModel.getAttachmentSize()) / 1024f;
                        itemAttachHolder.getTvAttachmentDesc().setText(filename);
						if (length > 1024f) {
                            itemAttachHolder.getTvAttachmentSize().setText(df.format(length / 1024f) + "MB");
						} else if (length < 1f) {
                            itemAttachHolder.getTvAttachmentSize().setText("0" + df.format(length) + "KB");
						} else {
                            itemAttachHolder.getTvAttachmentSize().setText(df.format(length) + "KB");
						}
						// The status line says undownloaded while there is no local path.
						if (contentModel.getAttachment() == null || TextUtils.isEmpty(contentModel.getAttachment())) {
                            itemAttachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_undown);
						} else {
                            itemAttachHolder.getTvAttachmentProgress().setText(R.string.chat_content_file_down);
						}
                        // A tap downloads or opens the file; a long press shows the file menu,
                        // which has its own open and download handling.
                        itemAttachHolder.getChatContentCell().setOnClickListener(new AttachmentClick(contentModel));
                        itemAttachHolder.getChatContentCell().setOnLongClickListener(new ChatFileCellLongClickListener(
								contentModel, position));
						if (null != itemAttachHolder.getChatitemly())
                            itemAttachHolder.getChatitemly().setVisibility(View.VISIBLE);
						if (null != itemAttachHolder.getChatitemrl())
                            itemAttachHolder.getChatitemrl().setVisibility(View.VISIBLE);
						if (null != itemAttachHolder.getTvChatRevoke())
                            itemAttachHolder.getTvChatRevoke().setVisibility(View.GONE);
					} else {
                        // Revoked files hide the receipt icon and show the revoke text instead.
                        itemAttachHolder.getReceiptMessageIcon().setVisibility(View.GONE);
						if (contentModel.getFromToFlag() == 1) {
                            itemAttachHolder.getChatitemly().setVisibility(View.GONE);
                            itemAttachHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemAttachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						} else if (contentModel.getFromToFlag() == 2) {
                            itemAttachHolder.getChatitemrl().setVisibility(View.GONE);
                            itemAttachHolder.getTvChatRevoke().setText(contentModel.getContent());
                            itemAttachHolder.getTvChatRevoke().setVisibility(View.VISIBLE);
						}
					}
					//机器人会话不显示回执
					if (isRobot) {
                        itemAttachHolder.getReceiptMessageIcon().setVisibility(View.GONE);
                        itemAttachHolder.getYhbyView().setVisibility(View.GONE);
					}
				} else if (msgtype == 11) {//通知消息
					// The rename button is hidden first and shown only when the conditions below
					// hold.
					noticeHolder.getRlChangeName().setVisibility(View.GONE);
					// A notice whose text contains the message's username is not shown.
					if (!contentModel.getContent().contains(contentModel.getUsername())) {
						noticeHolder.getTvChatNotice().setText(contentModel.getContent());
						noticeHolder.getTvChatNotice().setVisibility(View.VISIBLE);
						int userid = ECloudApp.i().getLoginInfo().getUserid();
						// Loaded for the current user and this chat, to check the creator and
						// timing.
						final ChatModel chatModel = ChatDAO.getInstance().loadChat(userid, contentModel.getChatid());
						// 群的创建者可在建群通知上修改群名称
						if (chatModel != null && chatModel.getCreateTime() == contentModel.getChattime()
								&& chatModel.getCreatorid() == userid
								&& !contentModel.getContent().contains(mContext.getResources().getString(R.string.change_group_name))) {
							// Shown only when the notice time equals the chat's creation time, the
							// current user is the creator, and the notice is not itself a rename.
							noticeHolder.getRlChangeName().setVisibility(View.VISIBLE);
							noticeHolder.getRlChangeName().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									Intent intent = new Intent(mContext, ChatUpdataActivity.class);
									intent.putExtra("groupid", contentModel.getChatid());
									intent.putExtra("subject", chatModel.getSubject());
									mContext.startActivity(intent);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
						}
						try {
							// Hidden again when the chat's chattime is later than this notice or
							// the notice is a rename.
							if (chatModel != null && (chatModel.getChattime() > contentModel.getChattime()
									|| contentModel.getContent().contains(mContext.getResources().getString(R.string.change_group_name)))) {
								noticeHolder.getRlChangeName().setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						noticeHolder.getTvChatNotice().setVisibility(View.GONE);
					}
				} else if (msgtype == 12) {//左侧多图文消息
					// Multi image-text received from a robot.
					final ChatItemImageTextHolder imageTextHolder = (ChatItemImageTextHolder) itemContainer;
					ArrayList<Article> articles = RobotMessage
							.parseImageTxtArgs(contentModel.getContent());

					// Each bind builds a new inner adapter from the parsed articles, then sets the
					// inner list's height through mListView.
					MutiImageTextAdapter adapter = new MutiImageTextAdapter(articles, getContext(), messageSend,position);
					imageTextHolder.getListview().setAdapter(adapter);
					mListView mListView = new mListView(mContext);
					mListView.setListViewHeightBasedOnChildren(imageTextHolder.getListview());
				}else if(msgtype == 17){ //本人
					final ChatItemImageTextHolder imageTextHolder = (ChatItemImageTextHolder) itemContainer;
					ArrayList<Article> articles = RobotMessage
							.parseImageTxtArgs(contentModel.getContent());

					MutiImageTextAdapter adapter = new MutiImageTextAdapter(articles, getContext(), messageSend,position);
					imageTextHolder.getListview().setAdapter(adapter);
					mListView mListView = new mListView(mContext);
					mListView.setListViewHeightBasedOnChildren(imageTextHolder.getListview());
				}else if ( msgtype == 15 || msgtype == 18) {
					// Single image-text (15 received, 18 sent). The picture loads from the
					// attachment URI with the options built below: reset the view before loading
					// so a recycled row never shows the previous picture, cache in memory and on
					// disc, scale exactly, and fade in over 300 ms.
					Log.i("ln","adapter"+contentModel.toString());
					//单图文消息设置
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.resetViewBeforeLoading(true)
							.cacheOnDisc(true)
							.cacheInMemory(true)
							.imageScaleType(ImageScaleType.EXACTLY)
							.bitmapConfig(Bitmap.Config.ARGB_8888)
							.displayer(new FadeInBitmapDisplayer(300)).build();

					final ChatItemSingleImageTextHolder singleImageTextHolder = (ChatItemSingleImageTextHolder) itemContainer;

					// The body text is the attachment name passed through getStrSub with 35.
					singleImageTextHolder.getTvChatContent().setText(StringUtil.getStrSub(35,
							contentModel.getAttachmentName()));

					ArrayList<String> commands = RobotMessage.parseWiki(contentModel.getContent())
							.getCommands();
					// Sent rows with wiki commands use the first command as the title; all others
					// use the raw content.
					if (msgtype == 18 && commands != null) {
						String name = commands.get(0);
						singleImageTextHolder.getTvChatTitle().setText(name);
					}else {
						singleImageTextHolder.getTvChatTitle().setText(contentModel.getContent());
					}

					System.out.println("contentModel.getAttachment()===>"+contentModel.getAttachment());
					// The listener shows the default icon while loading and on failure, and sets
					// the bitmap itself on success.
					ImageLoader.getInstance().displayImage(contentModel.getAttachment(),
							singleImageTextHolder.getTvChatImage(), options,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									((ImageView) view).setImageResource(R.drawable.default_image_icon);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									((ImageView) view).setImageResource(R.drawable.default_image_icon);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									((ImageView) view).setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});

					singleImageTextHolder.getchatContentCell().setOnLongClickListener(
							new ChatImageTextCellLongClickListener(singleImageTextHolder,
									contentModel, position));
					singleImageTextHolder.getchatContentCell().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// A tap opens attachmentUrl with ACTION_VIEW, handing the URL
									// to whatever app handles it.
									final String url = contentModel.getAttachmentUrl();
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(url);
									intent.setData(content_url);
									mContext.startActivity(intent);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
				}

				// Final receipt area, for every type: messages needing read confirmation (msgType
				// 1) or a receipt show the label, and show the icon unless revoked.
				if (contentModel.getMsgType() == 1 || contentModel.getReceipt() == 1) {//文字信息,已阅或者是回执
					itemContainer.getYhbyView().setVisibility(View.VISIBLE);
					if (contentModel.getMsgType() == 50) {
						itemContainer.getReceiptMessageIcon().setVisibility(View.GONE);
					} else {
						itemContainer.getReceiptMessageIcon().setVisibility(View.VISIBLE);
					}
					if (contentModel.getFromToFlag() == 2) {
						// Chat types other than 1 and 2 show a read or unread label. For a read
						// message with a known read time, formatTime adds that time on a second
						// line.
						if (chatType != 1 && chatType != 2) {
							if (contentModel.getYhbyReadTag() == 1) {
								int yhbyReadTime = contentModel.getReadtime();
								String yhbyTime = formatTime(yhbyReadTime);
								if (!TextUtils.isEmpty(yhbyTime)) {
									if (contentModel.getMsgType() == 1) {
										itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby) + "\n" + yhbyTime);
									} else if (contentModel.getReceipt() == 1) {
										itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.readed));
									}
								} else {
									if (contentModel.getMsgType() == 1) {
										itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.read_yhby));
									} else if (contentModel.getReceipt() == 1) {
										itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.readed));
									}
								}
							} else {
								if (contentModel.getMsgType() == 1) {
									itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.unread_yhby));
								} else if (contentModel.getReceipt() == 1) {
									itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.unread));
								}
							}
						} else {
							// For chat types 1 and 2 the label opens the receiver list and shows
							// counts. Example: on a receipt message, yhbyCount "0" shows read_all
							// and "3" shows "3" followed by unread_receipt.
							itemContainer.getYhbyView().setOnClickListener(new YhbyListener(contentModel));
							if (contentModel.getMsgType() == 1) {
								if (contentModel.getRobot_flag() != 1) {
									itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.yhby) + "   " + contentModel.getYhbyCount());
								}
							} else if (contentModel.getReceipt() == 1) {
								if (contentModel.getYhbyCount().equals("0")) {
									itemContainer.getYhbyView().setText(mContext.getResources().getString(R.string.read_all));
								} else {
									itemContainer.getYhbyView().setText(contentModel.getYhbyCount() + mContext.getResources().getString(R.string.unread_receipt));
								}
							}
						}
					}
					// 机器人消息不显示已阅
					if (contentModel.getRobot_flag() == 1) {
						// Robot messages hide both views.
						if (itemContainer.getYhbyView() != null) {
							itemContainer.getYhbyView().setVisibility(View.GONE);
							itemContainer.getReceiptMessageIcon().setVisibility(View.GONE);
						}
					}
				} else {

					// 机器人消息
					if (msgtype == 11 || contentModel.getRobot_flag() == 1) {
						// Notices and robot messages get no receipt views. For other rows, receipt
						// 1 or 2 shows them, and sent rows or receipt 0 hide them again.
						if (contentModel.getRobot_flag() == 1) {
							if (itemContainer.getYhbyView() != null) {
								itemContainer.getYhbyView().setVisibility(View.GONE);
								itemContainer.getReceiptMessageIcon().setVisibility(View.GONE);
							}
						}
					} else {
						if (itemContainer.getYhbyView() != null) {
							if (contentModel.getReceipt() == 1 || contentModel.getReceipt() == 2) {
								itemContainer.getYhbyView().setVisibility(View.VISIBLE);
								if (contentModel.getMsgType() == 50) {
									itemContainer.getReceiptMessageIcon().setVisibility(View.GONE);
								} else {
									itemContainer.getReceiptMessageIcon().setVisibility(View.VISIBLE);
								}
							}

							if (contentModel.getFromToFlag() == 2 ||
									contentModel.getReceipt() == 0) {
								itemContainer.getYhbyView().setVisibility(View.GONE);
								itemContainer.getReceiptMessageIcon().setVisibility(View.GONE);
							}
						}
					}
				}

				return convertView;
		}
	}

	
	
	
	 
	 
    /**
     * Returns a frame from the local video file, or null when the file does not exist or the
     * retriever rejects it; only IllegalArgumentException is caught.
     */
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
     * Shows the poster for a video row and hides the player. The frame comes from imageCache, or
     * is taken from the file and cached under its path. Frames taller than three times their width
     * go into the normal view: a 300 by 1200 frame (ratio 4) goes there, a 1080 by 1920 frame
     * (about 1.78) goes into the main image view. Without a frame the default icon shows.
     */
    private synchronized void showVideoImage(final ChatContentModel contentModel,final ChatItemVideoHolder videoHolder) {
    	videoHolder.getChatPlayerView().setVisibility(View.GONE);
    	double dina = 3;
    	
    		Bitmap bitmap = null;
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
        	  double ratio =(double) bitmap.getHeight()/bitmap.getWidth();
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
            	showVideoImage(contentModel,videoHolder);
            }
        });

    }
	/**
	 * 更新阅读标识
	 */
	public void notifyItemDataChanged(int position) {
		// Repaints one outgoing row's send status and read label in place after a read update,
		// without a full rebind. The row is found with the same position-plus-one offset used
		// elsewhere, and nothing happens when it is off screen.
		int firstvisiblePosition = listView.getFirstVisiblePosition() ;
		View view = listView.getChildAt(position- firstvisiblePosition + 1);
		ChatContentModel model = getItem(position);
		if(model.getFromToFlag() == 2){
			if(view != null) {
				ImageView status = (ImageView) view.findViewById(R.id.ivSendStatus) ;
				ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.sendProgress) ;
				status.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				
				// Same send states as in getView: 2 shows the resend icon and 1 shows the spinner.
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
					// Unlike getView, only chatType 0 gets the read or unread label here, only 1
					// and 2 get counts, and any other value leaves the text unchanged.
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
		// Picks the avatar. With no local update time and no album file, the status drawable shows
		// and user info is requested with 0. When the server time is newer than the local one, any
		// cached avatar is shown once and removed, the file is read at 90 by 120, and user info is
		// requested with 1. Otherwise the cached or freshly read bitmap is used and cached.
		String userid = String.valueOf(model.getUserid());
		int localalbumtime = dao.getAlbumUpdateTime(model.getUserid());
		int seralbumtime = dao.getSerAlbumUpdateTime(model.getUserid());
		int logintype = ECloudApp.i().getUserLogintype(model.getUserid()) ;
		int onlinetype = ECloudApp.i().getUserOnLineType(model.getUserid());
		if (localalbumtime == 0 && "".equals(FileHelper.getAlbum(model.getUserid()))) {
			int resid = ImageUtil.getUserStatusRes(model.getUserid(),model.getUserSex()) ;
			holder.getIvUserAlbum().setImageResource(resid);
			ECloudApp.i().getUserInfo(model.getUserid(), 0);
		} else {
			Bitmap bitmap = null;
			if (seralbumtime > localalbumtime) {
				if (imageCache.containsKey(userid)) {
					SoftReference<Bitmap> softReference = imageCache.get(userid);
					bitmap = softReference.get();
					if(bitmap != null){
						holder.getIvUserAlbum().setImageBitmap(bitmap);
					}
					// Removing the entry makes the next bind read the file again.
					imageCache.remove(userid);
				}
				if (bitmap == null) {
					bitmap = FileHelper.readUserAlbum(model.getUserid(), 90, 120, 1);
				}
				if (bitmap == null) {
					int resid = ImageUtil.getUserStatusRes(model.getUserid(),model.getUserSex()) ;
					holder.getIvUserAlbum().setImageResource(resid);					
				} else {					
				  // The cache holds the unrounded bitmap, so corners are rounded, with radius 10,
				  // each time it is shown.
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
			// User 999996 always gets the xiaowan drawable, overriding whatever was chosen above.
			Bitmap bm=ImageUtil.toRoundCorner(NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.xiaowan), 10f);
			holder.getIvUserAlbum().setImageBitmap(bm);
		}

		//时空云助手与消息管家隐去头像小标志
		if(msgtype == 2 || msgtype == 4 || msgtype == 6 || msgtype == 8 || msgtype == 10){
			// Received rows show a status badge: offline when logintype is 0; otherwise leave when
			// onlinetype is 2; otherwise phone when logintype is 1 or 2; otherwise PC.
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
			// These two user ids show no badge.
			if(model.getUserid()==Integer.valueOf("999996") || model.getUserid()== Integer.valueOf(490000)){
				holder.getIvLeaveIco().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inserts dec into src at the given index and returns the result; for example, "abc", "X", 1
	 * gives "aXbc". An index below 0 or past the length throws StringIndexOutOfBoundsException.
	 */
	public String inserStringInparticularPositon(String src,String dec,int position){
        StringBuffer stringBuffer = new StringBuffer(src);
        return stringBuffer.insert(position,dec).toString();
    }
	
	/**
	 * Renders message content as HTML into the text view, then applies the configured font size
	 * and face and the link handling. Ordinary user text is escaped first, so only emoticons
	 * become markup; robot text is treated as HTML already and only tidied for numbered lists.
	 */
	private void showTextMessage(ChatContentModel contentModel, TextView tvMsgContent, boolean hasReceipt,
			LinearLayout ll_textContetView) {
		String message = contentModel.getContent();
		String content = contentModel.getMessage();
		if(content == null){
			content = "";
		}
		if (!isRobot && !content.contains("robotResponse")) {
			message = contentModel.getContent();
			// The ampersand must be escaped first; otherwise the entities added below would be
			// escaped again. Each space gains a following &nbsp; so runs of spaces survive
			// Html.fromHtml, which collapses plain whitespace.
			message = message.replace("&", "&amp;").replace(" ", " &nbsp;");
			message = message.replace("<", "&lt;").replace(">", "&gt;");
			// Windows line breaks are replaced before lone CR and LF, so "\r\n" becomes one <br>
			// rather than two.
			message = message.replace("\r\n", "<br>");
			message = message.replace("\r", "<br>").replace("\n", "<br>");
			// Emoticons are converted after escaping, so the tags they produce are not escaped.
			message = EmoticonRegexp.findEmoticon(message);

		} else {
			// Received robot text: the "[/wx]，" marker is removed if present; otherwise a break
			// goes before the first "1." unless one is already there. Example: "请按以下步骤1.打开"
			// becomes "请按以下步骤<br> 1.打开". Any doubled break this creates is then collapsed.
			if (contentModel.getFromToFlag() == 1) {
				if (message.contains("[/wx]，")) {
					message = message.replace("[/wx]，", "");
				}else if(!message.contains("<br> 1.")) {
					// The pattern matches the first "1." anywhere, including inside a number such
					// as "v1.2".
					Pattern pattern = Pattern
							.compile("1\\.");
					Matcher matcher = pattern.matcher(message);
					message = matcher.replaceFirst("<br> 1.");
					if (message.contains("<br>\r\n<br> 1.")) {
						message = message.replace("<br>\r\n<br> 1.", "<br> 1.");
					}
					if (message.contains("<br><br> 1.")) {
						message = message.replace("<br><br> 1.", "<br> 1.");
					}
				}	
				// 去除最后的空行
				if (message.endsWith("<br>")) {
					// Drops a trailing <br>, which is 4 characters long.
					message = message.substring(0, message.length() - (4));
				}

			}

			message = EmoticonRegexp.findEmoticon(message);

		}
		Log.i("", "message===>>>" + message);

		// Font size settings 1 to 4 give 17, 21, 25 and 29 sp. For 0 or any other value the size
		// is not set, so a recycled view keeps whatever size it had.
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
		// Face setting 1 is serif, 2 is monospace, and anything else is sans serif.
		int font = app.getConfigInfo().getFont();
		Typeface tf = Typeface.create(Typeface.SANS_SERIF, 0);
		if (font == 1) {
			tf = Typeface.create(Typeface.SERIF, 0);
		} else if (font == 2) {
			tf = Typeface.create(Typeface.MONOSPACE, 0);
		}

		tvMsgContent.setTypeface(tf);

		tvMsgContent.setClickable(false);

		// imageGetter supplies the emoticon drawables while the HTML is parsed.
		tvMsgContent.setText(Html.fromHtml(message, imageGetter, null));
		// Link handling runs only when the OA browser setting is on, or for robot messages and
		// robot responses. Robot messages get MyURLSpan; the others go through
		// LinkifySpannableUtils with the host callback.
		if (app.isUseOABrowser() || contentModel.getRobot_flag() == 1 || content.contains("robotResponse")) {
			if(contentModel.getRobot_flag() == 1){//	机器人回复的消息添加自定义的LinkTouchMovementMethod
				tvMsgContent.setMovementMethod(new LinkTouchMovementMethod());
				CharSequence text = tvMsgContent.getText();
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) tvMsgContent.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(text);
					// clearSpans removes every span in the copy; only the URL ranges get spans
					// back, each as a MyURLSpan with the same target and bounds.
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
		int sourceid = 0;

		if (ConstantModel.name_face_mapping.containsKey(name)) {
			sourceid = ConstantModel.name_face_mapping.get(name);
		}
		return sourceid;
	}

	
	private void showLongTextMessage(ChatContentModel contentModel, TextView tvMsgContent, boolean hasReceipt,
			LinearLayout ll_textContetView) {
		// Long text renders exactly like short text once its content is loaded.
		showTextMessage(contentModel, tvMsgContent, hasReceipt, ll_textContetView);
	}

	/**
	 * 开启扬声器播放与关闭扬声器
	 * @param on
	 */
	private void setSpeakerphoneOn(boolean on) {

		// true turns the speaker off, resets forced routing through the hidden
		// AudioSystem.setForceUse by reflection, and enters in-communication mode; false turns the
		// speaker on in normal mode. The class and method lookups run before any change, so if
		// reflection fails nothing is altered.
		try {
			Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");

			Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class); 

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
	 * Called when recording starts: stops the voice animation, resets the playing row's icon if
	 * that row is visible, and stops the player. stopVoicePlay does the same without stopping the
	 * player.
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
		// Case-sensitive suffix test against each entry: the first match returns true, and an
		// empty array gives false.
		boolean flag = false;

		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Queues a download for a message with no local file. It stops with a toast when no SD card is
	 * mounted or FileHelper reports less than 2 free, does nothing when a local path exists, and
	 * skips messages the queue already holds.
	 */
	private void downloadChatContent(ChatContentModel model){
		if(!FileHelper.isSDCardMounted()){
			Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(FileHelper.getSDFreeSize() < 2){
			Toast.makeText(getContext(), "SD卡空间不足", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(!TextUtils.isEmpty(model.getAttachment())){
			return ;
		}
		boolean isDownLoading = contentDownLoad.isDownLoading(model);
		System.out.println("isDownLoading:" + isDownLoading);
		if(!isDownLoading){
			contentDownLoad.addDownload(model);
		}
	}
	/**
	 * Shows a downloaded image. The file type is checked first: GIFs play through Glide; other
	 * images come from imageCache, or are decoded at mDstWidth by mDstHeight and cached by path.
	 * Images taller than three times their width use the normal view, for example 200 by 900
	 * (ratio 4.5); a null bitmap shows the default icon.
	 */
	private void showImageMessage(ChatContentModel model,ChatItemImageHolder imageHolder) {
	Bitmap bitmap = null;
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
        // SOURCE keeps the source data in Glide's disk cache.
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
        	      double ratio =(double) bitmap.getHeight()/bitmap.getWidth();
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

	/**
	 * Confirmation before resending: confirm passes the model to retrySendMessage and closes,
	 * cancel only closes.
	 */
	private void showResendDialog(final ChatContentModel model) {
		View viewDialog = View.inflate(getContext(), R.layout.im_dialog, null);
		final Dialog dialog = new Dialog(getContext(), R.style.my_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		TextView content = (TextView) viewDialog
				.findViewById(R.id.dialog_content);
		title.setText("重发");
		content.setText("确认重发该信息？");
		Button cancel = (Button) viewDialog.findViewById(R.id.cancel_btn);
		Button ok = (Button) viewDialog.findViewById(R.id.ok_btn);
		cancel.setText("取消");
		ok.setText("确定");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				messageSend.retrySendMessage(model);
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * Called when a download finishes. It first corrects state in memory and the database, then
	 * posts message 1 so DownloaderHandler can patch the visible row.
	 */
	@Override
	public void onComplete(ChatContentModel chatContent) {
		/** 更新发送完成状态 **/
		if (chatContent.getFromToFlag() == 1
				&& chatContent.getSendflag() == 100) {
			// A received message that had failed (100) is marked sent (0) again.
			chatContent.setSendflag(0);
			chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 0);
		}
	
			
		// Long text: the downloaded file is read line by line into the content, with "\n" after
		// every line, so a two-line file gives "a\nb\n". The content and path are saved, and the
		// file is deleted in finally, even when reading failed.
		if (chatContent.getContenttype() == 7) {
			File file = new File(chatContent.getAttachment());
			BufferedReader bf = null;
			StringBuffer sb = new StringBuffer();
			FileReader fr = null;
			try {
				fr = new FileReader(file);
				bf = new BufferedReader(fr);
				String str;
				while ((str = bf.readLine()) != null) {
					sb.append(str);
					sb.append("\n");
				}
				chatContent.setContent(sb.toString());
				chatDao.updateLongContentAttachment(
						String.valueOf(chatContent.getId()),
						chatContent.getAttachment(), sb.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			} finally {
				try {
					if (fr != null) {
						fr.close();
					}
					if (bf != null) {
						bf.close();
					}

					file.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Images are saved with flag 1; voice, video and files with flag 2, and files are also
			// recorded as downloaded for the current user.
			if (chatContent.getContenttype() == 1) {
				chatDao.updateAttachment(String.valueOf(chatContent.getId()),
						chatContent.getAttachment(), 1);
			} else {

				chatDao.updateAttachment(String.valueOf(chatContent.getId()),
						chatContent.getAttachment(), 2);
				if (chatContent.getContenttype() == 4) {
					//如果是文件类型，则设置文件已经下载成功
					ChatFileModel chatFile = chatContent.toChatFileModel();
					chatFile.setDownload(true);
					chatFile.setOwnerid(app.getLoginInfo().getUserid());
					chatDao.updateChateFile(chatFile);
				}

			}
		}
		Message message = downloaderHandler.obtainMessage();
		message.obj = chatContent;
		message.what = 1;
		downloaderHandler.sendMessage(message);

	}

	/**
	 * Download progress. DownloaderHandler shows it only for files (type 4), as arg1 on the
	 * progress bar.
	 */
	@Override
	public void onTransferred(int num, ChatContentModel chatContent) {
		Message message = downloaderHandler.obtainMessage();
		message.obj = chatContent;
		message.arg1 = num;
		message.what = 2;
		downloaderHandler.sendMessage(message);

	}

	/**
	 * Received messages other than files are marked failed (100), which getView and
	 * DownloaderHandler show as the retry icon; files keep their flag.
	 */
	@Override
	public void onError(ChatContentModel chatContent) {
		if (chatContent.getFromToFlag() == 1
				&& chatContent.getContenttype() != 4) {
			chatContent.setSendflag(100);
			chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 100);
		}
		Message message = downloaderHandler.obtainMessage();
		message.obj = chatContent;
		message.what = 3;
		downloaderHandler.sendMessage(message);

	}

	@Override
	public void onPlayCompletion(ChatContentModel contentMode) {
		// Restores normal mode, undoing the in-communication mode that setSpeakerphoneOn may have
		// set, before resetting the row.
		am.setMode(AudioManager.MODE_NORMAL);

		stopVoicePlay();
	}

	@Override
	public void onPlayError(ChatContentModel contentMode) {
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();

	}

	/**
	 * Stops the animation and puts the static icon back on the playing row if that row is visible;
	 * the player itself is left alone.
	 */
	private void stopVoicePlay() {
		if (voiceContentMode != null) {
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int voicePosition = this.getPosition(voiceContentMode);
			View view = listView
					.getChildAt((voicePosition - firstvisiblePosition) + 1);
			if (view != null) {
				ImageView voiceAnimationView = (ImageView) view
						.findViewById(R.id.ivVoiceIco);
				if (voiceContentMode.getFromToFlag() == 2) {
					voiceAnimationView
							.setImageResource(R.drawable.chat_voice_right_playing);
				} else {
					voiceAnimationView
							.setImageResource(R.drawable.chat_voice_left_playing);
				}
			}
		}
	}

	/**
	 * Swaps the playing row's icon for the animated one and starts it; received rows also hide the
	 * unheard dot. The row must be on screen, which holds when this is called from that row's own
	 * click. The drawable resources must be AnimationDrawables for the cast to succeed.
	 */
	private void startVoicePlay() {
		if (voiceContentMode != null) {
			int firstvisiblePosition = listView.getFirstVisiblePosition();
			int voicePosition = this.getPosition(voiceContentMode);
			View view = listView
					.getChildAt((voicePosition - firstvisiblePosition) + 1);
			ImageView voiceAnimationView = (ImageView) view
					.findViewById(R.id.ivVoiceIco);
			if (voiceContentMode.getFromToFlag() == 2) {
				voiceAnimationView
						.setImageResource(R.drawable.chat_voice_right_anim);

			} else {
				voiceAnimationView
						.setImageResource(R.drawable.chat_voice_left_anim);
				ImageView newVoiceView = (ImageView)view.findViewById(R.id.ivNewFlag);
				newVoiceView.setVisibility(View.GONE);
			}
			animationDrawable = (AnimationDrawable) voiceAnimationView
					.getDrawable();
			animationDrawable.start();
		}
	}

	/**
	 * Turns a read time in seconds into a label: just the time for today, month/day and time for
	 * this year, or the full form otherwise; 0 or less gives "". Example: a read today at 09:05
	 * gives "09:05".
	 */
	private String formatTime(int readTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM/dd HH:mm");
		String date = "";
		if (readTime > 0) {
			// The multiplication is done in long, because seconds times 1000 for any current time
			// is beyond int range.
			date = sdf.format(new Date(readTime * 1000L));
		}
		String resultTime = "";
		int year = 0, month = 0, day = 0;
		int tYear = 0, tMonth = 0, tDay = 0;
		if (date.indexOf(" ") != -1 && date.indexOf("/") != -1) {

			// The formatted string is split back into year, month and day at the first space and
			// the slash, to compare with today's values.
			Calendar instance = Calendar.getInstance();
			tYear = instance.get(Calendar.YEAR);
			tMonth = instance.get(Calendar.MONTH) + 1;
			tDay = instance.get(Calendar.DAY_OF_MONTH);
			// YYYY mm/DD hh:mm
			year = Integer.valueOf(date.substring(0, date.indexOf(" ")));
			month = Integer.valueOf(date.substring(date.indexOf(" ") + 1,
					date.indexOf("/")));
			day = Integer.valueOf(date.substring(date.indexOf("/") + 1,
					date.lastIndexOf(" ")));
			if (tYear == year && tMonth == month && tDay == day) {
				resultTime = date.substring(date.lastIndexOf(" ") + 1);
			} else if (tYear == year) {
				resultTime = date.substring(date.indexOf(" ") + 1);
			} else {
				resultTime = date;
			}
		}
		return resultTime;
	}

	/**
	 * Runs when a conference sync has finished. It clears the success flag, hides the dialog, and
	 * reports a missing or ended (state 3) conference with a toast. Otherwise it opens the detail
	 * screen for a tap, or only marks success for a long press. sysConfEnd is set true on every
	 * path.
	 */
	public void startConfActivity(String confId) {

		confLongClickSysSuccess = false;
		boolean b = ConferenceDAO.getInstance().isExistConf(confId);
		int state = ConferenceDAO.getInstance().getConfState(confId);
		loading.hideConferenceDialog();
		if (!b || state == 3) {
			confLongClickSysSuccess = false;
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.conf_notic),
					Toast.LENGTH_SHORT).show();
		} else {
			if (isConfOnLongClick) {
				confLongClickSysSuccess = true;
			} else {
				Intent intent = new Intent(mContext,
						ConferenceDetailWXActivity.class);
				intent.putExtra("confid", confId);
				intent.putExtra("fromconversationtag", 3);

				mContext.startActivity(intent);
			}

		}
		sysConfEnd = true;
	}

	/**
	 * Starts a sync of one conference: clears sysConfEnd, stores the id in the app, shows the
	 * loading dialog, and sends a member record signed with the user id and a seconds timestamp.
	 * The loading parameter is used, not the field.
	 */
	public void sysSingleRequest(final String confid,
			final NotifyUtil loading) {
		sysConfEnd = false;
		app.setConfId(confid);
		loading.showConferenceDialog(null, "正在加载...");
		Memberinfo memberinfo = new Memberinfo();
		memberinfo.setTerminal(1);
		memberinfo.setConferenceId(confid);
		memberinfo.setUserid(ECloudApp
				.i().getLoginInfo().getUserid());
		// t is in seconds and msgid in milliseconds, both from the same clock.
		memberinfo.setT(System.currentTimeMillis() / 1000);
		memberinfo.setMsgid(System.currentTimeMillis() + "");
		memberinfo.setMdkey(Const.getWXmd5(ECloudApp
				.i().getLoginInfo().getUserid(),
				memberinfo.getT() + ""));
		
		SysUniqueConferenceRequest sysUniqueConferenceRequest = new SysUniqueConferenceRequest(
				(Activity) mContext, memberinfo);
		sysUniqueConferenceRequest.updateMember();

	}

	/**
	 * Decides whether the message may still be revoked. Without permission 11 it may not. With it,
	 * the "ranktimestamp" preference sets a window in seconds, and 0 falls back to 5 minutes.
	 * Example: with a window of 120, a message sent 90 seconds ago gives true and one sent 150
	 * seconds ago gives false.
	 */
	private boolean isRevoke(ChatContentModel chatContentMode) {
		long beforeMinute = NotifyUtil.getBeforeMinute(chatContentMode
				.getChattime());
		System.out.println("beforeMinute===>>>" + beforeMinute);
		long beforeSecond = NotifyUtil
				.getBeforeSecond(chatContentMode.getChattime());// 秒
		System.out.println("beforeSecond===>>>" + beforeSecond);
		boolean containsPurview = app.getLoginInfo().containsPurview(11);// 具备撤销权限

		if (containsPurview) {
			SharedPreferences share = getContext().getSharedPreferences(
					getContext().getResources().getString(R.string.packagename), 0);
			int rankRevoke = share.getInt("ranktimestamp", 0);
			if (rankRevoke == 0) {
				return beforeMinute <= 5 ? true : false;
			} else {
				return beforeSecond <= rankRevoke ? true : false;
			}

		} else {
			return false;
		}

	}
	public View getViewMap(int key){
		return mapView.get(key);
	}
	
	/**
	 * 获取验证签名
	 * 
	 * @return
	 */
	public static String new_newUrlSuffix_down() {
		// Builds the signed query suffix for download URLs: user id, a server-side time t, a GUID,
		// and a lowercase MD5 over them plus a key. The result starts with "&", so it is appended
		// after an existing query.
		String userid = "";
		String t = "";
		String guid = "";

		userid += ECloudApp.i().getLoginInfo().getUserid();
		// t is the recorded server time plus the whole seconds elapsed since it was recorded; for
		// example, 30.9 s elapsed adds 30.
		t = ECloudApp.i().getServerCurrentTime()
				+ (SystemClock.elapsedRealtime() - ECloudApp
						.i().getElapsedRealtime()) / 1000 + "";
		guid = Encript.getGUID();

		String key = "SIGNING_KEY_PLACEHOLDER";

		// The concatenation order (user id, t, guid, key) is part of the signature.
		String signSource = userid + t + guid + key;

		String mdkey = Encript.md5(signSource).toLowerCase();

		String suffix = "";
		suffix += "&userid=" + userid;
		suffix += "&t=" + t;
		suffix += "&guid=" + guid;
		suffix += "&mdkey=" + mdkey;
		return suffix;
	}

	/**
	 * 按下链接时高亮该链接
	 * 
	 */
	class LinkTouchMovementMethod extends LinkMovementMethod {

		/**
		 * On press, the MyURLSpan under the finger is marked pressed and selected, so it draws
		 * grey; moving off clears it. On lift the super call runs only if the press is still on
		 * the span, and that call triggers its onClick. Returning true keeps every touch in this
		 * handler.
		 */
		@Override
		public boolean onTouchEvent(TextView textView, Spannable spannable,
				MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				mPressedSpan = getPressedSpan(textView, spannable, event);
				if (mPressedSpan != null) {
					mPressedSpan.setPressed(true);
					Selection.setSelection(spannable, spannable
							.getSpanStart(mPressedSpan), spannable
							.getSpanEnd(mPressedSpan));
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				MyURLSpan touchedSpan = getPressedSpan(textView, spannable,
						event);
				if (mPressedSpan != null && touchedSpan != mPressedSpan) {
					mPressedSpan.setPressed(false);
					mPressedSpan = null;
					Selection.removeSelection(spannable);
				}
			} else {
				if (mPressedSpan != null) {
					mPressedSpan.setPressed(false);
					super.onTouchEvent(textView, spannable, event);
				}
				mPressedSpan = null;
				Selection.removeSelection(spannable);
			}
			return true;
		}

		/**
		 * Maps the touch to a text offset: padding is subtracted and scroll added, then the layout
		 * gives the line at y and the offset at x. The first MyURLSpan covering that offset is
		 * returned, or null.
		 */
		private MyURLSpan getPressedSpan(TextView textView,
				Spannable spannable, MotionEvent event) {

			int x = (int) event.getX();
			int y = (int) event.getY();

			x -= textView.getTotalPaddingLeft();
			y -= textView.getTotalPaddingTop();

			x += textView.getScrollX();
			y += textView.getScrollY();

			Layout layout = textView.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			MyURLSpan[] link = spannable.getSpans(off, off, MyURLSpan.class);
			MyURLSpan touchedSpan = null;

			if (link.length > 0) {
				touchedSpan = link[0];
			}

			return touchedSpan;
		}
	}

	private void addView(final ViewGroup vg, final View view) {
		if (vg == null || view == null)
			return;
		vg.addView(view);
	}

	private String getExtension(String path) {
		String extension = "";
		int i = path.lastIndexOf('.');
		if (i > 0 && i < path.length() - 1) {
			extension = path.substring(i).toLowerCase();
		}
		return extension;
	}

	/**
	 * 返回文件大小（字节），文件不存在时创建空文件
	 * 
	 * @param file
	 * @return
	 */
	private long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			size = fis.available();
		} else {
			file.createNewFile();
		}
		return size;
	}

	private String statuToString(int no) {
		return no == 0 ? "已发送_0" : no == 1 ? "未发送_1" : no == 2 ? "发送失败_2"
				: no == 4 ? "内容上传中_4" : no == 9 ? "发送无效，用户虚拟组发送消息时_9"
						: null;
	}

  /**
   * Menu for text, long text, image and video rows. Copy and forward for content types 0, 7, 1 and
   * 3; resend when sendflag is 1 or 2; delete always; collect also for voice (2); revoke for own
   * messages of the first four types within the window, outside robot chats; translate only for
   * plain text. Example: own plain text within the window gives copy, delete, forward, collect,
   * revoke, translate.
   */
  class ChatCellLongClickListener implements View.OnLongClickListener {
    private ChatContentModel model;
    private int position;

    public ChatCellLongClickListener(ChatContentModel model, int position) {
      this.model = model;
      this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
      View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
      Dialog dialog = new Dialog(mContext, R.style.white_dialog);
      dialog.setCancelable(true);
      dialog.getWindow().setGravity(Gravity.CENTER);
      dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
          WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
      dialog.show();
      TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
      title.setText(ChatActivity.subject);
      ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
      final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
          R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
      if (model.getContenttype() == 0
          || model.getContenttype() == 7
          || model.getContenttype() == 1||model.getContenttype() == 3) {
        adapter.add(mContext.getResources().getString(R.string.copy));
      }
      if ((model.getSendflag() == 2)
          || (model.getSendflag() == 1)) {
        adapter.add(mContext.getResources().getString(R.string.resend_full));
      }
      adapter.add(mContext.getResources().getString(R.string.delete_lable));
      if (model.getContenttype() == 0
          || model.getContenttype() == 7
          || model.getContenttype() == 1
          || model.getContenttype() == 3) {
        adapter
            .add(mContext.getResources().getString(R.string.forwarding));
      }
      if (model.getContenttype() == 0
          || model.getContenttype() == 7
          || model.getContenttype() == 1
          || model.getContenttype() == 2
          || model.getContenttype() == 3
          ) {
        adapter
            .add(mContext.getResources().getString(R.string.collection));
      }
      if (model.getFromToFlag() == 2
          && (model.getContenttype() == 0 || model.getContenttype() == 7
          || model.getContenttype() == 1 || model.getContenttype() == 3)) {
        long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());
        System.out.println("beforeMinute===>>>" + beforeMinute);
        if (isRevoke(model) && !isRobot) {
          adapter.add(mContext.getResources().getString(R.string.revoke));
        }
      }
      if (model.getContenttype() == 0) {
        adapter.add(mContext.getResources().getString(R.string.translate));
      }
      listview.setAdapter(adapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
          NBSEventTraceEngine.onItemClickEnter(view, index, this);
          // The label, not an index, goes to the host together with the row position.
          String order = adapter.getItem(index);
          messageSend.onLongClick(order, position);
          dialog.dismiss();
          NBSEventTraceEngine.onItemClickExit();
        }
      });
      return true;
    }

  }

  /**
   * Menu for file rows: delete, forward and collect always; revoke for own files within the
   * window; then download or open, depending on whether a local path exists. Open and download are
   * handled here; other choices go to the host.
   */
  class ChatFileCellLongClickListener implements View.OnLongClickListener {
    private ChatContentModel model;
    private int position;

    public ChatFileCellLongClickListener(ChatContentModel model, int position) {
      this.model = model;
      this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
      View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
      Dialog dialog = new Dialog(mContext, R.style.white_dialog);
      dialog.setCancelable(true);
      dialog.getWindow().setGravity(Gravity.CENTER);
      dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
          WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
      dialog.show();
      TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
      title.setText(ChatActivity.subject);
      ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
      final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
          R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
      adapter.add(mContext.getResources().getString(R.string.delete_lable));
      adapter.add(mContext.getResources().getString(R.string.forwarding));
      adapter.add(mContext.getResources().getString(R.string.collection));
      if (model.getFromToFlag() == 2 && isRevoke(model)) {
        if (!isRobot) {
          adapter.add(mContext.getResources().getString(R.string.revoke));
        }
      }
      if (model.getAttachment() == null || TextUtils.isEmpty(model.getAttachment())) {
        
        adapter.add(mContext.getResources().getString(R.string.down));
      } else {
        adapter.add(mContext.getResources().getString(R.string.open));
      }

      listview.setAdapter(adapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          NBSEventTraceEngine.onItemClickEnter(view, position, this);
          // Matching is on the displayed label (R.string.open and R.string.down). Any other text
          // falls through to messageSend.onLongClick.
          String st = (String) parent.getAdapter().getItem(position);

          if (st.equals(mContext.getResources().getString(R.string.open))) {// 文件已下载的话进行打开，否则开启下载
            // Open checks, in order: SD card mounted, local path set, file exists.
            if (!FileHelper.isSDCardMounted()) {
              Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
              NBSEventTraceEngine.onItemClickExit();
              return;
            }
            if (TextUtils.isEmpty(model.getAttachment())) {
              dialog.dismiss();
              NBSEventTraceEngine.onItemClickExit();
              return;
            }
            File currentPath = new File(model.getAttachment());
            if (!currentPath.exists()) {
              Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
              NBSEventTraceEngine.onItemClickExit();
              return;
            }
            final String fileName = currentPath.toString();
            try {
              // The first extension list that matches decides how the file opens: images in the
              // in-app viewer, others through OpenFiles intents. No match, or an exception such as
              // no app to handle the intent, shows the install-software toast.
              if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingImage))) {
                Intent _Intent = new Intent(getContext(), ImageViewActivity.class);
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
                    ImageViewActivity.IMAGE_SOURCE_FILE);
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
                    model.getAttachment());
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                getContext().startActivity(_Intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingWebText))) {
                Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingPackage))) {
                Intent intent = OpenFiles.getApkFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingAudio))) {
                Intent intent = OpenFiles.getAudioFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingVideo))) {
                Intent intent = OpenFiles.getVideoFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingText))) {
                Intent intent = OpenFiles.getTextFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingPdf))) {
                Intent intent = OpenFiles.getPdfFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingWord))) {
                Intent intent = OpenFiles.getWordFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingExcel))) {
                Intent intent = OpenFiles.getExcelFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingPPT))) {
                Intent intent = OpenFiles.getPPTFileIntent(currentPath);
                getContext().startActivity(intent);
              } else {

                Toast.makeText(getContext(), "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
              }
            } catch (Exception e) {

              Toast.makeText(getContext(), "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
            }


          } else if (st.equals(mContext.getResources().getString(R.string.down))
              && TextUtils.isEmpty(model.getAttachment())
              && !TextUtils.isEmpty(model.getAttachmentUrl())) {
            // Download needs a URL and no local file. No network stops with a toast, mobile data
            // asks first and names the file, and any other network downloads at once.
            if (NetworkUtil.isNetworkAvailable().equals("none")) {
              Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
              NBSEventTraceEngine.onItemClickExit();
              return;
            }
            if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
              AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
              builder.setMessage(String.format(
                  mContext.getResources().getString(R.string.network_type_hint),
                  model.getAttachmentName()));
              builder.setTitle(mContext.getResources().getString(R.string.hint));
              builder.setPositiveButton(
                  mContext.getResources().getString(R.string.ok),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      downloadChatContent(model);

                    }
                  });
              builder.setNegativeButton(
                  mContext.getResources().getString(R.string.cancel),
                  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();

                    }
                  });
              builder.create().show();

            } else {
              downloadChatContent(model);

            }

          } else {
            // position here is the item's index in the menu; the row position comes from the outer
            // listener's field.
            String order = adapter.getItem(position);
            messageSend.onLongClick(order, ChatFileCellLongClickListener.this.position);
          }
          dialog.dismiss();
          NBSEventTraceEngine.onItemClickExit();
        }
      });

      return true;
    }

  }

  /**
   * Menu for single image-text rows: revoke is handled here and everything else goes to the host.
   */
  class ChatImageTextCellLongClickListener implements View.OnLongClickListener {
    private ChatContentModel model;
    private int position;
    private ChatItemSingleImageTextHolder singleImgText;

    public ChatImageTextCellLongClickListener(
        ChatItemSingleImageTextHolder singleImgText, ChatContentModel model, int position) {
      this.model = model;
      this.position = position;
      this.singleImgText = singleImgText;
    }

    @Override
    public boolean onLongClick(View v) {
      View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
      Dialog dialog = new Dialog(mContext, R.style.white_dialog);
      dialog.setCancelable(true);
      dialog.getWindow().setGravity(Gravity.CENTER);
      dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
          WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
      dialog.show();
      TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
      title.setText(ChatActivity.subject);
      ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
      final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
          R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
      adapter.add(mContext.getResources().getString(R.string.delete_lable));
      adapter.add(mContext.getResources().getString(R.string.collection));
      adapter.add(mContext.getResources().getString(R.string.forwarding));
      if (model.getFromToFlag() == 2
          && model.getContenttype() == RobotMessage.SINGLE_IMAGE_TEXT_TYPE) {
        long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());
        System.out.println("beforeMinute===>>>" + beforeMinute);
        if (isRevoke(model)) {
          if (!isRobot) {
            adapter.add(mContext.getResources().getString(R.string.revoke));
          }
        }
      }
      listview.setAdapter(adapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          NBSEventTraceEngine.onItemClickEnter(view, position, this);
          // Revoke rewrites the content type to 0 for the rows with this msg_id in
          // im_chat_content, then asks the host to refresh the row.
          if (mContext.getResources().getString(R.string.revoke).equals(adapter.getItem(position))) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mContext);
            ContentValues values = new ContentValues();
            values.put("contenttype", 0);
            SQLiteDatabase database = databaseHelper.getWritableDatabase("YOUR_DB_PASSWORD");
            String[] msgIds = {model.getMsgid() + ""};
            // platform databases go through the monitoring agent, others update directly
            if ((Object) database instanceof android.database.sqlite.SQLiteDatabase) {
                NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) database,
                    "im_chat_content", values, "msg_id = ?", msgIds);
            } else {
                database.update("im_chat_content", values, "msg_id = ?", msgIds);
            }
            
            messageSend.onSingleImgText(ChatImageTextCellLongClickListener.this.position);
          }
          else {
            String order = adapter.getItem(position);
            messageSend.onLongClick(order, ChatImageTextCellLongClickListener.this.position);
          }
          dialog.dismiss();
          NBSEventTraceEngine.onItemClickExit();
        }
      });

      return true;
    }

  }

  /**
   * Menu for voice rows: delete, collect, revoke when allowed, and voice to text; every choice
   * goes to the host.
   */
  class ChatVoiceCellLongClickListener implements View.OnLongClickListener {

    private ChatContentModel model;
    private int position;

    public ChatVoiceCellLongClickListener(ChatContentModel model, int position) {
      this.model = model;
      this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
      View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
      Dialog dialog = new Dialog(mContext, R.style.white_dialog);
      dialog.setCancelable(true);
      dialog.getWindow().setGravity(Gravity.CENTER);
      dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
          WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
      dialog.show();
      TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
      title.setText(ChatActivity.subject);
      ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
      final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
          R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
      adapter.add(mContext.getResources().getString(R.string.delete_lable));
      adapter.add(mContext.getResources().getString(R.string.collection));
      if (model.getFromToFlag() == 2 && isRevoke(model)) {
        if (!isRobot) {
          adapter.add(mContext.getResources().getString(R.string.revoke));
        }
      }
      adapter.add(mContext.getResources().getString(R.string.voicetotext));
      listview.setAdapter(adapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          NBSEventTraceEngine.onItemClickEnter(view, position, this);
          String order = adapter.getItem(position);
          messageSend.onLongClick(order, ChatVoiceCellLongClickListener.this.position);
          dialog.dismiss();
          NBSEventTraceEngine.onItemClickExit();
        }
      });
      return true;
    }

  }
	/**
	 * Detects a double tap on text: two presses within 1000 ms open the full content on its own
	 * screen, unless it contains "href=". The counter is shared on the adapter and reset after
	 * every second press.
	 */
	class ChatCellOnTouchListener implements View.OnTouchListener {
		private ChatContentModel model;
		private int position;

		public ChatCellOnTouchListener(ChatContentModel model, int position) {
			super();
			this.model = model;
			this.position = position;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			Log.i("", "onTouch  1");
			// Example: presses at 0 and 400 ms open the content; presses at 0 and 1500 ms only
			// reset, and the next press counts as the first. Returning false leaves the event to
			// click and long-press handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				count++;
				if (count == 1) {
					firClick = System.currentTimeMillis();
					Log.i("", "onTouch  2");
				} else if (count == 2) {
					Log.i("", "onTouch  3");
					secClick = System.currentTimeMillis();
					if (secClick - firClick < 1000) {
						try {
							String content = model.getContent();
							Log.i("", "onTouch  4:" + content);
							if (!content.contains("href=")) {
								Intent _Intent = new Intent(view.getContext(),
										ShowBigContentActivity.class);
								_Intent.putExtra("content", content);
								view.getContext().startActivity(_Intent);
							}
						} catch (Exception e) {

						}

					}
					count = 0;
					firClick = 0;
					secClick = 0;
				}

			}
			// 注意返回值
			return false;
		}
	}
	/**
	 * Tap on text, image or video content.
	 */
	class ChatCellClickListener implements View.OnClickListener {
		private ChatContentModel contentModel;
		/**
		 * Set only by the two-argument constructor, which getView uses for video rows. The
		 * download branch below uses it and is reached only for video content.
		 */
		private ChatItemVideoHolder holder;

		public ChatCellClickListener(ChatContentModel contentModel) {
			super();
			this.contentModel = contentModel;
		}

		public ChatCellClickListener(ChatContentModel contentModel,
				ChatItemVideoHolder holder) {
			this.contentModel = contentModel;
			this.holder = holder;
		}

		@Override
		public void onClick(View view) {
			// Robot messages open the image viewer with the robot flag, whatever their content.
			if (contentModel.getRobot_flag() == 1) {
				Intent _Intent = new Intent(mContext, ImageViewActivity.class);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
						ImageViewActivity.IMAGE_SOURCE_FILE);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
						contentModel.getAttachment());// 视频路径或URL
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,
						contentModel.getId()); // mID
				_Intent.putExtra("robot_fiag", contentModel.getRobot_flag());
				mContext.startActivity(_Intent);
			}

			// When ChatActivity.isToOther is set, this tap only clears it.
			if(ChatActivity.isToOther){
				ChatActivity.isToOther = false;
				return;
			}
			
			// Non-robot images that are downloaded open in the viewer.
			if (contentModel.getRobot_flag() == 0
					&& contentModel.getContenttype() == 1
					&& !TextUtils.isEmpty(contentModel.getAttachment())) {
				Intent _Intent = new Intent(mContext, ImageViewActivity.class);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
						ImageViewActivity.IMAGE_SOURCE_FILE);
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
						contentModel.getAttachment());// 视频路径或URL
				_Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID,
						contentModel.getId()); // mID
				mContext.startActivity(_Intent);
			}
			if (contentModel.getContenttype() == 3) {
				if (!FileHelper.isSDCardMounted()) {
					Toast.makeText(getContext(), "SD卡未装载",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A video with a local path, or with no URL to fetch, is handed to a video player
				// intent. Otherwise it is downloaded after the same network checks as files.
				if (!TextUtils.isEmpty(contentModel.getAttachment())
						|| TextUtils.isEmpty(contentModel.getAttachmentUrl())) {
					Intent intent = OpenFiles.getVideoFileIntent(new File(
							contentModel.getAttachment()));
					mContext.startActivity(intent);
				} else {

					if (NetworkUtil.isNetworkAvailable().equals("none")) {
						Toast.makeText(getContext(), "无法下载附件,请检查网络配置",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (NetworkUtil.isNetworkAvailable().equals(
							"mobile")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getContext());
						builder.setMessage(String.format(mContext
								.getResources().getString(
										R.string.network_type_hint),
								contentModel.getAttachmentName()));
						builder.setTitle(mContext.getResources().getString(
								R.string.hint));
						builder.setPositiveButton(mContext.getResources()
								.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// A failed download (100) is not restarted from here;
										// ReLoadMsgListener does that.
										if (contentModel.getSendflag() != 100) {
											holder.getIvloadingBar()
													.setVisibility(View.VISIBLE);
											downloadChatContent(contentModel);
										}

									}
								});
						builder.setNegativeButton(mContext.getResources()
								.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} else {
						if (contentModel.getSendflag() != 100) {
							holder.getIvloadingBar().setVisibility(
									View.VISIBLE);
							downloadChatContent(contentModel);
						}

					}
				}
			}
		}
	}
	/**
	 * Tap on a conference card.
	 */
	class ConferenceClickListener implements View.OnClickListener {
		private String confId;

		public ConferenceClickListener(String confId) {
			this.confId = confId;
		}

		@Override
		public void onClick(View view) {
			// A tap clears the long-press mark, so any sync it starts ends by opening the detail
			// screen.
			isConfOnLongClick = false;
			boolean b = ConferenceDAO.getInstance().isExistConf(confId);
			int state = ConferenceDAO.getInstance().getConfState(confId);

			// A known, not-ended conference opens its details; an unknown one is synced first; an
			// ended one (state 3) shows a toast.
			if (b && state != 3) {
				Intent intent = new Intent(mContext,
						ConferenceDetailWXActivity.class);
				intent.putExtra("confid", confId);
				intent.putExtra("fromconversationtag", 3); // 表示是在聊天过来的详情
				mContext.startActivity(intent);
			}else if (!b) {
				sysSingleRequest(confId, loading);
			} else if(state == 3) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.conf_notic), Toast.LENGTH_SHORT)
						.show(); // 会议已结束
				
			}
		}
	}

	/**
	 * Long-press menu for conference cards, chosen by accept and isCreator. Accept 0 for a
	 * non-creator gives forward, accept, reply and details. Accept 1, or 3 for a non-creator,
	 * gives enter (online only), forward, leave and details. A creator gets enter (online only),
	 * forward, cancel and modify. Other combinations, such as accept 2, get only the closing item,
	 * which every menu ends with.
	 */
	class ConerenceOnLongClickListener implements View.OnLongClickListener {
		private boolean isCreator;
		private String confId;
		/**
		 * Captured when the listener is built and used as the acting user; user_id is the reply
		 * target.
		 */
		private int userId = ECloudApp.i().getLoginInfo()
				.getUserid();
		private int user_id;
		private int confType;
		private int accept;

		public ConerenceOnLongClickListener(int confType, int accept,
				boolean isCreator, String confId, int user_id) {
			super();
			this.accept = accept;
			this.isCreator = isCreator;
			this.confId = confId;
			this.user_id = user_id;
			this.confType = confType;
		}
		
		@Override
		public boolean onLongClick(View v) {
			
			int state = ConferenceDAO.getInstance().getConfState(confId);
			//标记为长按事件
			isConfOnLongClick = true;
			
			// ==== 长按也需要判断是否已经同步了会议
			if (!ConferenceDAO.getInstance().isExistConf(confId)) {
				//重新获取会议数据
				sysSingleRequest(confId, loading);
				
				// Until the sync has finished no menu is shown, nor after a failed one.
				if (!sysConfEnd) {
					return true;
				}
				// sysSingleRequest clears sysConfEnd and only startConfActivity sets it again, so
				// the menu code below is reached on this path only if that method has already run.
				if (sysConfEnd && !confLongClickSysSuccess) {
					Toast.makeText(mContext, "========",Toast.LENGTH_SHORT).show(); 
					return false;
				}
			} else if(state == 3){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.conf_notic),Toast.LENGTH_SHORT).show(); 
				return false;
			}

			View viewDialog = View.inflate(mContext, R.layout.im_dialog_list,
					null);
			final Dialog dialog = new Dialog(mContext, R.style.white_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

			dialog.show();
			// 标题
			TextView title = (TextView) viewDialog
					.findViewById(R.id.dialog_title);
			title.setText(ChatActivity.subject);
			ListView listview = (ListView) viewDialog
					.findViewById(R.id.dialog_content_listview);

			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					mContext, R.layout.im_dialog_list_item,
					R.id.dialog_list_item_tv);
			if (accept == 0 && !isCreator) {// 收到邀请
				adapter.add(mContext.getResources().getString(R.string.title1));// 转发
				adapter.add(mContext.getResources().getString(
						R.string.conference_accept));// 接收
				adapter.add(mContext.getResources().getString(
						R.string.reply));
				adapter.add(mContext.getResources().getString(
						R.string.conference_info));// 会议详情
			} else if (accept == 1 || (accept == 3 && !isCreator)) {// accept == 1
																	// 已接收，
																	// acept==3
																	// 主持人
																	// 取消权限
				if(confType == 1){
					adapter.add(mContext.getResources().getString(
							R.string.enter_conference));// 进入会议
				}				
				adapter.add(mContext.getResources().getString(R.string.title1));// 转发
				adapter.add(mContext.getResources().getString(
						R.string.sign_out_conf));// 退出会议
				adapter.add(mContext.getResources().getString(
						R.string.conference_info));// 会议详情

			} else if (isCreator) {// 创建者
				if(confType == 1){
					adapter.add(mContext.getResources().getString(
							R.string.enter_conference));// 进入会议
				}
				adapter.add(mContext.getResources().getString(R.string.title1));// 转发
				adapter.add(mContext.getResources().getString(
						R.string.cancel_conf));// 取消会议
				adapter.add(mContext.getResources().getString(
						R.string.modify_conf));// 修改会议

			}

			// Closing item, added to every menu.
			adapter.add(mContext.getResources().getString(R.string.cancel));

			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// Choices are matched on the displayed label.
					String order = adapter.getItem(position);
					if (order.equals(mContext.getResources().getString(
							R.string.conference_info))
							|| order.equals(mContext.getResources()
									.getString(R.string.modify_conf))
							) {
						// 会议详情
						Intent intent = new Intent(mContext,
								ConferenceDetailWXActivity.class);
						intent.putExtra("confid", confId);
						intent.putExtra("fromconversationtag", 3); // 表示是在聊天过来的详情
						mContext.startActivity(intent);
					} else if (order.equals(mContext.getResources().getString(
							R.string.cancel))) {
						dialog.dismiss();
					} else if (order.equals(mContext.getResources().getString(
							R.string.title1))) {
						// 转发
						Intent intent = new Intent(mContext,
								ForwardConferenceActivity.class);
						intent.putExtra("conference_id", confId);
						intent.putExtra("value", "");
						mContext.startActivity(intent);
					} else if (order.equals(mContext.getResources().getString(
							R.string.conference_accept))) {
						// 接收会议
						Conference conference = new Conference();
						// Accepting sends a JSON conference record signed like the sync request;
						// the creator comes from the local table.
						conference.setTerminal(1);
						conference.setMsgid(System.currentTimeMillis() + "");
						conference.setUserid(userId);
						conference.setT(System.currentTimeMillis() / 1000);
						conference.setMdkey(Const.getWXmd5(userId,
								String.valueOf(conference.getT())));
						conference.setConferenceId(confId);
						conference.setCreatorAcct(ConferenceDAO.getInstance()
								.getConferenceCreator(confId));
						Gson gson = new Gson();
						// gson is a fresh instance, so this test is always true and serialization
						// goes through the instrumentation wrapper.
						String s = gson instanceof Gson ? NBSGsonInstrumentation
								.toJson(gson, conference) : gson
								.toJson(conference);

						AcceptConferenceRequest conferenceInfoRequest = new AcceptConferenceRequest(
								(Activity) mContext, userId, s);
						conferenceInfoRequest.AcceptConference(0);
					} else if (order.equals(mContext.getResources().getString(
							R.string.reply))) {
						// reply
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("chatid", "" + user_id);
						intent.putExtra("subject",
								ChatDAO.getInstance().getUsername(user_id));
						intent.putExtra("chattype", 0);
						mContext.startActivity(intent);
					} else if (order.equals(mContext.getResources().getString(
							R.string.enter_conference))) {
						// 进入会议
						ConferenceBasicInfo conferenceBasicInfo = ConferenceDAO
								.getInstance().getMeetingInfoFromConfId(confId);
						// The creator enters with the host code; everyone else enters with the
						// member code.
						String pcode = null;
						int creatorId = conferenceBasicInfo.getDwcreatorID();
						if (creatorId == userId) {
							pcode = conferenceBasicInfo.getStrHostCode();
						} else {
							pcode = conferenceBasicInfo.getStrMbrCode();
						}
						GetAuvtConferenceRequest authenticationRequest = new GetAuvtConferenceRequest(
								mContext, pcode, conferenceBasicInfo);
						authenticationRequest.getAuvt();
					} else if (order.equals(mContext.getResources().getString(
							R.string.sign_out_conf))) {
						// 退出会议
						Memberinfo memberinfo = new Memberinfo();
						// Leaving is sent as member update type 3, with only the current user in
						// the member list.
						memberinfo.setConferenceId(confId);
						memberinfo.setUserid(userId);
						// A non-empty conference user id must be numeric, because it is parsed
						// with Integer.valueOf.
						if (ECloudApp.i().getLoginInfo()
								.getConferenceUserId().length() > 0) {
							memberinfo.setConfUserId(Integer.valueOf(ECloudApp
									.i().getLoginInfo()
									.getConferenceUserId()));
						}
						memberinfo.setModify(3);
						List<Integer> userIds = new ArrayList<Integer>();
						userIds.add(userId);
						memberinfo.setMbrArray(userIds);
						memberinfo.setMsgid(String.valueOf(System
								.currentTimeMillis()));
						memberinfo.setT(System.currentTimeMillis() / 1000);
						memberinfo.setMdkey(Const.getWXmd5(userId,
								String.valueOf(memberinfo.getT())));
						UpdateMemberRequest request = new UpdateMemberRequest(
								(Activity) mContext, memberinfo);
						request.updateMember(0);
					} else if (order.equals(mContext.getResources().getString(
							R.string.cancel_conf))) {
						// 取消会议
						CancelConferenceRequest cancelConferenceRequest = new CancelConferenceRequest(
								mContext, userId, confId);
						cancelConferenceRequest.cancelConference();
					}
					// The dialog closes after every choice.
					dialog.dismiss();
				}

			});

			return true;
		}

	}

    /**
     * Uploads a robot voice clip and reports to uploaderHandler. Progress posts 0 with the count
     * in arg1. Success posts 5, which UploaderHandler does nothing with, marks the clip sent in
     * memory, and sends the result text to the host behind a fixed prefix. Errors mark the clip
     * failed in memory and the database and post 1.
     */
    private class RobotUploader {
        private final ChatContentModel model;
        private int fileType = 1;

        public RobotUploader(ChatContentModel model, int fileType) {
            this.model = model;
            this.fileType = fileType;
        }

        public void upload() {
            RobotVoiceFileUploader fileupload = new RobotVoiceFileUploader(new FileUploader.UploadListener() {

                @Override
                public void onTransferred(int num) {
                    Message message = uploaderHandler.obtainMessage(0, num, num);
                    message.obj = model;
                    uploaderHandler.sendMessage(message);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onSuccess(String result) {

                    Message message = new Message();
                    message.obj = model;
                    message.what = 5;//这里给个新的消息类型，在界面上可以什么都不做，即不改变发送状态
                    uploaderHandler.sendMessage(message);

                    model.setSendflag(0);
                    messageSend.sendRobotClick("您问小万：" + result);

                    if (model.getContenttype() == 7) {
                        final File file = new File(model.getAttachment());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                @Override
                public void onError() {
                    model.setSendflag(2);
                    chatDao.updateSendStatus(String.valueOf(model.getId()), 2);
                    Message message = uploaderHandler.obtainMessage();
                    message.obj = model;
                    message.what = 1;
                    uploaderHandler.sendMessage(message);
                }
            }, fileType, getContext());
            // File messages that have a URL pass the sender's id as the first upload argument; all
            // others pass null.
            if (model.getContenttype() == 4 && model.getAttachmentUrl() != null
                    && model.getAttachmentUrl().length() > 0) {// 文件重发
                Map<String, String> map = new HashMap<String, String>();
                map.put("filetype", model.getContenttype() + "");
                map.put("url", model.getAttachmentUrl());
                fileupload.upload(model.getUserid() + "", model.getAttachment());
            } else {
                fileupload.upload(null, model.getAttachment());
            }
        }
    }

    /**
     * Uploads a message's local file and reports to uploaderHandler. fileType comes from getView:
     * 0 for images and 2 for everything else.
     */
    private class Uploader {
        private final ChatContentModel model;
        private int fileType = 1;

        public Uploader(ChatContentModel model, int fileType) {
            this.model = model;
            this.fileType = fileType;
        }

        public void upload() {
            FileUploader fileupload = new FileUploader(new FileUploader.UploadListener() {

                @Override
                public void onTransferred(int num) {
                    Message message = uploaderHandler.obtainMessage(0, num, num);
                    message.obj = model;
                    uploaderHandler.sendMessage(message);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onSuccess(String result) {
                    // The URL is stored in memory and the database before the host sends the
                    // message that refers to it; message 2 then hides the progress overlay.
                    model.setAttachmentUrl(result);
                    chatDao.updateAttachmentUrl(model.getId(), result);
                    messageSend.fileMessageSend(model);
                    Message message = uploaderHandler.obtainMessage();
                    message.obj = model;
                    message.what = 2;
                    uploaderHandler.sendMessage(message);

                    // After a successful upload, the local long-text file is deleted.
                    if (model.getContenttype() == 7) {
                        final File file = new File(model.getAttachment());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                @Override
                public void onError() {
                    // Failure marks the message failed (2) in memory and the database; message 1
                    // then shows the resend icon.
                    model.setSendflag(2);
                    chatDao.updateSendStatus(String.valueOf(model.getId()), 2);
                    Message message = uploaderHandler.obtainMessage();
                    message.obj = model;
                    message.what = 1;
                    uploaderHandler.sendMessage(message);
                }
            }, fileType, getContext());
            // A file that already has a URL is sent again with its type and URL in a map; other
            // uploads pass null.
            if (model.getContenttype() == 4 && model.getAttachmentUrl() != null
                    && model.getAttachmentUrl().length() > 0) {// 文件重发
                Map<String, String> map = new HashMap<String, String>();
                map.put("filetype", model.getContenttype() + "");
                map.put("url", model.getAttachmentUrl());
                fileupload.upload(map, model.getAttachment());
            } else {
                fileupload.upload(null, model.getAttachment());
            }
        }
    }

    /**
     * Applies upload events to the visible row. what 0 shows the image or video overlay with "N%",
     * for example arg1 37 shows "37%"; what 1 and 2 hide it, and what 1 also shows the resend icon
     * and hides the spinner. Off-screen rows are skipped because getChildAt returns null, and they
     * show their state when next bound.
     */
    static class UploaderHandler extends Handler {

        private ListView listView;
        private ChatContentAdapter adapter;
        private ChatContentModel model;

        UploaderHandler(ListView listView, ChatContentAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            model = (ChatContentModel) msg.obj;
            int position = adapter.getPosition(model);
            int contenttype = model.getContenttype();
            int what = msg.what;
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(position - firstvisiblePosition + 1);
            if (view != null) {
                if (contenttype == 1 || contenttype == 3) {
                    ImageView fileTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
                    TextView fileProgress = (TextView) view.findViewById(R.id.tvImageProgress);
                    if (fileProgress != null) {
                        if (what == 0) {
                            fileTrans.setVisibility(View.VISIBLE);
                            fileProgress.setVisibility(View.VISIBLE);
                            fileProgress.setText(msg.arg1 + "%");
                        } else if (what == 1) {
                            fileTrans.setVisibility(View.INVISIBLE);
                            fileProgress.setVisibility(View.INVISIBLE);
                        } else if (what == 2) {
                            fileTrans.setVisibility(View.INVISIBLE);
                            fileProgress.setVisibility(View.INVISIBLE);
                        }
                    }

                }
                if (what == 1) {
                    ImageView status = (ImageView) view.findViewById(R.id.ivSendStatus);
                    if (status != null) {
                        status.setVisibility(View.VISIBLE);
                        status.setOnClickListener(adapter.new ResendMsgListener(model));
                    }
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.sendProgress);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Applies download events to the visible row: what 1 finished, 2 progress (files only), 3
     * failed. Off-screen rows are skipped and pick up the saved state on their next bind.
     */
    static class DownloaderHandler extends Handler {

        private ListView listView;
        private ChatContentAdapter adapter;
        private TextureVideoView videoView;

        DownloaderHandler(ListView listView, ChatContentAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            ChatContentModel model = (ChatContentModel) msg.obj;
            int conenttype = model.getContenttype();
            int position = adapter.getPosition(model);
            int firstvisiblePosition = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(position - firstvisiblePosition + 1);
            int what = msg.what;
            if (view != null) {
                if (what == 1) {
                    if (model.getFromToFlag() == 1) {
                        ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
                        if (ivDownloadStatus != null) {
                            ivDownloadStatus.setVisibility(View.GONE);
                        }
                    }

                    // Long text: re-rendered from the content that onComplete filled in, then the
                    // whole list is refreshed.
                    if (conenttype == 7) {
                        TextView textMessage = (TextView) view.findViewById(R.id.tvChatContent);
                        LinearLayout ll_textContentView = (LinearLayout) view.findViewById(R.id.ll_textContent);
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        progressBar.setVisibility(View.GONE);

                        boolean showReceipt = model.getReceipt() == 1;
                        adapter.showLongTextMessage(model, textMessage, showReceipt, ll_textContentView);
                        adapter.notifyDataSetChanged();
                    } else if (conenttype == 1) {
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        progressBar.setVisibility(View.GONE);
                        final ImageView imageView = (ImageView) view.findViewById(R.id.ivImageIco);
                        imageView.setVisibility(View.VISIBLE);

                        // Image: decoded at the static target size, cached by path and shown.
                        File imageFile = new File(model.getAttachment());
                        final Bitmap bitmap = FileHelper.readImageFile(imageFile, mDstWidth, mDstHeight);
                        if (bitmap != null) {
                            adapter.imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
                        }
                        imageView.setImageBitmap(bitmap);
                    } else if (conenttype == 3) {
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        progressBar.setVisibility(View.GONE);

                        // Video: the player is hidden, and the first frame is shown as the poster
                        // with the play icon.
                        videoView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
                        videoView.setVisibility(View.GONE);

                        ImageView ivImageIconNomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
                        ivImageIconNomal.setVisibility(View.GONE);

                        final ImageView ivImageIco = (ImageView) view.findViewById(R.id.ivImageIco);
                        final Bitmap bitmap = adapter.getFirstFrame(model.getAttachment());
                        if (bitmap != null) {
                            adapter.imageCache.put(model.getAttachment(), new SoftReference<Bitmap>(bitmap));
                        }
                        ivImageIco.setImageBitmap(bitmap);
                        ivImageIco.setVisibility(View.VISIBLE);

                        final ImageView ivVideoPlayerIcon = (ImageView) view.findViewById(R.id.ivVideoPlayerIcon);
                        ivVideoPlayerIcon.setVisibility(View.VISIBLE);
                    } else if (conenttype == 2) {
                        // Voice: robot responses just become clickable. Other clips also lose the
                        // spinner, update the unheard dot if received, and become clickable.
                        if (model.getMessage().contains("robotResponse")) {
                            FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);

                            // VoiceClick is an inner class, so it is created through the adapter
                            // reference.
                            voiceLayout.setOnClickListener(Objects.requireNonNull(adapter).new VoiceClick(model));
                        } else {
                            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                            progressBar.setVisibility(View.GONE);

                            if (model.getFromToFlag() == 1) {
                                ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
                                if (ivNewFlag != null) {
                                    int listenflag = model.getListenflag();
                                    ivNewFlag.setVisibility(listenflag == 1 ? View.GONE : View.VISIBLE);
                                }
                            }
                            FrameLayout voiceLayout = (FrameLayout) view.findViewById(R.id.voiceLayout);
                            voiceLayout.setOnClickListener(Objects.requireNonNull(adapter).new VoiceClick(model));
                        }
                    } else if (conenttype == 4) {
                        // File: shows the downloaded label, hides the bar, and toasts the file
                        // name with a success text.
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        tvAttachmentProgress.setText(R.string.chat_content_file_down);
                        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        bar.setVisibility(View.GONE);
                        Toast.makeText(
                                ECloudApp.getAppInstance(),
                                model.getAttachmentName()
                                        + ECloudApp.getAppInstance().getResources()
                                        .getString(R.string.chat_content_file_down_scuess),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (what == 2) {
                    if (conenttype == 4) {
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        tvAttachmentProgress.setText(R.string.chat_content_file_downing);
                        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        bar.setVisibility(View.VISIBLE);
                        bar.setProgress(msg.arg1);
                    }

                }

                else if (what == 3) {
                    if (conenttype == 4) {
                        TextView tvAttachmentProgress = (TextView) view.findViewById(R.id.tvAttachmentProgress);
                        tvAttachmentProgress.setText(R.string.chat_content_file_undown);
                        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressbar_chat_item_file);
                        bar.setVisibility(View.GONE);
                        Toast.makeText(
                                ECloudApp.getAppInstance(),
                                model.getAttachmentName()
                                        + ECloudApp.getAppInstance().getResources()
                                        .getString(R.string.chat_content_file_down_fail), Toast.LENGTH_SHORT).show();
                    }

                    else {
                        // Other failures hide the spinner. Received rows show the retry icon;
                        // voice rows also hide the unheard dot and long-text rows the receipt
                        // icon.
                        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        if (model.getFromToFlag() == 1) {
                            ImageView ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
                            if (ivDownloadStatus != null) {
                                ivDownloadStatus.setVisibility(View.VISIBLE);
                                ivDownloadStatus.setOnClickListener(Objects.requireNonNull(adapter).new ReLoadMsgListener(model));
                            }
                            if (conenttype == 2) {
                                ImageView ivNewFlag = (ImageView) view.findViewById(R.id.ivNewFlag);
                                if (ivNewFlag != null) {
                                    ivNewFlag.setVisibility(View.GONE);
                                }
                            }
                            if (conenttype == 7) {
                                ImageView ivReceipt = (ImageView) view.findViewById(R.id.ivReceipt);
                                if (ivReceipt != null) {
                                    ivReceipt.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Retries a failed download from the row's retry icon, but only when there is no local file
     * and there is a URL. The spinner shows again and the message is queued; onComplete later
     * resets the failed flag.
     */
    private class ReLoadMsgListener implements View.OnClickListener {

        private ChatContentModel contentModel;

        public ReLoadMsgListener(ChatContentModel model) {
            contentModel = model;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(contentModel.getAttachment()) && TextUtils.isEmpty(contentModel.getAttachmentUrl()) == false) {
                int position = getPosition(contentModel);
                int firstvisiblePosition = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(position - firstvisiblePosition + 1);
                if (view == null) {
                    return;
                }
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                downloadChatContent(contentModel);
            }

        }

    }

    /**
     * Tap on a file row. With only a URL it downloads after network checks; with a local path it
     * opens by extension, as the file menu does; with neither it does nothing.
     */
    private class AttachmentClick implements View.OnClickListener {
        private ChatContentModel model;

        public AttachmentClick(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(model.getAttachment())
                    && !TextUtils.isEmpty(model.getAttachmentUrl())) {
                if(NetworkUtil.isNetworkAvailable().equals("none")) {
                    Toast.makeText(getContext(), "无法下载附件,请检查网络配置",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(String.format(mContext.getResources().getString(
                                R.string.network_type_hint), model.getAttachmentName()));
                        builder.setTitle(mContext.getResources().getString(R.string.hint));
                        builder.setPositiveButton(mContext.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadChatContent(model);
                                    }
                                });
                        builder.setNegativeButton(mContext.getResources()
                                .getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        downloadChatContent(model);
                    }
                }

            } else if (!TextUtils.isEmpty(model.getAttachment())) {
                File currentPath = new File(model.getAttachment());

                if (!currentPath.exists()) {
                    Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                } else {
                    String fileName = currentPath.toString();
                    Intent intent = null;
                    try {
                        if (checkEndsWithInStringArray(
                                fileName,
                                getContext().getResources().getStringArray(
                                        R.array.fileEndingImage))) {
                            Intent imageIntent = new Intent(getContext(), ImageViewActivity.class);
                            imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
                                    ImageViewActivity.IMAGE_SOURCE_FILE);
                            imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
                                    model.getAttachment());
                            imageIntent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                            getContext().startActivity(imageIntent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingWebText))) {
                            // 显示网页
                            intent = OpenFiles.getHtmlFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingPackage))) {
                            // 下载安装 软件
                            intent = OpenFiles.getApkFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingAudio))) {
                            // 播放音频
                            intent = OpenFiles.getAudioFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingVideo))) {
                            // 播放视频
                            intent = OpenFiles.getVideoFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingText))) {
                            // 显示文本文件
                            intent = OpenFiles.getTextFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingPdf))) {
                            // 显示PDF文档
                            intent = OpenFiles.getPdfFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingWord))) {
                            // 显示Word文档
                            intent = OpenFiles.getWordFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingExcel))) {
                            // 显示Excel文档
                            intent = OpenFiles.getExcelFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                                .getStringArray(R.array.fileEndingPPT))) {
                            // 显示PPT文档
                            intent = OpenFiles.getPPTFileIntent(currentPath);
                            getContext().startActivity(intent);
                        } else {
                            Toast.makeText(getContext(),"无法打开，请安装相应的软件！",Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getContext(), "无法打开，请安装相应的软件！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Plays or stops a voice clip. Tapping the clip that is playing stops it; tapping another clip
     * first stops any current one. Before playing, the audio route follows the "audioincall"
     * preference (default false, speaker on), the clip is remembered for the row animation, and
     * its listen flag is saved in the database and in memory.
     */
    private class VoiceClick implements View.OnClickListener {

        private ChatContentModel model;

        public VoiceClick(ChatContentModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (!FileHelper.isSDCardMounted()) {
                Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                return;
            }

            File file = new File(model.getAttachment());
            if (!file.exists() || file.length() == 0) {
                Toast.makeText(getContext(), "音频文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!TextUtils.isEmpty(model.getAttachment())) {

                if (voicePlayer.isPlaySelf(model)) {
                    stopVoicePlay();
                    voicePlayer.stop();
                } else {
                    if (voicePlayer.isPlaying()) {
                        stopVoicePlay();
                        voicePlayer.stop();
                    }
                    boolean audioPrefer = getContext().getSharedPreferences(
                            getContext().getResources().getString(R.string.packagename),
                            Context.MODE_PRIVATE).getBoolean("audioincall", false);
                    setSpeakerphoneOn(audioPrefer);
                    // Set before startVoicePlay, which finds the row through it; the previous
                    // value was used just above to reset the old row.
                    voiceContentMode = model;
                    chatDao.updateListenFlag(model.getId());
                    model.setListenflag(1);
                    startVoicePlay();
                    voicePlayer.play(model);

                    // A received read-confirmation clip reports its first play once; after that
                    // the tag stops repeats.
                    if (model.getMsgType() == 1 && model.getFromToFlag() == 1
                            && model.getYhbyReadTag() == 0) {
                        messageSend.sendYhbyRead(model);
                        model.setYhbyReadTag(1);
                    }
                }
            }
        }
    }

    /**
     * Clickable span for links in robot messages; subject holds the link target it replaced.
     */
    class MyURLSpan extends ClickableSpan {
        private boolean mIsPressed;
        private int mPressedBackgroundColor;
        private int mPressedTextColor;
        private int mNormalTextColor;
        private String subject;
        private ChatContentModel contentModel;
        private int beginIndex = 0;
        private int endIndex = 0;

        MyURLSpan(String part, ChatContentModel model) {
            this.subject = part;
            this.contentModel = model;
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 设置链接的显示
            super.updateDrawState(ds);
            // Grey while pressed, blue otherwise, always underlined, with no background.
            ds.setColor(mIsPressed ? Color.GRAY : Color.BLUE);// 设置链接的文本颜色
            ds.bgColor = 0;
            ds.setUnderlineText(true);
            // 设置是否显示下划线
        }

        @Override
        public void onClick(View view) {// 点击后的动作
            try {
                // Agent messages open a chat with the user id looked up from subject as a name,
                // with origin 2 and chattype 0.
                if (contentModel.getAgent_flag() == 1) {
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    String chatId = chatDao.getUserId(subject);
                    intent.putExtra("chatid", chatId);
                    intent.putExtra("subject", subject);
                    intent.putExtra("origin", 2);
                    intent.putExtra("chattype", 0);
                    getContext().startActivity(intent);
                } else {
                    // 获取用户点击的文本对象
                    // 给外面留个发送的接口
                    if(subject.contains(".pdf") || subject.contains(".docx")){
                        beginIndex = contentModel.getContent().lastIndexOf("http:");
                        endIndex = contentModel.getContent().lastIndexOf("target=\"_blank\">") - 2;
                        String url = contentModel.getContent().substring(beginIndex,endIndex);
                        LinkifySpannableUtils.getInstance().openOaBrowser(url);
                    }else{
                        // Other links go to the host as a robot prompt.
                        messageSend.sendRobotClick(subject);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Watches the customer-service-offline URI. Because the handler is passed to the super
     * constructor, onChange runs on that handler's thread, where it posts 68 to redraw the list
     * and shows a notice dialog on mContext.
     */
    private class WxChatListener extends ContentObserver {

        // 定义Handler对象
        private Handler handler;

        // 构造方法
        public WxChatListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        /**
         * 当ContentObserver监控到数据库的内容有改变时，就会执行这个方法
         */
        @Override
        public void onChange(boolean selfChange) {
            handler.sendEmptyMessage(68);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示").setMessage("客户服务人员暂时无法提供服务，" + "如有紧急事宜请拨打电话联系(消息未发送成功)");
            builder.setNegativeButton("确定", null);
            builder.show();

            ChatContentModel model = new ChatContentModel();
            model.setSendflag(2);
        }
    }

}
