/*
 * Hosts the office main screen: a head fragment, a bottom tab bar and a content frame in which
 * five tab fragments are created on first use and then switched by hiding all and showing one
 * within a single transaction. When launched from a notification, onCreate takes the next event
 * from the push dispatch queue and may open another activity, a browser page or the home or
 * service tab; otherwise it opens the home tab. Each onResume registers (once) an
 * application-context receiver for IM login and OA logout broadcasts, broadcasts the unread count
 * when the IM link status is 0, and honours an "Index" extra that jumps to the chat or home tab.
 * Back asks for exit confirmation, and key events go first to the one registered listener.
 */
package cn.mirero.app.gw.view.framework.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.push.PushEvent;
import cn.mirero.app.gw.push.PushManager;
import cn.mirero.app.gw.view.framework.BaseActivity;
import cn.mirero.app.gw.view.framework.home.HomeActivity;
import cn.mirero.app.gw.view.framework.widget.BaseDialog;
import cn.mirero.app.gw.view.framework.widget.ChooseDialog;
import cn.mirero.app.gw.view.framework.widget.ProgressiveDialog;
import cn.mirero.app.gw.view.office.home.IndexHomeFragment;
import cn.mirero.app.gw.view.office.im.IndexConversationFragment;
import cn.mirero.app.gw.view.office.im.IndexOrganizationFragment;
import cn.mirero.app.gw.view.office.oneself.OneselfHome;
import cn.mirero.app.gw.view.office.service.ServiceHomeFragment;

import java.util.LinkedList;

public class OfficeFragmentActivity extends BaseActivity implements
		BottomFragment.BottomSelect {
	/**
	 * Only one listener is held at a time; registering another replaces it, and
	 * unRegistKeyListener clears it.
	 */
	private KeyDownListener keyDownListener;

	private BottomFragment bottom;
	private IntentFilter mIntentFilter;
	/**
	 * Guards against registering the receiver twice, since initBroadcastReciver runs on every
	 * onResume; onDestroy resets it after unregistering.
	 */
	private boolean mReceiverRegistered;
	/**
	 * May be null when no "userId" is stored; it is passed as is into every tab-click log entry.
	 */
	private String strUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the exit dialog's anonymous listener can pass this activity as the Context.
		this.mActivity = this;
		this.mCurrentClassName = "OfficeFragmentActivity";// 当前的类名
		// IM使用的
		OaApplication.getInstance().getIMmanager().onCreate(this); // 初始化IM，Activity中第一步
		OaApplication oa = OaApplication.getInstance();
		oa.ac = this;
		// Adding the activity to the application's list lets finishAll close it on logout or exit.
		oa.addActivity(this);
		strUserId = oa.spLogin.getString("userId", null);
		boolean contentChanged = false;
		// 推送的页面也用到底部栏和头部，先设置布局
		setContentView(R.layout.fragment_office);
		// The bottom and head fragments come from the layout, so these lookups only work after
		// setContentView.
		bottom = (BottomFragment) getSupportFragmentManager().findFragmentById(
				R.id.main_fragment_bottom);
		mHeadFragment = (HeadFragment) getSupportFragmentManager()
				.findFragmentById(R.id.main_fragment_head);
		mHeadView = (LinearLayout) findViewById(R.id.ll_head_view);
		Intent it = getIntent();
		// Only intents explicitly flagged as notification launches read the dispatch queue; a
		// missing dispatch_id (-1) is logged and skipped.
		if(it != null && it.getBooleanExtra("isLauchedByNotification", false)){
			int dispatId = it.getIntExtra("dispatch_id", -1);
			if(dispatId ==-1){
				LogUtil.e(TAG, "dispatchId is error");
			}
			else{
			    PushManager dispatMgr = PushManager.getInstance();
			    LinkedList<PushEvent> arrEvent = dispatMgr.getDispatchQueue(dispatId);
			    if(arrEvent != null){
				    // poll removes the head event, so each event is handled once; an empty queue
				    // yields null and nothing is done here.
				    PushEvent event = arrEvent.poll();
				    if(event != null){
					    // Type 1 opens the event's target activity as single-top, forwarding the
					    // flag and dispatch id so the target can read the same queue.
					    if(event.getType() == 1){
					    	Intent target = new Intent(OfficeFragmentActivity.this, event.getTarget());
					    	target.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    	target.putExtra("isLauchedByNotification", true);
					    	target.putExtra("dispatch_id", dispatId);
					    	startActivity(target);
					    }
					    else if(event.getType() == 2){
					    	// Type 2 treats the target as a Fragment class; instantiation errors
					    	// are printed and leave fragment null, so the home tab is used below.
					    	Class<?> fragmentClz = event.getTarget();
					    	Fragment fragment = null;
					    	try {
								fragment = (Fragment) fragmentClz.newInstance();
							} catch (InstantiationException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
							if(fragment != null){
								// The new instance only serves as a non-null signal:
								// setSelectItem(int, Fragment) checks the tab and then shows the
								// cached fragment for that tab.
								if(fragmentClz == IndexHomeFragment.class){
									setSelectItem(R.id.bottom_tab_home, fragment);
								}
								else if(fragmentClz == ServiceHomeFragment.class){
									setSelectItem(R.id.bottom_tab_service, fragment);
								}
								// Only a home or service target counts as having chosen the
								// content; any other fragment class falls through to the default
								// home tab.
								contentChanged = fragmentClz == IndexHomeFragment.class || fragmentClz == ServiceHomeFragment.class;
							}
					    }
					    else if(event.getType() == 0){
					    	String url = dispatMgr.getWabUrl(dispatId);
					    	Intent oaBrowserIntent = new Intent(OfficeFragmentActivity.this , BrowserActivity.class);
					    	oaBrowserIntent.putExtra("url", url);
					    	startActivity(oaBrowserIntent);
					    }
				    }
			    }
			}
		}
		// Also reached after a type 1 or type 0 event, so the home tab sits beneath the launched
		// activity.
		if(!contentChanged){
			setSelectItem(R.id.bottom_tab_home, new IndexHomeFragment());
		}

		// IMmanager设置为当前activity
		OaApplication.getInstance().getIMmanager().setActivity(this);

	}

	/**
	 * Hides every fragment already created, checks the matching radio button, adds the chosen
	 * fragment on first use and shows it. An unknown id leaves every tab hidden and writes no log
	 * entry.
	 */
	@Override
	public void setSelectItem(int index) {
		// 获取fragment的管理类
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// 将所有fragment变成隐藏的
		hideFragments(ft);
		// 判断传入的值决定显示的fragment
		if (R.id.bottom_tab_home == index) {
			//更改底部tab的点击状态
			bottom.home_rdb.setChecked(true);
			if (mIndexHomeFragment == null) {
				mIndexHomeFragment = new IndexHomeFragment();
				ft.add(R.id.main_content_frame, mIndexHomeFragment);
			}
			ft.show(mIndexHomeFragment);
		} else if (R.id.bottom_tab_chat == index) {
			bottom.home_chatdb.setChecked(true);
			if (mIndexConversationFragment == null) {
				mIndexConversationFragment = new IndexConversationFragment();
				ft.add(R.id.main_content_frame, mIndexConversationFragment);
			} else {
				// On repeat visits the conversation fragment is not re-created, so it is asked to
				// refresh its status here instead.
				mIndexConversationFragment.pullStatus(false, true);
			}
			ft.show(mIndexConversationFragment);
		} else if (R.id.bottom_tab_contacts == index) {
			bottom.contacts_rdb.setChecked(true);
			if (mIndexOrganizationFragment == null) {
				mIndexOrganizationFragment = new IndexOrganizationFragment();
				ft.add(R.id.main_content_frame, mIndexOrganizationFragment);
			}
			ft.show(mIndexOrganizationFragment);
		} else if (R.id.bottom_tab_service == index) {
			bottom.service_rdb.setChecked(true);
			if (mServiceHomeFragment == null) {
				mServiceHomeFragment = new ServiceHomeFragment();
				ft.add(R.id.main_content_frame, mServiceHomeFragment);
			}
			ft.show(mServiceHomeFragment);
		} else if (R.id.bottom_tab_oneself == index) {
			bottom.oneself_rdb.setChecked(true);
			if (mOneselfHome == null) {
				mOneselfHome = new OneselfHome();
				ft.add(R.id.main_content_frame, mOneselfHome);
			}
			ft.show(mOneselfHome);
		}
		// Allows committing after the state has been saved, for example when called from onResume
		// paths, at the cost of possibly losing this change on restore.
		ft.commitAllowingStateLoss();
		// 统计点击
		updateSystemLog(index);
	}

	/**
	 * 隐藏所有fragment：没有使用replace，因为每次replace都是创建对象：fragment生命周期 void
	 * onCreate () ; void onCreateView () ; void onActivityCreated () ; void
	 * onStart () ; void onStop () ; void onDestroyView () ; void onDestroy ()
	 * 使用隐藏和显示不会重新创建fragment，提高效率
	 * 
	 * @param ft
	 */
	private void hideFragments(FragmentTransaction ft) {
		if (mIndexHomeFragment != null) {
			ft.hide(mIndexHomeFragment);
		}
		if (mIndexConversationFragment != null) {
			ft.hide(mIndexConversationFragment);
		}
		if (mIndexOrganizationFragment != null) {
			ft.hide(mIndexOrganizationFragment);
		}
		if (mServiceHomeFragment != null) {
			ft.hide(mServiceHomeFragment);
		}
		if (mOneselfHome != null) {
			ft.hide(mOneselfHome);
		}
	}

	/**
	 * 记录底部tab的点击日志
	 * 
	 * @param index
	 */
	private void updateSystemLog(int index) {
		// Each tab maps to a fixed module name and action URL; the log is built with the stored
		// user id and committed immediately.
		switch (index) {
		case R.id.bottom_tab_home:
			// Home
			SystemLog.addLog().setUserId(strUserId).setModel("OA首页").setActionUrl("wdappoa://officehome")
					.commit();
			break;
		case R.id.bottom_tab_chat:// 聊天记录
			SystemLog.addLog().setUserId(strUserId).setModel("万信").setActionUrl("wdappoa://chat")
					.commit();
			break;
		case R.id.bottom_tab_contacts:// 联系人
			SystemLog.addLog().setUserId(strUserId).setModel("通讯录")
					.setActionUrl("wdappoa://addressbook").commit();
			break;
		case R.id.bottom_tab_service:// 服务
			SystemLog.addLog().setUserId(strUserId).setModel("服务")
					.setActionUrl("wdappoa://servicelist").commit();
			break;
		case R.id.bottom_tab_oneself:// 我的
			SystemLog.addLog().setUserId(strUserId).setModel("我的")
					.setActionUrl("wdappoa://officeme").commit();
			break;
		default:
			break;
		}
	}

	/**
	 * A null fragment goes straight to setSelectItem(int). Otherwise the radio is checked first
	 * and then set again by setSelectItem(int); an unknown id checks home here, yet
	 * setSelectItem(int) then shows nothing.
	 */
	@Override
	public void setSelectItem(int selectItem, Fragment f) {
		if (f == null) {
			setSelectItem(selectItem);
		} else {
			switch (selectItem) {
			case R.id.bottom_tab_home:
				bottom.home_rdb.setChecked(true);
				break;
			case R.id.bottom_tab_chat:
				bottom.home_chatdb.setChecked(true);
				break;
			case R.id.bottom_tab_contacts:
				bottom.contacts_rdb.setChecked(true);
				break;
			case R.id.bottom_tab_service:
				bottom.service_rdb.setChecked(true);
				break;
			case R.id.bottom_tab_oneself:
				bottom.oneself_rdb.setChecked(true);
				break;
			default:
				bottom.home_rdb.setChecked(true);
				break;
			}
			setSelectItem(selectItem);
		}
	}

	/**
	 * 注册按键监听器
	 * 
	 * @param keyDownListener
	 */
	public void registKeyListener(KeyDownListener keyDownListener) {
		this.keyDownListener = keyDownListener;
	}

	/**
	 * 解除按键监听器
	 */
	public void unRegistKeyListener() {
		keyDownListener = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the listener returns true the key is consumed; otherwise default handling (including
		// Back) runs.
		boolean isDealed = false;
		if (null != keyDownListener) {
			isDealed = keyDownListener.onKeyDown(keyCode, event);
		}

		if (isDealed) {

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public static final String INTNET_EXTRA_CHAT_VALUE = "IndexConversationFragment";
	public final static String INTNET_EXTRA_FLAG = "flag";
	public static final String INTNET_EXTRA_HOME_VALUE = "IndexHomeFragment";
	public static final String INTNET_EXTRA_INDEX = "Index";
	private static final String TAG = "OfficeFragmentActivity";
	/**
	 * Shared across instances as a static flag.
	 */
	public static boolean LOGOUT = true;
	/** 语言等设置改变后置为 true，回到本页时重新加载页面 */
	public static boolean isReLoad = false;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before restarting so the new instance does not finish itself again;
		// return skips receiver and IM setup in the finishing instance.
		if (isReLoad) {
			// 设置改变(如切换语言)后重新打开本页，所有页面按新设置加载
			isReLoad = false;
			finish();
			startActivity(new Intent(this, OfficeFragmentActivity.class));
			return;
		}
		// 接收IM登录、退出登录广播
		initBroadcastReciver();
		OaApplication.getInstance().getIMmanager().onResume(mCurrentClassName);
		// Runs after the receiver is registered so a pending chat or home jump sees current login
		// state.
		lauchChatView();
	}

	@Override
	protected boolean IsShowLogin() {
		// Returns true for this activity; how the value is used lies in BaseActivity.
		return true;
	}

	private HeadFragment mHeadFragment;
	private LinearLayout mHeadView;

	private IndexHomeFragment mIndexHomeFragment;
	private IndexConversationFragment mIndexConversationFragment;
	private IndexOrganizationFragment mIndexOrganizationFragment;
	private ServiceHomeFragment mServiceHomeFragment;
	private OneselfHome mOneselfHome;

	private OfficeFragmentActivity mActivity;

	private String mCurrentClassName;// 当前的类名

	/** Fragment头部 */
	public HeadFragment getHeadFragment() {
		return mHeadFragment;
	}

	/** 显示头部 */
	public void displayHeadView() {
		mHeadView.setVisibility(View.VISIBLE);
	}

	/** 隐藏头部 */
	public void hiddenHeadView() {
		mHeadView.setVisibility(View.GONE);
	}

	// 接收IM登录、退出登录广播
	private void initBroadcastReciver() {
		// The filter is rebuilt on every call but only used for the first registration.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.mirero.ecloud.im.login");
		mIntentFilter.addAction("cn.mirero.app.gw.oa_logout");
		if (!mReceiverRegistered) {
			// Registered on the application context, so it outlives the activity unless onDestroy
			// unregisters it; broadcasts also arrive while the activity is stopped.
			OaApplication.getInstance().getApplicationContext()
					.registerReceiver(imBroadcastReceiver, mIntentFilter);
			mReceiverRegistered = true;
		}
		if (OaApplication.getInstance().getIMmanager() != null) {
			int status = OaApplication.getInstance().getIMmanager()
					.getAppLinkStatus();
			// Status 0 is the only value that triggers the unread broadcast; other statuses wait
			// for the IM login broadcast.
			if (status == 0) {
				// 计算未读消息并发送给notice
				initUnreadCount();
			}
		}
	}

	/**
	 * 计算未读消息并发送给notice
	 */
	private void initUnreadCount() {
		// The count is sent as an "unReadCount" int extra on the "com.mirero.ecloud.im.unread"
		// broadcast for other screens to show.
		int unReadCount = OaApplication.getInstance().getIMmanager()
				.getUnReadCount(this);
		Intent mIntent = new Intent();
		mIntent.setAction("com.mirero.ecloud.im.unread");
		mIntent.putExtra("unReadCount", unReadCount);
		sendBroadcast(mIntent);
	}

	/**
	 * 通知栏跳转，根据Index进入聊天或首页
	 */
	public void lauchChatView() {
		String index = getIntent().getStringExtra(INTNET_EXTRA_INDEX);
		// Removing the extra makes the jump one-shot, so later onResume calls keep the current
		// tab. Example: Index "IndexConversationFragment" with OA logged in pops one back-stack
		// entry and shows the chat tab; without OA login the login screen opens and this activity
		// finishes.
		getIntent().removeExtra(INTNET_EXTRA_INDEX);
		// 判断OA是否登录
		boolean isOALogin = OaApplication.getInstance().spLogin.getBoolean(
				"isLogin", false);
		// 判断IM是否登录成功
		boolean isIMLogin = OaApplication.getInstance().spAppLogin.getBoolean(
				"im_is_login", false);
		if (!TextUtils.isEmpty(index)
				&& INTNET_EXTRA_CHAT_VALUE.equals(index)) {
			if (!isOALogin) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				if (!isIMLogin) {
					// A missing IM login only triggers a login attempt; the tab is switched
					// without waiting for it.
					OaApplication.getInstance().dealIMLogin();
				}
				getSupportFragmentManager().popBackStack();
				setSelectItem(R.id.bottom_tab_chat);
			}

		} else if (!TextUtils.isEmpty(index)
				&& INTNET_EXTRA_HOME_VALUE.equals(index)) {
			if (!isOALogin) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				if (!isIMLogin) {
					OaApplication.getInstance().dealIMLogin();
				}
				getSupportFragmentManager().popBackStack();
				setSelectItem(R.id.bottom_tab_home);
			}
		}
	}

	private BroadcastReceiver imBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving while finishing are ignored; otherwise any visible loading
			// dialog is closed first.
			if (!isFinishing()) {
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)
						&& action.equals("cn.mirero.app.gw.oa_logout")) {
					OaApplication.getInstance().finishAll();
				} else if (!TextUtils.isEmpty(action)
						&& action.equals("com.mirero.ecloud.im.login")) {
					// A missing code defaults to -1, which is treated as failure and leaves the
					// stored flag unchanged.
					int status = intent.getIntExtra("code", -1);
					if (status == 0) {// im登录成功
						// 记录IM登录成功
						OaApplication.getInstance().spAppLogin.edit()
								.putBoolean("im_is_login", true)
								.commit();
						// 读取数据库获取未读消息数据
						initUnreadCount();

					}

				}

			}
		}
	};

	private ProgressiveDialog loading;
	@Override
	public void onBackPressed() {
		// Back never reaches the default handling here; it always shows the exit dialog.
		if(loading != null && loading.isShowing()){
			loading.dismiss();
		}
		isLogout();
	}
	private void isLogout() {
		new ChooseDialog.Builder(this).setContent(R.string.dialog_exit)
				.setTitle(R.string.dialog_title_tip)
				.setPositiveBtn(R.string.dialog_confirm, new BaseDialog.BaseDialogClickListener.OnActiconListener() {
							@Override
							public void onClick() {
								// On confirm the user cache is cleared, the next screen (gesture
								// screen if a gesture password is available, else login) is
								// started, and only then are all tracked activities finished.
								OaApplication.getInstance().clearUserCache(
										mActivity);
								if (OAGlobal.getInstance()
										.getAvailableGesturePwd(mActivity)) {
									startActivity(HomeActivity
											.buildIntent(mActivity));
								} else {
									startActivity(LoginActivity
											.buildIntent(mActivity));
								}
								OaApplication.getInstance().finishAll();

							}
						})
				.setNegativeBtn(R.string.dialog_cancel, new BaseDialog.BaseDialogClickListener.OnCancelListener() {

					// Cancelling just closes the dialog.
					@Override
					public void onClick() {

					}
				}).build().show();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the IM onResume call, using the same class name as the key.
		OaApplication.getInstance().getIMmanager().onStop(mCurrentClassName);
	}

	@Override
	protected void onDestroy() {
		OaApplication.getInstance().getIMmanager().onDestroy(this);// 销毁
		// Nulling the receiver and clearing the flag make the unregister happen once, since
		// unregistering an unknown receiver throws.
		if (mReceiverRegistered && imBroadcastReceiver != null) {
			OaApplication.getInstance().getApplicationContext()
					.unregisterReceiver(imBroadcastReceiver);
			mReceiverRegistered = false;
			imBroadcastReceiver = null;
			mIntentFilter = null;
		}
			// Dismissing before super.onDestroy keeps the dialog from outliving its window.
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
				loading = null;
			}
		super.onDestroy();
	}

}
