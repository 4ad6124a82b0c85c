/*
 * Loads a list of partner service entries from the service-list endpoint and shows it in a
 * pull-to-refresh list, opening a tapped entry according to its app type. onCreate wires the views
 * and listeners, then makes a first request that may use the request cache. Later pulls and the
 * retry panel call initFriendList again. Every reply ends the loading dialog and the refresh
 * indicator, but only a successful one reaches onDataReady, which installs a new adapter and click
 * listener built from that reply. start is an offset that pull-up raises by 10 and that each call
 * to initFriendList receives.
 */
package cn.mirero.app.gw.view.framework.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.containner.ContainnerActionManager;
import cn.mirero.app.gw.common.containner.ContainnerResultBean;
import cn.mirero.app.gw.common.containner.ContainnerResultBean.ContainnerItemBean;
import cn.mirero.app.gw.common.util.AppUtil;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.view.framework.BaseActivity;
import cn.mirero.app.gw.view.framework.widget.ProgressiveDialog;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshBase;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshListView;
import cn.mirero.app.gw.view.office.service.adapter.ServiceListAdapter;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FriendActivity extends BaseActivity {

	private Context context;

	private PullToRefreshListView mPullToRefreshListView;
	private ImageView ivFinish;
	private LinearLayout ivResetData;

	private ProgressiveDialog loading;

	/**
	 * Grows by 10 on each pull-up and is never reset here. Pull-down and the retry panel reuse its
	 * current value.
	 */
	private int start = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		context = this;

		initView();
		initLinster();
		initDate();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.friend_list_info);
		ivFinish = (ImageView) findViewById(R.id.friend_finish);
		ivResetData = (LinearLayout) findViewById(R.id.reset_info);
		// Hidden until a reply arrives with no entries. onDataReady then shows it in place of the
		// list.
		ivResetData.setVisibility(View.GONE);
		loading = new ProgressiveDialog(this);
	}

	private void initLinster() {
		ivFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendActivity.this.finish();
			}
		});

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull-down header with the current date and time in abbreviated form
				// before reloading.
				String label = DateUtils.formatDateTime(FriendActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initFriendList(start, false, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Hides the empty-data panel before asking for the next offset. For example, start
				// goes 0, 10, 20 on successive pulls.
				ivResetData.setVisibility(View.GONE);
				start += 10;
				initFriendList(start, false, false);
			}
		});

		ivResetData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This retry path is the only one that passes true for boo, so it is the only one
				// that shows the blocking loading dialog.
				initFriendList(start, true, false);
			}
		});
	}

	private void initDate() {
		initFriendList(start, false, true);
	}

	// 请求列表数据
	private void initFriendList(int start, boolean boo, boolean useCache) {
		OaApplication app = (OaApplication) getApplication();
		operator = app.getRequestOperator();// 取得application里的请求管理器
		SharedPreferences sp = this.getSharedPreferences("login_info",
				Context.MODE_PRIVATE);
		// employeeid is sent empty, and vid comes from spLogin with an empty default. The query
		// string is appended to SERVICE_LIST_URL while param is also handed to OaRequest.
		OaRequestParams param = new OaRequestParams();
		param.addParam("employeeid", "");
		param.addParam("containercode", "WANDA_FRIEND");
		param.addParam("vid",app.spLogin.getString("vid", ""));
		param.addParam(OARequestConst.Common.KEY_DEVICE_TYPE,
				OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);

		String url = OARequestConst.OfficeService.SERVICE_LIST_URL + "?" + param.getStringParams();

		OaRequest<ContainnerResultBean> request = new OaRequest<ContainnerResultBean>(
				Method.GET, param, url, new Response.Listener<ContainnerResultBean>() {

					public void onResponse(ContainnerResultBean bean) {

						// Only a non-null bean with status 0 reaches onDataReady. Other replies
						// end the dialog and the refresh indicator.
						if (bean != null && bean.getStatus() == 0) {
							onDataReady(bean);
						} else {
							if (loading != null && loading.isShowing()) {
								loading.dismiss();
							}
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						// Every Volley error, not only a timeout, shows the same timeout message
						// and stops both spinners.
						NotifyUtil.getInstance(context).showToast("请求超时",
								Toast.LENGTH_SHORT);
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						mPullToRefreshListView.onRefreshComplete();

					}
				}, ContainnerResultBean.class);
		// boo controls only the dialog. useCache selects the two-argument request call, which only
		// initDate uses for the first load.
		if (boo) {
			loading.show();
		}
		if (useCache) {
			operator.request(request, true);
		} else {
			operator.request(request);
		}
	}

	/**
	 * Ends the dialog and the refresh first, so both the filled and the empty outcomes stop the
	 * spinners. A reply with null or empty data hides the list and shows the retry panel;
	 * otherwise the list is shown.
	 */
	private void onDataReady(final ContainnerResultBean bean) {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		mPullToRefreshListView.onRefreshComplete();
		boolean showDateView = false;
		if (bean != null) {
			if (bean.getData() != null && bean.getData().size() != 0) {
				ivResetData.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				showDateView = true;
			} else {
				ivResetData.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setVisibility(View.GONE);
			}
		} else {
			ivResetData.setVisibility(View.VISIBLE);
			mPullToRefreshListView.setVisibility(View.GONE);
		}

		// A new listener and adapter replace the old ones on each successful reply, so the list
		// shows only the entries of the latest reply.
		if (showDateView) {
			mPullToRefreshListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Positions beyond the reply's data are ignored, with no action and no
							// log.
							if (position < bean.getData().size()) {
								ContainnerItemBean itemBean = bean.getData()
										.get(position);

								int appType = itemBean.getAppType();
								String appUrl = itemBean.getAppUrl();
								String serviceName = itemBean.getServiceName();
								String appcode = itemBean.getAppcode();
								ContainnerActionManager mgr = ContainnerActionManager
										.getInstance();
								switch (appType) {
								// Native entries are resolved by ContainnerActionManager from
								// appUrl. A fragment target only calls getFragmentFromAction here.
								// An activity target starts the returned intent when it is
								// non-null, and any other target shows an unknown-open-mode toast.
								case ContainnerItemBean.APP_TYPE_NATIVE:
									int targetType = mgr
											.getActionTarget(appUrl);
									if (targetType == ContainnerActionManager.ACTION_TARGET_FRAGMENT) {
										mgr.getFragmentFromAction(appUrl,
												itemBean);
									} else if (targetType == ContainnerActionManager.ACTION_TARGET_ACTIVITY) {
										Intent it = mgr
												.getActivityIntentFromAction(
														context, appUrl,
														itemBean);
										if (it != null) {
											context.startActivity(it);
										}
									} else {
										NotifyUtil.getInstance(context)
												.showToast("未知的打开方式");
									}
									break;
								case ContainnerItemBean.APP_TYPE_APP:
									if (!TextUtils.isEmpty(appUrl)) {
										// appUrl must split into exactly two parts, package and
										// class. For example, "com.x&com.x.Main" gives pkg "com.x"
										// and cls "com.x.Main". Any other count does nothing.
										String[] msgs = appUrl.split("&");
										if (msgs.length == 2) {
											String pkg = msgs[0].trim();
											String cls = msgs[1].trim();
											AppUtil.startApp(
													context,
													itemBean.getServiceName(),
													itemBean.getDownloadUrl(),
													pkg, cls);
										}
									}
									break;
								case ContainnerItemBean.APP_TYPE_SYS_WAP:
									// Opens appUrl externally only when AppUtil reports a handler
									// for ACTION_VIEW.
									if (AppUtil
											.isActionCanBeDealed(
													context,
													Intent.ACTION_VIEW)) {
										Uri uri = Uri.parse(appUrl);
										Intent sysWap = new Intent(
												Intent.ACTION_VIEW, uri);
										context.startActivity(sysWap);
									}
									break;
								case ContainnerItemBean.APP_TYPE_WAP:
									Intent intent = new Intent(context,
											BrowserActivity.class);
									intent.putExtra("url", appUrl);
									context.startActivity(intent);
									break;
								default:
									break;
								}
								
								// Logged for every in-range click, whatever the app type and even
								// when nothing was opened.
								SystemLog.addLog().setModel("合作伙伴")
										.setService(serviceName)
										.setActionUrl(appUrl)
										.setAppCode(appcode).commit();

							}
						}
					});

			ServiceListAdapter adapter = new ServiceListAdapter(context, bean);
			mPullToRefreshListView.setAdapter(adapter);
		}
	}

	@Override
	protected boolean IsShowLogin() {
		return false;
	}

}
