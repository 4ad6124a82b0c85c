/*
 * TextView badge that puts itself over a target view. Building it moves the target into a new
 * FrameLayout, which takes the target's place and layout params in its parent, then adds the badge
 * hidden above it. The target must already sit in a ViewGroup at construction, because applyTo
 * reads its parent and index. show turns the chosen corner into FrameLayout gravity and margins
 * before making the badge visible; hide only sets GONE.
 */
package cn.mirero.app.gw.meeting.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标控件一角的数字提示（android-viewbadger 的用法）。
 * 构造时把目标控件换成一个 FrameLayout，目标控件与角标同在其中，角标初始隐藏。
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	/**
	 * Margin, side padding and corner radius are in dp and are converted with dipToPixels.
	 */
	private static final int DEFAULT_MARGIN_DIP = 5;
	private static final int DEFAULT_LR_PADDING_DIP = 5;
	private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");
	private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

	private Context context;
	private View target;

	/**
	 * Stays top-right until setBadgePosition changes it.
	 */
	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH;
	private int badgeMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		this.context = context;
		this.target = target;
		init();
	}

	private void init() {
		badgeMarginH = dipToPixels(DEFAULT_MARGIN_DIP);
		// The same margin applies from the side edge and from the top or bottom edge.
		badgeMarginV = badgeMarginH;
		setTypeface(Typeface.DEFAULT_BOLD);
		int paddingPixels = dipToPixels(DEFAULT_LR_PADDING_DIP);
		// Only left and right padding is set, so the badge height follows the text.
		setPadding(paddingPixels, 0, paddingPixels, 0);
		setTextColor(DEFAULT_TEXT_COLOR);
		setGravity(Gravity.CENTER);
		// setBackgroundDrawable is the older name of setBackground.
		setBackgroundDrawable(getDefaultBackground());
		if (target != null) {
			applyTo(target);
		} else {
			// Without a target, the badge is attached nowhere and stays hidden.
			setVisibility(View.GONE);
		}
	}

	private ShapeDrawable getDefaultBackground() {
		int r = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
		// Eight radii, one x/y pair per corner, round all four corners alike; the null inset
		// arguments make the shape a filled rounded rectangle.
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		drawable.getPaint().setColor(DEFAULT_BADGE_COLOR);
		return drawable;
	}

	/**
	 * 用一个 FrameLayout 替换目标控件在父控件中的位置（沿用其布局参数），目标控件和角标放入其中
	 */
	private void applyTo(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewParent parent = target.getParent();
		FrameLayout container = new FrameLayout(context);

		ViewGroup group = (ViewGroup) parent;
		// The index is read before removeView so the container lands in the same slot, and reusing
		// lp keeps the target's size and weight in the parent.
		int index = group.indexOfChild(target);
		group.removeView(target);
		group.addView(container, index, lp);

		// The target is added first so the badge, added later, draws above it.
		container.addView(target);
		setVisibility(View.GONE);
		container.addView(this);
		// Redraws the parent so the swapped child appears.
		group.invalidate();
	}

	/**
	 * Takes effect at the next show(), since only applyLayoutParams reads this value.
	 */
	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
	}

	public void show() {
		// Layout params are rebuilt on every call, so a position change between show calls is
		// applied.
		applyLayoutParams();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// E.g. POSITION_BOTTOM_LEFT sets gravity LEFT|BOTTOM with margins only from the left and
		// bottom. An unknown position leaves gravity unset, which FrameLayout treats as top-start
		// with no margin.
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_TOP_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			lp.setMargins(0, 0, 0, 0);
			break;
		default:
			break;
		}
		setLayoutParams(lp);
	}

	private int dipToPixels(int dip) {
		// applyDimension returns a float that the cast truncates; e.g. 5 dp at density 1.5 is 7.5,
		// giving 7 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
