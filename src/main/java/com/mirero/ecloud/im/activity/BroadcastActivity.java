/*
 * Lists the user's broadcast notices page by page. The controller supplies each page, loadPage
 * appends it to the list the adapter wraps, and scrolling to the last row asks for another page
 * until the controller reports the end. Deleting one row or clearing all updates storage through
 * the controller first and the in-memory list second, so the two stay in step. Once the first page
 * is loaded, all broadcasts are marked read in storage.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.BroadcastController;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;

/**
 * 广播：收到的广播通知，每页 30 条，滑到底部加载下一页；长按删除一条，标题栏按钮清空。打开即全部记为已读。
 */
public class BroadcastActivity extends BaseActivity {

	public static final String TAG = "BroadcastActivity";

	/**
	 * The adapter wraps this same list, so changes made here show after notifyDataSetChanged.
	 */
	private ArrayList<Broadcast> listData = new ArrayList<Broadcast>();
	private BroadcastAdapter adapter;
	private BroadcastController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_list);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.broadcast_title);
		setFunctionText(getString(R.string.broadcast_clear));
		// loadBroadcas takes no arguments, so which page comes back is decided inside the
		// controller.
		controller = new BroadcastController(this, userid);
		ListView listView = (ListView) findViewById(R.id.broadcast_lv);
		listView.setEmptyView(findViewById(R.id.broadcast_empty_tv));
		adapter = new BroadcastAdapter(this, listData);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads when the last row is visible. An empty list never triggers here, which
				// leaves the first load to onCreate. Example: firstVisibleItem 25 plus 5 visible
				// rows reaches totalItemCount 30, so the next page is asked for unless isPageEnd
				// is true.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !controller.isPageEnd()) {
					loadPage();
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken before the dialog opens, so the delete acts on the row that
				// was long-pressed even if positions change meanwhile.
				final Broadcast broadcast = listData.get(position);
				new AlertDialog.Builder(BroadcastActivity.this)
						.setItems(new String[] { getString(R.string.delete_lable) }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Storage is updated by id first; the same object is then removed
								// from the list by equals, not by position.
								controller.deleteBroadcast(broadcast.Id);
								listData.remove(broadcast);
								adapter.notifyDataSetChanged();
							}
						}).show();
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
		// The first page is already in listData when the read flags are cleared, and nothing here
		// changes those objects, so their unread marks stay as they were loaded.
		loadPage();
		ChatDAO.getInstance().updateBroadcastRead(userid);
	}

	private void loadPage() {
		// Appends rather than replaces, so each call adds a batch below the rows already shown.
		listData.addAll(controller.loadBroadcas());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Asks for confirmation first; only the positive button clears storage and the list, and the
	 * cancel button's null listener just closes the dialog.
	 */
	@Override
	protected void call() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.hint)
				.setMessage(R.string.broadcast_clear_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						controller.deleteBroadcasts();
						listData.clear();
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * 广播行：标题、发送人和时间、内容；未读的标题前加标记
	 */
	private class BroadcastAdapter extends ArrayAdapter<Broadcast> {

		private LayoutInflater inflater;

		/**
		 * Resource id 0 is passed because getView inflates its own layout and never uses
		 * ArrayAdapter's default row.
		 */
		BroadcastAdapter(Context context, ArrayList<Broadcast> list) {
			super(context, 0, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent, so the root's layout parameters from the XML are
				// not applied against the ListView.
				convertView = inflater.inflate(R.layout.broadcast_item, null);
			}
			Broadcast broadcast = getItem(position);
			((TextView) convertView.findViewById(R.id.broadcast_title_tv)).setText(broadcast.Title);
			((TextView) convertView.findViewById(R.id.broadcast_sender_tv)).setText(broadcast.SendUser + "  "
					+ ChatDAO.getLastDate(0, broadcast.SendTime));
			((TextView) convertView.findViewById(R.id.broadcast_content_tv)).setText(broadcast.Content);
			// Only the exact string "0" counts as unread; null or any other value hides the mark,
			// and GONE frees its space.
			convertView.findViewById(R.id.broadcast_unread_iv).setVisibility("0".equals(broadcast.read_flag) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
