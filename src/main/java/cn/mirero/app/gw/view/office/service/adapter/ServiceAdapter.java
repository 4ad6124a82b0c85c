/*
 * Backs a one-row-per-service list. update stores new data and reorders it so the services pinned
 * by the last logged-in user come first. updateCount stores a separate bean of unread counts.
 * getView binds each row from both. The static helpers serviceToTop and showCount are shared with
 * the grid adapter.
 */
package cn.mirero.app.gw.view.office.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.containner.ContainnerResultBean;
import cn.mirero.app.gw.common.containner.ContainnerResultBean.ContainnerItemBean;
import cn.mirero.app.gw.view.framework.CommonAdapter;

import java.util.ArrayList;

/**
 * 服务列表（列表模式）：置顶的服务排在前面，按 appcode 显示未读数；
 * 行的点击和长按以位置回调给 MyAdapterCallBack，位置对应 getBean().getData()
 */
public class ServiceAdapter extends CommonAdapter<ContainnerResultBean> {

	public interface MyAdapterCallBack {
		void OnClickAdapterCallBack(int position);

		void OnClickLongAdapterCallBack(int position);
	}

	private MyAdapterCallBack callBack;
	private ContainnerResultBean syncCountBean;
	private OaApplication app;
	/**
	 * Read once in the constructor, it suffixes the preference key of the pinned list, so each
	 * user keeps their own pin order.
	 */
	private String lastUser;

	public ServiceAdapter(Context context, ContainnerResultBean bean, MyAdapterCallBack callBack) {
		super(context, bean);
		this.callBack = callBack;
		app = OaApplication.getInstance();
		lastUser = app.spLogin.getString("lastuser", "");
	}

	public void setClickListCallBack(MyAdapterCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 换上新的服务列表，并按置顶记录重排
	 */
	public void update(ContainnerResultBean bean) {
		this.bean = bean;
		// The pin order is applied only here, not in the constructor, so data passed to the
		// constructor keeps its given order until update is called.
		serviceToTop(bean, app.spOAService.getString("service_app_top" + lastUser, ""));
		notifyDataSetChanged();
	}

	public void updateCount(ContainnerResultBean syncCountBean) {
		this.syncCountBean = syncCountBean;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (bean == null || bean.getData() == null) ? 0 : bean.getData().size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.service_home_list_item, null);
			holder.spliteView = convertView.findViewById(R.id.v_splite_line);
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.rl_item_view);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ContainnerItemBean item = bean.getData().get(position);
		// Pinned rows get the top background and a visible divider. Both branches set both values
		// because a recycled row may carry the other state.
		if (item.isTop()) {
			holder.itemView.setBackgroundResource(R.drawable.common_item_top_bg);
			holder.spliteView.setVisibility(View.VISIBLE);
		} else {
			holder.itemView.setBackgroundResource(R.drawable.common_item_bg);
			holder.spliteView.setVisibility(View.GONE);
		}
		// A getLocale() value of 2 selects getEnName and getEnbriefIntro; any other value selects
		// the default name and intro.
		if (OaApplication.getInstance().getLocale() == 2) {
			holder.title.setText(item.getEnName());
			holder.summary.setText(item.getEnbriefIntro());
		} else {
			holder.title.setText(item.getServiceName());
			holder.summary.setText(item.getBriefIntro());
		}
		holder.date.setText("");
		String imageUrl = item.getIconurl() == null ? "" : item.getIconurl().trim();
		imageLoader.displayImage(imageUrl, holder.icon, mDisplayImageOptions);
		showCount(holder.count, item.getAppcode(), syncCountBean);

		// Listeners are replaced on every bind, so a recycled row reports its current position in
		// the reordered data, not the one it was created for.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.OnClickAdapterCallBack(position);
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (callBack != null) {
					callBack.OnClickLongAdapterCallBack(position);
				}
				return true;
			}
		});
		return convertView;
	}

	/**
	 * 未读数：关闭了消息接收的服务不显示；0 隐藏，大于 99 显示 "99+"
	 */
	static void showCount(TextView countView, String appcode, ContainnerResultBean syncCountBean) {
		countView.setVisibility(View.GONE);
		// The badge is hidden first, so a recycled view shows nothing by default. It stays hidden
		// when there are no counts or no appcode, or when spService stores false for this appcode
		// (the default is true).
		if (syncCountBean == null || syncCountBean.getData() == null || appcode == null
				|| !OaApplication.getInstance().spService.getBoolean(appcode, true)) {
			return;
		}
		for (ContainnerItemBean countBean : syncCountBean.getData()) {
			if (appcode.equals(countBean.getAppcode())) {
				String count = countBean.getCount();
				// Only all-digit strings are parsed, so "-3", "1.0" or "" leave the badge hidden.
				// For example, "7" shows 7 and "150" shows 99+.
				if (!TextUtils.isEmpty(count) && TextUtils.isDigitsOnly(count)) {
					int countNum = Integer.parseInt(count);
					if (countNum > 0) {
						countView.setText(countNum <= 99 ? String.valueOf(countNum) : "99+");
						countView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 按置顶记录（逗号分隔的 appcode，新置顶的在前）把置顶的服务移到前面并标记
	 */
	static void serviceToTop(ContainnerResultBean bean, String topAppCodes) {
		if (bean == null || bean.getData() == null || bean.getData().size() == 0) {
			return;
		}
		// Works on a copy and installs a new list through setData, so the bean's previous list
		// object is not reordered in place.
		ArrayList<ContainnerItemBean> list = new ArrayList<ContainnerItemBean>(bean.getData());
		ArrayList<ContainnerItemBean> topList = new ArrayList<ContainnerItemBean>();
		// Every flag is cleared first, so a service no longer in topAppCodes loses its pinned
		// look.
		for (ContainnerItemBean item : list) {
			item.setTop(false);
		}
		if (!TextUtils.isEmpty(topAppCodes)) {
			// Order follows topAppCodes: for data [A,B,C,D] and "C,A" the result is [C,A,B,D]. A
			// code repeated in the string matches nothing the second time because that item was
			// already removed.
			for (String appCode : topAppCodes.split(",")) {
				for (int i = 0; i < list.size(); i++) {
					ContainnerItemBean item = list.get(i);
					if (!TextUtils.isEmpty(appCode) && appCode.equals(item.getAppcode())) {
						item.setTop(true);
						topList.add(item);
						// After the removal the next item shifts into slot i, so i steps back to
						// examine it. Every item sharing the appcode is moved.
						list.remove(i);
						i--;
					}
				}
			}
		}
		topList.addAll(list);
		bean.setData(topList);
	}

	private static class Holder {
		View spliteView;
		RelativeLayout itemView;
		ImageView icon;
		TextView count;
		TextView title;
		TextView date;
		TextView summary;
	}
}
