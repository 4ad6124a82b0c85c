/*
 * Queries MediaStore images newest first and groups their paths by folder name into the parallel
 * lists albums and albumPhotos, which the list view shows. Clicking an album makes
 * AlbumClickListener set where to false and post a TestEvent on the default EventBus. onEvent then
 * switches the grid to that album's paths. Clicking a photo toggles its path in mSelectedPhotos,
 * up to Const.picNum, and refreshes the grid's check marks and the finish count. The EventBus
 * registration in onCreate must come before any post and is undone in onDestroy.
 */
package cn.mirero.app.gw.common.multialbum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.R;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 多图选择（GetPicturePopWindow 以请求码 7777 打开）：先列出手机里的相册，点一个相册后显示其中的照片，
 * 最多选 Const.picNum 张；"完成" 以结果码 5000 把所选图片的路径放在 "Images" 里返回。
 * 标题栏的完成、返回和相册列表的点击由 FinishClickListener、BackClickListener、AlbumClickListener 处理。
 */
public class PhotoSelectorActivity extends Activity {

	/** 所选图片的路径，按选择顺序 */
	ArrayList<String> mSelectedPhotos = new ArrayList<String>();
	/** true：正在显示相册列表；false：正在显示某个相册的照片 */
	boolean where = true;
	/**
	 * These are package-private so the static listener classes, which hold only the activity
	 * reference, can switch views and change the title.
	 */
	ListView listView;
	GridView gridView;
	TextView title;
	EventBus eventBus;

	private TextView finishView;
	/**
	 * Index i of albums describes the photo list at index i of albumPhotos. Both are filled
	 * together in loadAlbums and must stay aligned.
	 */
	private List<Album> albums = new ArrayList<Album>();
	private List<List<String>> albumPhotos = new ArrayList<List<String>>();
	/**
	 * Points at one of albumPhotos' lists itself rather than a copy. It is empty until an album is
	 * chosen, so the grid starts blank.
	 */
	private List<String> currentPhotos = new ArrayList<String>();
	private PhotoAdapter photoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_selector);

		// Must come before the adapters call displayImage.
		if (!ImageLoader.getInstance().isInited()) {
			UILApplication.initImageLoader(getApplicationContext());
		}

		eventBus = EventBus.getDefault();
		// Registers before any click can post, so the first album click already reaches onEvent.
		eventBus.register(this);

		title = (TextView) findViewById(R.id.album_title);
		finishView = (TextView) findViewById(R.id.album_finish);
		listView = (ListView) findViewById(R.id.album_list);
		gridView = (GridView) findViewById(R.id.album_grid);

		finishView.setOnClickListener(new FinishClickListener(this));
		findViewById(R.id.album_back).setOnClickListener(
				new BackClickListener(this));
		listView.setOnItemClickListener(new AlbumClickListener(this));
		gridView.setOnItemClickListener(new PhotoClickListener());

		// Runs on the main thread before the adapters are attached, so the album list has its full
		// count when it first draws.
		loadAlbums();
		listView.setAdapter(new AlbumAdapter());
		photoAdapter = new PhotoAdapter();
		gridView.setAdapter(photoAdapter);
		updateFinishText();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	/** 按所在文件夹把手机里的图片分成相册，最新的在前 */
	private void loadAlbums() {
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// A null cursor leaves albums empty, and the list then shows nothing.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// Insertion order is kept, so albums follow the order in which each folder first appears
		// in the newest-first query. For rows Camera a, Screenshots b, Camera c, the result is
		// Camera [a, c] followed by Screenshots [b].
		Map<String, List<String>> buckets = new LinkedHashMap<String, List<String>>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					String bucket = cursor.getString(1);
					// Rows without a file path are skipped, and images with no folder name are
					// grouped under an empty name.
					if (path == null) {
						continue;
					}
					if (bucket == null) {
						bucket = "";
					}
					List<String> photos = buckets.get(bucket);
					if (photos == null) {
						photos = new ArrayList<String>();
						buckets.put(bucket, photos);
					}
					photos.add(path);
				}
			} finally {
				cursor.close();
			}
		}
		for (Map.Entry<String, List<String>> entry : buckets.entrySet()) {
			Album album = new Album();
			album.mName = entry.getKey();
			// A folder's list is only created when a path is added to it, so get(0) always exists
			// and the cover is that folder's newest image.
			album.mCoverUrl = entry.getValue().get(0);
			// Stored as text so the adapter can hand it straight to setText.
			album.mNum = String.valueOf(entry.getValue().size());
			albums.add(album);
			albumPhotos.add(entry.getValue());
		}
	}

	/** 相册列表的点击（AlbumClickListener 发出）：显示该相册的照片 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(TestEvent event) {
		// The activity reacts only to its own album-click message; any other TestEvent is ignored.
		if (!"list_view_item_click".equals(event.getMsg())
				|| event.get_bundle() == null) {
			return;
		}
		int position = event.get_bundle().getInt("position");
		if (position < 0 || position >= albums.size()) {
			return;
		}
		// The adapter reads currentPhotos at draw time, so replacing the reference has to be
		// followed by notifyDataSetChanged.
		currentPhotos = albumPhotos.get(position);
		photoAdapter.notifyDataSetChanged();
		title.setText(albums.get(position).mName);
		listView.setVisibility(View.INVISIBLE);
		gridView.setVisibility(View.VISIBLE);
	}

	private void updateFinishText() {
		finishView.setText(getString(R.string.album_finish_count,
				mSelectedPhotos.size(), Const.picNum));
	}

	private static String toImageUri(String path) {
		return "file://" + path;
	}

	/** 点照片：选中或取消，最多 Const.picNum 张 */
	private class PhotoClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String path = currentPhotos.get(position);
			// Paths are matched by equals, so tapping a selected photo removes it. With picNum 3,
			// a fourth pick only shows the toast until one of the three is removed.
			if (mSelectedPhotos.contains(path)) {
				mSelectedPhotos.remove(path);
			} else if (mSelectedPhotos.size() >= Const.picNum) {
				Toast.makeText(PhotoSelectorActivity.this,
						getString(R.string.album_limit, Const.picNum),
						Toast.LENGTH_SHORT).show();
			} else {
				mSelectedPhotos.add(path);
			}
			photoAdapter.notifyDataSetChanged();
			updateFinishText();
		}
	}

	// 返回所选图片
	private static class FinishClickListener implements View.OnClickListener {
		final PhotoSelectorActivity activity;

		FinishClickListener(PhotoSelectorActivity activity) {
			this.activity = activity;
		}

		/**
		 * Returns the selected list under the "Images" extra with result code 5000 and closes the
		 * activity, even when nothing was selected.
		 */
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			if (this.activity.mSelectedPhotos.size() > 0) {
				for (int i = 0; i < activity.mSelectedPhotos.size(); i++) {
					System.out
							.println("---------mSelectedPhotos>>>>>>>>>>"
									+ activity.mSelectedPhotos.get(i));
				}

			}
			Intent intent = new Intent();
			// ArrayList matches the Serializable overload of putExtra, so the selected paths
			// travel as one serialized list, in the order they were picked.
			intent.putExtra("Images", activity.mSelectedPhotos);
			// The fixed code 5000 is used instead of RESULT_OK, so the caller must check for 5000.
			activity.setResult(5000, intent);
			activity.finish();
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	// 返回键
	private static class BackClickListener implements View.OnClickListener {
		final PhotoSelectorActivity activity;

		BackClickListener(PhotoSelectorActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			// where is true while the album list shows; from the photo grid, back returns to the list
			// instead of closing.
			if (activity.where) {
				activity.finish();
			} else {
				// mSelectedPhotos is not cleared here, so picks from several albums add up toward
				// the same limit.
				activity.listView.setVisibility(View.VISIBLE);
				activity.gridView.setVisibility(View.INVISIBLE);
				activity.title.setText("相册");
				activity.where = true;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	// 点击相册列表事件
	private static class AlbumClickListener implements AdapterView.OnItemClickListener {
		final PhotoSelectorActivity activity;

		AlbumClickListener(PhotoSelectorActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			// Marks the grid as showing so back returns to the list; the clicked position reaches the
			// event bus subscriber inside a bundle.
			activity.where = false;
			TestEvent eve = new TestEvent("list_view_item_click");
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			eve.set_bundle(bundle);
			// Posting from the main thread to a MAIN-mode subscriber runs onEvent right away, so
			// the grid is already showing before this handler returns.
			activity.eventBus.post(eve);
			NBSEventTraceEngine.onItemClickExit();
		}
	}

	/**
	 * Reuses convertView when one is given, and fills the row with the album's name, photo count
	 * and newest image as the cover.
	 */
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoSelectorActivity.this)
						.inflate(R.layout.item_album_list, parent, false);
			}
			Album album = albums.get(position);
			((TextView) convertView.findViewById(R.id.album_item_name))
					.setText(album.mName);
			((TextView) convertView.findViewById(R.id.album_item_count))
					.setText(album.mNum);
			ImageLoader.getInstance().displayImage(
					toImageUri(album.mCoverUrl),
					(ImageView) convertView.findViewById(R.id.album_item_cover));
			return convertView;
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return currentPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return currentPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoSelectorActivity.this)
						.inflate(R.layout.item_album_photo, parent, false);
			}
			String path = currentPhotos.get(position);
			ImageLoader.getInstance().displayImage(toImageUri(path),
					(ImageView) convertView.findViewById(R.id.album_photo_image));
			// The check view's selected state is recomputed on every bind, which is why each
			// toggle calls notifyDataSetChanged.
			convertView.findViewById(R.id.album_photo_check).setSelected(
					mSelectedPhotos.contains(path));
			return convertView;
		}
	}
}
