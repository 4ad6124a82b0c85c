/*
 * Binds chat members to list rows that show a name, an avatar and a status badge. getView reuses
 * row views through a holder kept in the view tag, then calls showUserAlbum, which takes the
 * avatar from a soft-reference cache, the album file or a default resource. When the server's
 * album time is newer than the local one, the member is queued on a background thread. That thread
 * downloads each queued avatar, saves the new update time and, after any success, posts to a
 * handler that clears the cache and refreshes the list so the new files are read. onDestory
 * recycles the cached bitmaps and stops the worker.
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

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ChatReplyAdapter extends ArrayAdapter<ChatMemberModel> {
	/**
	 * Keyed by user id. The GC may clear a soft reference under memory pressure; get() then
	 * returns null and the avatar is read from its file again.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	private LayoutInflater mInflater;
	private DownLoadUserAlbum downLoadUserAlbum;
	private Context context;
	private UpdateAlbumHandler updateAlbumHandler;

	public ChatReplyAdapter(Context context, List<ChatMemberModel> objects) {
		super(context, 0, objects);
		this.context = context;
		mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The no-argument Handler constructor binds to the looper of the calling thread, so the
		// adapter must be built on a thread that has one; handleMessage then runs there.
		updateAlbumHandler = new UpdateAlbumHandler(this);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMemberModel memberModel = getItem(position);
		GroupUserHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_reply_item, null);
			holder = new GroupUserHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupUserHolder) convertView.getTag();
		}
		// 是否显示手机
		holder.getMobileIcon().setVisibility(8);
		showNameText(memberModel, holder);
		showUserAlbum(memberModel, holder.getUserIcon(), holder.getMobileIcon());
		return convertView;

	}
	@SuppressLint("ResourceAsColor")
	private void showNameText(final ChatMemberModel model, final GroupUserHolder holder) {
		final int state = model.getState();
		
		holder.getUserName().setText(model.getUsername());
		
	}
	public void showUserAlbum(final ChatMemberModel model, ImageView userIcon, ImageView mobileIcon){
		final int userid = model.getUserid();
		final int localalbumtime = OrganizationDAO.getInstance().getAlbumUpdateTime(userid);
		final int seralbumtime = OrganizationDAO.getInstance().getSerAlbumUpdateTime(userid);
		final int logintype = model.getState();
		final int onlinetype = ECloudApp.i().getUserOnLineType(userid);
		//先在本地，如果没有就直接用人的图片
		if(localalbumtime==0 && "".equals(FileHelper.getAlbum(userid))){
			int resid = ImageUtil.getUserStatusRes(userid,model.getSex());
			userIcon.setImageResource(resid);
		} else {
			Bitmap bitmap = null;
			if(imageCache.containsKey(userid)){
				SoftReference<Bitmap> softReference = imageCache.get(userid);
				bitmap = softReference.get();
				// The cached bitmap is shown at once; if it is non-null it is replaced below by
				// its grayed, rounded form.
				userIcon.setImageBitmap(bitmap);
			}
			
			if(bitmap==null){
				bitmap = FileHelper.readUserAlbum(userid,90,120,1);//这个人的照片
				if(bitmap!=null){
					imageCache.put(userid, new SoftReference<Bitmap>(bitmap));
				}
			}
			
			// Reached when the cache and the file both gave nothing, for example when the file is
			// missing although an update time is stored.
			if(bitmap==null){
				int resid = ImageUtil.getUserStatusRes(userid,model.getSex());
				userIcon.setImageResource(resid);
			} else {
				//离线时头像置灰
				if(onlinetype==0  || onlinetype==3 ){
					bitmap = ImageUtil.getGray(bitmap);
				} 
				bitmap = ImageUtil.toRoundCorner(bitmap,10);
				userIcon.setImageBitmap(bitmap);
			}
		}
		
		//服务器上有更新的头像时下载
		if(seralbumtime>0&&FileHelper.isSDCardMounted()){
			// Example: a local time of 100 and a server time of 150 queue a download. Equal times
			// of 100 queue nothing unless the album path is empty.
			if(seralbumtime>localalbumtime||"".equals(FileHelper.getAlbum(userid))){
				boolean startWorker = false;
				// A running worker takes further members from its queue. A finished Thread cannot
				// be started again, so a new one is made.
				if(downLoadUserAlbum==null||!downLoadUserAlbum.isRunning()){
					downLoadUserAlbum = new DownLoadUserAlbum();
					startWorker = true;
				}
				// The server time travels as a string in the album field; the worker parses it
				// back and stores it as the local update time.
				model.setAlbum(""+seralbumtime);
				// The member is queued before start(), so the new worker finds a non-empty queue
				// and does not exit at once.
				downLoadUserAlbum.notifyRun(model);
				if(startWorker){
					downLoadUserAlbum.start();
				}
			}
		}
		
		//小玩头像
		if(model.getUserid() == Integer.valueOf("999996").intValue()){
			Bitmap album = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),R.drawable.xiaowan);
			album = ImageUtil.toRoundCorner(album,10);
			userIcon.setImageBitmap(album);
		}
		
		//在线状态图标
		if(onlinetype==0 ||onlinetype==3){
			mobileIcon.setVisibility(View.VISIBLE);
			mobileIcon.setImageResource(R.drawable.state_offline);
		} else if(onlinetype==2){
			mobileIcon.setVisibility(View.VISIBLE);
			mobileIcon.setImageResource(R.drawable.state_leave);
		}else {
			if(logintype==1 || logintype==2){
				mobileIcon.setImageResource(R.drawable.state_phone);
				mobileIcon.setVisibility(View.VISIBLE);
			} else if(logintype==3){
				mobileIcon.setImageResource(R.drawable.state_pc);
				mobileIcon.setVisibility(View.VISIBLE);
			}
		}
		// 特殊账号不显示状态图标
		if (model.getUserid() == Integer.valueOf("999996").intValue()
				|| model.getUserid() == Integer.valueOf("490000").intValue()) {
			mobileIcon.setVisibility(8);
		}
	}
	public void onDestory(){
		//回收掉内存图片
		for(SoftReference<Bitmap> softReference: imageCache.values()){
			Bitmap bitmap = softReference.get();
			if(bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		} 
		System.gc();
		imageCache.clear();
		
		// stopRun only ends the loop after the current download; dropping the reference makes the
		// next showUserAlbum call start a fresh worker.
		if(downLoadUserAlbum!=null){
			downLoadUserAlbum.stopRun();
		}
		downLoadUserAlbum = null;
		
	}
	/**
	 * Opens the contact detail screen for the member, but only if the organization store has short
	 * info for that id. Each exit path calls onClickEventExit, so it stays paired with the enter
	 * call.
	 */
	private class AlbumClick implements View.OnClickListener{
		private ChatMemberModel memberModel;
		
		public AlbumClick(ChatMemberModel memberModel){
			this.memberModel = memberModel;
		}
		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			if(OrganizationDAO.getInstance().getUserShortInfo(memberModel.getUserid())==null) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}

			Intent intent = new Intent(context,ContactViewActivity.class);
			intent.putExtra("userid",Integer.valueOf(memberModel.getUserid()));
			intent.putExtra("from_tag","from_chat");
			context.startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();

			
		}
		
	}
	/**
	 * Any message clears the whole cache and refreshes the list, so every visible avatar is read
	 * again from its possibly new file.
	 */
	static class UpdateAlbumHandler extends Handler{
		private ChatReplyAdapter adapter;
		
		public UpdateAlbumHandler(ChatReplyAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public void handleMessage(Message msg) {
			adapter.imageCache.clear();
			adapter.notifyDataSetChanged();
		}
		
	}
	private class DownLoadUserAlbum extends Thread{
		/**
		 * The check for an empty queue and the removal run together under the queue's lock, so
		 * notifyRun cannot add an item between them unseen.
		 */
		private Vector<ChatMemberModel> queue = new Vector<ChatMemberModel>();
		private AlbumDownLoad albumDownLoad= new AlbumDownLoad(getContext());
		private boolean isRunning;
		/**
		 * Ids are added but never removed, so each user is queued at most once in one worker's
		 * lifetime. A new worker starts with an empty set.
		 */
		private HashSet<Integer> downloading = new HashSet<Integer>();//已经在下载用户
		private OrganizationDAO dao  = OrganizationDAO.getInstance();
		
		public void run(){
			Log.v("ChatMemberListAdapter", "下载用户头像");
			
			isRunning = true;
			boolean anyDone = false;
			// The loop ends when the queue is empty or when stopRun clears the flag.
			while(isRunning){
				ChatMemberModel mode;
				synchronized (queue) {
					if(queue.isEmpty()){
						isRunning = false;
						break;
					}
					mode=queue.remove(0);
				}
				boolean isDone = albumDownLoad.download(ECloudApp.i().getLoginInfo().getUserid(), mode.getUserid(),1);
				if(isDone){
					// Once the server time is saved as the local time, showUserAlbum's check no
					// longer queues this user unless the album path is empty.
					dao.saveAlbumUpdateTime(mode.getUserid(), Integer.parseInt(mode.getAlbum()));
					anyDone = true;
				}
			}
			// Sent once when the loop ends, if a download succeeded, so the list rereads the new
			// files. A refresh after a failure would queue the same user again at once, without end.
			if(anyDone){
				updateAlbumHandler.sendEmptyMessage(0);
			}
			Log.v("ChatMemberListAdapter", "结束下载用户头像");
		}
		
		public void notifyRun(ChatMemberModel user){
			synchronized (queue) {
				if(!downloading.contains(user.getUserid())){
					downloading.add(user.getUserid());
					queue.add(user);
					queue.notify();
				}
			}
		}
		
		public boolean isRunning(){
			return isRunning;
		}
		
		public void stopRun(){
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
		
	}

}
