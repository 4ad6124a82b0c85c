package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.holder.MeetingLvFootItemHolder;
import com.mirero.ecloud.im.activity.adapter.holder.MeetingLvHeadItemHolder;
import com.mirero.ecloud.model.MeetingModel;
import com.mirero.ecloud.store.ConferenceDAO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Adapter over one flat list in which each header row (title head set, no time) is followed by its
 * meeting rows. The connector lines of each header group are computed ahead of time into line.
 */
public class MeetingAdapter extends BaseAdapter{
	private Context context;
	private List<MeetingModel> data;
	private LinkedHashMap<String, List<Integer>> line;
	
	/**
	 * Keeps the caller's list, not a copy, and builds the groups once. After the list changes,
	 * call notifylistView before refreshing.
	 */
	public MeetingAdapter(Context context,List<MeetingModel> data){
		this.data = data;
		this.context = context;
		line = new LinkedHashMap<String, List<Integer>>();
		line = MeetingAdapterUtils.getReadLinsList(data);
	}
	
	/**
	 * Sets a meeting row's connector lines from its group. A lone meeting hides both lines, the
	 * first of several shows only the down line, the last shows only the up line, and middle rows
	 * show both. For group [1,2,3], row 1 gets the down line, row 2 both lines, row 3 the up line.
	 */
	private void initLine(MeetingLvFootItemHolder footItemHolder,int position){
		for (String string : line.keySet()) {
			List<Integer> num = new ArrayList<Integer>();
			num = line.get(string);
			//已读和未读都只有一个的会议的情况下不显示线
			if (num.size() == 1 && num.get(0) == position) {
				footItemHolder.getUpLineView().setVisibility(View.GONE);
				footItemHolder.getDownLineView().setVisibility(View.GONE);
			}
			
			if (num.size() == 2 || num.size()>2) {
				if (num.get(0) == position) {
					footItemHolder.getDownLineView().setVisibility(View.VISIBLE);
					footItemHolder.getUpLineView().setVisibility(View.GONE);
				}
				if (num.get(num.size()-1) == position) {
					footItemHolder.getDownLineView().setVisibility(View.GONE);
					footItemHolder.getUpLineView().setVisibility(View.VISIBLE);
				}
				if (num.size()>2) {
					for (int i = 1; i < num.size()-1; i++) {
						if (num.get(i) == position) {
							footItemHolder.getUpLineView().setVisibility(View.VISIBLE);
							footItemHolder.getDownLineView().setVisibility(View.VISIBLE);
						}
					}
					
				}
			}
			
		}
	}
	
	/**
	 * Rebuilds the groups from the current list only and does not redraw, so notifyDataSetChanged
	 * must follow.
	 */
	public void notifylistView(){
		line.clear();
		line = MeetingAdapterUtils.getReadLinsList(data);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is a header row; every other row is type 1, including one with no title head.
		// Values must stay below getViewTypeCount.
		if (data.get(position).getMeetingTitleHead() != null && data.get(position).getMeetingTime() == null) {
			return 0;
		}else {
			return 1;
		}
		
	}

	@Override
	public int getViewTypeCount() {
		
		return 2;
	}
	
	@Override
	public boolean isEnabled(int position) {
		
		// Header rows that have no meeting title cannot be clicked.
		if(data.get(position).getMeetingTitleHead() == null || data.get(position).getMeetTitle() != null){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		int msgtype = getItemViewType(position);
		MeetingLvFootItemHolder footItemHolder = null; 
        MeetingLvHeadItemHolder headItemHolder = null;
        // A recycled view always has the same view type, so its tag is the holder class that
        // matches msgtype.
        if (contentView == null){
        	if (msgtype == 0) {
        		contentView = View.inflate(context, R.layout.meeting_listview_item_head, null);
        	}else{
        		contentView = View.inflate(context, R.layout.meeting_listview_item_foot, null);
        	}
        	
			if(msgtype == 1){
				 footItemHolder = new MeetingLvFootItemHolder(contentView);
				 contentView.setTag(footItemHolder);
			 }else if(msgtype == 0){
				 headItemHolder = new MeetingLvHeadItemHolder(contentView);
				 contentView.setTag(headItemHolder);
			 }
		}else{
			if (msgtype == 0) {
				 headItemHolder = (MeetingLvHeadItemHolder) contentView.getTag();
			}else if (msgtype == 1) {
				 footItemHolder = (MeetingLvFootItemHolder) contentView.getTag();
			}
			
		}
        if (msgtype == 0) {
			headItemHolder.getHeadTitle().setText(data.get(position).getMeetingTitleHead());
		}else if (msgtype == 1){
			
			 footItemHolder.getTitleMeeting().setText(data.get(position).getMeetTitle());
			 footItemHolder.getTimeMeeting().setText(data.get(position).getMeetingTime());
			 
			 	initLine(footItemHolder, position);

				boolean isImportant = getBoolean(data.get(position).getIsImportantMeeting());
				if (isImportant) {
					footItemHolder.getIsImportantMeetingState().setVisibility(View.VISIBLE);
				}else{
					footItemHolder.getIsImportantMeetingState().setVisibility(View.GONE);
				}
				
				boolean isHaveFile = getBoolean(data.get(position).getIsHaveFile());
				if (isHaveFile) {
					footItemHolder.getIsFileMeetingState().setVisibility(View.VISIBLE);
				}else{
					footItemHolder.getIsFileMeetingState().setVisibility(View.GONE);
				}
				
				boolean isHaveVideo = getBoolean(data.get(position).getIsHaveVideo());
				if (isHaveVideo) {
					footItemHolder.getIsVideoMeeting().setVisibility(View.VISIBLE);
				}else{
					footItemHolder.getIsVideoMeeting().setVisibility(View.GONE);
				}
				
				// The unread icon shows only for meetings that are unread and not created by the
				// logged-in user. The creator always sees the read icon.
				boolean isHasRead = getBoolean(data.get(position).getIsHasRead());
				if (!isHasRead && data.get(position).getCreatorId() != ECloudApp.i().getLoginInfo().getUserid()) {
					footItemHolder.getReadMeetingState().setBackgroundResource(R.drawable.unread_meet);
				}else{
					footItemHolder.getReadMeetingState().setBackgroundResource(R.drawable.read_meet);
				}
				
				// Writes state 2 to the store while server time lies in [start, end) and state 4
				// once it is past the end, on every bind of the row. When the time equals the end
				// exactly, nothing is written.
				if (data.get(position).getStartTimeStamp()<= ECloudApp.i().getServerCurrentTime() && ECloudApp.i().getServerCurrentTime()<data.get(position).getEndTimeStamp()) {
					footItemHolder.getMeetingStae().setVisibility(View.VISIBLE);
					footItemHolder.getMeetingStae().setBackgroundResource(R.drawable.hava_in_hand_meet);
					ConferenceDAO.getInstance().updataConfState(data.get(position).getConferenceId(), 2);
					
				}else if (ECloudApp.i().getServerCurrentTime()>data.get(position).getEndTimeStamp()){
					ConferenceDAO.getInstance().updataConfState(data.get(position).getConferenceId(), 4);
					footItemHolder.getMeetingStae().setVisibility(View.GONE);
				}else{
					footItemHolder.getMeetingStae().setVisibility(View.GONE);
				}
				
				// The start time turns red when it is earlier than the previous row's end, meaning
				// it overlaps the row above. This applies only to meetings that are not in state
				// 4, have not ended and have a non-zero start; the first row uses the start-time
				// colour.
				if (data.get(position).getMeetingState() != 4 && data.get(position).getEndTimeStamp()>=ECloudApp.i().getServerCurrentTime()) {
					if (data.get(position).getStartTimeStamp() !=0) {
						
						if (position != 0) {
							if (data.get(position).getStartTimeStamp()<data.get(position-1).getEndTimeStamp()) {
								footItemHolder.getTimeMeeting().setTextColor(context.getResources().getColor(R.color.red));
							}else{
								footItemHolder.getTimeMeeting().setTextColor(context.getResources().getColor(R.color.conference_starttime));
							}
							
						}else if (position == 0) {
							footItemHolder.getTimeMeeting().setTextColor(context.getResources().getColor(R.color.conference_starttime));
						}
						
					}else{
						footItemHolder.getTimeMeeting().setTextColor(context.getResources().getColor(R.color.conference_starttime));
					}
				}else{
					footItemHolder.getTimeMeeting().setTextColor(context.getResources().getColor(R.color.conference_starttime));
				}
				
				// Each branch sets the label's visibility and all three text colours, so a
				// recycled row never keeps another meeting's accept style.
				if (data.get(position).getCreatorId() == ECloudApp.i().getLoginInfo().getUserid()) {
					footItemHolder.getIsAccept().setVisibility(View.GONE);
					footItemHolder.getIsAccept().setTextColor(context.getResources().getColor(R.color.black));
					footItemHolder.getTitleMeeting().setTextColor(context.getResources().getColor(R.color.black));
					footItemHolder.getIsVideoMeeting().setTextColor(context.getResources().getColor(R.color.black));
				}else{
					// isAccept 0 shows the not-accepted label and gives the title and video text
					// the same colour.
					if (data.get(position).getIsAccept() == 0) {
						footItemHolder.getIsAccept().setVisibility(View.VISIBLE);
						footItemHolder.getIsAccept().setTextColor(context.getResources().getColor(R.color.conference_noaccept));
						footItemHolder.getTitleMeeting().setTextColor(context.getResources().getColor(R.color.conference_noaccept));
						footItemHolder.getIsVideoMeeting().setTextColor(context.getResources().getColor(R.color.conference_noaccept));
					}else{
						footItemHolder.getIsAccept().setVisibility(View.GONE);
						footItemHolder.getIsAccept().setTextColor(context.getResources().getColor(R.color.black));
						footItemHolder.getTitleMeeting().setTextColor(context.getResources().getColor(R.color.black));
						footItemHolder.getIsVideoMeeting().setTextColor(context.getResources().getColor(R.color.black));
					}
				}
				// Line one links to a next row under the same header; line two closes the group.
				if (position != data.size()-1) {
					if (TextUtils.equals(data.get(position).getMeetingTitleHead(), data.get(position+1).getMeetingTitleHead())) {
						footItemHolder.getFootLineOne().setVisibility(View.VISIBLE);
						footItemHolder.getFootLineTwo().setVisibility(View.GONE);
					}else if (!TextUtils.equals(data.get(position).getMeetingTitleHead(), data.get(position+1).getMeetingTitleHead())) {
						footItemHolder.getFootLineOne().setVisibility(View.GONE);
						footItemHolder.getFootLineTwo().setVisibility(View.VISIBLE);
					}
				}
				
				// The last row always closes with line two.
				if (data.size()-1 == position) {
					footItemHolder.getFootLineOne().setVisibility(View.GONE);
					footItemHolder.getFootLineTwo().setVisibility(View.VISIBLE);
				}		
				
		 }	
		
		
		return  contentView;
	}
	
	/**
	 * 更新会议已读未读状态
	 */
	public void upDateMeetingReadState(int position){
		data.get(position).setIsHasRead(1);
		this.notifyDataSetChanged();
	}
	
	public void notif(){
		this.notifyDataSetChanged();
	}
	/**
	 * Only 1 maps to true; 0 and every other value are false.
	 */
	private boolean getBoolean(int num){
		if(num == 1){
			return true;
		}else{
			return false;
		}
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
	public long getItemId(int arg0) {
		return arg0;
	}
}
