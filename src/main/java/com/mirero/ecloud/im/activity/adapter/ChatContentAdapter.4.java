package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.Const;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ConferenceDetailWXActivity;
import com.mirero.ecloud.im.net.SysUniqueConferenceRequest;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatFileModel;
import com.mirero.ecloud.model.Memberinfo;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.Encript;
import com.mirero.ecloud.utils.NotifyUtil;
import com.mirero.ecloud.utils.VoicePlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("NewApi")
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements
		ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {

	private Context mContext;
	private ECloudApp app;
	private ChatDAO chatDao;
	private AudioManager am;
	private final ListView listView;
	private AnimationDrawable animationDrawable;
	private MyURLSpan mPressedSpan;
	private ChatContentModel voiceContentMode;
	private IMessageSendCallBack messageSend;
	private HashMap<Integer,View> mapView;
	private boolean isConfOnLongClick = false;
	private boolean confLongClickSysSuccess = false;
	private NotifyUtil loading;
	private boolean sysConfEnd = false;


	private class ReceiptHandler extends Handler {
		private ListView listView;
		private ChatContentAdapter adapter;

		private ReceiptHandler(ListView listView, ChatContentAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.what is the key of the view in mapView whose background is cleared.
			mapView.get(msg.what).setBackground(null);

		}
	}

	private DownloaderHandler downloaderHandler;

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
				// Retry is delegated to messageSend with the same model.
				messageSend.retrySendMessage(model);
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	@Override
	public void onComplete(ChatContentModel chatContent) {
		/** 更新发送完成状态 **/
		if (chatContent.getFromToFlag() == 1
				&& chatContent.getSendflag() == 100) {
			chatContent.setSendflag(0);
			chatDao.updateSendStatus(String.valueOf(chatContent.getId()), 0);
		}
	
			
		// Type 7 content arrives as a file: every line is joined with a trailing "\n", stored as
		// the content, and the file is deleted afterwards even if reading failed.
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
			// Type 1 stores attachment state 1, every other type stores 2.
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
		// Handler codes: 1 complete, 2 progress with the count in arg1, 3 error.
		Message message = downloaderHandler.obtainMessage();
		message.obj = chatContent;
		message.what = 1;
		downloaderHandler.sendMessage(message);

	}

	@Override
	public void onTransferred(int num, ChatContentModel chatContent) {
		Message message = downloaderHandler.obtainMessage();
		message.obj = chatContent;
		message.arg1 = num;
		message.what = 2;
		downloaderHandler.sendMessage(message);

	}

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
		// Audio mode returns to normal before the icon is reset.
		am.setMode(AudioManager.MODE_NORMAL);

		stopVoicePlay();
	}

	@Override
	public void onPlayError(ChatContentModel contentMode) {
		am.setMode(AudioManager.MODE_NORMAL);
		stopVoicePlay();

	}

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
				// Playing a message not flagged 2 also hides its new-voice marker.
				voiceAnimationView
						.setImageResource(R.drawable.chat_voice_left_anim);
				ImageView newVoiceView = (ImageView)view.findViewById(R.id.ivNewFlag);
				newVoiceView.setVisibility(View.GONE);
			}
			// Kept in a field so stopVoicePlay can stop the running animation.
			animationDrawable = (AnimationDrawable) voiceAnimationView
					.getDrawable();
			animationDrawable.start();
		}
	}

	/**
	 * Returns "HH:mm" for today, "MM/dd HH:mm" for earlier this year, and the full "yyyy MM/dd
	 * HH:mm" otherwise; returns an empty string when readTime is zero or negative.
	 */
	private String formatTime(int readTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM/dd HH:mm");
		String date = "";
		if (readTime > 0) {
			// readTime is in seconds and is widened with 1000L before multiplying, since an int
			// product overflows; e.g. 3,000,000 s is 3,000,000,000 ms, above the int maximum.
			date = sdf.format(new Date(readTime * 1000L));
		}
		String resultTime = "";
		int year = 0, month = 0, day = 0;
		int tYear = 0, tMonth = 0, tDay = 0;
		// date stays empty for non-positive readTime, so this guard skips parsing and the result
		// stays empty.
		if (date.indexOf(" ") != -1 && date.indexOf("/") != -1) {

			Calendar instance = Calendar.getInstance();
			tYear = instance.get(Calendar.YEAR);
			tMonth = instance.get(Calendar.MONTH) + 1;
			tDay = instance.get(Calendar.DAY_OF_MONTH);
			// YYYY mm/DD hh:mm
			year = Integer.valueOf(date.substring(0, date.indexOf(" ")));
			month = Integer.valueOf(date.substring(date.indexOf(" ") + 1,
					date.indexOf("/")));
			// Day runs from the slash to the last space, which is the one before the time; the
			// first space follows the year.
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

	public void startConfActivity(String confId) {

		confLongClickSysSuccess = false;
		boolean b = ConferenceDAO.getInstance().isExistConf(confId);
		int state = ConferenceDAO.getInstance().getConfState(confId);
		loading.hideConferenceDialog();
		// A conference that is missing or in state 3 only shows a notice.
		if (!b || state == 3) {
			confLongClickSysSuccess = false;
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.conf_notic),
					Toast.LENGTH_SHORT).show();
		} else {
			// During a long click success is only recorded; no activity is opened.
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
		// Set on every path, marking the sync as finished.
		sysConfEnd = true;
	}

	public void sysSingleRequest(final String confid,
			final NotifyUtil loading) {
		// Stays false until startConfActivity runs.
		sysConfEnd = false;
		app.setConfId(confid);
		loading.showConferenceDialog(null, "正在加载...");
		Memberinfo memberinfo = new Memberinfo();
		memberinfo.setTerminal(1);
		memberinfo.setConferenceId(confid);
		memberinfo.setUserid(ECloudApp
				.i().getLoginInfo().getUserid());
		memberinfo.setT(System.currentTimeMillis() / 1000);
		memberinfo.setMsgid(System.currentTimeMillis() + "");
		memberinfo.setMdkey(Const.getWXmd5(ECloudApp
				.i().getLoginInfo().getUserid(),
				System.currentTimeMillis() / 1000 + ""));
		
		SysUniqueConferenceRequest sysUniqueConferenceRequest = new SysUniqueConferenceRequest(
				(Activity) mContext, memberinfo);
		sysUniqueConferenceRequest.updateMember();

	}

	private boolean isRevoke(ChatContentModel chatContentMode) {
		long beforeMinute = NotifyUtil.getBeforeMinute(chatContentMode
				.getChattime());
		System.out.println("beforeMinute===>>>" + beforeMinute);
		long beforeSecond = NotifyUtil
				.getBeforeSecond(chatContentMode.getChattime());// 秒
		System.out.println("beforeSecond===>>>" + beforeSecond);
		// Without permission 11 a message can never be revoked.
		boolean containsPurview = app.getLoginInfo().containsPurview(11);// 具备撤销权限

		if (containsPurview) {
			SharedPreferences share = getContext().getSharedPreferences(
					getContext().getResources().getString(R.string.packagename), 0);
			int rankRevoke = share.getInt("ranktimestamp", 0);
			if (rankRevoke == 0) {
				// With no stored ranktimestamp the revoke window is 5 minutes; otherwise the
				// stored value is a limit in seconds, e.g. 120 allows revoking for 120 seconds.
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
		String userid = "";
		String t = "";
		String guid = "";

		userid += ECloudApp.i().getLoginInfo().getUserid();
		// Server time plus seconds elapsed on the monotonic clock since it was recorded, so device
		// clock changes do not shift t; e.g. server time 1000 and 30,500 ms elapsed gives 1030.
		t = ECloudApp.i().getServerCurrentTime()
				+ (SystemClock.elapsedRealtime() - ECloudApp
						.i().getElapsedRealtime()) / 1000 + "";
		guid = Encript.getGUID();

		String key = "SIGNING_KEY_PLACEHOLDER";

		// The digest covers userid, t, guid and key in this order; changing the order or the case
		// of the result changes mdkey.
		String signSource = userid + t + guid + key;

		String mdkey = Encript.md5(signSource).toLowerCase();

		// Each part starts with "&", so the suffix is meant to be appended to a URL that already
		// has a query string.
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

		@Override
		public boolean onTouchEvent(TextView textView, Spannable spannable,
				MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				// Down remembers the touched link, moving off it cancels it, and up or cancel
				// fires the click only if it is still pressed.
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
					// The click reaches the link only while a span is still pressed, so at most
					// once per gesture.
					super.onTouchEvent(textView, spannable, event);
				}
				mPressedSpan = null;
				Selection.removeSelection(spannable);
			}
			// Every event is consumed, including touches that hit no link.
			return true;
		}

		private MyURLSpan getPressedSpan(TextView textView,
				Spannable spannable, MotionEvent event) {

			int x = (int) event.getX();
			int y = (int) event.getY();

			// Touch point is turned into layout coordinates by removing padding and adding the
			// scroll offset.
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
				// When spans overlap, only the first one found is used.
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
		// The extension keeps its dot and is lowercased, e.g. "a.TXT" gives ".txt"; a dot that is
		// first or last gives "".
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
			// available() is taken as the file size.
			size = fis.available();
		} else {
			// A missing file is created empty and the size is 0.
			file.createNewFile();
		}
		return size;
	}

	private String statuToString(int no) {
		// Codes outside 0, 1, 2, 4 and 9 map to null.
		return no == 0 ? "已发送_0" : no == 1 ? "未发送_1" : no == 2 ? "发送失败_2"
				: no == 4 ? "内容上传中_4" : no == 9 ? "发送无效，用户虚拟组发送消息时_9"
						: null;
	}

}
