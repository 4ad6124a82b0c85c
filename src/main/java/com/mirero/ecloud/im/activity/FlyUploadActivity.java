/*
 * Collects flight details and up to five picked images and hands them to MmtfController, which
 * reports back through the MmtfScreen callbacks. gridItems holds the image cells first, then one
 * add cell and one delete cell. Every change keeps that order, so imageCount is also the index of
 * the add cell. When a "flymodel" extra is given, its fields and image paths fill the form and
 * that same object is reused on upload. uploading blocks a second submit until onSuccess or onFail
 * clears it.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.MmtfController;
import com.mirero.ecloud.im.activity.adapter.FlyImageAdapter;
import com.mirero.ecloud.model.FlyModel;
import com.mirero.ecloud.model.ImageModel;
import com.mirero.ecloud.ui.MmtfScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 闪投上传：填写航班日期、航班号、机号、机场，选最多 5 张图片，经 MmtfController 上传并校验。
 * 带 "flymodel" 打开时是重传一条失败的记录。
 */
public class FlyUploadActivity extends BaseActivity implements MmtfScreen {

	public static final String TAG = "FlyUploadActivity";
	private static final int PICK_IMAGE = 1;
	private static final int MAX_IMAGES = 5;

	private EditText dateEdit, flyNumEdit, loginNumEdit, airportEdit;
	private TextView progressText;
	private FlyImageAdapter imageAdapter;
	/** 格子：图片（类型 0），之后是添加（1）和删除（2）按钮 */
	private List<ImageModel> gridItems = new ArrayList<ImageModel>();
	/**
	 * When true, tapping an image cell removes it; the delete cell toggles this flag.
	 */
	private boolean deleteStatus = false;
	private FlyModel flyModel;
	private MmtfController controller;
	private boolean uploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fly_upload);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.mmtf);
		setFunctionText(getString(R.string.fly_upload));
		dateEdit = (EditText) findViewById(R.id.fly_date_et);
		flyNumEdit = (EditText) findViewById(R.id.fly_num_et);
		loginNumEdit = (EditText) findViewById(R.id.fly_login_et);
		airportEdit = (EditText) findViewById(R.id.fly_airport_et);
		progressText = (TextView) findViewById(R.id.fly_progress_tv);
		controller = new MmtfController(this, this);
		// The controller is initialized with the user before any upload is requested.
		controller.initialize(userid, usercode);

		flyModel = (FlyModel) getIntent().getSerializableExtra("flymodel");
		if (flyModel != null) {
			dateEdit.setText(flyModel.getDate());
			flyNumEdit.setText(flyModel.getFlyNum());
			loginNumEdit.setText(flyModel.getLoginNum());
			airportEdit.setText(flyModel.getAirport());
			for (FlyModel.FlyImage image : flyModel.getImages()) {
				gridItems.add(image(image.getSrcPath(), 0));
			}
		} else {
			dateEdit.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		}
		// The two button cells are appended after any images already present; for example, three
		// images from a retry give [img, img, img, add, delete].
		gridItems.add(image(null, 1));
		gridItems.add(image(null, 2));
		GridView gridView = (GridView) findViewById(R.id.fly_image_gv);
		imageAdapter = new FlyImageAdapter(this, gridItems);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageModel item = gridItems.get(position);
				if (item.getItemtype() == 1) {
					// The limit is checked before the picker opens, so a pick can raise the count
					// to MAX_IMAGES at most.
					if (imageCount() >= MAX_IMAGES) {
						Toast.makeText(FlyUploadActivity.this, R.string.fly_image_max, Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, PICK_IMAGE);
				} else if (item.getItemtype() == 2) {
					deleteStatus = !deleteStatus;
					imageAdapter.setDeleteStatus(deleteStatus);
					imageAdapter.notifyDataSetChanged();
				} else if (item.getItemtype() == 0 && deleteStatus) {
					// Only image cells are removed here, so the button cells stay at the end.
					gridItems.remove(position);
					imageAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private ImageModel image(String path, int type) {
		ImageModel model = new ImageModel();
		model.setPath(path);
		model.setItemtype(type);
		return model;
	}

	private int imageCount() {
		int count = 0;
		for (ImageModel item : gridItems) {
			if (item.getItemtype() == 0) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = getPath(data.getData());
			// A pick whose path cannot be resolved is dropped without a message.
			if (!TextUtils.isEmpty(path)) {
				// Inserting at imageCount() puts the image just before the add cell; for example,
				// with two images it goes to index 2, and add and delete move to 3 and 4.
				gridItems.add(imageCount(), image(path, 0));
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	private String getPath(Uri uri) {
		// file URIs give their path directly. Other URIs are resolved through the media DATA
		// column, and the result is null when the query returns no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 上传
	 */
	@Override
	protected void call() {
		// Ignores taps while an earlier upload has not yet called back.
		if (uploading) {
			return;
		}
		String date = dateEdit.getText().toString().trim();
		String flyNum = flyNumEdit.getText().toString().trim();
		String loginNum = loginNumEdit.getText().toString().trim();
		String airport = airportEdit.getText().toString().trim();
		if (TextUtils.isEmpty(date) || TextUtils.isEmpty(flyNum) || TextUtils.isEmpty(loginNum) || TextUtils.isEmpty(airport)) {
			Toast.makeText(this, R.string.fly_info_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (imageCount() == 0) {
			Toast.makeText(this, R.string.fly_image_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// A retry updates the model it was opened with, and a new upload gets a fresh one; status,
		// error code and upload time are reset in both cases.
		if (flyModel == null) {
			flyModel = new FlyModel();
		}
		flyModel.setDate(date);
		flyModel.setFlyNum(flyNum);
		flyModel.setLoginNum(loginNum);
		flyModel.setAirport(airport);
		flyModel.setUserid(userid);
		flyModel.setUsercode(usercode);
		flyModel.setStatus(0);
		flyModel.setErrcode("");
		flyModel.setUploadtime(System.currentTimeMillis());
		uploading = true;
		// The flag is set before the call. The controller receives a copy of gridItems that
		// includes the button cells, so later grid edits do not change the list it holds.
		controller.upload(flyModel, new ArrayList<ImageModel>(gridItems));
	}

	@Override
	public void startUpload(String url) {
		progressText.setVisibility(View.VISIBLE);
		progressText.setText(R.string.uploading);
	}

	@Override
	public void onTransferred(long number, long size) {
		if (number > 0) {
			// The percentage is size × 100 / number; for example, size 300 and number 1200 give
			// 25%. A number of 0 is skipped, which keeps the division from failing.
			progressText.setText(getString(R.string.uploading) + " " + (size * 100 / number) + "%");
		}
	}

	@Override
	public void onSuccess() {
		uploading = false;
		Toast.makeText(this, R.string.fly_upload_success, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onFail() {
		// Clearing the flag lets the user press upload again with the same form.
		uploading = false;
		progressText.setText(R.string.fly_upload_fail);
		Toast.makeText(this, R.string.fly_upload_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onUploadSuccess() {
		// Both upload-result callbacks go to the same handlers as the general success and failure
		// callbacks.
		onSuccess();
	}

	@Override
	public void onUploadFail() {
		onFail();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageAdapter.destory();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
