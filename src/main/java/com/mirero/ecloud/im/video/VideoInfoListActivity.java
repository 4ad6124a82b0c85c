/*
 * Lists every video in the media store, newest first, in a single-selection grid. It returns the
 * chosen file's path under "path" when the header function button is pressed. onImageSelect clears
 * the other items' flags so that only the item just ticked can remain selected. call returns the
 * first selected item, and with nothing selected the button does nothing.
 */
package com.mirero.ecloud.im.video;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频列表：从媒体库列出视频，选中一个后点标题栏按钮，以 "path" 返回。
 */
public class VideoInfoListActivity extends BaseActivity implements VideoFolderListAdapter.ImageSelectListener {

	public static final String TAG = "VideoInfoListActivity";

	private List<VideoInfoItem> listData = new ArrayList<VideoInfoItem>();
	private VideoFolderListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_info_list);
		initHeader();
		setTopTitle(R.string.video_select_title);
		setFunctionText(getString(R.string.ok));
		GridView gridView = (GridView) findViewById(R.id.video_info_gv);
		loadVideos();
		adapter = new VideoFolderListAdapter(this, listData, gridView);
		adapter.setImageSelectListener(this);
		gridView.setAdapter(adapter);
	}

	private void loadVideos() {
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, null, null,
				MediaStore.Video.Media.DATE_MODIFIED + " desc");
		// With no cursor the list stays empty; the adapter is still created over it.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			listData.add(new VideoInfoItem(cursor.getString(0)));
		}
		cursor.close();
	}

	/**
	 * 只能选一个视频：选中时取消其余的选中
	 */
	@Override
	public void onImageSelect(boolean isCheck, int pos, CheckBox checkbox) {
		if (isCheck) {
			for (int i = 0; i < listData.size(); i++) {
				// The item at pos keeps whatever flag it already has; it is not set here.
				if (i != pos) {
					listData.get(i).setSelected(false);
				}
			}
			// Refreshes the grid so the cleared checkboxes redraw.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void call() {
		for (VideoInfoItem item : listData) {
			// Returns the first selected item; with none selected the screen stays open.
			if (item.isSelected()) {
				Intent intent = new Intent();
				intent.putExtra("path", item.getFilePath());
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.destory();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
