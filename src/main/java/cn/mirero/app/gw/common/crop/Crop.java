/*
 * Builds a single Intent step by step. The constructor sets the source as its data, output and
 * asSquare add extras, and start points it at CropImageActivity and launches it with REQUEST_CROP.
 * getOutput reads the output URI back from the result intent. The same Intent object is reused, so
 * calling start again sends the extras already set.
 */
package cn.mirero.app.gw.common.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 裁剪图片：new Crop(源图).output(结果文件).asSquare().start(activity)，
 * 结果以请求码 REQUEST_CROP 回到 activity 的 onActivityResult，结果文件由 getOutput 取出。
 */
public class Crop {

	public static final int REQUEST_CROP = 6709;
	public static final int RESULT_ERROR = 404;

	/**
	 * Extra keys that CropImageActivity reads for the aspect ratio and writes for a failure.
	 */
	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_ERROR = "error";

	private Intent cropIntent;

	/**
	 * @param source 要裁剪的图片
	 */
	public Crop(Uri source) {
		cropIntent = new Intent();
		cropIntent.setData(source);
	}

	/**
	 * @param output 裁剪结果（JPEG）写到这里
	 */
	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/** 裁成正方形 */
	public Crop asSquare() {
		cropIntent.putExtra(EXTRA_ASPECT_X, 1);
		cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
		return this;
	}

	/** 打开裁剪界面，结果回到 activity.onActivityResult(REQUEST_CROP, ...) */
	public void start(Activity activity) {
		activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
	}

	Intent getIntent(Context context) {
		// The target class is set at each call from the given context, so a Crop instance can be
		// started from any activity.
		cropIntent.setClass(context, CropImageActivity.class);
		return cropIntent;
	}

	/** 裁剪结果的地址；取消时结果里没有 intent */
	public static Uri getOutput(Intent result) {
		// An error result carries only the "error" extra, so this returns null for it.
		return (Uri) result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}
}
