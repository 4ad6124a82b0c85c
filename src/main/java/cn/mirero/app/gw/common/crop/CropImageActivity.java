/*
 * Decodes the source image at a reduced size and hands it, with the requested aspect, to
 * CropImageView. On done it cuts the view's crop rectangle out of the bitmap, writes it as a JPEG
 * to the output URI and returns RESULT_OK with that URI. Cancel returns RESULT_CANCELED. A failed
 * load or save sets Crop.RESULT_ERROR, with the exception in the "error" extra, and finishes. The
 * decoded bitmap is recycled in onDestroy.
 */
package cn.mirero.app.gw.common.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.mirero.app.gw.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪界面（Crop.start 打开）：拖动裁剪框，"完成" 把框内的图写成 JPEG 到 Crop.output 给的地址，
 * 以 RESULT_OK 返回；"取消" 返回 RESULT_CANCELED；图打不开或写不进去时返回 Crop.RESULT_ERROR
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/** 读入时长边不超过这个像素数 */
	private static final int MAX_SIDE = 2048;
	/**
	 * Compression quality on the 0–100 scale that Bitmap.compress takes.
	 */
	private static final int JPEG_QUALITY = 90;

	private CropImageView cropImageView;
	private Bitmap bitmap;
	private Uri outputUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop_image);

		cropImageView = (CropImageView) findViewById(R.id.crop_image);
		findViewById(R.id.crop_cancel).setOnClickListener(this);
		findViewById(R.id.crop_done).setOnClickListener(this);

		Intent intent = getIntent();
		// May be null. This is only checked in saveCrop, so a missing output still lets the user
		// crop but ends in an error result.
		outputUri = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		bitmap = loadBitmap(intent.getData());
		// Also null when the intent has no data or the stream cannot be decoded. The activity
		// finishes before the view ever gets a bitmap.
		if (bitmap == null) {
			Toast.makeText(this, R.string.crop_load_error, Toast.LENGTH_SHORT).show();
			setResultError(new IOException("cannot decode " + intent.getData()));
			finish();
			return;
		}
		// Without asSquare both values default to 0, and the view then selects the whole image.
		cropImageView.setAspect(intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0),
				intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0));
		cropImageView.setImageBitmap(bitmap);
	}

	private Bitmap loadBitmap(Uri source) {
		if (source == null) {
			return null;
		}
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels. That pass
			// consumes the stream, which is why it is closed and opened again for the real decode.
			options.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(source);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int sample = 1;
			// The sample size doubles until both sides fit. For 5000×3000: sample 1 gives 5000 >
			// 2048, sample 2 gives 2500 > 2048, and sample 4 gives 1250×750, which stops the loop.
			while (options.outWidth / sample > MAX_SIDE
					|| options.outHeight / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(source);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.crop_done:
			saveCrop();
			break;
		default:
			break;
		}
	}

	private void saveCrop() {
		// The rectangle is in bitmap pixels and already clipped to the bitmap by the view, so it
		// can be passed straight to createBitmap.
		Rect rect = cropImageView.getCropRect();
		OutputStream out = null;
		try {
			// A missing output URI or a zero-size rectangle goes through the same error path as a
			// write failure.
			if (outputUri == null || rect.isEmpty()) {
				throw new IOException("no output or empty crop");
			}
			Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top,
					rect.width(), rect.height());
			out = getContentResolver().openOutputStream(outputUri);
			// compress returns false when it cannot encode, which is turned into an IOException so
			// that it also ends in RESULT_ERROR.
			if (!cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				throw new IOException("cannot encode crop to " + outputUri);
			}
			out.flush();
			// The URI goes back under EXTRA_OUTPUT so that Crop.getOutput can read it.
			setResult(RESULT_OK,
					new Intent().putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.crop_save_error, Toast.LENGTH_SHORT).show();
			setResultError(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached on both success and failure; the result has already been set by one of the two
		// branches.
		finish();
	}

	private void setResultError(Throwable error) {
		// The Throwable is stored as a Serializable extra under Crop.EXTRA_ERROR.
		setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, error));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
