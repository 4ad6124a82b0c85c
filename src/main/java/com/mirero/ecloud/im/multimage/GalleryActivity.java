/*
 * Multi-select picker for chat images. loadFolders reads every image from the media store once,
 * groups the images by folder and builds one folder model per group. Tapping a folder swaps in an
 * image grid backed by that folder's list. onImageSelect keeps one selection list across folders
 * and enforces MuiltImageUtil.MAX_SELECT, and the send label and the original-size total follow
 * each change. send returns the chosen paths, compressed into the chat's image directory unless
 * the original box is checked.
 */
package com.mirero.ecloud.im.multimage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 聊天发送图片时的多选相册：先列出相册文件夹，点开后勾选图片（最多 MuiltImageUtil.MAX_SELECT 张），
 * 发送时把选中图片的路径以 "paths" 返回。未勾选“原图”时图片先压缩到本会话的图片目录。
 */
public class GalleryActivity extends BaseActivity implements GalleryFolderListAdapter.ImageSelectListener {
	public static final String TAG = "GalleryActivity";

	private GridView folderGridView;
	private GridView imageGridView;
	private Button sendButton;
	private CheckBox originalCheck;
	private GalleryFolderAdapter folderAdapter;
	private GalleryFolderListAdapter imageAdapter;
	// 文件夹名 -> 其中的图片，按修改时间从新到旧
	private LinkedHashMap<String, List<PictureFolderItem>> folders = new LinkedHashMap<String, List<PictureFolderItem>>();
	private List<GalleryFolderModel> folderList = new ArrayList<GalleryFolderModel>();
	// 所有文件夹中被选中的图片
	private ArrayList<PictureFolderItem> selected = new ArrayList<PictureFolderItem>();
	// 当前打开的文件夹里的图片
	private List<PictureFolderItem> currentItems;
	private String imageSavePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_gallery);
		initHeader();
		setTopTitle(R.string.gallery_title);
		hiddenFunctionButton();
		String chatid = getIntent().getStringExtra("chatid");
		// The target directory for compressed copies comes from FileHelper.ECLOUD_IMAGE filled
		// with usercode and the chatid extra.
		imageSavePath = String.format(FileHelper.ECLOUD_IMAGE, usercode, chatid);

		folderGridView = (GridView) findViewById(R.id.gallery_folder_grid);
		imageGridView = (GridView) findViewById(R.id.gallery_image_grid);
		sendButton = (Button) findViewById(R.id.gallery_send_button);
		originalCheck = (CheckBox) findViewById(R.id.gallery_original_check);

		// Folders must be loaded before the adapter is built, because folderList is handed to it
		// already filled.
		loadFolders();
		folderAdapter = new GalleryFolderAdapter(this, folderList, folderGridView);
		folderGridView.setAdapter(folderAdapter);
		folderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes folderList, which holds the folders in the same order as the
				// folders map.
				showFolder(folderList.get(position).getFolderName());
			}
		});
		originalCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateOriginalText();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// Sets the first label and keeps sending disabled while nothing is selected.
		updateSendButton();
		updateOriginalText();
	}

	// 从媒体库读出全部图片，按所在文件夹分组
	private void loadFolders() {
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(1);
				// Rows whose file no longer exists on disk are skipped, so folder counts cover
				// only existing files.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				String bucket = cursor.getString(2);
				if (bucket == null) {
					// Falls back to the parent directory name: for /sdcard/DCIM/Camera/a.jpg the
					// bucket is "Camera".
					bucket = new File(path).getParentFile().getName();
				}
				PictureFolderItem item = new PictureFolderItem();
				item.setImageid(cursor.getLong(0));
				item.setFilePath(path);
				List<PictureFolderItem> items = folders.get(bucket);
				if (items == null) {
					items = new ArrayList<PictureFolderItem>();
					folders.put(bucket, items);
				}
				items.add(item);
			}
		} catch (Exception e) {
			// A failed query keeps whatever was grouped before the failure, and the folder models
			// below are built from that.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// LinkedHashMap keeps first-seen order, so folders are listed by their newest image. Every
		// list here was created with one item added, so get(0) always has an element.
		for (String name : folders.keySet()) {
			List<PictureFolderItem> items = folders.get(name);
			GalleryFolderModel model = new GalleryFolderModel();
			model.setFolderName(name);
			model.setImgPath(items.get(0).getFilePath());
			model.setImageid(items.get(0).getImageid());
			model.setImgCount(String.valueOf(items.size()));
			folderList.add(model);
		}
	}

	private void showFolder(String name) {
		// The previous folder's adapter is cleared before a new one replaces it. Items keep their
		// flag and stay in selected, so earlier choices carry over between folders.
		if (imageAdapter != null) {
			imageAdapter.clearCache();
		}
		currentItems = folders.get(name);
		imageAdapter = new GalleryFolderListAdapter(this, currentItems, imageGridView);
		imageAdapter.setImageSelectListener(this);
		imageGridView.setAdapter(imageAdapter);
		folderGridView.setVisibility(View.GONE);
		imageGridView.setVisibility(View.VISIBLE);
		setTopTitle(name);
	}

	@Override
	public void onImageSelect(boolean check, int position, CheckBox checkBox) {
		// position indexes currentItems, the list the image adapter was built with.
		PictureFolderItem item = currentItems.get(position);
		if (check) {
			// The limit is tested before the duplicate check. Example: when selected already holds
			// MAX_SELECT items, a new tick resets the item flag and the checkbox and shows a
			// toast, and the list is unchanged.
			if (selected.size() >= MuiltImageUtil.MAX_SELECT) {
				// 超过上限：撤销这次勾选
				item.setSelected(false);
				checkBox.setChecked(false);
				imageAdapter.notifyDataSetChanged();
				Toast.makeText(this, String.format(getResources().getString(R.string.gallery_max_select),
						MuiltImageUtil.MAX_SELECT), Toast.LENGTH_SHORT).show();
				return;
			}
			// PictureFolderItem does not override equals, so contains and remove compare by
			// reference; the item must be the same instance that was added.
			if (!selected.contains(item)) {
				selected.add(item);
			}
		} else {
			selected.remove(item);
		}
		updateSendButton();
		updateOriginalText();
	}

	private void updateSendButton() {
		// The label format takes the selected count and then the limit.
		sendButton.setText(String.format(getResources().getString(R.string.gallery_send), selected.size(),
				MuiltImageUtil.MAX_SELECT));
		sendButton.setEnabled(selected.size() > 0);
	}

	// 勾选原图时显示选中图片的总大小
	private void updateOriginalText() {
		long length = 0;
		// When the box is unchecked the total stays 0, and that zero is what gets formatted.
		if (originalCheck.isChecked()) {
			for (PictureFolderItem item : selected) {
				length += MuiltImageUtil.calculateImageSize(item.getFilePath());
			}
		}
		originalCheck.setText(MuiltImageUtil.formatImageSize(length));
	}

	private void send() {
		ArrayList<String> paths = new ArrayList<String>();
		for (PictureFolderItem item : selected) {
			String path = item.getFilePath();
			if (!originalCheck.isChecked()) {
				// Each image is compressed when the original box is unchecked; if
				// compressImageFile returns null, the original path is sent instead.
				String compressed = MuiltImageUtil.compressImageFile(path, imageSavePath, 2);
				if (compressed != null) {
					path = compressed;
				}
			}
			paths.add(path);
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("paths", paths);
		// The caller reads the result from the "paths" string-list extra.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void back() {
		// 在某个文件夹里时先回到文件夹列表
		if (imageGridView.getVisibility() == View.VISIBLE) {
			imageGridView.setVisibility(View.GONE);
			folderGridView.setVisibility(View.VISIBLE);
			setTopTitle(R.string.gallery_title);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// imageAdapter exists only after a folder has been opened, so both adapters are checked
		// before release.
		if (folderAdapter != null) {
			folderAdapter.onDestroy();
		}
		if (imageAdapter != null) {
			imageAdapter.clearCache();
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
