/*
 * Draws a drawable resource full screen and shifts it with the device's tilt, read from the
 * accelerometer. setBitmapResource must run before the first draw, since onDraw needs the
 * activity, resource id and screen size it stores. Each onDraw decodes the bitmap, rebuilds the
 * scale matrix, applies the last recorded offset and registers this view for accelerometer events.
 * Each reading goes through update, which stores the offset and invalidates, leading to the next
 * onDraw; onStop ends the cycle.
 */
package cn.mirero.app.gw.view.home.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

/**
 * 陀螺仪重力感应
 * 
 */
public class TranslateImageView extends ImageView implements SensorEventListener {

	private Activity activity;
	private SensorManager sensorManager;
	public static final String TAG = "DrawImageView";

	/**
	 * Holds only the canvas of the latest draw; it is cleared in onStop.
	 */
	private Canvas canvas;

	private int resId;
	private Matrix matrix;
	private float transX;
	private float transY;
	/**
	 * Stays false until the first sensor reading, so the first draw uses the canvas as given, with
	 * no scale or offset.
	 */
	private boolean hasTranslation;

	private int width;
	private int height;

	public TranslateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TranslateImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		this.canvas = canvas;
		// Decoding here also replaces matrix with a fresh image-to-screen scale, so the matrix
		// below always matches the current resource and screen size.
		Bitmap bitmap = decodeBitmapFromResource(getResources(), resId, width, height);
		if (hasTranslation) {
			// setMatrix replaces the canvas transform, and translate then works in scaled units:
			// with a scale of 2 and a transX of 6, the image moves 12 pixels.
			this.canvas.setMatrix(matrix);
			this.canvas.translate(transX, transY);
		}
		// Drawing at -30, -30 places the image's top-left corner above and to the left of the view
		// origin.
		this.canvas.drawBitmap(bitmap,-30f,-30f,null);
		// The service is looked up through the activity stored by setBitmapResource, and
		// registration at UI rate happens on every draw.
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// 获得加速度传感器
		Sensor sensor_accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 不断回调自身的方法，并传感器的的对象，频率
		sensorManager.registerListener(this, sensor_accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	public void setBitmapResource(Activity activity, int resId) {
		Display display = activity.getWindowManager().getDefaultDisplay();

		this.resId = resId;
		this.width = display.getWidth();
		this.height = display.getHeight();
		this.activity = activity;
	}

	private Bitmap decodeBitmapFromResource(Resources res, int resId,
			int reqWidth, int reqHeight) {

		matrix = new Matrix();

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
		// returns no bitmap.
		options.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeResource(res, resId, options);
		
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Scale factors are image size over screen size. For example, a 1440x2560 image on a
		// 720x1280 screen gives 2.0 on both axes. The matrix is applied when drawing, once update
		// has recorded a reading.
		float tY = (float)height/reqHeight;
		float tX = (float)width/reqWidth;
		
		matrix.setScale(tX, tY);
		
		// The second decode loads the full bitmap; no inSampleSize is set, so it is not
		// downscaled.
		options.inJustDecodeBounds = false;
		return NBSBitmapFactoryInstrumentation.decodeResource(res, resId, options);
	}

	public void update(float tx, float ty) {
		// The multiplier of 3 scales a reading into an offset, and the Y sign is flipped: x=2 and
		// y=1 give transX 6 and transY -3.
		transX = tx*3F;
		transY = -ty*3F;
		hasTranslation = true;
		invalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			// DATA_X, DATA_Y and DATA_Z index values 0, 1 and 2; only x and y feed update.
			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];

			update(x, y);
		}
	}

	/**
	 * Unregisters the sensor and clears the canvas. update only records the offset for the next
	 * draw.
	 */
	@SuppressLint("NewApi")
	public void onStop() {

		// sensorManager is assigned only in onDraw, so this call needs the view to have drawn at
		// least once. A later onDraw rebuilds matrix and registers again.
		sensorManager.unregisterListener(this);
		sensorManager = null;
		matrix = null;
		canvas = null;
		destroyDrawingCache();
	}
}
