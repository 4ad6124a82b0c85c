/*
 * Shows the same service data as a grid by packing COLUMNS services into each list row. getCount
 * returns the number of rows, and getView builds a horizontal row of equal-width cells, binding
 * cell i of row r to service r*COLUMNS+i. Ordering and unread badges reuse
 * ServiceAdapter.serviceToTop and ServiceAdapter.showCount with the same per-user pin-order key.
 */
package cn.mirero.app.gw.view.office.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.containner.ContainnerResultBean;
import cn.mirero.app.gw.common.containner.ContainnerResultBean.ContainnerItemBean;
import cn.mirero.app.gw.view.framework.CommonAdapter;

/**
 * 服务列表（九宫格模式）：每行 COLUMNS 个图标，置顶的服务排在前面，按 appcode 显示未读数；
 * 图标的点击和长按以服务在 getBean().getData() 中的位置回调给 MyOnClickCallBack
 */
public class ServiceGrideAdapter extends CommonAdapter<ContainnerResultBean> {

	public interface MyOnClickCallBack {
		void OnClickCallBack(int position);

		void OnClickLongCallBack(int position);
	}

	/**
	 * Services per row. It drives both the row count and the position mapping in getView.
	 */
	private static final int COLUMNS = 4;

	private MyOnClickCallBack callBack;
	private ContainnerResultBean syncCountBean;
	private OaApplication app;
	private String lastUser;

	public ServiceGrideAdapter(Context context, ContainnerResultBean bean, MyOnClickCallBack callBack) {
		super(context, bean);
		this.callBack = callBack;
		app = OaApplication.getInstance();
		lastUser = app.spLogin.getString("lastuser", "");
	}

	public void setClickCallBack(MyOnClickCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 换上新的服务列表，并按置顶记录重排
	 */
	public void update(ContainnerResultBean bean) {
		this.bean = bean;
		ServiceAdapter.serviceToTop(bean, app.spOAService.getString("service_app_top" + lastUser, ""));
		notifyDataSetChanged();
	}

	public void updateCount(ContainnerResultBean syncCountBean) {
		this.syncCountBean = syncCountBean;
		notifyDataSetChanged();
	}

	private int getServiceCount() {
		return (bean == null || bean.getData() == null) ? 0 : bean.getData().size();
	}

	@Override
	public int getCount() {
		// Rounds up: 9 services give (9+3)/4 = 3 rows, 8 give 2, and 0 give 0.
		return (getServiceCount() + COLUMNS - 1) / COLUMNS;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		CellHolder[] cells;
		if (convertView == null) {
			// Rows are built in code once and then recycled. The CellHolder array kept as the tag
			// lets a reused row be rebound without view lookups.
			LinearLayout rowView = new LinearLayout(ctx);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			cells = new CellHolder[COLUMNS];
			for (int i = 0; i < COLUMNS; i++) {
				View cellView = inflater.inflate(R.layout.service_home_grid_item, rowView, false);
				// A width of 0 with weight 1 splits the row into COLUMNS equal cells.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				rowView.addView(cellView, params);
				CellHolder cell = new CellHolder();
				cell.view = cellView;
				cell.icon = (ImageView) cellView.findViewById(R.id.icon);
				cell.count = (TextView) cellView.findViewById(R.id.count);
				cell.title = (TextView) cellView.findViewById(R.id.title);
				cells[i] = cell;
			}
			convertView = rowView;
			convertView.setTag(cells);
		} else {
			cells = (CellHolder[]) convertView.getTag();
		}
		for (int i = 0; i < COLUMNS; i++) {
			// With COLUMNS at 4, row 2, cell 1 maps to service 9.
			final int position = row * COLUMNS + i;
			CellHolder cell = cells[i];
			// Cells past the last service become INVISIBLE rather than GONE, so they keep their
			// share of the width and the real cells stay the same size. Their listeners are
			// cleared so a recycled empty cell cannot report a stale position.
			if (position >= getServiceCount()) {
				cell.view.setVisibility(View.INVISIBLE);
				cell.view.setOnClickListener(null);
				cell.view.setOnLongClickListener(null);
				continue;
			}
			cell.view.setVisibility(View.VISIBLE);
			ContainnerItemBean item = bean.getData().get(position);
			cell.title.setText(OaApplication.getInstance().getLocale() == 2 ? item.getEnName() : item.getServiceName());
			String imageUrl = item.getIconurl() == null ? "" : item.getIconurl().trim();
			imageLoader.displayImage(imageUrl, cell.icon, mDisplayImageOptions);
			ServiceAdapter.showCount(cell.count, item.getAppcode(), syncCountBean);
			// New listeners on each bind replace those of whatever service this recycled cell
			// showed before.
			cell.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callBack != null) {
						callBack.OnClickCallBack(position);
					}
				}
			});
			cell.view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (callBack != null) {
						callBack.OnClickLongCallBack(position);
					}
					return true;
				}
			});
		}
		return convertView;
	}

	private static class CellHolder {
		View view;
		ImageView icon;
		TextView count;
		TextView title;
	}
}
