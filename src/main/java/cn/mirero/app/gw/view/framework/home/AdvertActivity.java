/*
 * Shows a full-screen advert image stored on the device before the home screen. Settings held in
 * app.spAdvert decide whether the screen closes itself, whether a skip button appears and what
 * tapping the image opens. Control reads the image path and flags, then either goes straight to
 * HomeActivity or wires the background click to openUrl. A three-second timer may also send the
 * user home. The timer thread and the click path share userGotoAdvert under lock, so once the user
 * has opened the advert link the timer no longer leaves the screen.
 */
package cn.mirero.app.gw.view.framework.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.util.UpdateAPKUtils;
import cn.mirero.app.gw.view.util.BitmapUtil;
import cn.mirero.app.gw.view.util.UiHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertActivity extends Activity implements OnClickListener {

	/**
	 * Both return types double as request codes for startActivityForResult, and onActivityResult
	 * goes home only for RETURN_TYPE_AUTO_SKIP.
	 */
	public static final int RETURN_TYPE_AUTO_SKIP = 0;
	public static final int RETURN_TYPE_MAINTAIN = 1;
	private final int NEED_UPDATE = 1;

	private ImageView advertBackgroud;
	private ImageView advertSkip;
	/**
	 * Set when advert_type is 1. Each exit path then clears all of spAdvert, so the stored advert
	 * settings are used only this once.
	 */
	private boolean isUpdateAdvert = false;
	private OaApplication app;
	/**
	 * Becomes true once openUrl launches a link or download. The timer task checks it under lock
	 * and then skips its jump home.
	 */
	private boolean userGotoAdvert = false;
	/**
	 * Set to this at the end of onCreate and used as the monitor shared by the timer thread and
	 * the background click listener.
	 */
	private Object lock = null;
	private UpdateAPKUtils apkUtils;

	Timer timer = new Timer();

	/**
	 * Runs on the Timer's own thread, not the UI thread, 3000 ms after Control schedules it in the
	 * auto-skip case.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (isUpdateAdvert) {
				app.spAdvert.edit().clear().commit();
			}
			synchronized (lock) {
				if (!userGotoAdvert) {
					convertToHome();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_advert);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		app = (OaApplication) this.getApplicationContext();
		advertBackgroud = (ImageView) findViewById(R.id.advert_imageView);
		advertSkip = (ImageView) findViewById(R.id.advert_skip);
		advertSkip.setOnClickListener(this);
		apkUtils = new UpdateAPKUtils(this, app, true);
		Control();
		lock = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 means the advert was opened in auto-skip mode, so returning from it
		// continues to HomeActivity. With code 1 the advert stays on screen. resultCode and data
		// are ignored.
		if (requestCode == RETURN_TYPE_AUTO_SKIP) {
			convertToHome();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a pending auto-skip so the task cannot start HomeActivity after this screen is
		// gone.
		timer.cancel();
		super.onDestroy();
	}

	public void Control() {
		String imgPath = app.spAdvert.getString(
				"advert_sdcard_filepath", null);
		Bitmap sdCardImage = null;
		try {
			sdCardImage = BitmapUtil.compress(this, imgPath);
			if (sdCardImage != null) {
				this.advertBackgroud.setImageBitmap(sdCardImage);
			}
		} catch (Throwable e) {
		}
		// A missing path, a failed decode or any Throwable from BitmapUtil.compress leaves
		// sdCardImage null, and the stored settings are then wiped before going straight home.
		if (sdCardImage == null) {
			app.spAdvert.edit().clear().commit();
			convertToHome();
		} else {
			int advertType = app.spAdvert.getInt("advert_type", -1);
			// -1 is the default for a missing advert_type, and it is handled the same way as a
			// missing image.
			if (advertType == -1) {
				app.spAdvert.edit().clear().commit();
				convertToHome();
			} else {
				if (advertType == 1) {
					isUpdateAdvert = true;
				}
				int returnType = RETURN_TYPE_MAINTAIN;
				// When advert_ifupdate and advert_ifforce are both 1, returnType stays MAINTAIN
				// and the skip button keeps its layout visibility. Otherwise advert_ifskip
				// decides, the same way in both branches.
				if (app.spAdvert.getInt("advert_ifupdate", 0) == 1) {
					if (app.spAdvert.getInt("advert_ifforce", 0) == 1) {
						returnType = RETURN_TYPE_MAINTAIN;
					} else {
						// advert_ifskip 0 hides the skip button and leaves automatically after
						// 3000 ms. A value of 2 shows the button and waits. Any other value hides
						// the button and waits.
						if (app.spAdvert.getInt("advert_ifskip", 0) == 0) {
							advertSkip.setVisibility(View.GONE);
							returnType = RETURN_TYPE_AUTO_SKIP;
							timer.schedule(task, 3000);
						} else if (app
								.spAdvert
								.getInt("advert_ifskip",
										0) == 2) {
							advertSkip.setVisibility(View.VISIBLE);
							returnType = RETURN_TYPE_MAINTAIN;
						} else {
							advertSkip.setVisibility(View.GONE);
							returnType = RETURN_TYPE_MAINTAIN;
						}
					}
				} else {
					if (app.spAdvert.getInt("advert_ifskip", 0) == 0) {
						advertSkip.setVisibility(View.GONE);
						returnType = RETURN_TYPE_AUTO_SKIP;
						timer.schedule(task, 3000);
					} else if (app
							.spAdvert
							.getInt("advert_ifskip",
									0) == 2) {
						advertSkip.setVisibility(View.VISIBLE);
						returnType = RETURN_TYPE_MAINTAIN;
					} else {
						advertSkip.setVisibility(View.GONE);
						returnType = RETURN_TYPE_MAINTAIN;
					}
				}

				// advert_url defaults to an empty string, so openUrl never gets null from here.
				// returnType becomes the request code if the link opens an activity.
				advertBackgroud.setOnClickListener(new OnAdvertBgClickListener(
						app.spAdvert
								.getString("advert_url", ""),
						app.spAdvert.getInt("advert_urltype", 0),
						returnType));
			}
		}

	}

	private void convertToHome() {

		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Called while holding lock through OnAdvertBgClickListener, so setting userGotoAdvert here
	 * cannot interleave with the timer task's check.
	 */
	private void openUrl(String url, int urltype, int returnType) {
		if (isUpdateAdvert) {
			app.spAdvert.edit().clear().commit();
		}
		if (url != null) {
			// urltype 2 opens the in-app browser, 4 hands the URL to an ACTION_VIEW handler, and 1
			// starts an APK download only when the URL contains ".apk". Any other type does
			// nothing and leaves userGotoAdvert false.
			if (urltype == 2) {
				Intent oaBrowserIntent = new Intent(this, BrowserActivity.class);
				oaBrowserIntent.putExtra("url", url);
				AdvertActivity.this.startActivityForResult(oaBrowserIntent,
						returnType);
				userGotoAdvert = true;
			} else if (urltype == 4) {
				Intent sysBrowserIntent = new Intent();
				sysBrowserIntent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				sysBrowserIntent.setData(content_url);
				AdvertActivity.this.startActivityForResult(sysBrowserIntent,
						returnType);
				userGotoAdvert = true;
			} else if (urltype == 1) {
				if (url.contains(".apk")) {
					apkUtils.downLoad(url);
					userGotoAdvert = true;
				}
			}
		}

	}

	public class OnAdvertBgClickListener implements OnClickListener {

		private String url;
		private int urltype;
		private int returnType;

		public OnAdvertBgClickListener(String url, int urltype, int returnType) {
			this.url = url;
			this.urltype = urltype;
			this.returnType = returnType;
		}

		public void onClick(View v) {
			synchronized (lock) {
				openUrl(url, urltype, returnType);
			}
		}

	}

	/**
	 * Handler for the skip button, registered in onCreate. It clears the stored advert first when
	 * it is a one-time advert.
	 */
	public void onClick(View v) {
		if (isUpdateAdvert) {
			app.spAdvert.edit().clear().commit();
		}
		convertToHome();
	}

	private Bitmap comp(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 以屏幕的高和宽作为目标尺寸
		DisplayMetrics displayMetrics = UiHelper.getInstance(this).getMetrics();
		float hh = displayMetrics.heightPixels;
		float ww = displayMetrics.widthPixels;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

}
