/*
 * Loads one schedule and its members from ScheduleDAO for the detail screen, changes its reminder
 * type and alarm, deletes it, and opens a chat with its members. The constructor binds the
 * communication service; on connect the delete callback is registered, and onDestory unregisters
 * it and unbinds. initialize must supply userid before any query, since every DAO call and the
 * creator check use it. queryScheduleModel fills scheduleModel, which deleteSchedule, startChat
 * and the callback all need; while it is null they return without doing anything.
 */
package com.mirero.ecloud.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IScheduleDeleteCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ScheduleDAO;
import com.mirero.ecloud.ui.ScheduleDetailScreen;

import java.util.ArrayList;

/**
 * 日程详情：从本地读日程和参与人交给界面，修改提醒方式，删除日程（发起人经 IM 服务删除，其他人只删本地），
 * 与参与人发起讨论。
 */
public class ScheduleDetailController {

	private Context context;
	private ScheduleDetailScreen screen;
	private ScheduleDAO scheduleDAO;
	private int userid;
	private ScheduleModel scheduleModel;
	private ArrayList<ChatMemberModel> members = new ArrayList<ChatMemberModel>();
	private ICommunicationService iCommunicationService;

	public ScheduleDetailController(Context context, ScheduleDetailScreen screen) {
		this.context = context;
		this.screen = screen;
		this.scheduleDAO = ScheduleDAO.getInstance();
		context.bindService(new Intent(context, CommunicationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void initialize(int userid) {
		this.userid = userid;
	}

	/**
	 * 读出日程交给界面，并记为已读
	 */
	public void queryScheduleModel(String scheduleId) {
		// When nothing is found, scheduleModel keeps its previous value and the screen is not
		// bound.
		ScheduleModel model = scheduleDAO.queryScheduleByID(scheduleId, userid);
		if (model != null) {
			scheduleModel = model;
			scheduleDAO.updateUnreadSchedule(scheduleId, 1, userid);
			screen.bindData(model);
		}
	}

	public void loadMember(String scheduleId) {
		// Replaces the member list that startChat uses to choose between a single chat and a group
		// chat.
		members = scheduleDAO.loadScheduleMember(scheduleId);
		screen.loadMember(members);
	}

	public void updateScheduleType(String scheduleId, int type) {
		// The stored type is updated even when no schedule is loaded. The alarm is reset only for
		// the loaded model, and its type is changed first so that setAlarm sees the new value.
		scheduleDAO.updateScheduleType(scheduleId, type, userid);
		if (scheduleModel != null) {
			scheduleModel.setType(type);
			scheduleDAO.setAlarm(scheduleModel);
		}
	}

	public void deleteSchedule() {
		if (scheduleModel == null) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.hint)
				.setMessage(R.string.schedule_delete_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String scheduleId = scheduleModel.getScheduleId();
						// The creator asks the server through the service and stays on the page
						// until deleteCallback reports the result. A non-creator, or the creator
						// while no service is bound, deletes the schedule and its members locally
						// and closes the page at once.
						if (scheduleModel.getCreatorId() == userid && iCommunicationService != null) {
							try {
								iCommunicationService.deleteSchedule(userid, scheduleId, scheduleModel.getChatid());
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else {
							scheduleDAO.deleteSchedule(scheduleId, userid);
							scheduleDAO.deleteScheduleMember(scheduleId, userid);
							((Activity) context).finish();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * 与参与人讨论：已有同样成员的群就进入，否则以日程标题建群后进入；只有一位其他参与人时进入单人会话
	 */
	public void startChat() {
		if (scheduleModel == null) {
			return;
		}
		Intent intent = new Intent(context, ChatActivity.class);
		// An existing chat id on the schedule always wins over the member count.
		if (!TextUtils.isEmpty(scheduleModel.getChatid())) {
			intent.putExtra("chatid", scheduleModel.getChatid());
			intent.putExtra("chattype", 1);
			intent.putExtra("subject", scheduleModel.getTitle());
		} else if (members.size() == 2) {
			// Takes whichever of the two members is not the current user. Example: members [5, 8]
			// with userid 5 opens a single chat (chattype 0) with user 8, titled with that user's
			// name.
			ChatMemberModel other = members.get(0).getUserid() == userid ? members.get(1) : members.get(0);
			intent.putExtra("chatid", String.valueOf(other.getUserid()));
			intent.putExtra("chattype", 0);
			intent.putExtra("subject", other.getUsername());
		} else {
			// All loaded member ids, including the current user if listed, are used to look for a
			// group with exactly these members.
			int[] ids = new int[members.size()];
			for (int i = 0; i < members.size(); i++) {
				ids[i] = members.get(i).getUserid();
			}
			String groupId = ChatDAO.getInstance().findChatGroupID(ids);
			if (TextUtils.isEmpty(groupId)) {
				if (iCommunicationService == null) {
					Toast.makeText(context, R.string.disconnect_im_server, Toast.LENGTH_SHORT).show();
					return;
				}
				// No group was found, so a new id from ConstantModel.getGroupId is created with
				// the schedule title as its name. The chat opens right after the request is sent,
				// without waiting for a reply.
				groupId = ConstantModel.getGroupId(userid).trim();
				try {
					iCommunicationService.createChatGroup(groupId, scheduleModel.getTitle(), ids);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			intent.putExtra("chatid", groupId);
			intent.putExtra("chattype", 1);
			intent.putExtra("subject", scheduleModel.getTitle());
		}
		context.startActivity(intent);
	}

	public void onDestory() {
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterScheduleDelete(deleteCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(serviceConnection);
	}

	/**
	 * 服务器对删除的答复：0 成功（服务已删除本地日程），关闭详情页
	 */
	private final IScheduleDeleteCallback.Stub deleteCallback = new IScheduleDeleteCallback.Stub() {
		@Override
		public void onDelete(final int result, String scheduleid) throws RemoteException {
			// Binder calls arrive off the main thread. Results for other schedules are ignored,
			// and the incoming id is trimmed before the comparison.
			if (scheduleModel == null || !scheduleModel.getScheduleId().equals(scheduleid.trim())) {
				return;
			}
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result == 0) {
						Toast.makeText(context, R.string.schedule_deleted, Toast.LENGTH_SHORT).show();
						((Activity) context).finish();
					} else {
						Toast.makeText(context, R.string.schedule_delete_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// Registered on every connection so that the delete result reaches this page.
				iCommunicationService.registerScheduleDelete(deleteCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// While null, deletes fall back to local removal and group creation shows the
			// disconnected toast.
			iCommunicationService = null;
		}
	};
}
