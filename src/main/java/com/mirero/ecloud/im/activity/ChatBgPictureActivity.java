/*
 * Previews a picture chosen as chat background and, on confirmation, writes a compressed copy
 * under the user's chatbg folder and returns its path. The bitmap loaded in onCreate is the one
 * compressed in onClick, so the saved file comes from what getSmallBitmap returned, not from the
 * original file.
 */
package com.mirero.ecloud.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.ImageUtil;

/**
 * 确认聊天背景："photo_path" 的图片预览；确定后压缩保存到用户目录下，以 "path" 返回保存后的文件。
 */
public class ChatBgPictureActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ChatBgPictureActivity";

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_bg_picture);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.wanxin_setting_chat_bg);
		bitmap = ImageUtil.getSmallBitmap(getIntent().getStringExtra("photo_path"));
		// An unreadable picture ends the screen with no result set, so the caller gets
		// RESULT_CANCELED; the return keeps the rest of onCreate from touching a finishing
		// screen's views.
		if (bitmap == null) {
			Toast.makeText(this, R.string.picture_analysize_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.chat_bg_picture_iv)).setImageBitmap(bitmap);
		findViewById(R.id.chat_bg_picture_ok).setOnClickListener(this);
		findViewById(R.id.chat_bg_picture_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_bg_picture_ok) {
			String path = ImageUtil.compressImages(bitmap, FileHelper.ecloud_root + usercode + "/chatbg/",
					"chat_bg_" + System.currentTimeMillis() + ".jpg");
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(this, R.string.picture_analysize_fail, Toast.LENGTH_SHORT).show();
				// On a failed save the screen stays open, so the user can try again or cancel.
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(RESULT_OK, intent);
		}
		// Reached after a successful save or for the cancel button; without RESULT_OK set, the
		// caller gets RESULT_CANCELED.
		finish();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
