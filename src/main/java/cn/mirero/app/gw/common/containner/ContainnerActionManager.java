/*
 * Turns action strings into screens. getActionTarget says whether an action opens a fragment, an
 * activity or nothing, and getFragmentFromAction or getActivityIntentFromAction then builds it.
 * All three test the same Actions strings, so a new action must be added both to getActionTarget
 * and to the matching builder. getInstance creates one instance on first use and returns it
 * afterwards.
 */
package cn.mirero.app.gw.common.containner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.meeting.activity.ConferenceHomeActivity;
import cn.mirero.app.gw.plugin.feedback.FeedbackActivity;
import cn.mirero.app.gw.view.framework.office.BaseNoBottomFragment;
import cn.mirero.app.gw.view.office.home.NoticeFragment;
import cn.mirero.app.gw.view.office.home.ReportFragment;
import cn.mirero.app.gw.view.office.service.ServiceContentFragment;

import com.mirero.ecloud.im.activity.conferenceList.MeetingMainFragmentActivity;

public class ContainnerActionManager {
	
	/**
	 * Codes returned by getActionTarget; UNKNOW means neither builder will produce anything.
	 */
	public static final int ACTION_TARGET_UNKNOW = -1;
	public static final int ACTION_TARGET_FRAGMENT = 0;
	public static final int ACTION_TARGET_ACTIVITY = 1;
	private static ContainnerActionManager instance = null;
	
	/**
	 * Strings compared against incoming actions. LOGIN holds the office home string, so
	 * isLoginAction and the login intent react to that action.
	 */
	public static class Actions {
		public static final String SERVICE_CONTENT = "wdappoa://servicecontent";
		public static final String NOTICE = "wdappoa://notice";
		public static final String REPORT = "wdappoa://report";
		public static final String FEED_BACK = "wdappoa://servicefeedback";
		public static final String MEETING_BOOKING = "wdappoa://servicemeetingbooking";
		public static final String LOGIN = "wdappoa://officehome";	
		public static final String MEETING_CONTROLLER = "wdoapage://MyMeetViewController";
		public static final String MEETING_CONTROLLER_test = "wdoapage//MyMeetViewController";
	}
	
	
	private ContainnerActionManager(){
		
	}
	
	public static ContainnerActionManager getInstance(){
		if(instance == null){
			instance = new ContainnerActionManager();
		}
		return instance; 
	}
	
	public Fragment getFragmentFromAction(String action, ContainnerResultBean.ContainnerItemBean bean){
		BaseNoBottomFragment fragment = null;
		System.out.println("------getFragmentFromAction>>>>>>>>>>"+action);
		if(action != null && !"".equals(action)){
			if(action.startsWith(Actions.NOTICE)){
				fragment = new NoticeFragment();
			}else if(action.startsWith(Actions.REPORT)){
				fragment = new ReportFragment();
			}else if(action.startsWith(Actions.SERVICE_CONTENT)){	
				ServiceContentFragment f = new ServiceContentFragment();		
				f.setContainerItemBean(bean);
				fragment = f;
			}
		}
		return fragment;
	}
	
	public Intent getActivityIntentFromAction(Context ctx,String action,ContainnerResultBean.ContainnerItemBean bean){
		Intent intent = null;
		if(action != null && !"".equals(action) && ctx != null){
			if(action.equals(Actions.FEED_BACK)){
				intent = new Intent(ctx, FeedbackActivity.class);
			}else if(action.equals(Actions.MEETING_BOOKING)){
				intent = new Intent(ctx, ConferenceHomeActivity.class);
			}else if(action.equals(Actions.LOGIN)){
				intent = new Intent(ctx, LoginActivity.class);
				intent.putExtra("type", "1");
			}else if(action.equals(Actions.MEETING_CONTROLLER)){
				intent = new Intent(ctx, MeetingMainFragmentActivity.class);
			}else if(action.equals(Actions.MEETING_CONTROLLER_test)){
				intent = new Intent(ctx, MeetingMainFragmentActivity.class);
			}
		}
		return intent;
	}

	/**
	 * Calls equals on the constant, so a null action returns false instead of throwing.
	 */
	public boolean isLoginAction(String action){
		return Actions.LOGIN.equals(action);
	}
	
	/**
	 * Fragment actions match by prefix, as in getFragmentFromAction, so an action with extra text
	 * such as a query still opens its fragment; activity actions match whole strings, as in
	 * getActivityIntentFromAction.
	 */
	public int getActionTarget(String action){
		// Stays UNKNOW for a null, empty or unmatched action.
		int target = ACTION_TARGET_UNKNOW;
		if(action != null && !"".equals(action)){
			if(action.startsWith(Actions.NOTICE)
				|| action.startsWith(Actions.REPORT)
				|| action.startsWith(Actions.SERVICE_CONTENT)){
				target = ACTION_TARGET_FRAGMENT;
			}else if(action.equals(Actions.FEED_BACK) 
					|| action.equals(Actions.MEETING_BOOKING)
					|| action.equals(Actions.LOGIN)
					|| action.equals(Actions.MEETING_CONTROLLER)
					|| action.equals(Actions.MEETING_CONTROLLER_test)){
				target = ACTION_TARGET_ACTIVITY;
			}
		}
		return target;
	}
	
}
