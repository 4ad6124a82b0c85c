/*
 * Fills the contact card on an EmployeeScreen from the local organization store and, when the
 * stored record is incomplete, asks CommunicationService for it once. Callers must call initialize
 * before initData, because initialize sets the store and starts the asynchronous service binding.
 * initData may run before or after the service connects, so both paths check whether a fetch is
 * needed, and isInfoRequested keeps the fetch to a single request. When the reply arrives, the
 * card is filled again on the main thread. Favorite edits are written locally first and then sent
 * to the server, and roamDataEditCallback reverts them if the server answers with a non-zero
 * result.
 */
package com.mirero.ecloud.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.mirero.ecloud.AlbumViewActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.RobotUser;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.RoamDataEditCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IContactViewCallback;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.EmployeeScreen;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

/**
 * 联系人名片控制器：把联系人的资料填进 EmployeeScreen（资料不全时向服务器取，取回后再填一次），
 * 处理查看大头像、加入或移出常用联系人（同步到服务器）、打电话、发短信、发消息和存入手机通讯录。
 */
public class IMEmployeeViewController {

	/** 漫游数据类型：常用联系人 */
	private static final int ROAM_FREQ_CONTACT = 1;
	/** 漫游数据操作：添加、删除 */
	private static final int ROAM_ADD = 1;
	private static final int ROAM_DELETE = 2;

	private EmployeeScreen screen;
	private Context context;
	private ECloudApp app;
	private OrganizationDAO dao;
	/**
	 * The logged-in user; it is the owner of the favorites list and is compared with contactid to
	 * detect the user's own card.
	 */
	private int userid;
	private int contactid;
	private Employee employee;
	/**
	 * Non-null only between onServiceConnected and either onServiceDisconnected or destroy. Every
	 * remote call checks it first, and mCallback treats null as a sign that the screen has gone.
	 */
	private ICommunicationService iCommunicationService;
	/** 联系人资料只向服务器取一次 */
	private boolean isInfoRequested = false;
	/** 最近一次常用联系人修改：ROAM_ADD 或 ROAM_DELETE */
	private int lastRoamEdit;
	/**
	 * Bound to the main looper, so the refresh that mCallback posts runs on the UI thread, where
	 * the screen is touched.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public IMEmployeeViewController(EmployeeScreen activity) {
		this.screen = activity;
		this.context = (Context) activity.getUiScreen();
		this.app = ECloudApp.i();
	}

	/**
	 * @param userid    登录用户
	 * @param contactid 名片上的联系人
	 */
	public void initialize(int userid, int contactid) {
		this.userid = userid;
		this.contactid = contactid;
		this.dao = OrganizationDAO.getInstance();
		Intent i = new Intent(context, CommunicationService.class);
		// Binding completes later in onServiceConnected, which registers both callbacks; until
		// then iCommunicationService is null.
		context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 填写名片。联系人资料还没下载（initialize 为 0 或 2）时向服务器取。
	 */
	public void initData() {
		employee = dao.getEmployee(contactid);
		String name = employee.getUsername();
		// The English name is used only when the current language is not 0 and the English name is
		// non-empty; otherwise the name from the store is shown.
		if (app.GetCurrnetLang() != 0 && !TextUtils.isEmpty(employee.getUsernameEn())) {
			name = employee.getUsernameEn();
		}
		screen.setUserName(name);
		// A sex value of 0 selects the lady icon; every other value selects the man icon.
		screen.setSex(employee.getSex() == 0 ? R.drawable.im_sex_lady : R.drawable.im_sex_man);
		screen.setUserCode(employee.getUsercode());
		screen.setPosition(employee.getPosition());
		screen.setDept(employee.getDeptname());
		screen.setPhone(employee.getPhone());
		screen.setTel(employee.getTel());
		screen.setEmail(employee.getEmail());
		screen.setFax(employee.getFax());
		screen.SetAddress(employee.getAddress());
		screen.setSign(employee.getSign());
		screen.setFavorite(dao.isFavorite(userid, contactid));
		if (contactid == userid) {
			// 自己的名片：不能给自己发消息或收藏自己
			screen.hiddenButton();
		}
		// Contacts in the special-user map hide fields by their mapped type unless the viewer is
		// on that contact's white list. For example, contact 42 mapped to 3 with a viewer who is
		// not white-listed gives hiddenUserInfo(3); every other case passes 0.
		int hideType = 0;
		if (app.getSpecialUserList().containsKey(contactid) && !dao.isInWhiteList(contactid, userid)) {
			hideType = app.getSpecialUserList().get(contactid);
		}
		screen.hiddenUserInfo(hideType);

		// The fetch is needed when hideType is -1 or the initialize flag is 0 or 2. If the service
		// is not bound yet, onServiceConnected makes the same check later.
		if (employee.getHideType() == -1 || employee.getInitialize() == 0 || employee.getInitialize() == 2) {
			if (iCommunicationService != null) {
				requestContactInfo();
			}
		}
	}

	private void requestContactInfo() {
		// initData runs again after the reply through mCallback. If the refreshed record still
		// matches the fetch condition, this flag stops a request loop.
		if (isInfoRequested) {
			return;
		}
		isInfoRequested = true;
		try {
			iCommunicationService.getContactInfo(contactid, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 头像：机器人用固定图，有本地头像时显示它，否则按性别和在线状态的默认图
	 */
	public void setAlbum() {
		// Robot contacts are checked first and always get the fixed drawable, even when a stored
		// album exists.
		for (RobotUser robot : app.robotList) {
			if (robot.getUserId() == contactid) {
				Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.xiaowan);
				screen.setAlbum(ImageUtil.toRoundCorner(bitmap, 10));
				return;
			}
		}
		// The card asks for a 180x240 album; null means no local file, so the default is used.
		Bitmap album = FileHelper.readUserAlbum(contactid, 180, 240, 1);
		if (album != null) {
			screen.setAlbum(ImageUtil.toRoundCorner(album, 10));
		} else {
			// If initData has not loaded the employee yet, sex 1 is assumed for the default status
			// image.
			int sex = employee != null ? employee.getSex() : 1;
			screen.setAlbumRes(ImageUtil.getUserStatusRes(contactid, sex));
		}
	}

	/**
	 * 查看大头像
	 */
	public void viewAlbum() {
		Intent intent = new Intent(context, AlbumViewActivity.class);
		intent.putExtra(AlbumViewActivity.CONTACTID, contactid);
		// A missing employee sends empty strings, so the album screen always receives all four
		// extras.
		intent.putExtra(AlbumViewActivity.CONTACTNAME, employee == null ? "" : employee.getUsername());
		intent.putExtra(AlbumViewActivity.ALBUM, employee == null ? "" : employee.getAlbum());
		intent.putExtra(AlbumViewActivity.ALBUMNAME, employee == null ? "" : employee.getLocalalbum());
		context.startActivity(intent);
	}

	/**
	 * @param isFavorite 当前是否常用联系人；是则移出，否则加入
	 */
	public void changeFavorite(boolean isFavorite) {
		// The local store is updated first and the screen is flipped right away. The server edit
		// follows, and a rejection is undone in roamDataEditCallback.
		if (isFavorite) {
			dao.removeFavorite(userid, contactid);
			roamDataEdit(ROAM_DELETE);
			screen.changeFavorite(false);
		} else {
			dao.add2Favorite(userid, contactid);
			roamDataEdit(ROAM_ADD);
			screen.changeFavorite(true);
		}
	}

	private void roamDataEdit(int edit) {
		// The edit is recorded even when the service is unbound. In that case no reply comes, so
		// the local change stands.
		lastRoamEdit = edit;
		if (iCommunicationService != null) {
			try {
				iCommunicationService.RoamDataEdit(ROAM_FREQ_CONTACT, edit, new int[] { contactid });
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 拨打办公电话
	 */
	public void showHomeCall() {
		// With no office number the method shows nothing at all.
		final String tel = employee.getTel();
		if (TextUtils.isEmpty(tel)) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.hint)
				.setMessage(context.getString(R.string.call_number_confirm, tel))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						call(tel);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 手机号码：打电话或发短信
	 */
	public void showPhoneCall() {
		final String phone = employee.getPhone();
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		String[] items = new String[] { context.getString(R.string.call_phone_lable),
				context.getString(R.string.send_sms_lable) };
		new AlertDialog.Builder(context).setTitle(phone)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index follows the items order: 0 is call and 1 is SMS.
						if (which == 0) {
							call(phone);
						} else {
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
							context.startActivity(intent);
						}
					}
				}).show();
	}

	private void call(String number) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call
		// there.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}

	/**
	 * 给联系人发消息；从聊天信息界面打开时以 RESULT_OK 关闭，让它也关闭
	 */
	public void sendMessage() {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chatid", String.valueOf(contactid));
		intent.putExtra("chattype", 0);
		intent.putExtra("subject", employee.getUsername());
		context.startActivity(intent);
		// The card closes with RESULT_OK after the chat opens, so a calling screen that waits for
		// a result can close too.
		if (context instanceof Activity) {
			((Activity) context).setResult(Activity.RESULT_OK);
			((Activity) context).finish();
		}
	}

	/**
	 * 存入手机通讯录
	 */
	public void addToBook() {
		// The insert action opens the system contact editor prefilled with these fields; nothing
		// is saved until the user confirms there.
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, employee.getUsername());
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, employee.getPhone());
		intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, employee.getTel());
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, employee.getEmail());
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, employee.getPosition());
		context.startActivity(intent);
	}

	public void destroy() {
		// Both callbacks are removed before unbinding, so the service stops calling into this
		// controller.
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterContactView(mCallback);
				iCommunicationService.unregisterRoamDataEdit(roamDataEditCallback.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		context.unbindService(mServiceConnection);
		// Clearing the field makes any mCallback refresh that is already posted skip its work.
		iCommunicationService = null;
	}

	/**
	 * 服务器回复了联系人资料（已存入本地），重新填写名片
	 */
	private IContactViewCallback.Stub mCallback = new IContactViewCallback.Stub() {
		@Override
		public void onGetContactInfo(int result) throws RemoteException {
			// The binder callback only posts; all store reads and screen updates happen on the
			// main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (iCommunicationService != null) {
						// The record is reloaded after the service has saved the reply, and
						// initData and setAlbum then repaint every field and the album.
						employee = dao.getEmployee(contactid);
						initData();
						setAlbum();
					}
				}
			});
		}
	};

	/**
	 * 服务器没有接受常用联系人的修改（应答不为 0）时，撤销本地的修改
	 */
	private RoamDataEditCallback roamDataEditCallback = new RoamDataEditCallback() {
		@Override
		public void onEdited(int action) {
			// A non-zero action means the server refused the edit, so the last local change is
			// reversed. For example, after an add (lastRoamEdit 1) and a reply of 5, the favorite
			// is removed and the flag is reset to 0, so a second reply changes nothing.
			if (action != 0 && lastRoamEdit != 0) {
				if (lastRoamEdit == ROAM_ADD) {
					dao.removeFavorite(userid, contactid);
				} else {
					dao.add2Favorite(userid, contactid);
				}
				lastRoamEdit = 0;
				// The star is re-read from the store instead of being toggled, so it matches the
				// reverted state.
				screen.setFavorite(dao.isFavorite(userid, contactid));
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The callbacks are registered before any fetch, so the reply to requestContactInfo
			// cannot arrive unheard.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerContactView(mCallback);
				iCommunicationService.registerRoamDataEdit(roamDataEditCallback.callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// A non-null employee means initData ran before the connection, so the fetch it
			// skipped is made here.
			if (employee != null && (employee.getHideType() == -1 || employee.getInitialize() == 0
					|| employee.getInitialize() == 2)) {
				requestContactInfo();
			}
		}
	};
}
