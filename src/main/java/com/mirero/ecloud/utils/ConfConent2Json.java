/*
 * Turns JSON message text for conference events into model objects: a start notice, a
 * modification, a cancellation and an invitation. Each static method parses the string into a
 * JSONObject through the instrumentation wrapper, copies named keys into a new model through its
 * setters, and returns it. On a parse or key lookup failure, the stack trace is printed. The model
 * is then returned holding only the fields set before the failing key, so callers get a model
 * rather than an exception.
 */
package com.mirero.ecloud.utils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.mirero.ecloud.model.ChatConfInvitationModel;
import com.mirero.ecloud.model.ChatConfModifyModerl;
import com.mirero.ecloud.model.ChatConfStartNoticModel;
import com.mirero.ecloud.model.ChatConferenceCancelModel;

import org.json.JSONObject;

public class ConfConent2Json {

	
	/**
	 * Bit flags for the modifytype value. Each takes its own bit, so a change to several
	 * properties sets several bits; for example, title plus place is 0x11.
	 */
	private static final int MEETING_MODIFY_TITLE				= 0x00000001;
    private static final int MEETING_MODIFY_REMARK				= 0x00000002;
    private static final int MEETING_MODIFY_BEGINTIME			= 0x00000004;
    private static final int MEETING_MODIFY_ENDTIME				= 0x00000008;
    private static final int MEETING_MODIFY_PLACE				= 0x00000010;
    private static final int MMEETING_MODIFY_MEETING_LEN  	     = 0x00000020;
    private static final int MEETING_MODIFY_SMS_NOTICE			= 0x00000040;
	
	public ConfConent2Json(){
		
	}
	
	/**
	 * Reads seven keys in order. A missing key throws at that line and leaves every later field
	 * unset.
	 */
	public static ChatConfStartNoticModel  getConfStartNtoic(String content){
		ChatConfStartNoticModel  cfm=new ChatConfStartNoticModel();
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(content);
			cfm.setStartTime(json.getInt("starttime"));
			cfm.setConfId(json.getString("confid"));
			cfm.setTitle(json.getString("title"));
			cfm.setLocation(json.getString("location"));
			cfm.setTime(json.getInt("time"));
			cfm.setConfType(json.getInt("conftype"));
			cfm.setCreatorid(json.getInt("creatorid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cfm;
	}
	
	/**
	 * modifytype, newtitle and confid are read unconditionally. The other keys are read only when
	 * their flag bit is set, so a payload may omit the keys for unchanged properties.
	 */
	public static ChatConfModifyModerl  getConfModifyModerl(String content){
		ChatConfModifyModerl  cfm=new ChatConfModifyModerl();
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(content);
			// Every matching branch below is read, in the order title, remark, time,
			// place. For example, 0x06 (remark plus begin time) fills the remark and time fields.
			int modtifyType=json.getInt("modifytype");
			cfm.setModifyType(modtifyType);
			cfm.setNewTitle(json.getString("newtitle"));
			cfm.setConfId(json.getString("confid"));
			// The title bit reads nothing more here, because newtitle is already read
			// unconditionally above.
			if ((modtifyType&(MEETING_MODIFY_TITLE))>0) {//修改标题
					
				
			}if ((modtifyType&(MEETING_MODIFY_REMARK))>0) {//修改说明
				cfm.setNewRemark(json.getString("newremark"));
				cfm.setOldRemark(json.getString("oldremark"));
				
				
			}if ((modtifyType&(MEETING_MODIFY_BEGINTIME))>0||(modtifyType&(MEETING_MODIFY_ENDTIME))>0||
					(modtifyType&(MMEETING_MODIFY_MEETING_LEN))>0) {   //修改会议时间，开始时间、结束时间、时长
				
				// Any of the begin, end or length bits (0x04, 0x08, 0x20) requires all four time
				// keys. For example, 0x20 alone still needs newstarttime, oldstarttime, oldendtime
				// and newendtime.
				cfm.setNewStartTime(json.getInt("newstarttime"));	 
				cfm.setOldStartTime(json.getInt("oldstarttime"));	 
				cfm.setOldEndTime(json.getInt("oldendtime"));	 
				cfm.setNewEndTime(json.getInt("newendtime"));	 
				
			}if ((modtifyType&(MEETING_MODIFY_PLACE))>0) {   //修改会议地点
				cfm.setOldPlace(json.getString("oldplace"));	 
				cfm.setNewPlace(json.getString("newplace"));	 
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cfm;
	}
	
	/**
	 * Reads confid, title and handlers. The JSON key title fills the model's conference title.
	 */
	public static ChatConferenceCancelModel  getCancelModel (String content){
		ChatConferenceCancelModel  ccm=new ChatConferenceCancelModel ();
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(content);
			ccm.setConfId(json.getString("confid"));
			ccm.setConfTitle(json.getString("title"));
			ccm.setHandlers(json.getInt("handlers"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ccm;
	}
	
	
	/**
	 * The invite id comes from the key invite. All nine keys must be present for every field to be
	 * filled.
	 */
	public static ChatConfInvitationModel getConfInvitation(String content){
		ChatConfInvitationModel  cim=new ChatConfInvitationModel ();
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(content);
		
			cim.setMsgType(json.getInt("msgtype"));
			cim.setConfId(json.getString("confid"));
			cim.setTitle(json.getString("title"));
			cim.setStartTime(json.getInt("starttime"));
			cim.setEndTime(json.getInt("endtime"));
			cim.setInviteType(json.getInt("invitetype"));
			cim.setInviteId(json.getInt("invite"));
			cim.setConfType(json.getInt("conftype"));
			cim.setLocation(json.getString("location"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cim;
		
	}
	
}
