/*
 * Draws a 3x3 grid of circles and turns one touch stroke into the ordered list of circles it
 * passes. When the finger lifts, the sequence goes to the listener, or the grid turns to the error
 * color if the stroke is too short. onSizeChanged computes the circle centres and radius, and
 * onTouchEvent hit-tests against them while onDraw paints them. The stored-gesture methods are
 * separate from the touch path: they read and write the SharedPreferences file named by the caller
 * and never use the grid state.
 */
package cn.mirero.app.gw.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.mirero.app.gw.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件。手指连过的点按顺序组成密码(点的序号 0-8 连成的字符串，如 "0125")，
 * 至少连 4 个点；抬起手指后把密码交给 OnCompleteListener。
 * 密码按用户保存在以 spName 命名的 SharedPreferences 中：password 为手势，
 * is_setting 表示设置过手势，is_overdue 表示手势可用，account 为用户名。
 */
public class LocusPassWordView extends View {

	/** 最少连接的点数 */
	private static final int PASSWORD_MIN_LENGTH = 4;

	/**
	 * Unselected circles use COLOR_NORMAL; selected circles and lines use COLOR_SELECTED, or
	 * COLOR_ERROR after a stroke that was too short.
	 */
	private static final int COLOR_NORMAL = Color.rgb(200, 200, 200);
	private static final int COLOR_SELECTED = Color.rgb(38, 160, 240);
	private static final int COLOR_ERROR = Color.rgb(216, 44, 44);

	public interface OnCompleteListener {
		public void onComplete(String password);
	}

	/**
	 * While this is null, completed gestures are dropped.
	 */
	private OnCompleteListener mCompleteListener;

	/** 九个点的圆心 */
	private final float[][] points = new float[9][2];
	private float radius;

	/** 已连接的点 */
	private final List<Integer> selected = new ArrayList<Integer>();
	/**
	 * Last finger position during a stroke; -1 means no trailing line, which onDraw checks through
	 * moveX >= 0.
	 */
	private float moveX = -1, moveY = -1;
	/**
	 * True from ACTION_DOWN until ACTION_UP or cancel; MOVE and UP events outside a stroke are
	 * ignored.
	 */
	private boolean drawing = false;
	/**
	 * Set by onFinish for a stroke that is too short, and cleared by the next ACTION_DOWN or by
	 * clearPassword; it switches the active color.
	 */
	private boolean error = false;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocusPassWordView(Context context) {
		super(context);
		init();
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		circlePaint.setStrokeWidth(2 * density);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setStyle(Paint.Style.STROKE);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 正方形，边长取宽高中较小的一个
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED dimension, such as height inside a vertical scroll container, carries no
		// usable size, so the other dimension is used for both sides; otherwise a 600x800 spec
		// measures 600x600.
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int size;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = w;
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = h;
		} else {
			size = Math.min(w, h);
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each circle sits in the centre of one cell of the centred square; e.g. w=600, h=800
		// gives size 600, cell 200, top 100 and radius 50, so point 4 is at (300, 400) and point 8
		// is at (500, 600).
		float size = Math.min(w, h);
		float cell = size / 3f;
		float left = (w - size) / 2f;
		float top = (h - size) / 2f;
		radius = cell / 4f;
		// Index i maps to column i % 3 and row i / 3, so 0-2 is the top row and the password
		// digits read left to right, top to bottom.
		for (int i = 0; i < 9; i++) {
			points[i][0] = left + cell * (i % 3) + cell / 2f;
			points[i][1] = top + cell * (i / 3) + cell / 2f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int activeColor = error ? COLOR_ERROR : COLOR_SELECTED;
		// 连线
		linePaint.setColor(activeColor);
		// Lines join consecutive selected points in the order they were selected, so the drawing
		// matches the order of the password.
		for (int i = 1; i < selected.size(); i++) {
			float[] a = points[selected.get(i - 1)];
			float[] b = points[selected.get(i)];
			canvas.drawLine(a[0], a[1], b[0], b[1], linePaint);
		}
		// The line from the last point to the finger is drawn only during a stroke, and only after
		// a MOVE has set moveX.
		if (drawing && !selected.isEmpty() && moveX >= 0) {
			float[] last = points[selected.get(selected.size() - 1)];
			canvas.drawLine(last[0], last[1], moveX, moveY, linePaint);
		}
		// 圆点
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			circlePaint.setColor(on ? activeColor : COLOR_NORMAL);
			circlePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(points[i][0], points[i][1], radius, circlePaint);
			// A selected circle gets its ring plus a filled dot one third of the radius.
			if (on) {
				circlePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(points[i][0], points[i][1], radius / 3f, circlePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new stroke starts from scratch and discards the previous selection and error
			// display.
			selected.clear();
			error = false;
			drawing = true;
			addPointAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				addPointAt(x, y);
				moveX = x;
				moveY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				// The lift point is tested too, so a circle touched only at ACTION_UP still
				// counts; onFinish runs after the stroke state and trailing line are cleared.
				addPointAt(x, y);
				drawing = false;
				moveX = moveY = -1;
				onFinish();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture clears everything without calling the listener.
			clearPassword();
			break;
		default:
			break;
		}
		invalidate();
		// Returning true for every action, including DOWN, is what makes the view receive the MOVE
		// and UP events that follow.
		return true;
	}

	private void addPointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - points[i][0];
			float dy = y - points[i][1];
			// The hit radius is 1.5 times the drawn radius (2.25 is 1.5 squared), compared on
			// squared distances so no square root is needed; e.g. radius 50 accepts touches within
			// 75 px. Selected circles are skipped, so no digit repeats, and at most one point, the
			// lowest index hit, is added per event.
			if (dx * dx + dy * dy <= radius * radius * 2.25f && !selected.contains(i)) {
				selected.add(i);
				return;
			}
		}
	}

	private void onFinish() {
		// A stroke that touched no circle is ignored without showing the error state.
		if (selected.isEmpty()) {
			return;
		}
		if (selected.size() < PASSWORD_MIN_LENGTH) {
			// 点数不够：显示错误状态，等下一次绘制
			error = true;
			return;
		}
		// The selection stays on screen after the listener gets a password such as "0125", until
		// the next touch or clearPassword.
		if (mCompleteListener != null) {
			mCompleteListener.onComplete(toPassword(selected));
		}
	}

	private static String toPassword(List<Integer> list) {
		StringBuilder sb = new StringBuilder();
		for (Integer i : list) {
			// Each index is a single digit from 0 to 8, so the string length equals the number of
			// points.
			sb.append(i);
		}
		return sb.toString();
	}

	/**
	 * 清除已绘制的手势
	 */
	public void clearPassword() {
		selected.clear();
		error = false;
		drawing = false;
		moveX = moveY = -1;
		invalidate();
	}

	private SharedPreferences getPreferences(String spName) {
		// Each spName selects its own private preferences file.
		return getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	/**
	 * 保存的手势，没有时返回 ""
	 */
	public String getPassword(String spName) {
		return getPreferences(spName).getString(Const.PASSWORD, "");
	}

	/**
	 * 是否没有保存手势
	 */
	public boolean isPasswordEmpty(String spName) {
		return getPassword(spName).length() == 0;
	}

	/**
	 * password 与保存的(非空)手势相同时返回 true
	 */
	public boolean verifyPassword(String password, String spName) {
		String saved = getPassword(spName);
		// An empty saved gesture never matches, even when password is also ""; a null password
		// returns false because equals(null) is false.
		return saved.length() > 0 && saved.equals(password);
	}

	/**
	 * 保存(或用 "" 清除)用户的手势及其状态
	 */
	public void resetPassWord(String spName, String user, String password,
			boolean isSetting, boolean isAvailable) {
		// All four values go through one editor, and commit writes them synchronously on the
		// calling thread; isAvailable is stored under the IS_OVERDUE key.
		getPreferences(spName).edit()
				.putString(Const.ACCOUNT, user)
				.putString(Const.PASSWORD, password)
				.putBoolean(Const.IS_SETTING, isSetting)
				.putBoolean(Const.IS_OVERDUE, isAvailable)
				.commit();
	}
}
