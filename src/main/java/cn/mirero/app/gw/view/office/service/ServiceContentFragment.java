/*
 * Runs one service's message screen. A content page and the menu are requested in parallel, and
 * the two ready flags let whichever reply arrives second close the loading dialog and finish the
 * pull refresh. Content replies are merged into a ServiceContentCache, and each newly merged
 * message is acknowledged to the server with a bounded retry. The list is then rebuilt or extended
 * from that cache. Menu items either request a message whose reply is appended to the list, or
 * open a URL in BrowserActivity.
 */
package cn.mirero.app.gw.view.office.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.containner.ContainnerResultBean;
import cn.mirero.app.gw.common.containner.ContainnerResultBean.ContainnerItemBean;
import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.login.LogoutActivity;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.office.service.ContentBean;
import cn.mirero.app.gw.net.bean.office.service.ContentBean.ContentItemBean;
import cn.mirero.app.gw.net.bean.office.service.ContentBean.ContentItemBean.ImageMessageBean;
import cn.mirero.app.gw.net.bean.office.service.IsReadResultBean;
import cn.mirero.app.gw.net.bean.office.service.MenuBean;
import cn.mirero.app.gw.net.bean.office.service.MenuBean.MenuItemBean;
import cn.mirero.app.gw.net.bean.office.service.MenuBean.MenuItemBean.SubMenuBean;
import cn.mirero.app.gw.view.framework.office.BaseNoBottomFragment;
import cn.mirero.app.gw.view.framework.office.KeyDownListener;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshBase;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshBase.OnRefreshListener2;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshListView;
import cn.mirero.app.gw.view.office.service.ServiceMenuView.OnServiceMenuItemClickListener;
import cn.mirero.app.gw.view.office.service.adapter.ContentAdapter;
import cn.mirero.app.gw.view.office.service.adapter.ContentAdapter.ContentItemClickListener;
import cn.mirero.app.gw.view.util.NotifyUtil;
import cn.mirero.app.gw.view.util.UiHelper;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class ServiceContentFragment extends BaseNoBottomFragment implements KeyDownListener,OnClickListener,ContentItemClickListener {
	/**
	 * Number of cached items read per list build or per pull-down page.
	 */
	private final int CONTENT_APPEND_INTERVAL = 3;
	/**
	 * Page size sent as "num" on each content request.
	 */
	private final int CONTENT_SERVICE_INTERVAL = 10;
	
	private static String TAG = "OA_SERVICE";

	/**
	 * SharedPreferences file holding, per app code, whether the welcome item still has to be
	 * shown.
	 */
	private static final String SP_NAME_SERVICE_WELCOME_STATE = "oa_service_welcome";
	
	private Context context;
	private ServiceContentCache cache;
	private ContainnerResultBean.ContainnerItemBean bean;
	private PullToRefreshListView lv;
	private ServiceMenuView menuView;
	private View mSpliteView;
	private ContentAdapter adapter;
	

	private String strServiceName;
	private String strAppCode;
	private String strUserId;

	private SharedPreferences welcomeSp = null;
	/**
	 * True while the adapter shows only the synthetic welcome item, so the next content reply
	 * replaces it with a real list instead of adding to it.
	 */
	private boolean welcomeShowing = false;

	/**
	 * Limit for the retry counter in requestContentLoaded; callers start the counter at 3, so only
	 * one retry follows a failed acknowledgement.
	 */
	private static final int MAX_RETRY_TIMES = 3;

	/**
	 * Sent as the "start" paging parameter of every content request.
	 */
	private int start = 0;

	/**
	 * Set when a content reply has been applied; fillMenu reads it to know the content side has
	 * already finished.
	 */
	private boolean isContentReady = false;
	private boolean isMenuReady = false;

	/**
	 * Inner ListView of the pull-to-refresh widget; assigned in initListView, so scrollToEnd must
	 * not run before that.
	 */
	private ListView mListView = null;

	/**
	 * Built once and then reused for every menu request, so its position is fixed by the menu
	 * height at the first show.
	 */
	private Toast menuLoadingMsg = null;
	
	

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		// Back arrow in the header leaves the fragment.
		case R.id.head_back_iv:
			viewToBack();
			break;
		case R.id.head_right_tv:
		// Both right-side header controls open the detail page for the same container bean and log
		// the visit.
		case R.id.head_right_iv:
			ServiceDetailFragment edFragment = new ServiceDetailFragment();
			edFragment.setServiceName(bean.getServiceName());
			edFragment.setIconUrl(bean.getIconurl());
			edFragment.setServiceIntro(bean.getBriefIntro());
			edFragment.setServiceId(bean.getAppcode());
			replaceViewToStack(edFragment);
			SystemLog.addLog().setModel("服务").setAppCode(bean.getAppcode()).commit(getActivity());
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}



	/**
	 * Expects at least two arguments, with the second holding the page URL; a null URL shows a
	 * time-out toast instead of opening the browser.
	 */
	@Override
	public void onItemClick(Object... args) {
		if (args[1] != null) {
			String webUrl = args[1].toString();
			Intent intent = new Intent(context, BrowserActivity.class);
			intent.putExtra("url", webUrl);
			intent.putExtra("titlename", bean.getServiceName());
			startActivity(intent);
			SystemLog.addLog().setModel("服务").setAppCode(bean.getAppcode()).commit(getActivity());
		} else {
			NotifyUtil.getInstance(context).showToast(R.string.service_loading_time_out);
		}
	}
	
	private void showMenuLoadingMessage() {
		if (menuLoadingMsg == null) {
			UiHelper helper = UiHelper.getInstance(context);
			// Reuses the sub-menu item layout, which must be a bare TextView for this cast to
			// succeed.
			TextView tvMsg = (TextView) LayoutInflater.from(context).inflate(R.layout.service_content_sub_menus_item, null);
			tvMsg.setBackgroundResource(R.drawable.service_content_toast_bg);
			tvMsg.setPadding(helper.dpToPixel(10), helper.dpToPixel(5), helper.dpToPixel(10), helper.dpToPixel(5));
			tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvMsg.setTextColor(Color.WHITE);
			tvMsg.setText(R.string.service_data_loading);
			tvMsg.setGravity(Gravity.CENTER);
			menuLoadingMsg = new Toast(context);
			menuLoadingMsg.setView(tvMsg);
			// Puts the toast just above the menu bar: menu height plus 8 dp from the bottom edge,
			// for example a 48 px bar plus 8 dp.
			menuLoadingMsg.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, menuView.getHeight() + helper.dpToPixel(8));
			menuLoadingMsg.setDuration(Toast.LENGTH_SHORT);
		}
		menuLoadingMsg.show();
	}

	/**
	 * Both arguments are ignored; every failure dismisses the loading dialog and shows the same
	 * time-out toast.
	 */
	private void showError(String msg, String who) {
		if (loading.isShowing()) {
			loading.dismiss();
		}
		NotifyUtil.getInstance(context).showToast(R.string.tips_load_time_out);
	}

	/**
	 * Handles the reply to a menu message request. It adds the items to the live adapter and
	 * scrolls down, stores them in the cache, and acknowledges each message code. Nothing happens
	 * when the adapter does not exist yet or the reply has no items.
	 */
	private void appendMenuEvent(ContentBean menuBean) {
		if (menuBean.getStatus() == 0) {
			if (adapter != null) {
				ArrayList<ContentItemBean> beanList = menuBean.getData();
				if (beanList != null && beanList.size() > 0) {
					ArrayList<String> msgCodeArray = new ArrayList<String>();
					adapter.update(menuBean, true, false);
					scrollToEnd();

					// Copied into an array because cache.append takes an array.
					ContentItemBean[] beanArray = new ContentItemBean[beanList.size()];
					for (int i = 0; i < beanArray.length; i++) {
						beanArray[i] = beanList.get(i);

						msgCodeArray.add(beanArray[i].getMsgcode());
					}
					cache.append(beanArray);
					commitContentLoaded(msgCodeArray);
				}
			}
		} else {
			showError(menuBean.getMsg(), "菜单");
		}
	}

	private void fillMenu(MenuBean bean) {
		// Content already arrived, so this reply is the second of the pair and closes the loading
		// UI.
		if (isContentReady) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
			lv.onRefreshComplete();
		}
		isMenuReady = true;
		if (bean.getStatus() == 0) {
			ArrayList<MenuItemBean> menuList = bean.getData();
			if (menuList == null || menuList.size() == 0) {
				menuView.setVisibility(View.GONE);
				mSpliteView.setVisibility(View.GONE);
			} else {
				menuView.update(bean);
				mSpliteView.setVisibility(View.VISIBLE);
				menuView.setVisibility(View.VISIBLE);
			}
			// Set on every successful reply, including an empty menu whose bar has been hidden.
			menuView.setOnMenuItemClickListener(new OnServiceMenuItemClickListener() {
				@Override
				public void onMenuClick(MenuItemBean menu) {
					int type = menu.getType();
					// Type 1 asks the server for the message of this code, type 2 opens the menu
					// URL in the browser, and any other type is ignored.
					if (type == 1) { // 发信息
						requestMenuEvent(menu.getMsgCode());
					} else if (type == 2) { // 打开Html5页面
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.putExtra("url", menu.getUrl());
						startActivity(intent);
					}
				}

				@Override
				public void onSubMenuClick(SubMenuBean subMenu) {
					int type = subMenu.getType();
					if (type == 1) {
						requestMenuEvent(subMenu.getMsgCode());
					} else if (type == 2) {
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.putExtra("url", subMenu.getUrl());
						startActivity(intent);
					}
				}
			});
		} else {
			menuView.setVisibility(View.GONE);
			showError(bean.getMsg(), "菜单");
		}
	}

	/**
	 * Applies a successful content reply. append is true for pull-down refreshes, which page older
	 * cached items into the list; false on first load, where the list is built from the cache.
	 */
	private void fillContent(ContentBean bean, boolean append) {
		// Mirrors fillMenu: the loading UI is closed only once both replies are in. Pull-down sets
		// isMenuReady first, so a refresh finishes on this reply alone.
		if (isMenuReady) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
			lv.onRefreshComplete();
		}
		isContentReady = true;
		// 判断需要执行此消息回执的内容
		boolean isNeedAck = false;
		// 当服务端返回数据，且合并到缓存成功时才发送服务端回执
		if (bean.getData() != null && bean.getData().size() > 0) {
			if (cache.merge(bean.getData())) {
				isNeedAck = true;
			}
		}
		// Every item of the reply is acknowledged, not only items new to the cache, starting the
		// retry counter at 3.
		if (isNeedAck) {
			for (ContentItemBean itemBean : bean.getData()) {
				requestContentLoaded(itemBean.getMsgcode(), 3);
			}
		}

		if (append) {
			if (!welcomeShowing) {
				if (adapter != null) {
					ArrayList<ContentItemBean> dataList = cache.load(CONTENT_APPEND_INTERVAL);
					if (dataList.size() > 0) {
						// adapter.update returns the index that scrollTo then selects, so the view
						// stays near the rows shown before the load.
						int originalIndex = adapter.update(dataList, true, true);
						scrollTo(originalIndex);
					} else {
						NotifyUtil.getInstance(context).showToast("没有更多历史记录了");
					}
				}
			} else {
				initListView();
				welcomeShowing = false;
			}
		} else {
			// On a first load while the welcome item is showing, the welcome list is left in
			// place.
			if (!welcomeShowing) {
				initListView();
			}
		}
	}

	private void scrollToEnd() {
		mListView.setSelection(mListView.getBottom());
	}

	/**
	 * Builds the list from the latest cached items, with the welcome text as a header row, and
	 * makes a pull-down request more content in append mode.
	 */
	private void initListView() {
		// 设置HeadView
		View view = initHeadView();
		mListView = lv.getRefreshableView();
		mListView.addHeaderView(view);
		adapter = new ContentAdapter(context, cache.loadBean(CONTENT_APPEND_INTERVAL), this);
		lv.setAdapter(adapter);
		scrollToEnd();
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// Marks the menu as ready so that only the content reply is awaited to end the
				// refresh.
				isMenuReady = true;
				isContentReady = false;
				requestContentData(false, true);
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {

			}
		});
	}

	private View initHeadView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.service_content_head_item_view, null);
		bindData(view);
		return view;
	}

	private void bindData(View view) {
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(bean.getWelcomeMsg());
	}

	/**
	 * size is a list position passed straight to setSelection; the header row counts as position
	 * 0.
	 */
	private void scrollTo(final int size) {
		final ListView contentLv = lv.getRefreshableView();
		contentLv.setSelection(size);
	}

	public void setContainerItemBean(ContainnerResultBean.ContainnerItemBean bean) {
		this.bean = bean;
	}

	@Override
	protected int layoutId() {
		// Hides the shared head fragment as a side effect of supplying the layout.
		hiddenHeadFragment();
		return R.layout.fragment_service_content;
	}

	@Override
	protected void findViews(final View rootView) {
		// Cached here because the request callbacks and helpers use context after this point.
		context = getActivity();
		setHeadView(rootView);
		setHeadRightView(R.string.service_detail, this);
		lv = (PullToRefreshListView) rootView.findViewById(R.id.content_lv);
		menuView = (ServiceMenuView) rootView.findViewById(R.id.menu_layout);
		mSpliteView = rootView.findViewById(R.id.divider);
	}

	@Override
	protected void initialized() {
		// Without a bean the app code stays null, and the cache and every request are built with a
		// null service id.
		if (bean != null) {
			strServiceName = bean.getServiceName();
			strAppCode = bean.getAppcode();
			setHeadTitle(strServiceName);
		}
		OaApplication app = OaApplication.getInstance();
		strUserId = app.spLogin.getString("userId", null);

		// Content and menu are requested at the same time. Both ready flags are cleared first so
		// the later of the two replies closes the loading dialog.
		welcomeSp = context.getSharedPreferences(SP_NAME_SERVICE_WELCOME_STATE, Context.MODE_PRIVATE);
		cache = new ServiceContentCache(context, strAppCode, strUserId);

		loading.show();
		
		isMenuReady = false;
		isContentReady = false;
		requestContentData(false, false);
		requestMenuData();
	}

	/**
	 * Shows a one-item welcome list the first time an app code is opened. The preference defaults
	 * to true and is written false right after, so later visits skip it.
	 */
	private void checkWelcomeMsg() {
		if (welcomeSp.getBoolean(strAppCode, true)) { // 没有设置，说明是初次进入，需要显示欢迎信息
			ContentBean welcomeBean = makeWelcomeContentBean();
			adapter = new ContentAdapter(context, welcomeBean, this);
			lv.setAdapter(adapter);
			scrollToEnd();
			lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
					isMenuReady = true;
					isContentReady = false;
					requestContentData(false, true);
				}

				@Override
				public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {

				}
			});
			welcomeShowing = true;

			welcomeSp.edit().putBoolean(strAppCode, false).commit();
		}
	}

	/**
	 * 创建有关welcome信息的Bean
	 * 
	 * @return ContentBean
	 */
	private ContentBean makeWelcomeContentBean() {
		ContentBean bean = new ContentBean();
		bean.setMsg("suc");
		bean.setStatus(0);

		ArrayList<ContentItemBean> itemList = new ArrayList<ContentItemBean>();
		ContentItemBean item = new ContentItemBean();
		item.setType(1);
		// Timestamp 0 marks the synthetic item; the text comes from the container bean's welcome
		// message.
		item.setDatetime(0L);
		ArrayList<ImageMessageBean> imageMsgList = new ArrayList<ImageMessageBean>();
		ImageMessageBean imageMsg = new ImageMessageBean();
		imageMsg.setText(this.bean.getWelcomeMsg());
		imageMsgList.add(imageMsg);
		item.setContents(imageMsgList);
		itemList.add(item);
		bean.setData(itemList);
		return bean;
	}

	/**
	 * Acknowledges each code separately, each with its own retry counter starting at 3.
	 */
	private void commitContentLoaded(ArrayList<String> msgCodeList) {
		for (String msgCode : msgCodeList) {
			requestContentLoaded(msgCode, 3);
		}
	}

	/**
	 * 服务端回执，通知服务端客户端已接收成功的消息的msgcode；
	 * 通知失败时，在retryTime不超过MAX_RETRY_TIMES的情况下重试。
	 * 
	 * @param msgCode 已接收消息的msgcode
	 * @param retryTime 当前重试计数
	 */
	private void requestContentLoaded(final String msgCode, final int retryTime) {
		// The request operator is created lazily and shared by all requests of this fragment.
		if (operator == null) {
			operator = OaApplication.getInstance().getRequestOperator();
		}
		OaRequestParams params = new OaRequestParams(context);
		params.addParam("employeeid", strUserId);
		params.addParam("msgcode", msgCode);
		params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE, OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
		String url = OARequestConst.OfficeService.SERVICE_MESSAGE_IS_READ_URL;
		url += "?" + params.getStringParams();
		OaRequest<IsReadResultBean> request = new OaRequest<IsReadResultBean>(Method.GET, params, url, new Response.Listener<IsReadResultBean>() {
			@Override
			public void onResponse(IsReadResultBean response) {
				if (response == null || response.getStatus() != 0) {
					// With the counter starting at 3, a failure at 3 retries once at 4; a failure
					// at 4 is only logged. That gives two attempts in total.
					if (retryTime <= MAX_RETRY_TIMES) {
						requestContentLoaded(msgCode, retryTime + 1);
					} else {
						LogUtil.e(TAG, "未能成功通知已");
					}
				} else {
					LogUtil.i(TAG, "更新标记成功：" + msgCode);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors follow the same retry rule as non-zero status replies.
				if (retryTime <= MAX_RETRY_TIMES) {
					requestContentLoaded(msgCode, retryTime + 1);
				} else {
					LogUtil.e(TAG, "未能通知已读,服务无效");
				}
			}
		}, IsReadResultBean.class, context);
		operator.request(request, true, false);
	}

	/**
	 * Fetches one page of service content. shouldCache and the trailing true go to the operator.
	 * append is passed through to fillContent unchanged.
	 */
	private void requestContentData(final boolean shouldCache, final boolean append) {
		if (operator == null) {
			operator = OaApplication.getInstance().getRequestOperator();
		}
		OaRequestParams params = new OaRequestParams(context);
		params.addParam("employeeid", strUserId);
		params.addParam("serviceresid", strAppCode);
		params.addParam("start", start);
		params.addParam("num", CONTENT_SERVICE_INTERVAL);
		params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE, OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
		String url = OARequestConst.OfficeService.SERVICE_CONTNET_URL;
		url += "?" + params.getStringParams();
		OaRequest<ContentBean> request = new OaRequest<ContentBean>(Method.GET, params, url, new Response.Listener<ContentBean>() {
			@Override
			public void onResponse(ContentBean response) {
				if (response != null && response.getStatus() == 0) {
					fillContent(response, append);
				} else {
					// Any failure ends the pull refresh spinner, whether or not the loading dialog
					// is up.
					lv.onRefreshComplete();
					if (response == null) {
						showError("返回数据为空", "服务内容");
					} else {
						// Status -99 clears the auto-logout flag and opens LogoutActivity in a new
						// task with flag 5, instead of showing an error.
						if(response.getStatus() == -99) {
							SharedPreferences.Editor editor = OaApplication.getInstance().spAotuLogout.edit();
							editor.putBoolean("autoLogout", false);
							editor.commit();
							Intent it = new Intent(getActivity(),LogoutActivity.class);
							it.putExtra("flag", 5);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
						} else {
							showError(response.getMsg(), "服务内容");
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A null error leaves the dialog open, because showError is skipped.
				lv.onRefreshComplete();
				if (error != null) {
					showError(error.getMessage(), "服务内容");
				}
			}
		}, ContentBean.class, context);
		operator.request(request, shouldCache, true);
	}

	/**
	 * Shows the loading toast right away, then asks the server for the message behind a menu code.
	 * A successful reply is appended to the conversation by appendMenuEvent.
	 */
	private void requestMenuEvent(final String msgCode) {
		showMenuLoadingMessage();
		if (operator == null) {
			OaApplication app = (OaApplication) getActivity().getApplicationContext();
			operator = app.getRequestOperator();
		}
		OaRequestParams params = new OaRequestParams(context);
		params.addParam("msgcode", msgCode);
		params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE, OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
		String url = OARequestConst.OfficeService.SERVICE_MESSAGE_REQUEST_URL + "?" + params.getStringParams();
		// Parameters are already in the query string, so null is given as the request params.
		OaRequest<ContentBean> request = new OaRequest<ContentBean>(Method.GET, null, url, new Response.Listener<ContentBean>() {
			@Override
			public void onResponse(ContentBean response) {
				if (response != null && response.getStatus() == 0) {
					appendMenuEvent(response);
				} else {
					if (response == null) {
						showError("返回数据为空", "菜单事件");
					} else {
						showError(response.getMsg(), "菜单事件");
					}
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					showError(error.getMessage(), "菜单事件");
				}
			}
		}, ContentBean.class, context);
		operator.request(request, false);
	}

	/**
	 * Loads the menu bar. Any failure hides the bar, so the list takes the full height.
	 */
	private void requestMenuData() {
		if (operator == null) {
			OaApplication app = (OaApplication) getActivity().getApplicationContext();
			operator = app.getRequestOperator();
		}
		OaRequestParams params = new OaRequestParams(context);
		params.addParam("employeeid", strUserId);
		params.addParam("serviceresid", strAppCode);
		params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE, OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
		String url = OARequestConst.OfficeService.SERVICE_MENU_URL;
		url += "?" + params.getStringParams();
		OaRequest<MenuBean> request = new OaRequest<MenuBean>(Method.GET, params, url, new Response.Listener<MenuBean>() {
			@Override
			public void onResponse(MenuBean response) {
				if (response != null && response.getStatus() == 0) {
					fillMenu(response);
				} else {
					if (response == null) {
						showError("返回数据为空", "菜单内容");
					} else {
						showError(response.getMsg(), "菜单内容");
					}
					menuView.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					showError(error.getMessage(), "菜单内容");
				}
				menuView.setVisibility(View.GONE);
			}
		}, MenuBean.class, context);
		operator.request(request, false);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (menuView != null) {
			// Closes an open sub-menu popup so it does not stay attached when the fragment leaves
			// the screen.
			menuView.hiddenPopwin();
		}
	}
	
	@Override
	public void onDestroyView() {
		// Stops key events from reaching this fragment once its views are gone.
		if (getActivity() != null) {
			((OfficeFragmentActivity) getActivity()).unRegistKeyListener();
		}
		super.onDestroyView();
	}
	
	/**
	 * Back first closes an open sub-menu popup and only otherwise leaves the fragment. Every key,
	 * back or not, is reported as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuView != null && menuView.isPopwinShowing()) {
				menuView.hiddenPopwin();
			} else {
				super.viewToBack();
			}
		}
		return true;
	}
	
}
