/*
 * Drives a screen where one user edits their own profile. It loads that user's employee record
 * from the local DAO into the screen, and sends each field change to a bound communication service
 * through editUserInfo, tagged with a numeric edit type. Every edit shows a blocking progress
 * dialog and starts a TimeoutThread. The service callback saves the new value locally and passes a
 * result code to that thread, which forwards 0 (success) or 1 (failure or a 30-second timeout) to
 * a SettingHandler; the handler closes the dialog and either reloads the screen or shows a failure
 * toast. initialize must run before any edit so the service is bound and the callback registered,
 * and destroy releases the bitmap, callback and binding.
 */
package com.mirero.ecloud.controller;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.mirero.ecloud.AlbumViewActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IEditUserCallback;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.UserEditScreen;
import com.mirero.ecloud.utils.AlbumUpLoad;
import com.mirero.ecloud.utils.CRC8;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

import java.io.File;
import java.util.Vector;

public class UserEditController {
	
	private Context context;
	private UserEditScreen screen;
	/**
	 * Assigned only in onServiceConnected; the edit methods call it with no null check, so no edit
	 * may start before the service has connected.
	 */
	private ICommunicationService iCommunicationService;
	private Bitmap albumBitmap;
	private OrganizationDAO dao;
	private int mUserid;
	/**
	 * Filled by initData; viewAlbum and saveUserInfo read it, so initData must have run first.
	 */
	private Employee employee;
	private String mlocalAlbum;
	/**
	 * Becomes true only after a successful sign, sex or album edit, and is never reset here.
	 */
	private boolean isEdit = false;
	
	/**
	 * Each code is sent as the first argument of editUserInfo and comes back as edit_type in the
	 * callback, where saveUserInfo branches on it.
	 */
	private static final int EDIT_TEL = 4;//座机
	private static final int EDIT_ALBUM = 15;//头像
	private static final int EDIT_SIGN = 8;
	private static final int EDIT_SEX = 0;
	private static final int EDIT_EMETEL = 11;//紧急电话
	private static final int EDIT_HOMETEL = 10;//家庭电话
	private static final int EDIT_PHONE = 5;
	private static final int EDIT_EMAIL = 14;
	
	/**
	 * Every edit method replaces these three fields; TimeoutThread reads settingHandler from the
	 * field when it fires, and the callback notifies whichever thread is stored at that moment.
	 */
	private ProgressDialog progressDialog;
	private SettingHandler settingHandler;
	private TimeoutThread timeoutThread;
	
	public UserEditController(Context context, UserEditScreen screen2){
		this.screen = screen2;
		this.context = context;
		dao = OrganizationDAO.getInstance();
	}
	
	public void initialize(){
		Intent intent = new Intent(context, CommunicationService.class);
        // With BIND_AUTO_CREATE the service is started if needed, but the connection arrives
        // asynchronously, so iCommunicationService stays null until onServiceConnected.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        
	}
	
	public void destroy(){
		if(albumBitmap != null)
			albumBitmap.recycle();
		// The callback is unregistered only when a connection exists, while unbindService runs in
		// every case.
		if(iCommunicationService != null)
		try {
			iCommunicationService.unregisterUserSetting(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
	}
	
	public void initData(int userid){
		mUserid = userid;
		employee = new Employee();
		employee = dao.getEmployee(mUserid);
		screen.setSex(employee.getSex());
		// Language 0 shows username; any other language shows the English name when it is
		// non-empty, otherwise the user code, so language 1 with an empty English name shows the
		// code.
		if(ECloudApp.i().GetCurrnetLang() == 0)
			screen.setUserName(employee.getUsername());
		else if(employee.getUsernameEn() != null && employee.getUsernameEn().length()>0 )
			screen.setUserName(employee.getUsernameEn());
		else
			screen.setUserName(employee.getUsercode());
		screen.setDept(employee.getDeptname());
		screen.setPosition(employee.getPosition());
		screen.setPhone(employee.getPhone());
		screen.setEmail(employee.getEmail());
		screen.setUserCode(employee.getUsercode());
		screen.setTel(employee.getTel());
		screen.setSign(employee.getSign());
		screen.setHomeTel(employee.getHometel());
		screen.setEmeTel(employee.getEmergencytel());
		// Sex 0 picks the lady drawable and any other value picks man; setAlbum replaces it only
		// if a stored image is read.
		if(employee.getSex() == 0)
			screen.setAlbumRes(R.drawable.lady);
		else
			screen.setAlbumRes(R.drawable.man);
		setAlbum(mUserid);
	}
	
	public void refreshUser(){
		// Called by SettingHandler after a successful edit, so the screen reloads from the record
		// that saveUserInfo just wrote.
		initData(mUserid);
	}
	
	public void setAlbum(int userid){		
		//读取用户头像
		if (FileHelper.isSDCardMounted()) {
			// Nothing is shown when the SD card is not mounted or no image is read, which leaves
			// the default drawable in place.
			albumBitmap = FileHelper.readUserAlbum(userid,160,120,1);
			if(albumBitmap != null){
				// Rounds the corners with a radius of 5 before display; the rounded bitmap
				// replaces the stored reference, and destroy recycles that one.
				albumBitmap = ImageUtil.toRoundCorner(albumBitmap, 5.0F);
				screen.setAlbum(albumBitmap);
			}
		}
	}
	
	public void updateAlbum(final String localAlbum){
		//上传头像
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_album), false, false);
        timeoutThread = new TimeoutThread();
        timeoutThread.start();
        
		settingHandler = new UserEditController.SettingHandler(progressDialog, context, this);	
		// An empty name sends the album edit at once; any other name is uploaded first, and the
		// edit is sent only after the upload succeeds.
		if("".equals(localAlbum)){
			try {
				iCommunicationService.editUserInfo(EDIT_ALBUM,"");
			} catch (RemoteException e) {
			}			
		}else{
			String localAlbumFile = FileHelper.ecloud_album + localAlbum;
			AlbumUpLoad fileupload = new AlbumUpLoad(new AlbumUpLoad.UploadListener() {
				@Override
				public void onSuccess(String resultMsg) {
					
					Log.i("AlbumUpload", resultMsg);
					mlocalAlbum = localAlbum;
					try {
						long stime = System.currentTimeMillis()/1000;
						// The value is the current time in whole seconds; saveUserInfo later
						// parses it with Integer.parseInt and stores it as the album update time.
						iCommunicationService.editUserInfo(EDIT_ALBUM,""+stime);
					} catch (RemoteException e) {
					}
				}

				@Override
				public void onTransferred(int num) {
				}

				@Override
				public void onError() {
					Log.i("AlbumUpload", "失败");
					// An upload failure posts 1 straight to the timeout thread, so the dialog
					// closes with the failure toast instead of waiting 30 seconds.
					timeoutThread.notifySetting(1);
				}

				@Override
				public void onCancel() {
				}
			},context);

			String time = "" + System.currentTimeMillis() / 1000;
			String crc = mUserid+time;
			// The CRC input is the user id followed by the seconds string, so user 42 at time 1000
			// gives "421000".
			fileupload.upload("" + mUserid, time, CRC8.getCrc8(crc), localAlbumFile);
		}
	}
	
	/**
	 * Same sequence as every field setter: show the dialog, start the timer, build the handler,
	 * then send the edit. A RemoteException is swallowed, so the dialog stays until the 30-second
	 * timeout reports failure.
	 */
	public void setPhone(String phone){
		//设置个人手机号码
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_phone), false, false);
        timeoutThread = new TimeoutThread();
        timeoutThread.start();
		settingHandler = new UserEditController.SettingHandler(progressDialog, context, this);
		
		try {
			iCommunicationService.editUserInfo(EDIT_PHONE, phone);
		} catch (RemoteException e) {
		}
	}
	
	public void setSign(String sign){
		//个性签名
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_sign), false, false);
    timeoutThread = new TimeoutThread();
    timeoutThread.start();
		settingHandler = new UserEditController.SettingHandler(progressDialog, context, this);
		
		try {
			iCommunicationService.editUserInfo(EDIT_SIGN,sign);
		} catch (RemoteException e) {
		}
	}
	
	public void setSex(int sex){
		//性别
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_sex), false, false);
    timeoutThread = new TimeoutThread();
    timeoutThread.start();
		settingHandler = new UserEditController.SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_SEX,String.valueOf(sex));
		} catch (RemoteException e) {
		}
		
	}
	
	/**
	 * Sends the office phone under EDIT_TEL, despite the method name.
	 */
	public void setText(String tel){
		//办公电话
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_office_phone), false, false);
    timeoutThread = new TimeoutThread();
    timeoutThread.start();
		settingHandler = new UserEditController.SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_TEL,tel);
		} catch (RemoteException e) {
		}
		
	}
	
	public void setHomeTel(String homeTel){
		//设置家庭电话
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_home_phone), false, false);
    timeoutThread = new TimeoutThread();
    timeoutThread.start();
		settingHandler = new UserEditController.SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_HOMETEL,homeTel);
		} catch (RemoteException e) {
		}
	}
	
	public void setEmeTel(String emetel){
		//设置紧急电话
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_sos_phone), false, false);
    timeoutThread = new TimeoutThread();
    timeoutThread.start();
		settingHandler = new UserEditController.SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_EMETEL,emetel);
		} catch (RemoteException e) {
		}
	}
	
	public void setEmail(String email){
		//设置邮箱
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.setting_email), false, false);
    timeoutThread = new TimeoutThread();
    timeoutThread.start();
		settingHandler = new UserEditController.SettingHandler(progressDialog, context, this);
		try {
			iCommunicationService.editUserInfo(EDIT_EMAIL,email);
		} catch (RemoteException e) {
		}
	}
	
	public boolean isEdit(){
		return this.isEdit;
	}
	
	public void viewAlbum(){
		// Nothing opens until an avatar bitmap has been loaded.
		if(albumBitmap == null){
			return;
		}
		Intent intent = new Intent(context, AlbumViewActivity.class);
		//传送联系人id
		intent.putExtra("contactid", employee.getUserid());
		//传送联系人姓名
		intent.putExtra("contactname", employee.getUsername());
		intent.putExtra("albumname", employee.getLocalalbum());
		intent.putExtra("album", employee.getAlbum());
		context.startActivity(intent);
	}
	
	/**
	 * Updates the in-memory employee for the given edit type, then stores the whole record through
	 * saveLoginInfo. An unmatched type changes nothing but still saves.
	 */
	private void saveUserInfo(int edit_type, String editContent){
		if(edit_type == EDIT_ALBUM){
			employee.setAlbumUpdateTime(Integer.parseInt(editContent));
			dao.saveAlbumUpdateTime(mUserid,Integer.parseInt(editContent));
			// If a "temp" plus id file exists in the album folder, it is renamed to the plain id
			// name so it becomes the stored avatar; the "small" plus id file is then deleted.
			File temp = new File(FileHelper.ecloud_album + "temp" + mUserid);
			if(temp.exists())
			{
				File album = new File(FileHelper.ecloud_album + mUserid);
				temp.renameTo(album);
			}
			FileHelper.deleteUserAlbum("small"+mUserid);
		}else if(edit_type == EDIT_PHONE){
			employee.setPhone(editContent);
		}else if(edit_type == EDIT_SEX){
			employee.setSex(Integer.valueOf(editContent));
		}else if(edit_type == EDIT_SIGN){
			employee.setSign(editContent);
		}else if(edit_type == EDIT_HOMETEL){
			employee.setHometel(editContent);
		}else if(edit_type == EDIT_TEL){
			employee.setTel(editContent);
		}else if(edit_type == EDIT_EMETEL){
			employee.setEmergencytel(editContent);
		}else if(edit_type == EDIT_EMAIL){
			employee.setEmail(editContent);
		}
		dao.saveLoginInfo(employee);
	}
	
	/**
	 * Binder callbacks run off the UI thread, so results go through TimeoutThread and
	 * SettingHandler rather than touching the screen directly.
	 */
	private IEditUserCallback.Stub mCallback = new IEditUserCallback.Stub() {
		
		@Override
		public void onSuccess(int resoult, int edit_type, String newValue)
				throws RemoteException {
			// Result 0 saves the value and reports success; any other result reports 1 without
			// saving.
			if(resoult == 0){
				//保存数据
				saveUserInfo(edit_type,newValue);
				if(edit_type == EDIT_SIGN
						|| edit_type == EDIT_SEX || edit_type == EDIT_ALBUM){
					isEdit = true;
				}
				timeoutThread.notifySetting(0);
			}else{
				timeoutThread.notifySetting(1);
			}			
		}
	};
	
	/**
	 * One-shot timer: it waits up to 30000 ms on notifier and then sends exactly one message.
	 * Checking isEmpty before wait keeps a result that arrived before this thread took the lock.
	 * After waking, an empty vector means timeout and sends 1; otherwise the first queued result
	 * is sent. An interrupt falls through to the same check.
	 */
	private class TimeoutThread extends Thread {

		private Vector<Integer> notifier = new Vector<Integer>();
		@Override
		public void run() {

			synchronized (notifier) {

				try {
					if (notifier.isEmpty())
						notifier.wait(30 * 1000l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (notifier.isEmpty()) {
					settingHandler.sendEmptyMessage(1);
				} else {
					int result = notifier.remove(0);
					settingHandler.sendEmptyMessage(result);
				}
			}
		}

		/**
		 * May run before run() starts; the value then waits in the vector and is picked up without
		 * waiting.
		 */
		public void notifySetting(int result) {

			synchronized (notifier) {
				notifier.add(result);
				notifier.notify();
			}
		}
	}
	
	/**
	 * Handler() binds to the looper of the thread that builds it, here the thread calling the edit
	 * method; msg.what is 0 for success and 1 for failure or timeout.
	 */
	static   class SettingHandler extends   Handler {

		private ProgressDialog progressDialog;

		private Context context;
		private UserEditController controller;

		public SettingHandler(ProgressDialog dialog, Context context, UserEditController controller) {
			this.progressDialog = dialog;
			this.context = context;
			this.controller = controller;
		}

		@Override
		public void handleMessage(Message msg) {

			// Closes the dialog captured when this handler was built, which is the one shown by
			// the same edit call.
			progressDialog.dismiss();

			int result = msg.what;

			if (result == 0) {
				
				controller.refreshUser();
				
			} else {
				Toast.makeText(context, "个人信息设置失败", Toast.LENGTH_SHORT).show();
			}

		}
	}
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Turns the binder into a proxy and registers mCallback so that edit results reach
			// this controller.
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerUserSetting(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
}
