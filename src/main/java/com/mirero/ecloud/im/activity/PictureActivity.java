/*
 * Shows a just-taken photo for confirmation and returns its path to the caller on OK, or a
 * cancelled result otherwise.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.FileHelper;

/**
 * 拍照后确认：显示照片（extra "photo_path"），“使用”时以 "path" 返回 RESULT_OK，“重拍”时取消。
 */
public class PictureActivity extends Activity implements View.OnClickListener {
	private String photoPath;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_picture_confirm);
		photoPath = getIntent().getStringExtra("photo_path");
		ImageView imageView = (ImageView) findViewById(R.id.picture_confirm_image);
		// Read with 800 and 800 passed as size limits; if decoding fails, the image view stays
		// empty but OK still returns the path.
		bitmap = FileHelper.readImageFile(photoPath, 800, 800);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		findViewById(R.id.picture_confirm_ok).setOnClickListener(this);
		findViewById(R.id.picture_confirm_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.picture_confirm_ok) {
			Intent data = new Intent();
			data.putExtra("path", photoPath);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the decoded pixels when the screen closes; the null check covers a failed decode.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
