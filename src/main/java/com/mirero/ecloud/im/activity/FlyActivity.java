/*
 * Shows the user's stored flash-upload records, reloads them from `MmtfDAO` on every resume, and
 * lets records be deleted through a long-press menu. Tapping a record with status 3 opens
 * `FlyUploadActivity` with that record, and the header's right button opens it empty.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.FlyAdapter;
import com.mirero.ecloud.model.FlyModel;
import com.mirero.ecloud.store.MmtfDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪投页面
 */
public class FlyActivity extends BaseActivity {

	public static final String TAG = "FlyActivity";

	private ListView flyView;

	private LinearLayout loadView;

	private FlyAdapter flyAdapter;

	/**
	 * The adapter is built on this very list, so loads and deletes change it in place and then
	 * notify the adapter.
	 */
	private List<FlyModel> listData = new ArrayList<FlyModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fly_view);
		initView();
		initHeaderView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume shows changes made in the upload screen once the user returns.
		new LoadData().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is created in `initView` during `onCreate`, so it exists here.
		flyAdapter.destory();
	}

	private void initHeaderView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.mmtf));
		setTitleRightButtonSrc(R.drawable.add_schedule_icon);
	}

	private void initView() {
		loadView = (LinearLayout) findViewById(R.id.load_view);
		flyView = (ListView) findViewById(R.id.fly_view);
		flyAdapter = new FlyAdapter(this, listData);
		flyView.setAdapter(flyAdapter);
		flyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlyModel flyModel = listData.get(position);
				// 状态为3时重新打开上传页面
				if (flyModel.getStatus() == 3) {
					Intent intent = new Intent(FlyActivity.this,
							FlyUploadActivity.class);
					intent.putExtra("flymodel", flyModel);
					startActivity(intent);
				}
			}
		});
		registerForContextMenu(flyView);

		// The loading view is shown only until the first `LoadData` finishes. Later reloads swap
		// data without showing it again.
		loadView.setVisibility(View.VISIBLE);
		flyView.setVisibility(View.GONE);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.clear();
		// The single delete entry uses item id 0, which `onMenuItemSelected` matches.
		menu.add(ContextMenu.NONE, 0, 1, getString(R.string.delete_lable));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int item_id = item.getItemId();
		switch (item_id) {
		case 0:
			// The context menu position indexes `listData` directly, as the adapter shows that
			// list.
			FlyModel model = listData.get(info.position);
			if (model != null) {
				// The stored record is deleted first, then the in-memory entry, so the next
				// resume's reload does not bring it back.
				MmtfDAO.getInstance().deleteMmtf(model);
				listData.remove(model);
				flyAdapter.notifyDataSetChanged();
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

	private class LoadData extends AsyncTask<Void, Void, List<FlyModel>> {

		@Override
		protected List<FlyModel> doInBackground(Void... params) {
			return MmtfDAO.getInstance().queryMmtf(userid);
		}

		@Override
		protected void onPostExecute(List<FlyModel> result) {
			super.onPostExecute(result);
			// A null result keeps the current list but still hides the loading view.
			if (result != null) {
				listData.clear();
				listData.addAll(result);
				flyAdapter.notifyDataSetChanged();
			}
			loadView.setVisibility(View.GONE);
			flyView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void call() {
		Intent intent = new Intent(this, FlyUploadActivity.class);
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
