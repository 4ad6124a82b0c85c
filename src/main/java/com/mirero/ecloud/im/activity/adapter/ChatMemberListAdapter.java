/*
 * Shows chat or conference members, mixing real members with control cells chosen by item type: 1
 * is an add button, 2 a delete button, 3 a blank cell, and 4 and 5 use their own layouts. A member
 * cell gets a name, an avatar from a soft-reference cache or disk, and a status badge. When the
 * logged-in user is the creator, members flagged 0 by the conference DAO are masked.
 * setDeleteStatus toggles the delete badges, and onDestory recycles the cached avatars.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.store.ConferenceDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.AlbumDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChatMemberListAdapter extends ArrayAdapter<ChatMemberModel> { 

	private LayoutInflater mInflater;
	/**
	 * Rounded avatars keyed by user id. Soft references can be cleared by the GC, so a lookup may
	 * yield null, and the code then reads from disk.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	private boolean isDeleteStatus = false;
	/**
	 * fromTag 1 or 2 hides the status badge; 1 also colors the logged-in user's name.
	 */
	private int fromTag;

	/**
	 * 0 means no creator highlighting and no creator check against a real id.
	 */
	private int creatorId = 0;

	private String confId = "";

	/**
	 * Replaced on every bind of a type-0 member by queryMBInfo(confId). It maps a user id to 0
	 * (masked) or 1 (unmasked).
	 */
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

	private Context context;
	
	public ChatMemberListAdapter(Context context,
			List<ChatMemberModel> objects) {
		super(context, 0, objects);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ChatMemberListAdapter(Context context,
			List<ChatMemberModel> objects,int eventtag) {
		super(context, 0, objects);
		this.fromTag = eventtag;
		this.context =context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ChatMemberListAdapter(Context context,
			List<ChatMemberModel> objects, int mcreatorId, String confId,
			int eventtag) {
		super(context, 0, objects);
		this.context = context;
		creatorId = mcreatorId;
		this.confId = confId;
		this.fromTag = eventtag;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only stores the flag, so rows change only after the list is redrawn, for example with
	 * notifyDataSetChanged.
	 */
	public void setDeleteStatus(boolean isDeleteStatus) {
		this.isDeleteStatus = isDeleteStatus;
	}

	 @Override
	 public int getItemViewType(int position) {
		 ChatMemberModel m = getItem(position);
		 // Types 4 and 5 get their own view type, so they are never recycled into holder rows;
		 // getViewTypeCount must stay at 2 to cover both.
		 if(m.getItemtype() == 4 || m.getItemtype() == 5){
			 return 1;
		 }else{
			 return 0;
		 }
	 }
	 @Override
	 public int getViewTypeCount() {
		 return 2;
	 }


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatMemberModel m = getItem(position);
		int type = getItemViewType(position);
		if (type == 0) {
			ChatMemberHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.im_chat_members_item, null);
				holder = new ChatMemberHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChatMemberHolder) convertView.getTag();
			}
			// Each branch sets every visibility it depends on, because convertView may have shown
			// a different item type before.
			if (m.getItemtype() == 1) {// 成员添加
				holder.tvMask.setVisibility(View.GONE);
				holder.leaveico.setVisibility(View.GONE);
				holder.ivDeleteIco.setVisibility(View.GONE);

				holder.icon.setImageResource(R.drawable.im_member_add_button_selector);
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setText("");

			} else if (m.getItemtype() == 2) {// 删除
				holder.tvMask.setVisibility(View.GONE);
				holder.leaveico.setVisibility(View.GONE);
				holder.ivDeleteIco.setVisibility(View.GONE);
				
				// In delete mode the delete button hides itself and the member badges show
				// instead.
				if(isDeleteStatus){
					holder.icon.setVisibility(View.GONE);
				}else{
					holder.icon.setVisibility(View.VISIBLE);
				}
				
				holder.icon
						.setImageResource(R.drawable.im_member_del_button_selector);
				
				holder.title.setText("");

			} else if(m.getItemtype() == 3){
				holder.tvMask.setVisibility(View.GONE);
				holder.leaveico.setVisibility(View.GONE);
				holder.ivDeleteIco.setVisibility(View.GONE);
				holder.ivEditIcon.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
				holder.title.setText("");
				
			}else {
				holder.tvMask.setVisibility(View.GONE);
				
				if(isDeleteStatus){
					holder.ivDeleteIco.setVisibility(View.VISIBLE);
				}else{
					holder.ivDeleteIco.setVisibility(View.GONE);
				}
				
				holder.icon.setVisibility(View.VISIBLE);
				showNameText(m, holder);
				showUserAlbum(m, holder);
				// Masking applies only to type-0 members and only when the logged-in user is the
				// creator. The creator is never masked, flag 0 masks and dims the name, and flag 1
				// unmasks and turns the name black.
				if (m.getItemtype() == 0) {
					map = ConferenceDAO.getInstance().queryMBInfo(confId);
					if (ECloudApp.getAppInstance().getLoginInfo()
							.getUserid() == creatorId) {
						for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
							if (m.getUserid() == entry.getKey()) {
								if (entry.getKey() == creatorId) {
									holder.tvMask.setVisibility(View.GONE);
								} else if (map.get(m.getUserid()) == 0) {// 关闭
									holder.tvMask.setVisibility(View.VISIBLE);
									holder.title.setTextColor(context
											.getResources().getColor(
													R.color.maskMettingName));
								} else if (map.get(m.getUserid()) == 1) {
									holder.tvMask.setVisibility(View.GONE);
									holder.title.setTextColor(context
											.getResources().getColor(
													R.color.black));
								}
							}
						}
					}
				}
			}
			// Runs after showNameText set gray, so these colors win. The creator color is applied
			// last.
			if (fromTag == 1) {
				if (m.getUserid() == ECloudApp.getAppInstance()
						.getLoginInfo().getUserid()) {
					holder.title.setTextColor(context.getResources().getColor(
							R.color.creatorname));
				}
			}
			if (creatorId != 0 && m.getUserid() == creatorId) {// 改变会议创建者名字的颜色
				holder.title.setTextColor(context.getResources().getColor(R.color.creatorname));
			}
			
		} else {
			// Type-1 rows are inflated fresh on every call. getItemViewType sends only items 4 and
			// 5 here.
			convertView = null;
			if(m.getItemtype() == 4){
				convertView =  mInflater.inflate(R.layout.im_chat_members_item_down,null);
			}else if(m.getItemtype() == 5){
				convertView =  mInflater.inflate(R.layout.im_chat_members_item_up,null);
			}
		}
		return convertView;
	}

	/**
	 * 显示人名
	 */
	@SuppressLint("ResourceAsColor")
	private void showNameText(ChatMemberModel m, ChatMemberHolder holder) {
		ECloudApp.getAppInstance().getUserOnLineType(m.getUserid());
		holder.title.setTextColor(context.getResources()
				.getColor(R.color.search_gray));
		holder.title.setText(m.getUsername());
	}

	/**
	 * 显示头像
	 */
	private void showUserAlbum(ChatMemberModel m, ChatMemberHolder holder) {
		int userid = m.getUserid();
		int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(
				userid);
		int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(
				userid);
		int logintype = m.getState();
		// logintype 1手机在线，2无线在线，3pc在线
		int onlinetype = ECloudApp.getAppInstance().getUserOnLineType(
				m.getUserid());

		// With no local update time and no stored album, the cell shows the default status icon
		// and asks for user info with flag 0.
		if (localalbumtime == 0 && "".equals(FileHelper.getAlbum(userid))) {// 从来没有过照片
			int resid = ImageUtil.getUserStatusRes(userid, m.getSex());
			holder.icon.setImageResource(resid);
			ECloudApp.getAppInstance().getUserInfo(m.getUserid(), 0);

		} else {
			Bitmap b = null;
			// When the server time is newer, a cached bitmap is used once and evicted, a disk read
			// is not cached, and getUserInfo is called with 1 to refresh.
			if (seralbumtime > localalbumtime) {// 更新版本的话
				if (imageCache.containsKey(userid)) {
					SoftReference<Bitmap> temp = imageCache.get(userid);
					b = temp.get();
					imageCache.remove(userid);
					holder.icon.setImageBitmap(b);
				}
				if (b == null) {
					b = FileHelper.readUserAlbum(m.getUserid(),
							90, 120,
							1);
					if (b != null) {
						b = ImageUtil.toRoundCorner(b,
								10.0F);
						holder.icon.setImageBitmap(b);
					}
				}
				if (b == null) {
					int resid = ImageUtil.getUserStatusRes(userid, m.getSex());
					holder.icon.setImageResource(resid);
				}
				ECloudApp.getAppInstance().getUserInfo(m.getUserid(), 1);
			} else {
				// When the avatar is up to date, the cache is tried first. Otherwise the file is
				// read at 90 by 120, rounded with radius 10, cached and shown.
				if (imageCache.containsKey(userid)) {
					SoftReference<Bitmap> temp = imageCache.get(userid);
					b = temp.get();
					holder.icon.setImageBitmap(b);
				}
				if (b == null) {
					b = FileHelper.readUserAlbum(m.getUserid(),
							90, 120,
							1);
					if (b != null) {
						b = ImageUtil.toRoundCorner(b,
								10.0F);
						imageCache.put(m.getUserid(),
								new SoftReference<Bitmap>(b));
						holder.icon.setImageBitmap(b);
					}
				}
				if (b == null) {
					int resid = ImageUtil.getUserStatusRes(userid, m.getSex());
					holder.icon.setImageResource(resid);
				}
			}
		}
		// Badge rules: online type 0 or 3 shows offline, and 2 shows leave. Otherwise state 1 or 2
		// shows the phone badge, 3 shows the pc badge, and anything else hides the badge.
		if (fromTag == 1 || fromTag == 2) {
			holder.leaveico.setVisibility(View.GONE);
		} 
		else {
			if (onlinetype == 0
					|| onlinetype == 3) {
				holder.leaveico.setVisibility(View.VISIBLE);
				holder.leaveico.setImageResource(R.drawable.state_offline);
			} else if (onlinetype == 2) { // 挂起
				holder.leaveico.setVisibility(View.VISIBLE);
				holder.leaveico.setImageResource(R.drawable.state_leave);
			} else {
				// logintype 1手机在线
				if (logintype == 1 || logintype == 2) {
					holder.leaveico.setImageResource(R.drawable.state_phone);
					holder.leaveico.setVisibility(View.VISIBLE);
				}
				// logintype 3 pc 在线
				else if (logintype == 3) {
					holder.leaveico.setImageResource(R.drawable.state_pc);
					holder.leaveico.setVisibility(View.VISIBLE);
				} else {
					holder.leaveico.setVisibility(View.GONE);
				}
			}
		} 
	}
	/**
	 * 清楚图片缓存
	 */
	public void onDestory() {
		// Recycles every bitmap still alive, then empties the cache. Rows must not keep showing
		// these bitmaps after this.
		for (SoftReference<Bitmap> reference : imageCache.values()) {
			Bitmap b = reference.get();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		System.gc();
		imageCache.clear();
	}

	/**
	 * Any message triggers a full redraw of the adapter.
	 */
	static class UpdateAlbumHandler extends Handler {
		private ChatMemberListAdapter adapter;

		public UpdateAlbumHandler(ChatMemberListAdapter adapter) {
			this.adapter = adapter;
		}

		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Download worker. The downloading set stops one user from being queued twice, and ids stay in
	 * it after their download ends.
	 */
	private class DownLoadUserAlbum extends Thread {
		private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();
		private boolean isRunning;
		private AlbumDownLoad albumDownLoad = new AlbumDownLoad(getContext());
		private HashSet<Integer> downloading = new HashSet<Integer>();
		private OrganizationDAO dao = OrganizationDAO.getInstance();

		public DownLoadUserAlbum() {
		}

		public void run() {
			Log.v("ChatMemberListAdapter", "下载用户头像");
			isRunning = true;
			// Drains the queue and stops when it is empty or stopRun clears isRunning.
			while (isRunning) {
				ChatMemberModel mode = null;
				synchronized (queue) {
					if (queue.isEmpty())
						break;
					mode = queue.remove(0);
				}
				boolean isDone = albumDownLoad.download(ECloudApp
						.getAppInstance().getLoginInfo().getUserid(), mode
						.getUserid(), 1);
				// On success, the member's album field is parsed as an int and saved as the local
				// update time. showUserAlbum compares that time with the server's.
				if (isDone) {
					dao.saveAlbumUpdateTime(mode.getUserid(),
							Integer.parseInt(mode.getAlbum()));
				}
			}
			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}

		public void notifyRun(ChatMemberModel user) {
			synchronized (queue) {
				if (!downloading.contains(user.getUserid())) {
					downloading.add(user.getUserid());
					queue.add(user);
					queue.notify();
				}
			}
		}

		public boolean isRunning() {
			return isRunning;
		}

		public void stopRun() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}
}
