/*
 * Caches the widgets of one meeting list row: text views, several state icons and plain divider
 * views. Each getter searches the stored view by id only while its field is still null, then
 * returns the cached reference. The getters sit above the constructor, but all of them need
 * baseView, which only the constructor sets.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class MeetingLvFootItemHolder {

	/**
	 * Set once by the constructor; every getter dereferences it, so it must be non-null.
	 */
	private View baseView;
	private TextView isAccept;
	private View footLineOne;
	private View upLineView;
	private View downLineView;
	private View footLineTwo;
	private ImageView meetingStae;
	private ImageView readMeetingState;
	private TextView isVideoMeeting;
	private TextView titleMeeting;
	private ImageView isFileMeetingState;
	private ImageView isImportantMeetingState;
	private TextView timeMeeting;
	
	
	public TextView getIsAccept() {
		if(isAccept == null){
			isAccept = (TextView) baseView.findViewById(R.id.isaccept_meeting);
		}
		return isAccept;
	}


	/**
	 * Returned as a plain View with no cast, so any widget type under this id is accepted.
	 */
	public View getFootLineOne() {
		if(footLineOne == null){
			footLineOne = baseView.findViewById(R.id.foot_view_line1);
		}
		return footLineOne;
	}


	public View getUpLineView() {
		if(upLineView == null){
			upLineView = baseView.findViewById(R.id.up_line_view);
		}
		return upLineView;
	}


	public View getDownLineView() {
		if(downLineView == null){
			downLineView = baseView.findViewById(R.id.down_line_view);
		}
		return downLineView;
	}


	public View getFootLineTwo() {
		if(footLineTwo == null){
			footLineTwo = baseView.findViewById(R.id.foot_view_line2);
		}
		return footLineTwo;
	}


	/**
	 * Stores the row; no view is looked up until a getter asks for it.
	 */
	public MeetingLvFootItemHolder(View baseView) {
		this.baseView = baseView;
	}


	public ImageView getMeetingStae() {
		if(meetingStae == null){
			meetingStae = (ImageView) baseView.findViewById(R.id.meeting_state);
		}
		return meetingStae;
	}


	/**
	 * A missing id leaves the field null, so each call repeats the search until it finds a view.
	 */
	public ImageView getReadMeetingState() {
		if(readMeetingState == null){
			readMeetingState  = (ImageView) baseView.findViewById(R.id.readmeeting_state);
		}
		return readMeetingState;
	}


	public TextView getIsVideoMeeting() {
		if(isVideoMeeting == null){
			isVideoMeeting = (TextView) baseView.findViewById(R.id.isvideo_meeting);
		}
		
		return isVideoMeeting;
	}


	public TextView getTitleMeeting() {
		if(titleMeeting == null){
			titleMeeting = (TextView) baseView.findViewById(R.id.title_meeting);
		}
		return titleMeeting;
	}


	public ImageView getIsFileMeetingState() {
		if(isFileMeetingState == null){
			isFileMeetingState = (ImageView) baseView.findViewById(R.id.isfilemeeting_state);
		}
		return isFileMeetingState;
	}


	public ImageView getIsImportantMeetingState() {
		if(isImportantMeetingState == null){
			isImportantMeetingState = (ImageView) baseView.findViewById(R.id.isimportantmeeting_state);
		}
		return isImportantMeetingState;
	}


	public TextView getTimeMeeting() {
		if(timeMeeting == null){
			timeMeeting = (TextView) baseView.findViewById(R.id.time_meeting);
		}
		return timeMeeting;
	}
	
}
