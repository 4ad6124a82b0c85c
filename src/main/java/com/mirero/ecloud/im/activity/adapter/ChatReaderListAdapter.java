/*
 * Binds a list of chat members to rows that show a name, a formatted time and an avatar, and opens
 * the member's contact page when the avatar area is tapped. getView fills each recycled row
 * through showNameText, showUserAlbum and showTimeText. showUserAlbum draws the avatar from a
 * soft-reference cache or the stored file, and hands members whose server avatar time is newer
 * than the local one to a single background download thread. That thread saves the new album time,
 * then posts to a handler whose notifyDataSetChanged makes the list bind its rows again. onDestory
 * recycles cached bitmaps and stops the downloader.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.adapter.holder.GroupUserHolder;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.AlbumDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ChatReaderListAdapter extends ArrayAdapter<ChatMemberModel> {
	private Context context;
	private DownLoadUserAlbum downLoadUserAlbum;
	/**
	 * Avatars keyed by user id; once the VM clears a soft reference, showUserAlbum reads the file
	 * again.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	private LayoutInflater mInflater;
	private UpdateAlbumHandler updateAlbumHandler;
	/**
	 * formatTime splits on this pattern's dashes and single space, so both must keep the same
	 * layout.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public ChatReaderListAdapter(Context context, List<ChatMemberModel> objects) {
		super(context, 0, objects);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Handler() binds to the looper of the constructing thread, so the adapter must be built
		// on the UI thread for notifyDataSetChanged to run there.
		updateAlbumHandler = new UpdateAlbumHandler(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMemberModel memberModel = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_reader_item, null);
			GroupUserHolder holder = new GroupUserHolder(convertView);
			convertView.setTag(holder);
		}

		GroupUserHolder holder = (GroupUserHolder) convertView.getTag();

		// Recycled rows may still show the previous member's badge; showUserAlbum only ever makes
		// it visible.
		holder.getMobileIcon().setVisibility(View.GONE);
		showNameText(memberModel, holder);
		showUserAlbum(memberModel, holder.getUserIcon(), holder.getMobileIcon());
		showTimeText(memberModel, holder);
		// A new listener on each bind keeps the tap tied to the member now shown in this recycled
		// row.
		holder.getUserIconBg().setOnClickListener(new AlbumClick(memberModel));
		return convertView;
	}

	private void showTimeText(ChatMemberModel model, GroupUserHolder holder) {
		// Time is in seconds since the epoch; zero or negative hides the label.
		if (model.getTime() > 0) {
			// The cast to long comes before the multiply: 1,700,000,000 seconds times 1000 would
			// overflow int.
			String time = sdf.format(new Date(((long) model.getTime()) * 1000));
			time = formatTime(time);
			holder.getUserSign().setText(time);
			holder.getUserSign().setVisibility(View.VISIBLE);
		} else {
			holder.getUserSign().setVisibility(View.GONE);
		}
	}

	/**
	 * Input is "yyyy-MM-dd HH:mm". The result is the today or yesterday label plus HH:mm, "MM-dd
	 * HH:mm" for an earlier day this year, or the whole input for another year. Input lacking a
	 * dash or space gives "".
	 */
	private String formatTime(String date) {
		String resultTime = "";
		if (date.indexOf("-") == -1) {
			return resultTime;
		}
		if (date.indexOf(" ") == -1) {
			return resultTime;
		}
		Calendar instance = Calendar.getInstance();

		int tYear = instance.get(Calendar.YEAR);
		int tMonth = instance.get(Calendar.MONTH) + 1;
		int tDay = instance.get(Calendar.DAY_OF_MONTH);

		// The year is the text before the first dash, the month lies between the first and last
		// dash, and the day between the last dash and the space.
		int year = Integer.valueOf(date.substring(0, date.indexOf("-")));
		int month = Integer.valueOf(date.substring(date.indexOf("-") + 1, date
				.lastIndexOf("-")));
		int day = Integer.valueOf(date.substring(date.lastIndexOf("-") + 1,
				date.indexOf(" ")));

		String time = date.substring(date.indexOf(" ") + 1);

		if (tYear == year && tMonth == month && tDay == day) {
			resultTime = ECloudApp.getAppInstance().getResources().getString(R.string.today) + time;
		} else if (tYear == year && tMonth == month && tDay == day + 1) {
			resultTime = ECloudApp.getAppInstance().getResources().getString(R.string.yesterday) + time;
		} else if (tYear == year) {
			// Cuts off the year and its dash, keeping "MM-dd HH:mm".
			resultTime = date.substring(date.indexOf("-") + 1);
		} else {
			resultTime = date;
		}

		return resultTime;
	}

    @SuppressLint("ResourceAsColor")
    private void showNameText(ChatMemberModel model, GroupUserHolder holder) {
        model.getState().intValue();
        holder.getUserName().setText(model.getUsername());
    }

	public void showUserAlbum(ChatMemberModel model, ImageView userIcon,
			ImageView mobileIcon) {
		Bitmap bitmap = null;
		int userid = model.getUserid();
		int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(
				userid);
		int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(
				userid);
		int logintype = model.getState();
		int onlinetype = ECloudApp.getAppInstance().getUserOnLineType(userid);
		// With no album time and no file, the default status image for the user's sex is shown,
		// with no cache or file read.
		if (localalbumtime == 0
				&& "".equals(FileHelper.getAlbum(userid))) {
			int resid = ImageUtil.getUserStatusRes(userid, model.getSex());
			userIcon.setImageResource(resid);
		} else {
			// A cleared soft reference yields null here, which falls through to reading the file.
			if (imageCache.containsKey(userid)) {
				SoftReference<Bitmap> softReference = imageCache.get(userid);
				bitmap = softReference.get();
				userIcon.setImageBitmap(bitmap);
			}
			if (bitmap == null) {
				// The cache holds the unprocessed bitmap, so graying and corner rounding run again
				// on each bind.
				bitmap = FileHelper.readUserAlbum(userid, 90, 120, 1);
				if (bitmap != null) {
					imageCache.put(userid,
							new SoftReference<Bitmap>(bitmap));
				}
			}
			if (bitmap == null) {
				int resid = ImageUtil.getUserStatusRes(userid, model.getSex());
				userIcon.setImageResource(resid);
			} else {
				// Online types 0 and 3 draw the avatar in grayscale.
				if (onlinetype == 0 || onlinetype == 3) {
					bitmap = ImageUtil.getGray(bitmap);
				}
				bitmap = ImageUtil.toRoundCorner(bitmap, 10.0f);
				userIcon.setImageBitmap(bitmap);
			}
		}
		// A download is queued when the server has a positive time, the SD card is mounted, and
		// the server time is newer or no local file exists.
		if (seralbumtime > 0 && FileHelper.isSDCardMounted()
				&& (seralbumtime > localalbumtime||"".equals(FileHelper.getAlbum(userid)))) {
			boolean startWorker = false;
			// A Thread cannot be started twice, so a finished worker is replaced rather than
			// restarted.
			if (downLoadUserAlbum == null || !downLoadUserAlbum.isRunning()) {
				downLoadUserAlbum = new DownLoadUserAlbum();
				startWorker = true;
			}
			// The album field carries the server time as text; the worker parses it and stores it
			// as the local time after a successful download.
			model.setAlbum("" + seralbumtime);
			// Queuing before start means a new worker's first check finds the queue non-empty.
			downLoadUserAlbum.notifyRun(model);
			if (startWorker) {
				downLoadUserAlbum.start();
			}
		}

		// Online type 2 takes precedence and sets the leave picture. Login type 1 or 2 sets the
		// phone picture.
		if (onlinetype == 2) {
			mobileIcon.setVisibility(View.VISIBLE);
			mobileIcon.setImageResource(R.drawable.state_leave);
		} else if (logintype == 1 || logintype == 2) {
			mobileIcon.setVisibility(View.VISIBLE);
			mobileIcon.setImageResource(R.drawable.state_phone);
		}
	}

	public void onDestory() {
		Collection<SoftReference<Bitmap>> values = imageCache.values();
		Bitmap temp;
		for (SoftReference<Bitmap> softReference : values) {
			temp = softReference.get();
			if (temp != null && !temp.isRecycled()) {
				temp.recycle();
			}
		}
		System.gc();
		imageCache.clear();
		if (downLoadUserAlbum != null) {
			downLoadUserAlbum.stopRun();
		}
		// Clearing the reference makes the next showUserAlbum create a fresh worker.
		downLoadUserAlbum = null;
	}

	/**
	 * Drains queued members one at a time. It ends when the queue is empty or stopRun is called,
	 * then posts a single refresh if any download succeeded.
	 */
	private class DownLoadUserAlbum extends Thread {

		/**
		 * Written by run and stopRun and read from the UI thread through isRunning(), so it is
		 * volatile.
		 */
		private volatile boolean isRunning;
		private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();
		private AlbumDownLoad albumDownLoad = new AlbumDownLoad(getContext());
		/**
		 * User ids ever queued on this worker; ids are never removed, so each user is queued at
		 * most once per worker.
		 */
		private HashSet<Integer> downloading = new HashSet<Integer>();
		private OrganizationDAO dao = OrganizationDAO.getInstance();

		public DownLoadUserAlbum() {
		}

		@Override
		public void run() {
			Log.v("ChatMemberListAdapter", "下载用户头像");
			this.isRunning = true;
			boolean anyDone = false;
			while (isRunning) {
				ChatMemberModel mode;
				synchronized (queue) {
					// The emptiness check and the exit flag are set together under the queue lock
					// that notifyRun also takes.
					if (queue.isEmpty()) {
						isRunning = false;
						break;
					}
					mode = queue.remove(0);
				}
				boolean isDone = albumDownLoad.download(ECloudApp.getAppInstance().getLoginInfo().getUserid(), mode
						.getUserid(), 1);
				if (isDone) {
					// Saving the server time as the local time makes the next bind's server-newer
					// test false for this user.
					dao.saveAlbumUpdateTime(mode.getUserid(), Integer
							.parseInt(mode.getAlbum()));
					anyDone = true;
				}
			}
			// Only a new file needs a refresh. A refresh after a failure would queue the same
			// user again at once, in a new worker, without end.
			if (anyDone) {
				updateAlbumHandler.sendEmptyMessage(0);
			}
			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}

		/**
		 * Members whose user id was already queued on this worker are ignored.
		 */
		public void notifyRun(ChatMemberModel user) {
			synchronized (queue) {
				if (!this.downloading.contains(user.getUserid())) {
					downloading.add(user.getUserid());
					queue.add(user);
					queue.notify();
				}
			}
		}

		public boolean isRunning() {
			return isRunning;
		}

		/**
		 * The loop checks the flag only between downloads, so one in progress finishes first.
		 */
		public void stopRun() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}

	/**
	 * Static and holding the adapter explicitly, instead of being an inner class with an implicit
	 * outer reference.
	 */
	static class UpdateAlbumHandler extends Handler {
		private ChatReaderListAdapter adapter;

		public UpdateAlbumHandler(ChatReaderListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}

	private class AlbumClick implements View.OnClickListener {

		private ChatMemberModel memberModel;

		public AlbumClick(ChatMemberModel memberModel) {
			this.memberModel = memberModel;
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
		    // With no short info stored for the user, the tap does nothing; the trace exit call is
		    // made on both paths.
		    if(OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid())==null){
		    	NBSEventTraceEngine.onClickEventExit();
		    	return;
		    }
			Intent intent = new Intent(context, ContactViewActivity.class);
			intent.putExtra("userid", memberModel.getUserid());
			intent.putExtra("from_tag", "from_chat");
			context.startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}

	}

}
