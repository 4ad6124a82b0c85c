/*
 * Confirms sending a pasted picture: it decodes the file named in the "image" extra for a preview
 * and returns only RESULT_OK or RESULT_CANCELED with no data, so the caller must keep the image
 * path itself.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.FileHelper;

/**
 * 粘贴图片后确认是否发送：显示图片（extra "image"），“发送”返回 RESULT_OK。
 */
public class ChatImageSendDialog extends Activity implements View.OnClickListener {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_image_send_dialog);
		ImageView imageView = (ImageView) findViewById(R.id.send_dialog_image);
		// If readImageFile returns null, no preview is shown, but both buttons still work.
		bitmap = FileHelper.readImageFile(getIntent().getStringExtra("image"), 400, 400);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		findViewById(R.id.send_dialog_ok).setOnClickListener(this);
		findViewById(R.id.send_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setResult(v.getId() == R.id.send_dialog_ok ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap was created here and only handed to the image view, so it is recycled with
		// the dialog; the isRecycled check stops a second recycle.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
