/*
 * Runs one chat conversation. It builds the message list and the text, voice, face and attachment
 * inputs, turns user actions into IMChatController calls, and takes the controller's results back
 * through the ChatScreen callbacks. Those callbacks post Messages to RefreshViewHandler, which
 * edits chatListData in place and refreshes ChatContentAdapter. The adapter, the handler and the
 * context-menu and long-click code all share that one list, so it is cleared and appended to but
 * never replaced. Short voice notes use press-and-hold with VoiceRecorder and a 60-second
 * countdown; long notes run through ChatRecordLongVoice.
 */
package com.mirero.ecloud.im.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ChatSettingActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.VoiceToTextActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.ChatInputEditText;
import com.mirero.ecloud.component.ChatRelativeLayout;
import com.mirero.ecloud.component.PullToRefreshListView;
import com.mirero.ecloud.controller.IMChatController;
import com.mirero.ecloud.im.activity.adapter.ChatContentAdapter;
import com.mirero.ecloud.im.activity.adapter.ChatMenuAdapter;
import com.mirero.ecloud.im.activity.adapter.FaceImageAdapter;
import com.mirero.ecloud.im.activity.adapter.FacePagerAdapter;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.im.multimage.GalleryActivity;
import com.mirero.ecloud.im.net.TrasnlateRequest;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.EmoModel;
import com.mirero.ecloud.model.RobotUser;
import com.mirero.ecloud.model.TrasnlateModel;
import com.mirero.ecloud.service.AlbumContentObserver;
import com.mirero.ecloud.service.ChatRecordLongVoice;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.YhbyDAO;
import com.mirero.ecloud.ui.ChatScreen;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.FileUploader;
import com.mirero.ecloud.utils.RobotVoiceFileUploader;
import com.mirero.ecloud.utils.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The controller and the list adapter call back into this one object through ChatScreen and
 * IMessageSendCallBack. The other interfaces route into it clicks, touches, menu-grid picks,
 * face-page swipes, pull-to-refresh, pastes from the input box and finished long voice notes.
 */
public class ChatActivity extends BaseActivity implements ChatScreen, ChatContentAdapter.IMessageSendCallBack,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, PullToRefreshListView.OnRefreshListener, ChatInputEditText.IPasteMimeFileSend, ChatRecordLongVoice.SendVoiceCallback {
	public static final String TAG = "ChatActivity";

	private ChatRelativeLayout chatRelativeLayout;
	private ChatRelativeLayout chatBottomLayout;
	private PullToRefreshListView chatListView;
	private ImageView chatTypeButton;
	private ImageView faceButton;

	private Button sendButton;
	private ImageView topCallButton;
	private ChatInputEditText messageEdit;
	private LinearLayout chatTalkLayout;
	private ImageView bottom_menu_option;
	private GridView menu_grid_view;
	private FrameLayout bottom_menu_layout;
	private TextView chatTalkText;

	private TextView voiceTimeView;
	private FrameLayout bottomVoiceView;
	private ToggleButton voiceBtn;
	private ImageView playingView;
	private ImageButton closeBtn;
	private PopupWindow voicePopup;
	private View voiceView;
	private TextView tv_voicetime;
	private ImageView iv_voicemask;
	private ChatContentAdapter chatListAdapter;
	/**
	 * Shared by reference with ChatContentAdapter and RefreshViewHandler, so it is only ever
	 * cleared, added to or removed from. Assigning a new list here would leave both of them
	 * holding the old one.
	 */
	private List<ChatContentModel> chatListData;

	/**
	 * Receives the controller's results as Messages with what 0 to 7 and applies them to the
	 * shared list on the handler's thread.
	 */
	private RefreshViewHandler refreshViewHandler;
	private MenuHandler menuHandler;
	private ProgressBar contentLoadBar;

	private ImageView[] mImageViews;

	private ViewPager faceViewPager;
	private ImageView mImageView;
	private FrameLayout mFaceView;
	private PopupWindow mFacePopup;
	private ArrayList<View> mPageViews;
	private ViewGroup indicatorViewGroup;

	private TextView yhbyView;
	private String chatid;
	private IMChatController controller;
	private VoiceRecorder voiceRecorder;
	private File audioFile;

	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity.
	 * The size-change listener posts to it so the list scrolls after the layout has resized.
	 */
	private InputHandler inputHandler = new InputHandler();
	/**
	 * Tracked from layout height changes and from hideSoftInput/showSoftInput rather than asked of
	 * the input method; back() reads it.
	 */
	private boolean isShowSoftInput = false;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them.
	 */
	private final int CHAT_INFO_MENU = 1;
	private final int UPLOAD_PICTURE = 2;
	private final int TAKE_PICTURE = 3;
	private final int TAKE_CONFIRM = 4;
	private final int PASTE_IMAGE = 5;
	private final int PASTE_AUDIO = 6;
	private final int REPLY = 7;// 回复
	private final int UPLOAD_FILE = 8;
	private final int CHAT_TEXT = 0;
	private final int CHAT_VOICE = 1;
	private SharedPreferences mPrefs;
	/**
	 * Static, so other classes see the value from the latest onCreate, and each new chat screen
	 * overwrites it.
	 */
	public static String subject = "";
	public static boolean isToOther = false;
	// 从搜索结果进入时要定位到的消息内容，适配器刷新后滚动到该条并清空
	public static String content = "";

	private int chattype = 0;
	private String msgContent = "";
	private int unReadCount = 0;
	private int chatModel = 0; // 0: 键盘输入模式; 1: 语音模式
	private TextView timerText;
	private ImageView iv_talk;
	private ImageView iv_delete_talk;
	private View talkWinView;
	private PopupWindow talkWinPopup;
	private AnimationDrawable animationDrawable;
	/**
	 * Set while the finger is dragged up off the talk button, and around ACTION_CANCEL. sendVoice
	 * then deletes the recording instead of sending it.
	 */
	private boolean cancelRecord = false;
	/**
	 * Wall-clock milliseconds around a press-and-hold recording; their difference, in whole
	 * seconds, is the duration that is sent.
	 */
	private long startRecordtime = 0;
	private long endRecordtime = 0;
	private Vibrator vibrator;

	/**
	 * Faces per pager page: niu faces use 8 per page, common faces 25.
	 */
	private static final int n_facePageSize = 8;
	private static final int facePageSize = 25;
	/**
	 * Guards sendVoice so a recording is finished only once, even if both the button release and
	 * the 60-second timeout arrive. startTalkTiming resets it.
	 */
	private boolean isSentVoice = false;
	private boolean isShowFace = false;
	private boolean haveText = false;
	private String[] buttom_menus_array = null;
	private boolean isShowBottomMenu = false;
	private String imageSavePath = "";
	private String voiceSavePath = "";
	private int msgType = 0; // 0：普通信息; 1:快件消息;
	/**
	 * Path of the last image or audio copied from the list, set together with pasteimageurl.
	 * onPasteImage keeps that URL only when the same path is pasted back.
	 */
	private String pasteimagepath;

	// 粘贴图片
	private String pasteimageurl;
	// 长语音相关
	private ChatRecordLongVoice recordLongVoice;
	/**
	 * Drives the one-second counter of a long voice recording through LongVoiceRunnable. Every
	 * stop path removes that runnable and resets longVoiceTimes to 1.
	 */
	private Handler longVoiceTimeHandler = new Handler();
	/**
	 * The next value to show. It starts at 1 because the first tick fires one second after
	 * recording starts.
	 */
	private int longVoiceTimes = 1;
	/**
	 * True only while a long voice recording runs. back() and call() then ask for confirmation
	 * before leaving.
	 */
	private boolean isRecording = false;
	/**
	 * Content type of an item forwarded into this chat, taken from the intent. sendForwardMessage
	 * branches on it, and 4 takes the file path.
	 */
	private int contentType = 0;
	//批量转发文件暂时存储
	private ArrayList<HashMap<String, Object>> batch_files = null;
	/**
	 * Set when initChat restores saved input text. Together with sendTimes it lets back() close
	 * panels and still finish the activity while fewer than two messages have been sent.
	 */
	private boolean hasDraft = false;
	private int sendTimes = 0;
	/**
	 * Set in onCreate when chatid matches a robot user's id. It is passed to the adapter and read
	 * by RefreshViewHandler to order pages and skip a toast.
	 */
	private boolean isRobot = false;
	/**
	 * Registered on the album content URI in onCreate and unregistered in onDestroy. It signals
	 * albumUpdateHandler to redraw the list.
	 */
	private AlbumContentObserver albumDownListener;
	/**
	 * Describes a single forwarded item from the intent; sendForwardMessage uses these fields when
	 * no batch list was passed.
	 */
	private String value;
	private int fileSize;
	private String name;
	private String url;

	/**
	 * A non-static inner class, so besides its injected collaborators it reads the activity's
	 * isRobot, chattype and chatid. Every setter must be called before the first message arrives,
	 * and onCreate does this before initChat.
	 */
	public class RefreshViewHandler extends Handler {
		private List<ChatContentModel> listdata;
		private ChatContentAdapter viewAdapter;
		private ProgressBar loadingBar;
		private PullToRefreshListView listView;
		private int newcount;
		private IMChatController controller;
		private ChatRelativeLayout chatBottomLayout;

		public void setController(IMChatController controller) {
			this.controller = controller;
		}

		public void setBottomBar(ChatRelativeLayout layout) {
			chatBottomLayout = layout;
		}

		public void setListData(List<ChatContentModel> data) {
			listdata = data;
		}

		public void setProgressBar(ProgressBar view) {
			loadingBar = view;
		}

		public void setListView(PullToRefreshListView listView) {
			this.listView = listView;
		}

		public void setAdapter(ChatContentAdapter adapter) {
			viewAdapter = adapter;
		}

		public void setNewCount(int new_count) {
			newcount = new_count;
		}

		@Override
		public void handleMessage(Message msg) {
			// For what 4 to 7, it updates the status of single messages found by scanning from the
			// newest end. Any other value carries a list of loaded messages in obj.
			int type = msg.what;
			Log.i(TAG, "type=" + type);
			// Marks pending messages (sendflag 1) as failed (2), both in memory and in ChatDAO,
			// newest first. The counter caps this at three: after the first and second match j
			// becomes 1 and then 2, and the third match sees j > 1 and stops.
			if (type == 4) {
				int count = listdata.size();
				int j = 0;
				for (int i = count - 1; i >= 0; i--) {
					ChatContentModel model = listdata.get(i);
					if (model.getSendflag() == 1) {
						model.setSendflag(2);
						ChatDAO.getInstance().updateSendStatus(String.valueOf(model.getId()),
								2);
						int position = viewAdapter.getPosition(model);
						viewAdapter.notifyItemDataChanged(position);
						if (j > 1) {
							break;
						}
						j++;
					}
				}
			} else if (type == 5) {
				// Send result for the message whose local id is arg1. Result 0 sets flag 0, 9 sets
				// 9, and any other result sets 2, the same failed state used by type 4 and offered
				// for resend in the context menu.
				int count = listdata.size();
				int localmsgid = msg.arg1;
				int result = msg.arg2;
				for (int i = count - 1; i >= 0; i--) {
					ChatContentModel model = listdata.get(i);
					if (model.getId() == localmsgid) {
						if (result == 0) {
							model.setSendflag(0);
						} else if (result == 9) {
							model.setSendflag(9);
						} else {
							model.setSendflag(2);
						}
						// For message type 1, a finished send resets the read tag and reloads the
						// read count from the controller.
						if (model.getMsgType() == 1) {
							model.setYhbyReadTag(0);
							model.setYhbyCount(controller.getYhbyCount(String
									.valueOf(model.getMsgid())));
						}
						int position = viewAdapter.getPosition(model);
						viewAdapter.notifyItemDataChanged(position);
						break;
					}
				}
			} else if (type == 6) {
				// Group read count for a server message id. The id comes in a Bundle because a
				// long does not fit in arg1.
				int count = listdata.size();
				Bundle data = msg.getData();
				long msgid = data.getLong("msgid");
				String readCount = data.getString("count");
				for (int i = count - 1; i >= 0; i--) {
					ChatContentModel model = listdata.get(i);
					if (model.getMsgid() == msgid) {
						model.setYhbyCount(readCount);
						model.setSendflag(0);
						int position = viewAdapter.getPosition(model);
						viewAdapter.notifyItemDataChanged(position);
						break;
					}
				}
			} else if (type == 7) {
				// One-to-one read notice. obj holds the boxed Long msgid from
				// onReadNoticeForSingle, and the read time is looked up in YhbyDAO for the
				// message's sender.
				int count = listdata.size();
				long msgid = (Long) msg.obj;

				for (int i = count - 1; i >= 0; i--) {
					ChatContentModel model = listdata.get(i);
					if (model.getMsgid() == msgid) {
						model.setYhbyReadTag(1);
						model.setReadtime(YhbyDAO.getInstance().getYhbyReadTime(
								String.valueOf(msgid), model.getUserid()));
						int position = viewAdapter.getPosition(model);
						viewAdapter.notifyItemDataChanged(position);
						break;
					}
				}
			} else {
				// Types 0 to 3 carry the ArrayList handed to refreshListView.
				List<ChatContentModel> result = (List<ChatContentModel>) msg.obj;
				Log.i(TAG, "result.size()=" + result.size());
				if (type == 1) {
					// Type 1 is a page of older messages and goes in front, as does a robot
					// chat's first page, which goes ahead of the greeting. Every other type
					// appends at the end.
					listdata.addAll(0, result);
				} else if (type == 0 && isRobot) {
					listdata.addAll(0, result);
				} else {
					listdata.addAll(result);
				}
				// The controller gets the whole merged list each time a page arrives.
				controller.sendYhbyReadNotice(listdata);
				listView.onRefreshComplete();
				// A non-empty page redraws the list and hides the load bar. An empty page, when
				// messages are already shown, reports that loading is finished, except in a robot
				// chat that holds only its greeting.
				if (result.size() > 0) {
					listView.setVisibility(View.GONE);
					viewAdapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
				} else if (listdata.size() > 0) {
					if(!(isRobot && listdata.size() == 1))
					Toast.makeText(
							ECloudApp.i(),
							ECloudApp.i().getResources()
									.getString(R.string.message_load_finish),
							Toast.LENGTH_SHORT
					).show();
				}
				if (type == 0) {
					int position = result.size() - newcount;
					listView.setSelection(listdata.size() - 1);
				} else if (type == 1) {
					// An empty page of older messages means the history is exhausted, so
					// pull-to-refresh is switched off.
					if (result.size() == 0) {
						loadingBar.setVisibility(View.GONE);
						listView.setRefreshable(false);
					} else {
						// Keeps the reading position after prepending. Row 0 is the pull header,
						// so with 20 older messages the former first message is now row 21
						// (result.size() + 1), placed 90 pixels from the top.
						listView.setSelectionFromTop(result.size() + 1, 90);
					}
				} else if (type == 2) {
					listView.setSelection(listdata.size() - 1);
				} else if (type == 3) {
					Log.i(TAG, "chatListData.size()=" + listdata.size());
					listView.setSelection(listdata.size() - 1);
				}
				// When the newest message has content type 100, membership decides the input bar.
				// If the logged-in user is still in the chat's member list, the chat type is
				// reloaded and the bar shown; otherwise the bar is hidden and disabled.
				if (listdata.size() > 0
						&& listdata.get(listdata.size() - 1).getContenttype() == 100) {
					ArrayList<Integer> userList = new ArrayList<Integer>();
					ChatDAO.getInstance().loadChatMemberID(
							listdata.get(listdata.size() - 1).getChatid(), userList);
					if (userList.contains(ECloudApp.i().getLoginInfo().getUserid())) {
						chattype = ChatDAO.getInstance().loadChat(
								ECloudApp.i().getLoginInfo().getUserid(), chatid).getChattype();
						controller.updateChatType(chattype);
						chatBottomLayout.setVisibility(View.VISIBLE);
						chatBottomLayout.setEnabled(true);
					} else {
						chatBottomLayout.setEnabled(false);
						chatBottomLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Messages with what 0 and 1 come from the size-change listener. Both scroll to the newest
	 * message, and 1 also closes an open attachment menu.
	 */
	private class InputHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int softSize = msg.what;
			chatListView.setSelection(chatListData.size() - 1);
			if (softSize == 1 && isShowBottomMenu) {
				hiddenBottomMen();
			}
		}
	}

	/**
	 * Shows the attachment menu whenever a message reaches it.
	 */
	private class MenuHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bottom_menu_layout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Besides the bundle, writes an "ischat" flag and the chat id to shared preferences. onDestroy
	 * removes both.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("chattype", chattype);
		outState.putString("chatid", chatid);
		mPrefs.edit().putBoolean("ischat", true).commit();
		mPrefs.edit().putString("chatid", chatid).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat);
		// finish() does not end onCreate, so the rest of setup still runs for a zero user id.
		if (userid == 0) {
			finish();
		}
		mPrefs = getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename), MODE_PRIVATE);
		Intent intent = this.getIntent();
		chatid = intent.getStringExtra("chatid");
		
		chattype = intent.getIntExtra("chattype", 0);
		contentType= intent.getIntExtra("contentType", 0);
		subject = intent.getStringExtra("subject");
		content = intent.getStringExtra("content");
		// A batch forward supplies a list of file maps. Otherwise value, filesize, name and url
		// describe one forwarded item. sendForwardMessage reads these later.
		if(getIntent().hasExtra("batch_forward")){
			batch_files = (ArrayList<HashMap<String, Object>>)getIntent().getSerializableExtra("batch_forward");
		} else {
			value = intent.getStringExtra("value");
			fileSize = intent.getIntExtra("filesize", 0);
			name = intent.getStringExtra("name");
			url = intent.getStringExtra("url");
		}
		// Robot detection has to happen before initChatView, because the adapter is constructed
		// there with isRobot.
		if(chattype == 0){
			for(RobotUser robot : ECloudApp.i().robotList){
				if(chatid.equals(robot.getUserId()+"")){
					isRobot = true;
					break;
				}
			}
		}
		initHeader();
		initChatView();
		initVoiceBottomView();
		initFaceView();
		initVoiceView();
		// The controller gets this activity both as context and as ChatScreen. It is created after
		// the views, which its callbacks such as setSubject and refreshListView act on.
		controller = new IMChatController(this, this);
		// The handler gets the same list and adapter the view uses. It must be ready before
		// initChat starts loading, since the results come back through refreshListView.
		refreshViewHandler = new RefreshViewHandler();
		refreshViewHandler.setAdapter(chatListAdapter);
		refreshViewHandler.setListData(chatListData);
		refreshViewHandler.setProgressBar(contentLoadBar);
		refreshViewHandler.setListView(chatListView);
		refreshViewHandler.setController(controller);
		refreshViewHandler.setBottomBar(chatBottomLayout);
		initChat();
		menuHandler = new MenuHandler();
		// Connection-state broadcasts. Each one redraws the list and may warn about a lost
		// connection.
		IntentFilter filter = new IntentFilter("com.mirero.ecloud.im.online");
		filter.addAction("com.mirero.ecloud.im.disconnect");
		filter.addAction("com.mirero.ecloud.im.connect");
		this.registerReceiver(userStatusBroadCast, filter);
		// Created after initChat, which sets voiceSavePath for this chat.
		recordLongVoice = new ChatRecordLongVoice(voiceSavePath,this);
		albumDownListener = new AlbumContentObserver(albumUpdateHandler);
		this.getContentResolver().registerContentObserver(Contact.Contacts.CONTENT_URI_ALBUM, true, albumDownListener);
		// Chat type 100 hides the input bar and tells the user the chat was deleted.
		if(chattype == 100){
			disableForDeleted();
			Toast.makeText(ECloudApp.i(),ECloudApp.i().getResources().getString(R.string.chat_deleted), 
					Toast.LENGTH_SHORT).show();
		}
		// Adds the robot's greeting as an incoming message (fromToFlag 1) dated now. The time is
		// the server clock plus the time elapsed since that clock was read: server time 1000 s
		// with 5000 ms elapsed gives 1,005,000 ms, stored as 1005 s. The greeting is added at
		// once, while the first loaded page arrives later through the handler and is inserted in
		// front of it.
		if(chattype == 0){
			for(RobotUser robot : ECloudApp.i().robotList){
				if(chatid.equals(robot.getUserId()+"")){
					ChatContentModel model = new ChatContentModel();
					long chattime = app.getServerCurrentTime() * 1000L 
							+ (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
					model.setChatid(chatid);
					model.setSelfid(userid);
					model.setContenttype(0);
					model.setReadflag(1);
					model.setChattime((int) (chattime / 1000));
					model.setChatdate("");
					model.setUserid(robot.getUserId());
					model.setFromToFlag(1);
					model.setContent(robot.getGreetingStr());
					model.setMsgType(0);
					chatListData.add(model);
					isRobot = true;
					break;
				}
			}
		}
	}

	/**
	 * Reuses this activity for another chat. When the chat id changes, the controller is torn down
	 * and initChat reloads the draft, folders and content for the new id. The same id only updates
	 * chattype.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 chattype = intent.getIntExtra("chattype", 0);
		 String mChatid = intent.getStringExtra("chatid") ;
		if(!mChatid.equals(chatid)){
			controller.destroy();
			chatid = mChatid;
			initChat();
		}
}
	
	@Override
	protected void onStart() {
		super.onStart();
		controller.initTopCall();
	}

	/**
	 * Marks this chat as the open one in the application and clears its unread count. onPause
	 * clears the mark and saves the input box as a draft, which initChat restores.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		app.setChatid(chatid);
		controller.clearNewMessageCount();
		chatListAdapter.notifyDataSetChanged();
		chatRelativeLayout.setBackgroundDrawable(ChatSettingActivity.getChatBackground());
	}

	@Override
	protected void onPause() {
		super.onPause();
		app.setChatid("");
		app.contentMap.put(chatid, messageEdit.getText().toString());
	}

	/**
	 * timeHandler is static and outlives the activity, so the countdown runnable is removed here.
	 * The long-voice ticker, the receiver and the content observer are released too.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPrefs.edit().remove("ischat").commit();
		mPrefs.edit().remove("chatid").commit();
		ECloudApp.i().setChatid("");
		controller.destroy();
		chatListAdapter.onDestroy();
		unregisterReceiver(userStatusBroadCast);
		recordLongVoice.close();
		recordLongVoice.destory();
		longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
		ChatActivity.timeHandler.removeCallbacks(talkRunnable);
		this.getContentResolver().unregisterContentObserver(albumDownListener);
	}

	// 按聊天类型设置标题栏右侧按钮
	private void initHeaderView() {
		if (chattype == 0) {
			this.setTitleRightButtonSrc(R.drawable.title_btn_contact);
		} else if (chattype == 100) {
			this.setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_disable);
		} else {
			this.setTitleRightButtonSrc(R.drawable.title_btn_groupcontact);
		}
	}

	/**
	 * chatListData is built before the adapter that wraps it. The send button starts disabled
	 * until the controller calls setSendButtonEnable.
	 */
	private void initChatView() {
		buttom_menus_array = this.getResources().getStringArray(
				R.array.arrays_menu_chat);
		contentLoadBar = (ProgressBar) this
				.findViewById(R.id.chat_content_load_bar);
		chatRelativeLayout = (ChatRelativeLayout) this
				.findViewById(R.id.chatRelativeLayout);
		chatBottomLayout = (ChatRelativeLayout) this
				.findViewById(R.id.im_chat_bottom_layout);
		// Both layouts share one size listener, and so one remembered height.
		chatRelativeLayout.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
		chatBottomLayout
				.setOnSizeChangedListener(chatBottomLayoutOnSizeChanged);
		chatTypeButton = (ImageView) this.findViewById(R.id.iv_chat_type);
		faceButton = (ImageView) this.findViewById(R.id.iv_chat_face);
		sendButton = (Button) findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);
		sendButton.setEnabled(false);
		
		topCallButton = (ImageView) findViewById(R.id.top_call_button);
		topCallButton.setOnClickListener(this);

		messageEdit = (ChatInputEditText) findViewById(R.id.et_message);
		messageEdit.setPasteImageSend(this);
		messageEdit.setOnTouchListener(this);
		reply();

		chatTalkLayout = (LinearLayout) this
				.findViewById(R.id.chat_talk_layout);
		chatTalkText = (TextView) this.findViewById(R.id.chat_talk_layout_text);
		chatTypeButton.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		chatTalkLayout.setOnTouchListener(this);

		bottom_menu_option = (ImageView) this
				.findViewById(R.id.iv_bottom_menu_option);
		bottom_menu_layout = (FrameLayout) this
				.findViewById(R.id.bottom_menu_layout);
		menu_grid_view = (GridView) this.findViewById(R.id.menu_grid_view);
		bottom_menu_option.setOnClickListener(this);
		ArrayList<String> buttom_menus = new ArrayList<String>();
		for (int i = 0; i < buttom_menus_array.length; i++) {
			buttom_menus.add(buttom_menus_array[i]);
		}
		ChatMenuAdapter chatMenuAdapter = new ChatMenuAdapter(this,
				buttom_menus);
		menu_grid_view.setAdapter(chatMenuAdapter);
		menu_grid_view.setOnItemClickListener(this);

		chatListData = new ArrayList<ChatContentModel>();
		chatListView = (PullToRefreshListView) this.findViewById(R.id.listview);
		chatListAdapter = new ChatContentAdapter(this, this,chatListData,chatListView, isRobot);
		chatListAdapter.initChattype(chattype);
		chatListView.setListViewAdapter(chatListAdapter);
		chatListView
				.setHeadUpdatedText(this.getResources().getString(R.string.load_latest_messages));
		chatListView.setonRefreshListener(this);
		chatRelativeLayout.setBackgroundDrawable(ChatSettingActivity.getChatBackground());
		yhbyView = (TextView) findViewById(R.id.yhby_view);
		// 松开时结束长语音并恢复普通消息模式
		yhbyView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every event keeps the gesture on this bar, so the UP that
				// ends the recording is delivered here.
				int action = event.getAction();
				switch(action) {
				case MotionEvent.ACTION_DOWN:
					// The list loses focus while the bar is held and gets it back on release.
					chatListView.setFocusable(false);
					break;
				case MotionEvent.ACTION_UP:
					chatListView.setFocusable(true);
					isRecording = false;
					recordLongVoice.stopRecodeVoice();
					voiceBtn.setChecked(false);
					stopRecordVoiceAnimation();
					recordLongVoice.destory();
					longVoiceTimes = 1;
					longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
					voiceTimeView.setText("0''");
					msgType = 0;
					yhbyView.setBackgroundResource(R.drawable.yhby_blue_bg);
					controller.updateChatMsgTypeStatus(msgType);
					controller.initYhbyChangeBg(msgType);
					bottomVoiceView.setVisibility(View.GONE);
					chatBottomLayout.setVisibility(View.VISIBLE);
					chatModel = 0;
					break;
				}
				return true;
			}
		});
	}

	private void reply(){
		// Watches every edit. It shows the send button only while non-blank text exists, and in a
		// group chat (chattype 1) it opens the member picker when "@" is typed.
		messageEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().trim().length() > 0){
					sendButton.setVisibility(View.VISIBLE);
					bottom_menu_option.setVisibility(View.GONE);
					haveText = true;
					// The 5000-character notice only warns; the text is not cut.
					if(s.toString().trim().length() >= 5000){
						Toast.makeText(ECloudApp.i(), ECloudApp.i().getResources().getString(R.string.max_input),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					haveText = false;
					sendButton.setVisibility(View.GONE);
					bottom_menu_option.setVisibility(View.VISIBLE);
				}
				// More than two characters inserted at once, such as a paste or an appended name,
				// never opens the picker and clears isToOther.
				if(count > 2){
					isToOther = false;
					return;
				}
				// Opens the picker when the inserted character at start is "@" and the character
				// before the last one is Chinese or a space. Typing "@" after "hi " gives "hi @"
				// with s2 " ", so the picker opens; "a@" does not open it. A lone "@" opens it
				// too.
				if(chattype == 1){
					if(isToOther){
						isToOther = false;
					}else{
						String c = s.toString();
						if (c.length() > 1) {
							String s2 = c.substring(c.length() - 2,
									c.length() - 1);
							if ((ConstantModel.isChinese(s2) || s2.equals(" "))
									&& c.startsWith("@", start)) {
								Intent intent = new Intent(ChatActivity.this,
										ChatReplyActivity.class);
								intent.putExtra("chatid", chatid);
								startActivityForResult(intent, REPLY);
							}
						} else {
							if (c.startsWith("@", start)) {
								Intent intent = new Intent(ChatActivity.this,
										ChatReplyActivity.class);
								intent.putExtra("chatid", chatid);
								startActivityForResult(intent, REPLY);
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private ArrayList<EmoModel> chatemos = new ArrayList<EmoModel>();

	/**
	 * Splits the common and niu face ids into pages using ceiling division. For example, 60 ids at
	 * 25 per page give 2 full pages plus a remainder of 10, so 3 pages cover 0–25, 25–50 and
	 * 50–60. Common pages come first, tagged type 0, and niu pages follow, tagged type 1.
	 */
	private void initChatEmoData() {
		// Cleared first, so a repeated call does not append a second set of pages.
		chatemos.clear();
		int n;
		ArrayList<Integer> emos_f = new ArrayList<Integer>();
		for (int i = 0; i < ConstantModel.common_face_array.length; i++) {
			emos_f.add(ConstantModel.common_face_array[i]);
		}
		// 得到整页数
		n = emos_f.size() / facePageSize;
		// 得到余数
		int m = emos_f.size() % facePageSize;
		if (m > 0) {
			n += 1;
		}
		for (int j = 0; j < n; j++) {
			List<Integer> f;
			if ((j + 1) == n) {
				// The last page takes whatever is left, so it can hold fewer ids than a full page.
				f = emos_f.subList((j) * facePageSize, emos_f.size());
			} else {
				f = emos_f.subList((j) * facePageSize, (j + 1) * facePageSize);
			}
			EmoModel emoModel = new EmoModel();
			emoModel.setEmos(f);
			emoModel.setEmoType(0);
			chatemos.add(emoModel);
		}

		ArrayList<Integer> emos_n = new ArrayList<Integer>();
		for (int i = 0; i < ConstantModel.niu_face_array.length; i++) {
			emos_n.add(ConstantModel.niu_face_array[i]);
		}

		// 得到整页数
		n = emos_n.size() / n_facePageSize;
		// 得到余数
		m = emos_n.size() % n_facePageSize;
		if (m > 0) {
			n += 1;
		}
		for (int j = 0; j < n; j++) {
			List<Integer> f;
			if ((j + 1) == n) {
				f = emos_n.subList((j) * n_facePageSize, emos_n.size());
			} else {
				f = emos_n.subList((j) * n_facePageSize, (j + 1)
						* n_facePageSize);
			}
			EmoModel emoModel = new EmoModel();
			emoModel.setEmos(f);
			emoModel.setEmoType(1);
			chatemos.add(emoModel);
		}
	}

	/**
	 * Inflates one pager page per EmoModel, with a different grid layout for each face type, and
	 * one indicator dot per page, the first drawn as focused.
	 */
	private void initFaceView() {
		initChatEmoData();
		mFaceView = (FrameLayout) this.findViewById(R.id.face_view);
		faceViewPager = (ViewPager) this.findViewById(R.id.myviewpager);
		indicatorViewGroup = (ViewGroup) this
				.findViewById(R.id.mybottomviewgroup);
		mPageViews = new ArrayList<View>();

		for (int i = 0; i < chatemos.size(); i++) {
			EmoModel model = chatemos.get(i);
			if (model.getEmoType() == 0) {
				View item0 = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.im_chat_face_c, null);
				mPageViews.add(item0);
				GridView faceView = (GridView) item0
						.findViewById(R.id.face_grid_view);
				FaceImageAdapter faceImageAdapter = new FaceImageAdapter(
						getApplicationContext(), model.getEmos());
				faceView.setAdapter(faceImageAdapter);
				faceView.setOnItemClickListener(faceGridOnclickListener);
			} else {
				View item1 = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.im_chat_face_n, null);
				mPageViews.add(item1);
				GridView nface_grid_view = (GridView) item1
						.findViewById(R.id.nface_grid_view);
				FaceImageAdapter faceImageAdapter = new FaceImageAdapter(
						getApplicationContext(), model.getEmos());
				nface_grid_view.setAdapter(faceImageAdapter);
				nface_grid_view.setOnItemClickListener(faceGridOnclickListener);
			}
		}
		mImageViews = new ImageView[mPageViews.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			mImageView = new ImageView(getApplicationContext());
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			params.topMargin = 5;
			mImageView.setLayoutParams(params);
			if (i == 0) {
				mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageView.setBackgroundResource(R.drawable.page_indicator);
			}
			mImageViews[i] = mImageView;
			indicatorViewGroup.addView(mImageViews[i]);
		}
		FacePagerAdapter adapter = new FacePagerAdapter(mPageViews);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setOnPageChangeListener(this);
	}
	
	private final AdapterView.OnItemClickListener faceGridOnclickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each grid item is a face drawable id. It is mapped to its name and inserted as
			// "[/name]" at the cursor.
			FaceImageAdapter faceImageAdapter = (FaceImageAdapter) parent.getAdapter();
			int imagesrcid = Integer.valueOf(faceImageAdapter.getItem(position).toString());
			String facename = ConstantModel.face_name_mapping
					.get(imagesrcid);
			int index = messageEdit.getSelectionStart();
			messageEdit.getText().insert(index,
					String.format("[/%s]", facename));

		}
	};

	private void initChat() {
		// Per-user, per-chat folders for images and voice recordings are created if absent; later
		// sends and copies write into them.
		imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode, chatid);
		File file = new File(imageSavePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		voiceSavePath = String.format(FileHelper.ECLOUD_VOICE, usercode, chatid);
		File iRecAudioDir = new File(voiceSavePath);
		if (!iRecAudioDir.exists()) {
			iRecAudioDir.mkdirs();
		}
		// The draft saved in onPause is put back with the cursor at its end.
		final String content = ECloudApp.i().contentMap.get(chatid);
		if (!TextUtils.isEmpty(content)) {
			messageEdit.setText(content);
			messageEdit.setSelection(content.length());
			hasDraft = true;
		}
		initHeaderView();
		// Cleared in place because the adapter and the handler hold this list. The unread count
		// goes both to the handler and to the first load.
		chatListData.clear();
		controller.initialize(this.userid, chatid, chattype);
		controller.initChat();
		unReadCount = controller.getUnReadCount();
		refreshViewHandler.setNewCount(unReadCount);
		controller.loadChatContent(unReadCount);
	}

	/**
	 * With a long recording running, a confirm dialog comes first. Otherwise, when a draft was
	 * restored and fewer than two messages were sent, panels close and the activity still
	 * finishes; an open keyboard or face panel is only closed. The status thread is paused only on
	 * the paths that do not return early.
	 */
	@Override
	protected void back() {
		if(isRecording){
			showNoticeMsg("是否终止录音？", true);
		}else{
			if (hasDraft && sendTimes < 2) {
				this.dismissFaceWindow();
				hideSoftInput(messageEdit);
				isShowFace = false;
			} else if (isShowSoftInput) {
				this.dismissFaceWindow();
				hideSoftInput(messageEdit);
				isShowFace = false;
				return;
			} else if (isShowFace) {
				this.dismissFaceWindow();
				hideSoftInput(messageEdit);
				isShowFace = false;
				return;
			}
			finish();
		}
		if (app.GetStatusThread() != null) {
			app.GetStatusThread().Pause();
		}
	}

	@Override
	protected void titleCall() {
		super.titleCall();
		chatListView.setSelection(chatListAdapter.getCount());
	}

	/**
	 * Hands a loaded page to RefreshViewHandler with what set to type, so the list changes on the
	 * handler's thread whatever thread the controller calls from.
	 */
	@Override
	public void refreshListView(int type, ArrayList<ChatContentModel> result) {
		Message message = refreshViewHandler.obtainMessage();
		message.what = type;
		message.obj = result;
		refreshViewHandler.sendMessage(message);
	}

	/**
	 * what 5 carries the local message id in arg1 and the send result in arg2.
	 */
	@Override
	public void messageSent(int id, int result) {
		Message message = refreshViewHandler.obtainMessage();
		message.what = 5;
		message.arg1 = id;
		message.arg2 = result;
		refreshViewHandler.sendMessage(message);
	}
	@Override
	public void onReadNotice(long msgid, String readCount) {
		Message message = refreshViewHandler.obtainMessage();
		message.what = 6;
		Bundle data = new Bundle();
		data.putLong("msgid", msgid);
		data.putString("count", readCount);
		message.setData(data);
		refreshViewHandler.sendMessage(message);
	}
	/**
	 * The long msgid is autoboxed into obj and unboxed again in case 7.
	 */
	@Override
	public void onReadNoticeForSingle(long msgid) {
		Message message = refreshViewHandler.obtainMessage();
		message.what = 7;
		message.obj = msgid;
		refreshViewHandler.sendMessage(message);
	}

	/**
	 * 隐藏底部下拉菜单
	 */
	private void hiddenBottomMen() {
		bottom_menu_layout.setVisibility(View.GONE);
		isShowBottomMenu = false;
	}

	// Start:Faceview
	/**
	 * 打开表情框
	 */
	public void showFaceWindow() {
		// Opening faces from voice mode also switches the bar back to text input.
		mFaceView.setVisibility(View.VISIBLE);
		faceButton.setImageResource(R.drawable.im_chat_face_pressed);
		if(chatModel == 1){
			chatTypeButton
			.setImageResource(R.drawable.im_chat_talk_button_selector);
			messageEdit.setVisibility(View.VISIBLE);
			faceButton.setVisibility(View.VISIBLE);
			chatTalkLayout.setVisibility(View.GONE);
			chatModel = 0;
		}
	}

	/**
	 * 关闭表情框
	 */
	public void dismissFaceWindow() {
		faceButton.setImageResource(R.drawable.im_chat_face_normal);
		mFaceView.setVisibility(View.GONE);
		// Resets to the first page, so the next opening starts there.
		faceViewPager.setCurrentItem(0);
		isShowFace = false;
	}

	// 滑屏时更新表情页指示器
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageSelected(int position) {

		// Highlights only the dot of the selected face page.
		for (int i = 0; i < mImageViews.length; i++) {
			if (i == position) {
				mImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}

	// End:Faceview

	// Start:Voice
	// 点击聊天里语音按钮
	private void showTalkingWindow() {

		if (talkWinPopup == null) {
			inintTalkingWindow();
		}

		// The pattern {100, 100} with repeat -1 plays once: wait 100 ms, then vibrate 100 ms.
		// vibrator is set in inintTalkingWindow, so the lazy init must run first.
		long[] pattern = {100, 100};
		vibrator.vibrate(pattern, -1);
		talkWinPopup.showAtLocation(chatListView, Gravity.CENTER, 0, 0);
	}

	private void dismissTalkingWindow() {
		if (talkWinPopup != null && talkWinPopup.isShowing()) {
			talkWinPopup.dismiss();
		}
	}

	private void inintTalkingWindow() {
		vibrator = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		talkWinView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.im_chat_talk_popup, null);
		// measure(0, 0) computes the content size before it goes into a wrap-content popup.
		talkWinView.measure(0, 0);
		timerText = (TextView) talkWinView.findViewById(R.id.chat_timer_tv);
		iv_talk = (ImageView) talkWinView.findViewById(R.id.iv_talk);
		iv_delete_talk = (ImageView) talkWinView
				.findViewById(R.id.iv_delete_talk);
		iv_voicemask = (ImageView) talkWinView.findViewById(R.id.iv_voicemask);
		tv_voicetime = (TextView) talkWinView.findViewById(R.id.tv_voicetime);
		talkWinPopup = new PopupWindow(talkWinView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		talkWinPopup.setBackgroundDrawable(new BitmapDrawable());
		talkWinPopup.setFocusable(true);
		talkWinPopup.setOutsideTouchable(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// 注意head
		int position = info.position;
		// Row 0 of the list is the pull header, so list positions shift down by one to index
		// chatListData; position 0 stays 0.
		if (position > 0) {
			position -= 1;
		}
		ChatContentModel model = chatListData.get(position);
		// Menu item ids map to actions in onContextItemSelected. 0 is copy, for types 0 and 7
		// (which carry their text in content), type 1, and type 2 with a local file. 1 is delete,
		// 2 is resend for flags 1 and 2, and 3 is forward.
		if (model.getContenttype() == 0 || model.getContenttype() == 7
				|| model.getContenttype() == 1) {
			menu.add(0, 0, 0, this.getResources().getString(R.string.copy));
		}else if(model.getContenttype() == 2){
			if(!TextUtils.isEmpty(model.getAttachment()))
				menu.add(0, 0, 0, this.getResources().getString(R.string.copy));
		}
		if ((model.getSendflag() == 2)||(model.getSendflag() == 1)) {
			menu.add(0, 2, 2, this.getResources().getString(R.string.resend_full));
		}
		menu.add(0, 1, 1, this.getResources().getString(R.string.delete_lable));
		if (model.getContenttype() == 0 || model.getContenttype() == 7 
				|| model.getContenttype() == 1) {
			menu.add(0, 3, 3, this.getResources().getString(R.string.forwarding));
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (info == null) {
			return super.onContextItemSelected(item);
		}
		// Same header shift as in onCreateContextMenu.
		int position = info.position;
		if(position>0){
		position = info.position - 1;
		}
		ChatContentModel model = chatListData.get(position);
		switch (item.getItemId()) {
		case 0:
			try{
				// From Honeycomb on, the content clipboard takes labelled ClipData; earlier
				// versions put the path, with a marker prefix, on the text clipboard. Voice
				// entries are written as "path;size", the format onPasteAudio splits. A copied
				// image or voice also records its path and URL, so a later paste of the same path
				// can reuse the URL. Any exception is ignored.
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
				if(model.getContenttype() == 1){
					pasteimageurl = model.getAttachmentUrl();
					pasteimagepath = model.getAttachment();
					ClipData clip = ClipData.newPlainText("copy-image", model.getAttachment());
					clipboard.setPrimaryClip(clip);
				}else if(model.getContenttype() == 2){
					pasteimageurl = model.getAttachmentUrl();
					pasteimagepath = model.getAttachment();
					ClipData clip = ClipData.newPlainText(
							"copy-audio",
							model.getAttachment()+";"+model.getAttachmentSize()
					);
					clipboard.setPrimaryClip(clip);
				}else{
					ClipData clip = ClipData.newPlainText("Text", model.getContent());
					clipboard.setPrimaryClip(clip);
				}
				}else{
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
				if(model.getContenttype() == 1){
					pasteimageurl = model.getAttachmentUrl();
					pasteimagepath = model.getAttachment();
					String clp = "ecloud-copy-image" + ":" + model.getAttachment();
					clipboard.setText(clp);
				}else if(model.getContenttype() == 2){
					pasteimageurl = model.getAttachmentUrl();
					pasteimagepath = model.getAttachment();
					String clp = "ecloud-copy-audio" 
							+ ":" + model.getAttachment()
							+ ";" + model.getAttachmentSize();
					clipboard.setText(clp);
				}else{
					clipboard.setText(model.getContent());
					}
				}
			}
			catch(Exception e){}
			break;
		case 1:
			controller.deleteChat(model);
			// If the deleted message carries the date separator and the next one has none, the
			// next inherits it, so the separator stays. Deleting row 4 dated "X" ahead of an
			// undated row 5 leaves row 5 with "X".
			ChatContentModel nextMode = null;
			if(!TextUtils.isEmpty(model.getChatdate()) && position < (chatListData.size()-1)){
				nextMode = chatListData.get(position+1);
				if(TextUtils.isEmpty(nextMode.getChatdate())){
					nextMode.setChatdate(model.getChatdate());
				}
			}
			chatListData.remove(position);
			updateListView();
			break;
		case 2:
			controller.retrySend(model);
			break;
		case 3:
			// A thumbnail image opens ImageViewActivity with source tag 1. Every other message
			// goes to ForwardActivity with its text (types 0 and 7) or its attachment path and
			// size.
			if(model.getContenttype() == 1 &&
					model.getIsthumbnail() == 1){
				Intent intent = new Intent(this, ImageViewActivity.class);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());//缩略图
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG, 1);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, ForwardActivity.class);
				intent.putExtra("contentType", model.getContenttype());
				if (model.getContenttype() != 0 && model.getContenttype() != 7) {
					intent.putExtra("value", model.getAttachment());
					intent.putExtra("filesize", model.getAttachmentSize());
				} else {
					intent.putExtra("value", model.getContent());
				}
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		// super is still called after the item has been handled.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHAT_INFO_MENU:
				// The chat info screen can ask to close this chat. Otherwise its subject is
				// applied, and an emptied history clears the list.
				boolean isFinish = data.getBooleanExtra("finish", false);
				if (isFinish) {
					System.out.println("finish:" + isFinish);
					finish();
					break;
				}
				String chatTitle = data.getStringExtra("subject");
				controller.setChatTitle(chatTitle);
				int chatcontentcount = controller.getChatContentCount();
				if (chatcontentcount == 0) {
					chatListData.clear();
					chatListAdapter.notifyDataSetChanged();
				}
				break;
			case UPLOAD_PICTURE:
				// Each picked path is sent as content type 1, with its file length cast to int.
				List<String> paths = data.getStringArrayListExtra("paths");
				for (String path : paths) {
					File photo_file = new File(path);
					controller.sendMediaFile(path, (int) photo_file.length(),
							photo_file.getName(), 1, msgType,null);
				}
				break;
			case TAKE_PICTURE:
				// The camera wrote to the fixed path given in onItemClick, so that path is rebuilt
				// and passed to PictureActivity for confirmation.
				String photoPath = Uri.fromFile(
						new File(FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images/" + "/mypicture.jpg")).getPath();
				if (TextUtils.isEmpty(photoPath)) {
					Toast.makeText(this, ECloudApp.i().getResources()
							.getString(R.string.picture_analysize_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent take_intent = new Intent(this, PictureActivity.class);
					take_intent.putExtra("photo_path", photoPath);
					startActivityForResult(take_intent, TAKE_CONFIRM);
				}
				break;
			case TAKE_CONFIRM:
				String path = data.getStringExtra("path");
				File photo_file = new File(path);
				controller.sendMediaFile(path, (int) photo_file.length(),
						photo_file.getName(), 1, msgType, "");
				break;
			case PASTE_IMAGE:
				// The dialog's data is not read; the path and URL remembered by onPasteImage are
				// what gets sent.
				final File pasteimage = new File(pasteimagepath);
				controller.sendPasteImage(pasteimagepath, (int)pasteimage.length(), pasteimage.getName(), 1, pasteimageurl, msgType);
				break;
			case PASTE_AUDIO:
				// The audio extra is "path;size". The file is copied into this chat's voice
				// folder, and the second field becomes the size.
				String[] infos = data.getStringExtra("audio").split(";");
				File audioFile = new File(infos[0]);
				String audioFilePath = FileHelper.copyAudioFile(audioFile, voiceSavePath);
				controller.sendMediaFile(audioFilePath, Integer.valueOf(infos[1]), audioFile.getName(), 
						2, msgType, "");
				break;
			case REPLY:
				String username = data.getStringExtra("username");
				messageEdit.append(username + " ");
				showSoftInput();
				break;
			case UPLOAD_FILE:
				// Selected files go out as content type 4.
				List<String> path_files = data.getStringArrayListExtra("paths");
				for (String lpath : path_files) {
					File pfile = new File(lpath);
					controller.sendMediaFile(lpath, (int) pfile.length(),
							pfile.getName(), 4, msgType, null);
				}
				break;
			}
		}
	}

	/**
	 * During a long recording, asks before opening chat info; the face panel closes either way.
	 */
	@Override
	protected void call() {
		if(isRecording){
			showNoticeMsg("是否终止录音？", false);
		}else{
			controller.openChatInfoActivity();
		}
		this.dismissFaceWindow();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	/**
	 * Hides the list around notifyDataSetChanged, the same redraw RefreshViewHandler uses.
	 */
	@Override
	public void updateListView() {
		chatListView.setVisibility(View.GONE);
		chatListAdapter.notifyDataSetChanged();
		chatListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void fileMessageSend(ChatContentModel model) {
		controller.sendMediaMessage(model);
	}

	@Override
	public void retrySendMessage(ChatContentModel model) {
		controller.retrySend(model);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the attachment menu if it is open and otherwise finishes directly. The key
		// is always reported as handled, so the default behavior does not run.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowBottomMenu) {
				this.hiddenBottomMen();
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if (viewid == R.id.send_button) {
			// Text that is a /storage/ path to an existing image file is treated as a pasted image
			// and goes through the image dialog instead of being sent as text.
			if (messageEdit.length() > 0) {
				msgContent = messageEdit.getText().toString();
				if(msgContent.startsWith("/storage/") && (msgContent.toLowerCase().endsWith(".png") 
						|| msgContent.toLowerCase().endsWith(".jpg") 
						|| msgContent.toLowerCase().endsWith(".jpng") 
						|| msgContent.toLowerCase().endsWith(".bmp") 
						|| msgContent.toLowerCase().endsWith(".gif"))){
					DBLog.writeLoseMesage("onClick 0");
					DBLog.writeLoseMesage("test:"+ Environment.getExternalStorageDirectory()
							.getAbsolutePath() +"/CTX/");
					DBLog.writeLoseMesage("msgContent:" + msgContent);
					File f = new File(msgContent);
					if(f.exists()){
						DBLog.writeLoseMesage("onClick 1");
						onPasteImage(msgContent);
						messageEdit.setText("");
						return;
					}
				}
				// Normal text is sent with the current msgType and counted in sendTimes, which
				// back() reads.
				controller.sendTextMessage(msgContent, msgType);
				messageEdit.setText("");
				sendTimes++;
			}
		} else if (viewid == R.id.iv_chat_type) {
			this.hiddenBottomMen();
			this.dismissFaceWindow();
			// Toggles between keyboard mode (0) and hold-to-talk mode (1), swapping which input
			// controls are visible.
			if (chatModel == 0) {
				System.out.println("转入语音模式");
				chatTypeButton
						.setImageResource(R.drawable.im_chat_text_button_selector);
				messageEdit.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
				faceButton.setVisibility(View.GONE);
				bottom_menu_option.setVisibility(View.VISIBLE);
				chatTalkLayout.setVisibility(View.VISIBLE);
				chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
				chatTalkText.setText(this.getResources().getString(R.string.press_and_speak));
				chatModel = 1;
				this.hideSoftInput(messageEdit);
			} else if (chatModel == 1) {
				chatTypeButton
						.setImageResource(R.drawable.im_chat_talk_button_selector);
				messageEdit.setVisibility(View.VISIBLE);
				messageEdit.requestFocus();
				this.showSoftInput();
				if(haveText){
					sendButton.setVisibility(View.VISIBLE);
					bottom_menu_option.setVisibility(View.GONE);
				}else{
					sendButton.setVisibility(View.GONE);
					bottom_menu_option.setVisibility(View.VISIBLE);
				}
				faceButton.setVisibility(View.VISIBLE);

				chatTalkLayout.setVisibility(View.GONE);
				chatModel = 0;
			}
		} else if (viewid == R.id.iv_bottom_menu_option) {
			// The attachment menu and the keyboard exclude each other. Toggling the menu also
			// closes faces and returns from voice mode.
			this.hideSoftInput(messageEdit);
			if (isShowBottomMenu) {
				bottom_menu_layout.setVisibility(View.GONE);
				this.showSoftInput();
				isShowBottomMenu = false;
			} else {
				bottom_menu_layout.setVisibility(View.VISIBLE);
				isShowBottomMenu = true;
			}
			if (isShowFace) {
				this.dismissFaceWindow();
				isShowFace = false;
			}
			if (chatModel == 1) {
				chatTypeButton
						.setImageResource(R.drawable.im_chat_talk_button_selector);
				messageEdit.setVisibility(View.VISIBLE);
				messageEdit.requestFocus();
				if(haveText){
					sendButton.setVisibility(View.VISIBLE);
					bottom_menu_option.setVisibility(View.GONE);
				}else{
					sendButton.setVisibility(View.GONE);
					bottom_menu_option.setVisibility(View.VISIBLE);
				}
				faceButton.setVisibility(View.VISIBLE);
				chatTalkLayout.setVisibility(View.GONE);
				chatModel = 0;
			}
		} else if (viewid == R.id.voice_short_tv) {
			chatTypeButton
					.setImageResource(R.drawable.im_chat_text_button_selector);
			messageEdit.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			chatTalkLayout.setVisibility(View.VISIBLE);
			chatModel = 1;
			dismissVoicePopup();
		} else if(viewid == R.id.voice_long_tv) {
			// Long voice replaces the whole input bar with the recording panel.
			bottomVoiceView.setVisibility(View.VISIBLE);
			chatBottomLayout.setVisibility(View.GONE);
			chatModel = 1;
			dismissVoicePopup();
		}else if(viewid == R.id.voice_btn){
			if(voiceBtn.isChecked()){
				if (!FileHelper.isSDCardMounted()) {
					voiceBtn.setChecked(false);
					this.displayToastLong("SD卡未准备");
					return;
				}else if (FileHelper.getSDFreeSize() < 2){
					voiceBtn.setChecked(false);
					this.displayToastLong("SD卡空间不足");
					return;
				}
				isRecording = true;
				// The counter runnable is first posted one second ahead, so the display goes from
				// 0'' to 1''.
				longVoiceTimeHandler.postDelayed(LongVoiceRunnable, 1000);
				recordLongVoice.startRecordVoice();
				startRecordVoiceAnimation();
				voiceTimeView.setText("0''");
			}else{
				isRecording = false;
				recordLongVoice.stopRecodeVoice();
				stopRecordVoiceAnimation();
				recordLongVoice.destory();
				longVoiceTimes = 1;
				longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
			}
		}else if(viewid == R.id.close_btn){
			bottomVoiceView.setVisibility(View.GONE);
			chatBottomLayout.setVisibility(View.VISIBLE);
			chatModel = 0;
			voiceBtn.setChecked(false);
			recordLongVoice.stopRecodeVoice();
			stopRecordVoiceAnimation();
			recordLongVoice.destory();
			longVoiceTimes = 1;
			longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
			voiceTimeView.setText("0''");
			isRecording = false;
		}else if(viewid == R.id.top_call_button) {
			controller.startTopCall();
		}else if (viewid == R.id.iv_chat_face) {
			// Face panel and keyboard swap places; opening faces also closes the attachment menu.
			if (isShowFace) {
				this.dismissFaceWindow();
				this.showSoftInput();
				isShowFace = false;
			} else {
				this.hideSoftInput(messageEdit);
				this.showFaceWindow();
				isShowFace = true;
			}
			if (isShowBottomMenu) {
				bottom_menu_layout.setVisibility(View.GONE);
				isShowBottomMenu = false;
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		// Touches on the input box close panels but return false, so the box still places the
		// cursor and opens the keyboard.
		if(id == R.id.et_message){
			if (isShowFace) {
				this.dismissFaceWindow();
				isShowFace = false;
			}
			if (isShowBottomMenu) {
				this.hiddenBottomMen();
				isShowBottomMenu = false;
			}
			return false;
		}
		// The remaining touches come from chatTalkLayout, the hold-to-talk button.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!FileHelper.isSDCardMounted()) {
				this.displayToastLong("SD卡未准备");
				return false;
			}else if (FileHelper.getSDFreeSize() < 2){
				this.displayToastLong("SD卡空间不足");
				return false;
			}
			try {
				// 修改界面
				chatTalkLayout
						.setBackgroundResource(R.drawable.talk_btn_pressed);
				chatTalkText.setText(this.getResources().getString(R.string.release_to_finish));
				showTalkingWindow();
				// 开始动画
				startAnimation();
				File iRecAudioDir = new File(voiceSavePath);
				if (!iRecAudioDir.exists()) {
					iRecAudioDir.mkdirs();
				}
				// Each press records into a new temp file named record*.amr in this chat's voice
				// folder.
				audioFile = File.createTempFile("record", ".amr",
						iRecAudioDir);
				voiceRecorder = new VoiceRecorder(audioFile.getAbsolutePath());
				voiceRecorder.measureStart();
				startRecordtime = System.currentTimeMillis();
				startTalkTiming();
			} catch (Exception ex) {
				// A failure here only prints the stack trace.
				ex.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			// 修改界面
			chatTalkText.setText(this.getResources().getString(R.string.press_and_speak));
			if (voiceRecorder == null) {
				break;
			}
			// 发送语音
			endRecordtime = System.currentTimeMillis();
			// The duration is truncated to whole seconds. 1900 ms gives 1 and is sent; 900 ms
			// gives 0, and sendVoice deletes it as too short.
			int recordtime = (int) ((endRecordtime - startRecordtime) / 1000);
			sendVoice(recordtime);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!FileHelper.isSDCardMounted()) {
				return false;
			} else {
				if(!isSentVoice){
					// Y is relative to the button, so a drag more than 30 pixels above its top
					// edge arms cancel, and moving back below clears it. Once the voice has been
					// sent, moves change nothing.
					if (event.getY() < -30) {
					timerText.setText(this.getResources().getString(R.string.slide_and_cancel));
					iv_talk.setVisibility(View.GONE);
					iv_delete_talk.setVisibility(View.VISIBLE);
					cancelRecord = true;
				} else {
					timerText.setText(this.getResources().getString(R.string.speak));
					iv_talk.setVisibility(View.VISIBLE);
					iv_delete_talk.setVisibility(View.GONE);
					cancelRecord = false;
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (voiceRecorder != null) {
				chatTalkText.setText(this.getResources().getString(R.string.press_and_speak));
				// A cancelled gesture discards the recording; cancelRecord is set only around this
				// call.
				cancelRecord = true;
				sendVoice(0);
				cancelRecord = false;
			}
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		String s = buttom_menus_array[position];
		// Menu positions: 0 is gallery, 1 camera, 2 file picker, 3 not yet available, and 4
		// receipt mode. The first two check storage first.
		if (position == 0) {
			this.hiddenBottomMen();
			if (!FileHelper.isSDCardMounted()) {
				this.displayToastLong("SD卡未准备");
				return;
			}else if (FileHelper.getSDFreeSize() < 2){
				this.displayToastLong("SD卡空间不足");
				return;
			}
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("chatid", chatid);
			startActivityForResult(intent, UPLOAD_PICTURE);
		} else if (position == 1) {
			this.hiddenBottomMen();
			if (!FileHelper.isSDCardMounted()) {
				this.displayToastLong("SD卡未准备");
				return;
			}else if (FileHelper.getSDFreeSize() < 2){
				this.displayToastLong("SD卡空间不足");
				return;
			}
			// The capture path must match the one rebuilt in onActivityResult for TAKE_PICTURE.
			String imageFilePath = FileHelper.ecloud_root + "/" + usercode + "/" + chatid + "/images/" + "/mypicture.jpg";
			File imageFile = new File(imageFilePath);
			Uri imageFileUri = Uri.fromFile(imageFile);
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
			startActivityForResult(i, TAKE_PICTURE);
		} else if (position == 2) {
			this.hiddenBottomMen();
			Intent intent = new Intent(this, FileSelectActivity.class);
			startActivityForResult(intent, UPLOAD_FILE);
		} else if (position == 3) {
			Toast.makeText(this, this.getResources().getString(R.string.to_be_done), Toast.LENGTH_SHORT).show();
		} else if (position == 4) {
			// 回执：之后发出的消息要求回执（一呼百应，msgType 1），按住浮条松开恢复普通消息
			this.hiddenBottomMen();
			// setYhbyView stores msgType 1, so later text, picture, file and hold-to-talk sends
			// carry it until the bar is released.
			setYhbyView(1);
			controller.updateChatMsgTypeStatus(msgType);
			controller.initYhbyChangeBg(msgType);
		}
	}

	private void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		isShowSoftInput = false;
	}

	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput followed by showSoftInput brings up the keyboard for the input box. The
		// flag is set without waiting for the layout to shrink.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(messageEdit, 0);
		messageEdit.requestFocus();
		isShowSoftInput = true;
	}

	@Override
	public void onRefresh() {
		// Pull-down asks the controller for older content, passing an unread count of 0.
		controller.loadChatContent(0);
	}

	private ChatRelativeLayout.OnSizeChangedListener chatBottomLayoutOnSizeChanged = new ChatRelativeLayout.OnSizeChangedListener() {
		private int height = 0;

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			Log.i(TAG, "h=" + h + "-----oldh=" + oldh);
			// A shrinking height is taken as the keyboard opening. height stores the previous
			// oldh, and the first call, with oldh 0, changes nothing. Trace: a change from 1200 to
			// 500 while height is 0 posts both 0 and 1 and sets height to 1200; a change back from
			// 500 to 1200 posts only 0 and sets height to 500.
			if (h < oldh) {
				isShowSoftInput = true;
			} else {
				isShowSoftInput = false;
			}
			if (oldh != 0) {
				if (oldh != height) {
					inputHandler
							.sendEmptyMessage(0);
				}
				if (oldh > height) {
					inputHandler
							.sendEmptyMessage(1);
				}
				height = oldh;
			}
		}

	};

	/**
	 * Touching the list closes faces, the attachment menu and the keyboard.
	 */
	@Override
	public void onListViewTouch() {
		this.dismissFaceWindow();
		this.hiddenBottomMen();
		this.hideSoftInput(messageEdit);
	}

	// 发送回复
	@Override
	public void sendReply(String username) {
		// Only group chats (chattype 1) get "@name " appended. isToOther is set first, so the
		// TextWatcher does not reopen the picker.
		if (chattype == 1) {
			isToOther = true;
			messageEdit.append("@" + username + " ");
			showSoftInput();
		}
	}

	@Override
	public void setSubject(final String subject) {
		// Posted to the UI thread, so callers off that thread can set the title.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTopTitle(subject);
			}
		});
	}

	@Override
	public void setBackButtonTitle(String title) {
		this.setBackButtonText(title);
	}

	@Override
	public void sendReceipt(ChatContentModel model) {
		controller.sendReceipt(model);
		Toast.makeText(this, "已读回执已发送", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setSendButtonEnable() {
		sendButton.setEnabled(true);
	}

	@Override
	public void setFunctionButtonStatus(final boolean enableflag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!enableflag) {
					ChatActivity.this.setTitleRightButtonSrc(R.drawable.title_btn_groupcontact_disable);
				} else {
					ChatActivity.this.setTitleRightButtonSrc(R.drawable.title_btn_groupcontact);
				}
			}
		});
	}

	/**
	 * The remembered URL is kept only when the same path as the last copy is pasted. It is
	 * compared before pasteimagepath is replaced, and PASTE_IMAGE later sends both fields.
	 */
	@Override
	public void onPasteImage(String filePath) {
		if (!filePath.equals(pasteimagepath)) {
			pasteimageurl = null;
		}
		Intent intent = new Intent(this, ChatImageSendDialog.class);
		intent.putExtra("image", filePath);
		startActivityForResult(intent, PASTE_IMAGE);
		pasteimagepath = filePath;
	}

	@Override
	public void onPasteAudio(String fileInfo) {
		// fileInfo is "path;size". If the source file does not exist, a notice appears instead of
		// the send dialog.
		String[] infos = fileInfo.split(";");
		final File audioFile = new File(infos[0]);
		if(audioFile.exists()){
			Intent intent = new Intent(this, ChatAudioSendDialog.class);
			intent.putExtra("audio", fileInfo);
			startActivityForResult(intent, PASTE_AUDIO);
		}else{
			Toast.makeText(this, "语音源文件不存在", Toast.LENGTH_SHORT).show();
		}
	}
	private BroadcastReceiver userStatusBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the three connection actions registered in onCreate trigger a redraw and a
			// warning.
			if (intent != null
					&& (intent.getAction().equals("com.mirero.ecloud.im.disconnect")
							|| intent.getAction().equals("com.mirero.ecloud.im.online") 
							|| intent.getAction().equals("com.mirero.ecloud.im.connect"))) {
				chatListAdapter.notifyDataSetChanged();
				showNetWarn();
			}
		}
	};

	private void showNetWarn() {
		// Warns only while disconnected, with its own message when isRepeatLogin is true.
		if (!app.isConnect()) {
			if (app.isRepeatLogin()) {
				Toast.makeText(this, R.string.relogin_notify_title, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.disconnection_notify_title, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void startAnimation() {
		// Starts the microphone animation 50 ms later on the static handler. animationDrawable is
		// shared with the long-voice animation, so the most recent start owns it.
		ChatActivity.handler.postDelayed(new Runnable() {
			public void run() {
				iv_talk.setVisibility(View.VISIBLE);
				iv_delete_talk.setVisibility(View.GONE);
				iv_talk.setBackgroundResource(R.drawable.microphone_animation);
				animationDrawable = (AnimationDrawable) iv_talk.getBackground();
				animationDrawable.start();
			}
		}, 50);
	}

	private void stopAnimation() {
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		iv_talk.setBackgroundResource(R.drawable.chat_talking);
	}

	private void startTalkTiming() {
		// Resets the elapsed seconds and the sent guard and hides the countdown before the first
		// tick, one second later.
		ChatActivity.timeHandler.postDelayed(talkRunnable, 1000);
		tv_voicetime.setVisibility(View.INVISIBLE);
		iv_voicemask.setVisibility(View.INVISIBLE);
		isSentVoice = false;
		talktime = 0;
	}

	private int talktime = 0;
	private Runnable talkRunnable = new Runnable() {
		@Override
		public void run() {
			// Reposts itself before anything else, so sendVoice's removeCallbacks also cancels
			// that next tick. From 10 seconds left the remaining count is shown: tick 50 shows 10,
			// and tick 60 sends the recording with a duration of 60.
			ChatActivity.timeHandler.postDelayed(talkRunnable, 1000);
			talktime += 1;
			int timeleft = 60 - talktime;
			if (timeleft <= 10) {
				tv_voicetime.setVisibility(View.VISIBLE);
				iv_voicemask.setVisibility(View.VISIBLE);
				tv_voicetime.setText(String.valueOf(timeleft));
			}
			if (timeleft == 0) {
				tv_voicetime.setVisibility(View.INVISIBLE);
				iv_voicemask.setVisibility(View.INVISIBLE);
				sendVoice(talktime);
			}
		}
	};

	/**
	 * Static handlers shared by all instances; their pending runnables must be removed when the
	 * activity ends.
	 */
	private static final Handler timeHandler = new Handler();
	private static final Handler handler = new Handler();

	/**
	 * Synchronized and guarded by isSentVoice, so release, cancel and timeout finish a recording
	 * only once. It stops the recorder and closes the popup. It then deletes the file if cancelled
	 * or under one second; otherwise it sends it as content type 2, with the duration in the size
	 * argument.
	 */
	private synchronized void sendVoice(int recordtime) {
		if(!isSentVoice){
			chatTalkLayout.setBackgroundResource(R.drawable.talk_btn_normal);
			this.dismissTalkingWindow();
			voiceRecorder.measureStop();
			stopAnimation();
			if (cancelRecord) {
				audioFile.delete();
			} else {
				if (recordtime < 1) {
					audioFile.delete();
					this.displayToastShort("录音过短");
				}else{
					controller.sendMediaFile(audioFile.getAbsolutePath(), recordtime,
							audioFile.getName(), 2, msgType, "");
				}
			}
			ChatActivity.timeHandler.removeCallbacks(talkRunnable);
			isSentVoice = true;
		}
	}

	@Override
	public int getFirstChatTime() {
		// Time of the oldest loaded message, or 0 when none is loaded.
		int chattime = 0;
		if(chatListData.size() != 0){
			chattime = chatListData.get(0).getChattime();
		}
		return chattime;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	// 对话浮框改变样式
	@Override
	public void YhbyChangedBg(int msgtype) {
		// Type 1 keeps the bar visible; any other type hides it. Both branches set the same
		// background.
		if(msgtype == 1){
			yhbyView.setBackgroundResource(R.drawable.yhby_bg);
		}else{
			yhbyView.setBackgroundResource(R.drawable.yhby_bg);
			yhbyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setYhbyView(int msgtype) {
		if(msgtype == 1){
			yhbyView.setVisibility(View.VISIBLE);
		}else{
			yhbyView.setVisibility(View.GONE);
		}
		// Later text, picture, file and hold-to-talk sends pass this msgType to the controller.
		msgType = msgtype;
	}

	@Override
	public void sendYhbyRead(ChatContentModel model) {
		// Sends a read notice for the message and records locally that it was sent.
		controller.sendYhbyReadNotice(model);
		controller.updateYhbySendTag(String.valueOf(model.getMsgid()));
	}
	
	@Override
	protected String getTAG() {
		return TAG;
	}
	
	@Override
	public void sendForwardMessage() {
		// Nothing is forwarded into a deleted chat (type 100).
		if (chattype == 100) {
			return;
		}
		if (contentType == 4) {
			// Batch entries with a "url" are forwarded by reference; the others upload from
			// "filepath". The list is dropped afterwards, so a second call does not resend it.
			if (batch_files != null) {//多文件
				for (HashMap<String, Object> map : batch_files) {
					if(map.containsKey("url")){
						controller.forwardFile(chattype, contentType, (String)map.get("value"),
								(Integer)map.get("filesize"), (String)map.get("name"), (String)map.get("url"));
					}else{
						controller.sendMediaFile((String)map.get("filepath"), (Integer)map.get("filesize"), 
								(String)map.get("name"),contentType, msgType, null);
					}
				}
				batch_files = null;
			}else if (value == null || value.length() == 0) {
				// A single file with no local path is forwarded through its URL; with a local path
				// it is uploaded.
				controller.forwardFile(chattype, contentType, value, fileSize, name, url);
			} else {
				controller.sendMediaFile(value, fileSize, name, contentType, msgType, url);
			}
		} else {
			// Other types need a value. Voice and image files are first copied into this chat's
			// folders, and the copy's path is forwarded.
			if (TextUtils.isEmpty(value)) {
				return;
			}
			if(contentType == 2){
				File file = new File(value);
				String filePath = FileHelper.copyAudioFile(file, voiceSavePath);
				value = filePath;
			}else if(contentType == 1){
				File file = new File(value);
				String filePath  =FileHelper.copyImageFile(file, imageSavePath);
				value = filePath;
			}
			controller.forwardMessage(chattype, contentType, value, fileSize);
		}
	}
	
	private void initVoiceBottomView(){
		voiceTimeView = (TextView) findViewById(R.id.long_voice_time_tv);
		bottomVoiceView = (FrameLayout) findViewById(R.id.bottom_voice_layout);
		voiceBtn = (ToggleButton) findViewById(R.id.voice_btn);
		playingView = (ImageView) findViewById(R.id.playing_view);
		closeBtn = (ImageButton) findViewById(R.id.close_btn);
		voiceBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}
	
	private void initVoiceView(){
		// Content of the short/long voice choice popup; both choices are handled in onClick.
		voiceView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.recode_voice_item, null);
		TextView shortVoiceView = (TextView) voiceView.findViewById(R.id.voice_short_tv);
		TextView longVoiceView = (TextView) voiceView.findViewById(R.id.voice_long_tv);
		shortVoiceView.setOnClickListener(this);
		longVoiceView.setOnClickListener(this);
	}
	
	private void showVoicePopup(){
		if(voicePopup == null){
			// Created once and focusable. It is shown 80 pixels up from the bottom-left, on the
			// window of the chat-type button.
			voicePopup = new PopupWindow(voiceView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			voicePopup.setBackgroundDrawable(new BitmapDrawable());
			voicePopup.setOutsideTouchable(false);
		}
		voicePopup.showAtLocation((View) findViewById(R.id.iv_chat_type), Gravity.BOTTOM | Gravity.LEFT, 0, 80);
		voicePopup.update();
	}
	
	private void dismissVoicePopup(){
		if(voicePopup != null && voicePopup.isShowing()){
			voicePopup.dismiss();
		}
	}
	
	private void startRecordVoiceAnimation(){
		// Uses the same animationDrawable field as the hold-to-talk animation.
		playingView.setImageResource(R.drawable.record_voice_anim);
		animationDrawable = (AnimationDrawable) playingView.getDrawable();
		animationDrawable.start();
	}
	
	private void stopRecordVoiceAnimation(){
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		playingView.setImageResource(R.drawable.recording_icon);
	}

	@Override
	public void sendVoice(String filePath, int fileSize, String fileName) {
		// Long voice notes are always sent as content type 2 with message type 1, whatever msgType
		// holds.
		controller.sendMediaFile(filePath, fileSize, fileName, 2, 1, "");
	}
	
	public void showNoticeMsg(String msg, final boolean isFinish){
		 // Confirm dialog for leaving during a long recording. With isFinish, the recording stops
		 // and the activity finishes; otherwise the panel is reset as close_btn does and chat info
		 // opens. Cancel leaves the recording running.
		 final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		 dialog.setTitle(this.getResources().getString(R.string.custom_hint));
		 dialog.setMessage(msg);
		 dialog.setPositiveButton(this.getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(isFinish){
					recordLongVoice.stopRecodeVoice();
					finish();
					dialog.dismiss();
				}else{
					bottomVoiceView.setVisibility(View.GONE);
					chatBottomLayout.setVisibility(View.VISIBLE);
					chatModel = 0;
					voiceBtn.setChecked(false);
					recordLongVoice.stopRecodeVoice();
					stopRecordVoiceAnimation();
					recordLongVoice.destory();
					longVoiceTimes = 1;
					longVoiceTimeHandler.removeCallbacks(LongVoiceRunnable);
					voiceTimeView.setText("0''");
					isRecording = false;
					controller.openChatInfoActivity();
					dialog.dismiss();
				}
			}
		});
		 dialog.setNegativeButton(this.getResources().getString(R.string.cancel), null);
		 dialog.show();
	}

	@Override
	public void setTopCallValid(boolean isValid) {
		if(isValid){
			topCallButton.setVisibility(View.VISIBLE);
		}else{
			topCallButton.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void notifyUserStatus(Map users) {
		// In group chats only the senders of the last ten loaded messages are checked; with 25
		// messages that means indices 15 to 24. One match triggers one redraw. A one-to-one chat
		// checks its own chat id.
		if (chattype != 0) {
			int count = chatListData.size();
			int begin = 0;
			if (count > 10) {
				begin = count - 10;
			}
			for (int i = begin; i < count; i++) {
				ChatContentModel chat = chatListData.get(i);
				if(users.containsKey(chat.getUserid())){
					albumUpdateHandler.sendEmptyMessage(0);
					break;
				}
			}
		} else {
			if (users.containsKey(chatid)) {
				albumUpdateHandler.sendEmptyMessage(0);
			}
		}
	}
	private Runnable LongVoiceRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Shows the current count, then advances it and reposts, one tick per second.
			voiceTimeView.setText(String.valueOf(longVoiceTimes) +"''");
			longVoiceTimes += 1;
			longVoiceTimeHandler.postDelayed(LongVoiceRunnable, 1000);
		}
	};
	
	/**
	 * Redraws the list on this handler's thread. It is fed by the album observer and by
	 * notifyUserStatus.
	 */
	private Handler albumUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			chatListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onLongClick(String order, int position) {
		// Unlike the context menu, position is used directly with no header shift. The action is
		// chosen by matching order against the localized menu labels.
		final ChatContentModel model = chatListData.get(position);
		if(this.getResources().getString(R.string.copy).equals(order)){
			try{
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
				if(model.getContenttype() == 1){
					pasteimageurl = model.getAttachmentUrl();
					pasteimagepath = model.getAttachment();
					ClipData clip = ClipData.newPlainText("copy-image", model.getAttachment());
					clipboard.setPrimaryClip(clip);
				}else if(model.getContenttype() == 2){
					pasteimageurl = model.getAttachmentUrl();
					pasteimagepath = model.getAttachment();
					ClipData clip = ClipData.newPlainText(
							"copy-audio",
							model.getAttachment()+";"+model.getAttachmentSize()
					);
					clipboard.setPrimaryClip(clip);
				}else{
					ClipData clip = ClipData.newPlainText("Text", model.getContent());
					clipboard.setPrimaryClip(clip);
				}
				}else{
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
				if(model.getContenttype() == 1){
					pasteimageurl = model.getAttachmentUrl();
					pasteimagepath = model.getAttachment();
					String clp = "ecloud-copy-image" + ":" + model.getAttachment();
					clipboard.setText(clp);
				}else if(model.getContenttype() == 2){
					pasteimageurl = model.getAttachmentUrl();
					pasteimagepath = model.getAttachment();
					String clp = "ecloud-copy-audio" 
							+ ":" + model.getAttachment()
							+ ";" + model.getAttachmentSize();
					clipboard.setText(clp);
				}else{
					clipboard.setText(model.getContent());
					}
				}
			}
			catch(Exception e){}
		}else if(this.getResources().getString(R.string.resend_full).equals(order)){
			controller.retrySend(model);
		}else if(this.getResources().getString(R.string.delete_lable).equals(order)){
			controller.deleteChat(model);
			ChatContentModel nextMode = null;
			// Same date-separator handover as the context-menu delete.
			if(!TextUtils.isEmpty(model.getChatdate()) && position < (chatListData.size()-1)){
				nextMode = chatListData.get(position+1);
				if(TextUtils.isEmpty(nextMode.getChatdate())){
					nextMode.setChatdate(model.getChatdate());
				}
			}
			chatListData.remove(position);
			updateListView();
		}else if(this.getResources().getString(R.string.forwarding).equals(order)){
			if(model.getContenttype() == 1 &&
					model.getIsthumbnail() == 1){
				Intent intent = new Intent(this, ImageViewActivity.class);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE, ImageViewActivity.IMAGE_SOURCE_FILE);
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE, model.getAttachment());//缩略图
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
				intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TAG, 1);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, ForwardActivity.class);
				intent.putExtra("contentType", model.getContenttype());
				if (model.getContenttype() != 0 && model.getContenttype() != 7) {
					// Both branches put the same four extras, so a forward always carries the
					// path, size, name and URL.
					if (model.getAttachment() != null && model.getAttachment().length() != 0) {
						intent.putExtra("value", model.getAttachment());
						intent.putExtra("filesize", model.getAttachmentSize());
						intent.putExtra("name", model.getAttachmentName());
						intent.putExtra("url", model.getAttachmentUrl());
					} else {
						intent.putExtra("value", model.getAttachment());
						intent.putExtra("filesize", model.getAttachmentSize());
						intent.putExtra("name", model.getAttachmentName());
						intent.putExtra("url", model.getAttachmentUrl());
					}
				} else {
					intent.putExtra("value", model.getContent());
				}
				startActivity(intent);
			}
		}else if(this.getResources().getString(R.string.collection).equals(order)){
			// 收藏：存入本地收藏并通知服务器
			if(!controller.isExistCollectMsgId(model.getMsgid(), userid)){
				// Saved and announced only if the message id is not already collected for this
				// user; the confirmation shows either way.
				controller.saveCollectionChat(model, model.getUserid());
				controller.collectionModNotice(model);
			}
			Toast.makeText(this, R.string.collection_done, Toast.LENGTH_SHORT).show();
		}else if(this.getResources().getString(R.string.revoke).equals(order)){
			// 撤回：通知对方，本地消息改为撤回提示
			controller.revokeSend(model);
			// The local copy becomes a notice, with message type 50 and the self-revoke text.
			model.setMsgType(50);
			model.setContent(this.getResources().getString(R.string.revoke_self_notice));
			updateListView();
		}else if(this.getResources().getString(R.string.translate).equals(order)){
			translate(model.getContent());
		}else if(this.getResources().getString(R.string.voicetotext).equals(order)){
			voiceToText(model);
		}
	}

	// 翻译文本消息：含中文的译成英文，其余译成中文，结果在对话框中显示
	private void translate(String text) {
		// (?s) lets "." span newlines, so any character from U+4E00 to U+9FA5 anywhere in the text
		// selects English; otherwise the target is Chinese. The source language is left to auto
		// detection.
		String to = text.matches("(?s).*[\\u4e00-\\u9fa5].*") ? "en" : "zh";
		new TrasnlateRequest(this, text, "auto", to, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler is created here on the UI thread. The load bar is hidden on any
				// result, and only status 0 shows the translation.
				contentLoadBar.setVisibility(View.GONE);
				TrasnlateModel result = (TrasnlateModel) msg.obj;
				if (result == null || result.getStatus() != 0) {
					Toast.makeText(ChatActivity.this, R.string.translate_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				new AlertDialog.Builder(ChatActivity.this)
						.setTitle(R.string.translate)
						.setMessage(result.getResult())
						.setPositiveButton(R.string.ok, null)
						.show();
			}
		}, contentLoadBar).startTranslate();
	}

	// 语音转文字：把语音文件交给语音识别服务，识别出的文字在 VoiceToTextActivity 中显示
	private void voiceToText(ChatContentModel model) {
		// Needs the voice file on local storage; an empty path or absent file stops with a notice.
		if (TextUtils.isEmpty(model.getAttachment()) || !new File(model.getAttachment()).exists()) {
			Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		new RobotVoiceFileUploader(new FileUploader.UploadListener() {
			@Override
			public void onSuccess(final String text) {
				// The upload callback switches to the UI thread before starting
				// VoiceToTextActivity; errors and cancels do nothing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(ChatActivity.this, VoiceToTextActivity.class);
						intent.putExtra("content", text);
						startActivity(intent);
					}
				});
			}

			@Override
			public void onTransferred(int percent) {
			}

			@Override
			public void onError() {
			}

			@Override
			public void onCancel() {
			}
		}, model.getAttachmentSize(), this).upload(String.valueOf(userid), model.getAttachment());
	}

	// @我的消息已看到，标为已读
	@Override
	public void updateMessageRead(int position) {
		// position indexes chatListData directly, with no header shift.
		chatListData.get(position).setReadflag(1);
		controller.clearNewMessageCount();
	}

	// 机器人会话中点击的链接文字或识别出的语音作为问题发给机器人
	@Override
	public void sendRobotClick(String value) {
		controller.sendTextMessage(value, msgType);
	}

	// 单图文消息已在数据库中撤回为文本，界面同步
	@Override
	public void onSingleImgText(int position) {
		// Content type 0 makes the adapter draw the message as plain text.
		chatListData.get(position).setContenttype(0);
		updateListView();
	}

	private void disableForDeleted(){
		// Used for deleted chats; cancelDisable shows and enables the bar again.
		chatBottomLayout.setEnabled(false);
		chatBottomLayout.setVisibility(View.GONE);
	} 
	
	private void cancelDisable(){
		chatBottomLayout.setEnabled(true);
		chatBottomLayout.setVisibility(View.VISIBLE);
	}
}
