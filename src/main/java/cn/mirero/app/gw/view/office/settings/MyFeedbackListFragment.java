/*
 * Loads the feedback that the logged-in user has sent from the server and lists each entry with
 * its trimmed time, an upload marker and any replies. findViews sets up the header and the list
 * footer, and reads the user id and vid from the login preferences. initialized wires the clicks
 * and starts loadData. loadData shows the shared loading dialog and issues a GET request. Success
 * and failure both end in dealResult, which dismisses the dialog and then either fills the list
 * through FeedbackAdapter or shows a refresh control that calls loadData again. The remaining
 * overrides report lifecycle and click events to the tracing agent.
 */
package cn.mirero.app.gw.view.office.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.plugin.feedback.MyFeedbackResponseView;
import cn.mirero.app.gw.plugin.feedback.bean.MineFeedbackResultBean;
import cn.mirero.app.gw.view.framework.office.BaseFragment;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class MyFeedbackListFragment extends BaseFragment implements
		View.OnClickListener, TraceFieldInterface {

	private ImageView head_back_iv;
	private TextView head_right_tv;
	private TextView head_title_tv;

	// Listview list
	private ListView lv;

	/**
	 * Read from the login preferences in findViews: null when no last user is stored, an empty
	 * string when no vid is stored. Both values go into every request.
	 */
	private String userIdStr;
	private String vidStr;
	/**
	 * Retry control: hidden at the start of each load and shown only after a load fails.
	 */
	private View refresh;

	/**
	 * Trace unit handed in by the tracing agent through _nbs_setTrace.
	 */
	public NBSTraceUnit _nbs_trace;

	@Override
	public void _nbs_setTrace(NBSTraceUnit traceUnit) {
		_nbs_trace = traceUnit;
	}

	@Override
	protected int layoutId() {
		return R.layout.fragment_my_feedback_list;
	}

	@Override
	protected void findViews(View rootView) {
		head_back_iv = (ImageView) rootView.findViewById(R.id.head_back_iv);
		head_title_tv = (TextView) rootView.findViewById(R.id.head_title_tv);
		head_right_tv = (TextView) rootView.findViewById(R.id.head_right_tv);

		head_back_iv.setVisibility(View.VISIBLE);
		head_title_tv.setText(R.string.plugin_feedback_title_mine);
		head_right_tv.setText(R.string.settings_feedback_add);

		lv = (ListView) rootView.findViewById(R.id.content_list);
		// The footer is added here, before dealResult sets any adapter, because older ListView
		// versions reject addFooterView after setAdapter.
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(
				R.layout.plugin_fragment_feedback_my_feedback_list_foot, null,
				false);
		lv.addFooterView(footerView);
		
		refresh = rootView.findViewById(R.id.refresh);
		
		OaApplication app = (OaApplication) getActivity().getApplication();
		this.userIdStr = app.spLogin.getString("lastuser", null);
		this.vidStr = app.spLogin.getString("vid", "");
	}

	@Override
	protected void initialized() {
		head_back_iv.setOnClickListener(this);
		head_right_tv.setOnClickListener(this);
		refresh.setOnClickListener(this);

		loadData();
	}

	private void loadData() {
		// loading and operator come from BaseFragment; the dialog stays up until dealResult
		// dismisses it.
		refresh.setVisibility(View.GONE);
		loading.show();
		OaRequestParams params = new OaRequestParams(getActivity());
		params.addParam("employeeid", userIdStr);
		params.addParam("vid", vidStr);
		// The same params are appended to the URL as a query string and are also passed to the
		// request object.
		String url = OARequestConst.Plugin.LOAD_FEEDBACK_URL + "?"
				+ params.getStringParams();
		OaRequest<MineFeedbackResultBean> request = new OaRequest<MineFeedbackResultBean>(
				Request.Method.GET, params, url,
				new Response.Listener<MineFeedbackResultBean>() {

					@Override
					public void onResponse(MineFeedbackResultBean response) {
						// Only a non-null body with status 0 counts as success. Any other status,
						// like a transport error, takes the failure path with no data.
						if (response != null && response.getStatus() == 0) {
							dealResult(true, response.getData());
						} else {
							// We got wrong from the server
							dealResult(false, null);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dealResult(false, null);
					}
				}, MineFeedbackResultBean.class, getActivity());
		operator.request(request, false);
	}

	private void dealResult(boolean success,
			ArrayList<MineFeedbackResultBean.MineFeedbackItemBean> data) {
		// The dialog is dismissed even when the view is no longer visible, so it does not outlast
		// the screen.
		if (this.loading.isShowing()) {
			loading.dismiss();
		}
		// isVisible is false once the fragment is hidden or its view is gone, so a late response
		// updates no views.
		if (isVisible()) {
			if (success && data != null && data.size() >= 0) {
				// A new adapter is built for each successful load and replaces the previous rows;
				// an empty list still counts as success and shows only the footer.
				FeedbackAdapter adapter = new FeedbackAdapter(getActivity(),
						data);
				lv.setAdapter(adapter);
				lv.setVisibility(View.VISIBLE);
			}
			else{
				// On failure the list is hidden, the retry control is shown and a timeout toast
				// appears, whatever the actual cause.
				lv.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				NotifyUtil
				.getInstance(getActivity())
				.showToast(R.string.tips_load_time_out);
			}
		}
	}

	/**
	 * Binds feedback items to list rows; the adapter holds a reference to the list passed in by
	 * dealResult.
	 */
	class FeedbackAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ArrayList<MineFeedbackResultBean.MineFeedbackItemBean> data;

		FeedbackAdapter(Context ctx,
				ArrayList<MineFeedbackResultBean.MineFeedbackItemBean> data) {
			super();
			this.inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows rather than an exception.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused; the ViewHolder stored on the tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.plugin_view_feedback_my_feedback_item, null);
				holder = new ViewHolder();
				holder.feedback = (TextView) convertView
						.findViewById(R.id.feedback);
				holder.feedbackDate = (TextView) convertView
						.findViewById(R.id.feedback_date);
				holder.respContainer = (LinearLayout) convertView
						.findViewById(R.id.resp_containner);
				holder.imageView_feed=(ImageView) convertView
						.findViewById(R.id.imageView_feed);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (data != null && position < data.size()) {
				MineFeedbackResultBean.MineFeedbackItemBean model = data
						.get(position);
				holder.feedback.setText(model.getContent());
				// An isUpload value of 1 shows the image marker and any other value hides it,
				// which also clears a marker left over from a recycled row.
				if(model.getIsUpload()==1){
					holder.imageView_feed.setVisibility(View.VISIBLE);
				}
				else{
					holder.imageView_feed.setVisibility(View.GONE);
				}

				String dateStr = model.getCreateTime();
				if (!TextUtils.isEmpty(dateStr)) {
					// Cuts the text at the last colon, which drops the seconds: 12:30:45 becomes
					// 12:30.
					dateStr = dateStr.substring(0, dateStr.lastIndexOf(":"));
					holder.feedbackDate.setText(dateStr);
				} else {
					holder.feedbackDate.setText("");
				}

				if (model.getBackList() == null
						|| model.getBackList().size() == 0) {
					holder.respContainer.setVisibility(View.GONE);
				} else {
					holder.respContainer.setVisibility(View.VISIBLE);
					// A recycled row may still hold reply views from another item, so they are
					// cleared before this item's replies are added.
					holder.respContainer.removeAllViews();
					for (MineFeedbackResultBean.MineFeedbackRespBean respModel : model
							.getBackList()) {
						MyFeedbackResponseView respView = new MyFeedbackResponseView(
								getActivity());
						respView.setResp(respModel.getContent());

						String respDateStr = respModel.getCreateTime();
						// A reply with an empty time leaves the date of its new view unset.
						if (!TextUtils.isEmpty(respDateStr)) {
							respDateStr = respDateStr.substring(0,
									respDateStr.lastIndexOf(":"));
							respView.setRespDate(respDateStr);
						}

						holder.respContainer.addView(respView);
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView feedback;
			TextView feedbackDate;
			LinearLayout respContainer;
			ImageView imageView_feed;
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.head_back_iv:
			((SettingFragmentActivity) getActivity()).onBackPressed();
			break;
		case R.id.head_right_tv:
			((SettingFragmentActivity) getActivity())
					.switchFragment(3);
			break;
		case R.id.refresh:
			// Retries the same request; loadData hides this control again first.
			loadData();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((SettingFragmentActivity) getActivity()).onBackPressed();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps the loading dialog from staying attached after the view is
		// destroyed, for example when the user leaves while a request is still running.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/**
	 * Reports the event to the trace engine before the base class runs; onPostResume follows the
	 * same order.
	 */
	public void onPostCreate(Bundle bundle) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(bundle);
	}

	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		// Start and stop are reported to the agent's app-state monitor before the base class
		// handles them.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
