package cn.mirero.app.gw.view.framework.office;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.R;

/**
 * 共用的标题栏：左边返回图标(head_back_iv)，中间标题(文字 head_title_tv 或图片 head_title_iv)，
 * 右边图标(head_right_iv)或文字(head_right_tv)。
 */
public class HeadFragment extends Fragment {

	/** 左边的返回图标 */
	public ImageView leftIv;

	/** 默认的返回图标 */
	public int default_left_icon = R.drawable.head_back_icon;

	private TextView titleTv;
	private ImageView titleIv;
	private ImageView rightIv;
	private TextView rightTv;

	/** 视图建好前设置的标题，建好后再显示 */
	private int[] pendingTitle;
	private View.OnClickListener pendingListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_head, container, false);
		leftIv = (ImageView) root.findViewById(R.id.head_back_iv);
		titleTv = (TextView) root.findViewById(R.id.head_title_tv);
		titleIv = (ImageView) root.findViewById(R.id.head_title_iv);
		rightIv = (ImageView) root.findViewById(R.id.head_right_iv);
		rightTv = (TextView) root.findViewById(R.id.head_right_tv);
		if (pendingTitle != null) {
			applyTitle(pendingTitle[0], pendingTitle[1], pendingTitle[2], pendingListener);
		}
		return root;
	}

	/**
	 * 设置标题栏。每一项传 View.GONE 表示隐藏该项；
	 * left、right 为图片资源(right 也可以是文字资源)，title 为文字资源或图片资源。
	 * 监听器同时用于左边和右边的点击，按 view id 区分。
	 */
	public void setTitle(int left, int title, int right, View.OnClickListener listener) {
		pendingTitle = new int[] { left, title, right };
		pendingListener = listener;
		if (leftIv != null) {
			applyTitle(left, title, right, listener);
		}
	}

	private void applyTitle(int left, int title, int right, View.OnClickListener listener) {
		// 左边
		if (isResource(left)) {
			leftIv.setImageResource(left);
			leftIv.setVisibility(View.VISIBLE);
		} else {
			leftIv.setVisibility(View.GONE);
		}
		leftIv.setOnClickListener(listener);

		// 中间
		titleTv.setVisibility(View.GONE);
		titleIv.setVisibility(View.GONE);
		if (isResource(title)) {
			if ("string".equals(getResources().getResourceTypeName(title))) {
				titleTv.setText(title);
				titleTv.setVisibility(View.VISIBLE);
			} else {
				titleIv.setImageResource(title);
				titleIv.setVisibility(View.VISIBLE);
			}
		}

		// 右边
		rightIv.setVisibility(View.GONE);
		rightTv.setVisibility(View.GONE);
		if (isResource(right)) {
			if ("string".equals(getResources().getResourceTypeName(right))) {
				rightTv.setText(right);
				rightTv.setVisibility(View.VISIBLE);
			} else {
				rightIv.setImageResource(right);
				rightIv.setVisibility(View.VISIBLE);
			}
		}
		rightIv.setOnClickListener(listener);
		rightTv.setOnClickListener(listener);
	}

	/**
	 * 资源 id 的包号在高 8 位，View.GONE 等小整数不是资源
	 */
	private static boolean isResource(int id) {
		return (id >>> 24) != 0;
	}
}
