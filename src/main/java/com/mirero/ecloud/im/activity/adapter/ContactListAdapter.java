/*
 * Renders a contact list with two kinds of row: type 1 elements become fold-aware group headers,
 * and types 2, 3 and 5 become item rows. Other types get no binding. Type 3 person rows show a
 * signature, an avatar from a soft-reference cache, the file or a default, a status badge, and a
 * clickable avatar that opens the contact screen. Types 2 and 5 show fixed group icons. onDestroy
 * recycles the cached bitmaps.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.im.activity.GroupElement;
import com.mirero.ecloud.im.activity.adapter.holder.ContactGroupHolder;
import com.mirero.ecloud.im.activity.adapter.holder.ContactItemHolder;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ContactListAdapter extends ArrayAdapter<GroupElement> {
	private LayoutInflater mInflater;
	private OrganizationDAO dao;
	/**
	 * Keyed by user id. A cleared soft reference gives null, and the avatar is then read from its
	 * file again.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> imageCache ;
	
	public ContactListAdapter(Context context, ArrayList<GroupElement> elements) {
		super(context, 0, elements);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dao = OrganizationDAO.getInstance();
		imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		GroupElement element = getItem(position);
		if (element.getType() == 3 || element.getType() == 5 || element.getType() == 2) {
			type = 1;
		}else if(element.getType() == 1){
			type = 2;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int flag = getItemViewType(position);
		if (flag != 0){
			ContactItemHolder itemHolder = null;
			ContactGroupHolder groupHolder = null;
			// Recycling is separated by view type, so a reused view's tag always holds the holder
			// kind for this flag.
			if (convertView == null) {
				if (flag == 1) {
					convertView = mInflater.inflate(R.layout.im_contact_item, null);
					itemHolder = new ContactItemHolder(convertView);
					convertView.setTag(itemHolder);
				}else if (flag == 2){
					convertView = mInflater.inflate(R.layout.im_contact_group,null);
					groupHolder = new ContactGroupHolder(convertView);
					convertView.setTag(groupHolder);
				}
			}else{
				if (flag == 1) {
					itemHolder = (ContactItemHolder) convertView.getTag();
				}else if (flag == 2){
					groupHolder = (ContactGroupHolder) convertView.getTag();
				}
			}
			GroupElement contact = getItem(position);
			if (flag == 1) {				
				itemHolder.getItemName().setText(contact.getTitle());
				if (contact.getType() == 3 ) {
					String sign = contact.getSign();
					if (!TextUtils.isEmpty(sign)) {
						itemHolder.getItemSign().setText(sign);
						itemHolder.getItemSign().setVisibility(View.VISIBLE);						
					}else{
						itemHolder.getItemSign().setVisibility(View.GONE);
					}
					// The id is kept as a string; a value that is not numeric makes
					// Integer.valueOf throw NumberFormatException.
					int userid = Integer.valueOf(contact.getId());
					int sex = contact.getSex();
					showUserAlbum(userid,sex,itemHolder);
					itemHolder.getItemIconBg().setVisibility(View.VISIBLE);
					// The id string in the tag is what viewContactOnClick parses back into a user
					// id.
					itemHolder.getItemIconBg().setTag(contact.getId());
					itemHolder.getItemIconBg().setOnClickListener(viewContactOnClick);
					convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
				}else if (contact.getType() == 5) {
					// Group rows hide the signature, the avatar background and the badge, which a
					// recycled person row may have left visible.
					itemHolder.getItemIcon().setImageResource(R.drawable.group_default);
					itemHolder.getItemSign().setVisibility(View.GONE);
					itemHolder.getItemIconBg().setVisibility(View.GONE);
					itemHolder.getItemLeaveIcon().setVisibility(View.GONE);
					convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
				}else if (contact.getType() == 2) {
					itemHolder.getItemIcon().setImageResource(R.drawable.group_fixed);
					itemHolder.getItemSign().setVisibility(View.GONE);
					itemHolder.getItemIconBg().setVisibility(View.GONE);
					itemHolder.getItemLeaveIcon().setVisibility(View.GONE);
					convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
				}				
			}else if(flag == 2){
				groupHolder.getTvDeptName().setText(contact.getTitle());				
				if (contact.isFold()) {
					groupHolder.getIvDeptIcon().setImageResource(R.drawable.expand);
				}else{
					groupHolder.getIvDeptIcon().setImageResource(R.drawable.normal);
				}
				
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			}
		}
		return convertView;
		
	}
	
	private void showUserAlbum(int userid,int sex,ContactItemHolder itemHolder){
		// Unlike the chat reply list, the login type comes from the app's state rather than from
		// the list element.
		int logintype = ECloudApp.i().getUserLogintype(userid);
		int onlinetype = ECloudApp.i().getUserOnLineType(userid);
		int localalbumtime = dao.getAlbumUpdateTime(userid);
		// No local update time and no album path means no avatar on file, so the default status
		// icon is used.
		if(localalbumtime==0 && "".equals(FileHelper.getAlbum(userid))){
			int resid = ImageUtil.getUserStatusRes(userid,sex);
			itemHolder.getItemIcon().setImageResource(resid);
		} else {
			Bitmap bitmap = null;
			if(imageCache.containsKey(userid)){
				SoftReference<Bitmap> softReference = imageCache.get(userid);
				bitmap = softReference.get();
				itemHolder.getItemIcon().setImageBitmap(bitmap);
			}
			
			if(bitmap==null){
				bitmap = FileHelper.readUserAlbum(userid,90,120,1);
				if(bitmap!=null){
					imageCache.put(userid, new SoftReference<Bitmap>(bitmap));
				}
			}
			
			if(bitmap==null){
				int resid = ImageUtil.getUserStatusRes(userid,sex);
				itemHolder.getItemIcon().setImageResource(resid);
			} else {
				//离线时头像置灰
				if(onlinetype==0  || onlinetype==3 ){
					bitmap = ImageUtil.getGray(bitmap);
				} 
				bitmap = ImageUtil.toRoundCorner(bitmap,10);
				itemHolder.getItemIcon().setImageBitmap(bitmap);
			}
		}
		//离开或手机登录时显示状态图标
		if(onlinetype==2){
			itemHolder.getItemLeaveIcon().setVisibility(View.VISIBLE);
			itemHolder.getItemLeaveIcon().setImageResource(R.drawable.state_leave);
		}else {
			if(logintype==1 || logintype==2){
				itemHolder.getItemLeaveIcon().setVisibility(View.VISIBLE);
				itemHolder.getItemLeaveIcon().setImageResource(R.drawable.state_phone);
			} else{
				itemHolder.getItemLeaveIcon().setVisibility(View.GONE);
			}
		}
	}
	
	private final View.OnClickListener viewContactOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The tag holds the contact id string set in getView.
			int userid = Integer.valueOf(v.getTag().toString());
			// With no short info for the id the click does nothing; onClickEventExit is still
			// called to pair with the enter call.
			if(dao.getUserShortInfo(userid)==null) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}

			
			Intent intent = new Intent(getContext(),ContactViewActivity.class);
			intent.putExtra("userid",userid);
			getContext().startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * Recycles every bitmap still held by the cache, then empties it; any row still showing one of
	 * these bitmaps must be rebound before it is drawn again.
	 */
	public void onDestroy(){
		for(SoftReference<Bitmap> softReference: imageCache.values()){
			Bitmap bitmap = softReference.get();
			if(bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		} 
		System.gc();
		imageCache.clear();
	}
}
