/*
 * Builds the office home tab. On first setup it checks whether a notification launched the
 * activity and follows the next queued push step. It then sends separate requests for the advert
 * pager, the app grid, the apps' unread counts, the latest notices and the news pager, and these
 * responses may arrive in any order. Each success handler checks isAdded before filling views, and
 * the two pagers are hidden when no data comes back. Unread counts and notices are requested again
 * each time the tab is shown after being hidden.
 */
package cn.mirero.app.gw.view.office.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.containner.ContainnerActionManager;
import cn.mirero.app.gw.common.containner.ContainnerResultBean;
import cn.mirero.app.gw.common.containner.ContainnerResultBean.ContainnerItemBean;
import cn.mirero.app.gw.common.containner.OANewsListResultBean;
import cn.mirero.app.gw.common.util.AppUtil;
import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.office.home.NoticeBean;
import cn.mirero.app.gw.net.bean.office.home.NoticeResultBean;
import cn.mirero.app.gw.push.PushEvent;
import cn.mirero.app.gw.push.PushManager;
import cn.mirero.app.gw.view.framework.office.BaseTabBottomFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.office.home.adapter.HorizontalListViewAdapter;
import cn.mirero.app.gw.view.office.home.adapter.ImagePagerAdapter;
import cn.mirero.app.gw.view.office.home.adapter.IndexHomeComparator;
import cn.mirero.app.gw.view.office.home.adapter.WanDaNewsPagerAdapter;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

/**
 * OA首页（底部第一个tab）：广告图、首页应用（带未读数）、最新公告和新闻
 */
public class IndexHomeFragment extends BaseTabBottomFragment {

	private static final String TAG = "IndexHomeFragment";

	/** 首页显示的公告条数 */
	private static final int NOTICE_NUM = 3;

	/**
	 * Set to the hosting activity in findViews; initialized and every request below rely on it
	 * already being set.
	 */
	private Context context;
	/**
	 * The login user id, read from the login preferences in initialized; it is null when the
	 * preference is missing.
	 */
	private String userId;

	private ViewPager advertPager;
	private GridView appGrid;
	private HorizontalListViewAdapter appAdapter;
	/**
	 * The app list from the last successful response. The grid click handler indexes into it, and
	 * the app error handler treats null as meaning nothing has loaded yet.
	 */
	private ArrayList<ContainnerItemBean> appList;
	private LinearLayout noticeContainer;
	private ViewPager newsPager;

	/**
	 * Formats notice dates as year-month-day for the rows built in fillNotice.
	 */
	private SimpleDateFormat noticeFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	@Override
	protected int layoutId() {
		// The shared head fragment is hidden because this page's own layout carries the title bar.
		hiddenHeadFragment();
		return R.layout.fragment_index_home;
	}

	@Override
	protected void findViews(View view) {
		super.findHeadViews(view);
		super.setTilte(getString(R.string.titles_office_home));
		context = getActivity();
		advertPager = (ViewPager) view.findViewById(R.id.index_home_advert_pager);
		appGrid = (GridView) view.findViewById(R.id.index_home_app_grid);
		noticeContainer = (LinearLayout) view.findViewById(R.id.index_home_notice_list);
		newsPager = (ViewPager) view.findViewById(R.id.index_home_news_pager);
		view.findViewById(R.id.index_home_notice_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "More" pushes the full notice list onto the back stack.
				replaceViewToStack(new NoticeFragment());
			}
		});
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Ignores taps that come before any apps have loaded, or at a position past the
				// current list's end.
				if (appList != null && position < appList.size()) {
					openItem(appList.get(position), "OA首页");
				}
			}
		});
	}

	@Override
	protected void initialized() {
		userId = OaApplication.getInstance().spLogin.getString("userId", null);
		// Starts with an empty adapter so the grid exists before any data arrives; requestApps and
		// requestCount fill it later through updateData and updateCount.
		appAdapter = new HorizontalListViewAdapter(context, null, null);
		appGrid.setAdapter(appAdapter);
		checkPushJumping();
		requestAdvert();
		requestApps();
		requestCount();
		requestNotice();
		requestNews();
	}

	/**
	 * 标题由本页布局中的标题栏提供
	 */
	@Override
	protected void setTitleFragment(HeadFragment head, View.OnClickListener dedaultLeftListener) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 切回首页时刷新未读数和公告
		if (!hidden && appAdapter != null) {
			requestCount();
			requestNotice();
		}
	}

	/**
	 * 处理推送跳转：取出本次推送队列中的下一步（如公告、报表页面）
	 */
	private void checkPushJumping() {
		Activity activity = getActivity();
		Intent it = activity.getIntent();
		// Only an activity started from a notification carries the flag and a dispatch id that
		// point to queued steps.
		if (it == null || !it.getBooleanExtra("isLauchedByNotification", false)) {
			return;
		}
		// -1 is the default when the extra is missing, so an absent dispatch id is logged and then
		// ignored.
		int dispatId = it.getIntExtra("dispatch_id", -1);
		if (dispatId == -1) {
			LogUtil.e(TAG, "dispatchId is error");
			return;
		}
		LinkedList<PushEvent> eventQueue = PushManager.getInstance().getDispatchQueue(dispatId);
		if (eventQueue == null) {
			return;
		}
		// poll removes the step from the queue, so each queued step is taken once.
		PushEvent event = eventQueue.poll();
		if (event == null) {
			return;
		}
		// 1: activity, 2: fragment, 0: 网页
		if (event.getType() == 1) {
			// Type 1 starts the target activity and passes on the notification flag and the
			// dispatch id, so that screen can take the next step from the same queue.
			Intent target = new Intent(activity, event.getTarget());
			target.putExtra("isLauchedByNotification", true);
			target.putExtra("dispatch_id", dispatId);
			startActivity(target);
		} else if (event.getType() == 2) {
			Fragment fragment = null;
			try {
				// The target class is built through its no-argument constructor; if that throws,
				// the step is logged and dropped.
				fragment = (Fragment) event.getTarget().newInstance();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			if (fragment != null) {
				replaceViewToStack(fragment);
			}
		} else if (event.getType() == 0) {
			// Type 0 opens the event's URL in the in-app browser.
			Intent oaBrowserIntent = new Intent(activity, BrowserActivity.class);
			oaBrowserIntent.putExtra("url", event.getUrl());
			startActivity(oaBrowserIntent);
		}
	}

	/**
	 * 首页广告图
	 */
	private void requestAdvert() {
		OaRequestParams params = new OaRequestParams(context);
		params.addParam(OARequestConst.OfficeService.KEY_SERVICE_LIST_EMPLOYEE_ID, userId);
		params.addParam(OARequestConst.OfficeService.KEY_SERVICE_LIST_CONTAINER_CODE,
				OARequestConst.OfficeService.VALUE_APPHOME_LIST);
		params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE, OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
		String url = OARequestConst.Advert.ADVERT_HOME_URL + "?" + params.getStringParams();
		OaRequest<ContainnerResultBean> request = new OaRequest<ContainnerResultBean>(Request.Method.GET,
				params, url, new Response.Listener<ContainnerResultBean>() {
					@Override
					public void onResponse(ContainnerResultBean response) {
						// A missing response, a non-zero status or an empty list hides the advert
						// pager rather than showing an empty one.
						if (!isAdded() || response == null || response.getStatus() != 0
								|| response.getData() == null || response.getData().size() == 0) {
							advertPager.setVisibility(View.GONE);
							return;
						}
						// Declared final so the click callback can fetch the advert at the tapped
						// position.
						final ArrayList<ContainnerItemBean> adverts = response.getData();
						ImagePagerAdapter adapter = new ImagePagerAdapter(context, adverts, getActivity());
						// appType 1 的广告按 action 打开本地页面
						adapter.setOnAddressCheckedListener(new ImagePagerAdapter.OnAddressCheckedListener() {
							@Override
							public void setData(int appType, int position) {
								openItem(adverts.get(position), "广告");
							}
						});
						advertPager.setAdapter(adapter);
						advertPager.setVisibility(View.VISIBLE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, ContainnerResultBean.class, context);
		operator.request(request, true);
	}

	/**
	 * 首页应用列表
	 */
	private void requestApps() {
		OaRequestParams params = new OaRequestParams(context);
		params.addParam(OARequestConst.OfficeService.KEY_SERVICE_LIST_EMPLOYEE_ID, userId);
		params.addParam(OARequestConst.OfficeService.KEY_SERVICE_LIST_CONTAINER_CODE,
				OARequestConst.OfficeService.VALUE_HOME_LIST_CONTAINER_CODE_SERVICE);
		params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE, OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
		String url = OARequestConst.OfficeService.SERVICE_LIST_URL + "?" + params.getStringParams();
		OaRequest<ContainnerResultBean> request = new OaRequest<ContainnerResultBean>(Request.Method.GET,
				params, url, new Response.Listener<ContainnerResultBean>() {
					@Override
					public void onResponse(ContainnerResultBean response) {
						// Only status 0 replaces the list; any other status leaves the apps
						// already shown in place.
						if (isAdded() && response != null && response.getStatus() == 0) {
							appList = response.getData();
							appAdapter.updateData(appList);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The timeout toast appears only when no app list has ever loaded, so a
						// failed refresh while apps are already shown stays silent.
						if (isAdded() && appList == null) {
							NotifyUtil.getInstance(context).showToast(R.string.tips_load_time_out);
						}
					}
				}, ContainnerResultBean.class, context);
		operator.request(request, true);
	}

	/**
	 * 首页应用的未读数
	 */
	private void requestCount() {
		OaRequestParams params = new OaRequestParams(context);
		params.addParam(OARequestConst.OfficeHome.KEY_SYNC_COUNT_EMPLOYEE_ID, userId);
		params.addParam(OARequestConst.OfficeHome.KEY_SYNC_COUNT_CONTAINER_CODE,
				OARequestConst.OfficeHome.VALUE_SYNC_COUNT_CONTAINER_CODE_SERVICE);
		String url = OARequestConst.OfficeHome.SYNCHRONIZE_COUNT + "?" + params.getStringParams();
		OaRequest<ContainnerResultBean> request = new OaRequest<ContainnerResultBean>(Request.Method.GET,
				params, url, new Response.Listener<ContainnerResultBean>() {
					@Override
					public void onResponse(ContainnerResultBean response) {
						if (isAdded() && response != null && response.getStatus() == 0) {
							// Passes the returned items to the adapter so it can update its
							// counts; a non-zero status leaves the old counts.
							appAdapter.updateCount(response.getData());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, ContainnerResultBean.class, context);
		operator.request(request, false);
	}

	/**
	 * 最新公告（全部分类的第一页）
	 */
	private void requestNotice() {
		OaRequestParams params = new OaRequestParams(context);
		params.addParam(OARequestConst.OfficeHome.KEY_NOTICE_EMPLOYEE_id, userId);
		// Asks for NOTICE_NUM notices starting at 1 across all notice types, which matches the
		// number of rows fillNotice shows.
		params.addParam(OARequestConst.OfficeHome.KEY_NOTICE_NUM, NOTICE_NUM);
		params.addParam(OARequestConst.OfficeHome.KEY_NOTICE_START, 1);
		params.addParam(OARequestConst.OfficeHome.KEY_NOTICE_TYPE, OARequestConst.OfficeHome.VALUE_NOTICE_TYPE_ALL);
		params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE, OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
		String url = OARequestConst.OfficeHome.NOTICE_URL + "?" + params.getStringParams();
		OaRequest<NoticeResultBean> request = new OaRequest<NoticeResultBean>(Request.Method.GET,
				params, url, new Response.Listener<NoticeResultBean>() {
					@Override
					public void onResponse(NoticeResultBean response) {
						if (isAdded() && response != null && response.getStatus() == 0) {
							fillNotice(response.getData(), response.getAppcode());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, NoticeResultBean.class, context);
		operator.request(request, true);
	}

	private void fillNotice(ArrayList<NoticeBean> notices, final String appcode) {
		// Old rows are cleared first, so a refresh that returns null data leaves the notice area
		// empty.
		noticeContainer.removeAllViews();
		if (notices == null) {
			return;
		}
		// Sorts the returned list in place with the shared comparator before the first rows are
		// taken.
		Collections.sort(notices, IndexHomeComparator.getNoticeComparator());
		LayoutInflater inflater = LayoutInflater.from(context);
		// Shows at most NOTICE_NUM rows: five returned notices give three rows, and two give two.
		for (int i = 0; i < Math.min(NOTICE_NUM, notices.size()); i++) {
			final NoticeBean notice = notices.get(i);
			View row = inflater.inflate(R.layout.layout_oa_home_notice_body_item, noticeContainer, false);
			((TextView) row.findViewById(R.id.title_panel)).setText(notice.getDocsubject());
			((TextView) row.findViewById(R.id.main_item_form)).setText(notice.getSource());
			((TextView) row.findViewById(R.id.main_item_time)).setText(noticeFormatter.format(notice.getDatetime()));
			final ImageView infoNew = (ImageView) row.findViewById(R.id.info_new);
			// An isread value of 0 marks the notice unread and shows the new badge; any other
			// value hides it.
			infoNew.setVisibility(notice.getIsread() != 0 ? View.INVISIBLE : View.VISIBLE);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the notice read locally and hides the badge at once, without waiting
					// for a reload.
					notice.setIsread(1);
					infoNew.setVisibility(View.INVISIBLE);
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("url", notice.getUrl());
					startActivity(intent);
					SystemLog.addLog().setModel("公告").setActionUrl("wdappoa://oaannouncement")
							.setAppCode(appcode).commit(getActivity());
				}
			});
			noticeContainer.addView(row);
		}
	}

	/**
	 * 首页新闻
	 */
	private void requestNews() {
		OaRequestParams params = new OaRequestParams(context);
		params.addParam(OARequestConst.OfficeHome.OAHOME_OANEWS_OP, OARequestConst.OfficeHome.OAHOME_OANEWS_OP_CONTENT);
		String url = OARequestConst.OfficeHome.OAHOME_OANEWS_URL + "?" + params.getStringParams();
		OaRequest<OANewsListResultBean> request = new OaRequest<OANewsListResultBean>(Request.Method.GET,
				params, url, new Response.Listener<OANewsListResultBean>() {
					@Override
					public void onResponse(OANewsListResultBean response) {
						// A missing or empty news list hides the news pager.
						if (!isAdded() || response == null || response.getData() == null
								|| response.getData().size() == 0) {
							newsPager.setVisibility(View.GONE);
							return;
						}
						newsPager.setAdapter(new WanDaNewsPagerAdapter(context, response.getData()));
						newsPager.setVisibility(View.VISIBLE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, OANewsListResultBean.class, context);
		operator.request(request, true);
	}

	/**
	 * 按应用类型打开：1 本地页面（按 action），2 内置浏览器，3 独立应用（包名&类名），4 系统浏览器
	 */
	private void openItem(ContainnerItemBean itemBean, String model) {
		int appType = itemBean.getAppType();
		String appUrl = itemBean.getAppUrl();
		ContainnerActionManager mgr = ContainnerActionManager.getInstance();
		switch (appType) {
			case ContainnerItemBean.APP_TYPE_NATIVE: {
				// For native items, appUrl is an action string that the manager resolves to either
				// a fragment or an activity target.
				int targetType = mgr.getActionTarget(appUrl);
				if (targetType == ContainnerActionManager.ACTION_TARGET_FRAGMENT) {
					Fragment fragment = mgr.getFragmentFromAction(appUrl, itemBean);
					if (fragment != null) {
						replaceViewToStack(fragment);
					}
				} else if (targetType == ContainnerActionManager.ACTION_TARGET_ACTIVITY) {
					Intent it = mgr.getActivityIntentFromAction(context, appUrl, itemBean);
					if (it != null) {
						startActivity(it);
					}
				} else {
					NotifyUtil.getInstance(context).showToast("未知的打开方式");
				}
				break;
			}
			case ContainnerItemBean.APP_TYPE_WAP: {
				Intent intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("url", appUrl);
				startActivity(intent);
				break;
			}
			case ContainnerItemBean.APP_TYPE_APP: {
				if (!TextUtils.isEmpty(appUrl)) {
					// The app URL must split into exactly two parts on "&", package then class.
					// For example, "a.b&a.b.Main" gives two trimmed parts, and any other shape
					// launches nothing.
					String[] msgs = appUrl.split("&");
					if (msgs.length == 2) {
						AppUtil.startApp(context, itemBean.getServiceName(), itemBean.getDownloadUrl(),
								msgs[0].trim(), msgs[1].trim());
					}
				}
				break;
			}
			case ContainnerItemBean.APP_TYPE_SYS_WAP: {
				// The URL is handed to an outside viewer only when AppUtil.isActionCanBeDealed
				// accepts ACTION_VIEW.
				if (AppUtil.isActionCanBeDealed(context, Intent.ACTION_VIEW)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
				}
				break;
			}
			default:
				break;
		}
		// The log entry is written for every item, whatever the type and whether or not anything
		// was opened.
		SystemLog.addLog().setUserId(userId).setModel(model).setService(itemBean.getServiceName())
				.setActionUrl(appUrl).setAppCode(itemBean.getAppcode()).commit(getActivity());
	}
}
