/*
 * Renders contact search rows held as string maps: a row with shortName shows as an organisation
 * title, and a row with userName shows as a person with job, avatar and a choose marker. Each
 * map's choose value, 0 or 1, is the selection state. getView can rewrite it from the static
 * ContactsHomeRelay.userChannelList. Taps on the choose area change it under rules set by
 * ContactsHomeRelay.channelItem, then report the row to OnAddressCheckedListener. The isFrsh flag
 * controls whether getView first puts the default photo in the avatar before the image loader
 * fills it.
 */
package cn.mirero.app.gw.view.office.oneself.relay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.view.framework.widget.BaseDialog;
import cn.mirero.app.gw.view.framework.widget.ChooseDialog;
import cn.mirero.app.gw.view.office.oneself.relay.ContactsHomeRelay;
import cn.mirero.app.gw.view.office.oneself.relay.view.MyRoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.utils.CRC8;

import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class ContactsGroupListAdapterRelay extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> data;
	/**
	 * When true, getView recomputes choose from ContactsHomeRelay.userChannelList.
	 */
	private boolean isNotify = false;
	/**
	 * While true, getView leaves the current avatar image instead of resetting it to the default
	 * photo; the click handlers set it true only around notifyDataSetChanged and reset it straight
	 * after.
	 */
	private boolean isFrsh = false;
    private DisplayImageOptions options = null;
	
	public class Holder {
		
		private TextView contacts_home_itemgroup_detail;
		private TextView contacts_home_itemgroup_title;
		private MyRoundImageView iv_header;
		private ImageView iv_choose;
		private LinearLayout ll_choose;
	}
	
	public ContactsGroupListAdapterRelay(Context activity,List<Map<String, String>> data,boolean isNotify,boolean isFrsh){
		inflater = LayoutInflater.from(activity);
		this.data = data;
		this.context = activity;
		this.isNotify = isNotify;
		this.isFrsh = isFrsh;
        // options is always null at this point, so each adapter builds its own image options:
        // cached in memory and on disc, and decoded as RGB_565.
        if (options == null)
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisc(true)
                    .decodingOptions(getOptions())
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public void getNotifyDataSetChanged(boolean isNotify){
		
		this.isNotify = isNotify;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the backing list, so later clicks and choose writes go to the list passed here.
	 */
	public void getData(boolean isNotify,List<Map<String, String>> data){
		
		this.isNotify = isNotify;
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return data.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.contacts_home_item_group,
					null);
			holder.contacts_home_itemgroup_title = (TextView) convertView
					.findViewById(R.id.contacts_home_itemgroup_title);

			holder.contacts_home_itemgroup_detail = (TextView) convertView
					.findViewById(R.id.contacts_home_itemgroup_detail);
			holder.iv_header = (MyRoundImageView) convertView.findViewById(R.id.iv_header);
			holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
			holder.ll_choose = (LinearLayout) convertView.findViewById(R.id.ll_choose);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final Map<String, String> map = (Map<String, String>) getItem(position);
		// Organisation row: only the title is shown, tagged with orgCode; the person widgets are
		// hidden because the view may be recycled from a person row.
		if (map.get("shortName") != null) {
			holder.contacts_home_itemgroup_title.setText(map.get("shortName"));
			holder.contacts_home_itemgroup_title.setTag(map.get("orgCode"));
			holder.contacts_home_itemgroup_detail.setVisibility(View.GONE);
			holder.iv_header.setVisibility(View.GONE);
			holder.ll_choose.setVisibility(View.GONE);
		}
		
		// Person row: the title reads employeeName(userName), the detail shows jobName and the
		// choose area is shown. If a map holds both shortName and userName, this branch runs
		// second and its settings win.
		if (map.get("userName") != null) {
			
			String zigMu = map.get("userName").substring(0, 1);
			holder.contacts_home_itemgroup_title.setText(
					map.get("employeeName")+"("+
					map.get("userName")+")" );
			holder.contacts_home_itemgroup_detail.setText(map.get("jobName"));
			holder.contacts_home_itemgroup_detail.setVisibility(View.VISIBLE);
			holder.iv_header.setVisibility(View.VISIBLE);
			holder.ll_choose.setVisibility(View.VISIBLE);
			if (map.get("choose").equals("0")) {
				holder.iv_choose.setImageResource(R.drawable.round_selector_normal);
			} else {
				holder.iv_choose.setImageResource(R.drawable.round_selector_checked);
			}
			
			// With isNotify set, the stored choose is overwritten: 1 if userName matches any
			// username in userChannelList, else 0. A tapped change therefore survives the next
			// redraw only if that list agrees.
			if(ContactsHomeRelay.userChannelList != null && ContactsHomeRelay.userChannelList.size() > 0 
					&& isNotify) {
				
				boolean isClick = false;
				for (int i = 0; i < ContactsHomeRelay.userChannelList.size(); i++) {
					
					if (map.get("userName").equals(ContactsHomeRelay.userChannelList.get(i).username)) {
						isClick = true;
						break;
					}
				}
				if (isClick) {
					data.get(position).put("choose", "1");
					holder.iv_choose.setImageResource(R.drawable.round_selector_checked);
				} else {
					data.get(position).put("choose", "0");
					holder.iv_choose.setImageResource(R.drawable.round_selector_normal);
				}
				
				
			}
			
			// The avatar URL carries the signed-in user id as srcid, the row user's IM id as
			// dstid, and rc, the CRC8 of the two ids joined in that order.
			String id = OaApplication.getInstance().getIMmanager().getUserId(
					map.get("userName"));
			String userid = ECloudApp.getAppInstance().getLoginInfo().getUserid()+"";
			String content = userid + id;
			String rc = CRC8.getCrc8(content);
			final String albumUrl = context.getResources().getString(R.string.albumdownload_url)+ "?srcid=" + userid + "&dstid="
					+ id + "&rc=" + rc + "&type=1";
			if(!isFrsh) {
				holder.iv_header.setImageResource(R.drawable.icon_detail_default_photo);
			}
			// imageurl stays empty until the loader succeeds, when the listener stores the URL in
			// the row's map.
			data.get(position).put("imageurl", "");
			ImageLoader.getInstance().displayImage(albumUrl,
					holder.iv_header, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
					// the row's own map: the list may have been reloaded since
					map.put("imageurl", "");
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {

					map.put("imageurl", albumUrl);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			});
		}
		
		// A new listener is attached on every getView, so position always refers to the row
		// currently bound to this view.
		holder.ll_choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if (data.get(position).get("choose") != null ) {
					if(data.get(position).get("choose").equals("0")){
						// Selecting while channelItem names a user: every row with that username
						// loses its mark before this row is marked.
						if (ContactsHomeRelay.channelItem != null 
								&& !TextUtils.isEmpty(ContactsHomeRelay.channelItem.username)){
							
							for(int i=0;i<data.size();i++){
								if(data.get(i).get("userName")!=null)
								{
									if(data.get(i).get("userName").equals(ContactsHomeRelay.channelItem.username))
									{
										data.get(i).put("choose", "0");
									}
								}
							}
							data.get(position).put("choose", "1");
						} else {
							
							data.get(position).put("choose", "1");
						}
						
						
						if (mOnAddressCheckedListener != null) {
							mOnAddressCheckedListener.setData(data.get(position));
						}
						isFrsh = true;
						notifyDataSetChanged();
						isFrsh =false;
						
					} else {
						
						// Deselecting is refused while channelItem names a user; the toast says
						// the selected person cannot be replaced.
						if (ContactsHomeRelay.channelItem != null 
								&& !TextUtils.isEmpty(ContactsHomeRelay.channelItem.username)){
							
							ToastUtils.toastShow(context, "不可替换已选人员");
						} else {
							
							if (ContactsHomeRelay.userChannelList != null 
									&& ContactsHomeRelay.userChannelList.size() > 0){
								// If a user is listed more than once in userChannelList, for
								// example twice, a confirm dialog asks to delete all of that
								// employee before choose goes to 0. A single entry is cleared at
								// once.
								int count = getUserCount(data.get(position).get("userName"));
								if (count > 1) {
									new ChooseDialog.Builder(context)
									.setContent("确定删除全部" 
											+data.get(position).get("employeeName")+"?")
											.setTitle(
													R.string.dialog_title_tip)
											.setPositiveBtn(
													R.string.dialog_confirm,
													new BaseDialog.BaseDialogClickListener.OnActiconListener() {

														@Override
														public void onClick() {
															
															data.get(position).put("choose", "0");
															
															if (mOnAddressCheckedListener != null) {
																mOnAddressCheckedListener.setData(data.get(position));
															}
															isFrsh = true;
															notifyDataSetChanged();
															isFrsh =false;
														}
													}).setNegativeBtn(
															R.string.dialog_cancel,
													new BaseDialog.BaseDialogClickListener.OnCancelListener() {

														@Override
														public void onClick() {
														}
													}).build().show();
								}else {
									data.get(position).put("choose", "0");
									
									if (mOnAddressCheckedListener != null) {
										mOnAddressCheckedListener.setData(data.get(position));
									}
									isFrsh = true;
									notifyDataSetChanged();
									isFrsh =false;
								}
							} else {
								// With no userChannelList entries, the row is cleared and reported
								// without asking.
								data.get(position).put("choose", "0");
								
								if (mOnAddressCheckedListener != null) {
									mOnAddressCheckedListener.setData(data.get(position));
								}
								
								isFrsh = true;
								notifyDataSetChanged();
								isFrsh =false;
							}
						}
					}
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * True when position is the first row whose userName starts with key.
	 */
	public boolean isFirst(String key, int position) {
		
		int pos = getFirstPosAtList(key);
		return pos == position;
	}
	
	/**
	 * Scans in list order and returns the index of the first map whose userName's first character
	 * equals letter, or -1 when none does. Maps without userName, such as organisation rows, are
	 * skipped.
	 */
	public int getFirstPosAtList(String letter) {
		
		for (int i = 0; i < data.size(); i++) {
			Map<String, String> map = data.get(i);
			if(map.containsKey("userName")){
				String username = map.get("userName").substring(0,1);
				if(username.equals(letter)){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Receives the row's map after each select or deselect; while null, clicks only change choose.
	 */
	public OnAddressCheckedListener mOnAddressCheckedListener;

	public void setOnAddressCheckedListener(OnAddressCheckedListener listener) {
		mOnAddressCheckedListener = listener;
	}

	public interface OnAddressCheckedListener {
		public void setData(Map<String, String> data);
	}
	
	/**
	 * Decode options passed to the image loader: RGB_565 uses two bytes per pixel, and purgeable,
	 * input-shareable bitmaps may have their pixel memory reclaimed by the system.
	 */
	private BitmapFactory.Options getOptions() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return opt;
    }
	
	/**
	 * Counts the entries in userChannelList whose username equals the given one; the only caller
	 * first checks that the list is non-empty.
	 */
	private int getUserCount(String username){
		
		int count = 0;
		for (int i = 0; i < ContactsHomeRelay.userChannelList.size(); i++) {
			if (username.equals(ContactsHomeRelay.userChannelList.get(i).username))
				count++;
		}
		return count;
	}
	
}
