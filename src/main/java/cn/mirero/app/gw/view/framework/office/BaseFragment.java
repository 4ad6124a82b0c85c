package cn.mirero.app.gw.view.framework.office;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.DialogUtilsT;
import cn.mirero.app.gw.net.AbsRequest;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.view.framework.widget.BaseDialog;
import cn.mirero.app.gw.view.framework.widget.ChooseDialog;
import cn.mirero.app.gw.view.framework.widget.ProgressiveDialog;

/**
 * 办公页面(OfficeFragmentActivity、SettingFragmentActivity 中的页面)的基类。
 * onCreateView 加载 layoutId()，依次调用 findViews、initialized，initNetData 返回请求时发出请求。
 * 可取得宿主的共用标题栏(R.id.main_fragment_head)和底部页签(R.id.main_fragment_bottom)，
 * 宿主没有时为 null；页面自带标题栏时用 findHeadViews 取得其中的 head_* 控件。
 */
public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

	protected OaRequestOperator operator = null;

	protected OaRequestOperator operator_INFO = null;

	protected ProgressiveDialog loading;

	protected FragmentManager fragmentManager;

	/** 宿主的共用标题栏 */
	protected HeadFragment headFragment;

	/** 宿主的底部页签 */
	protected BottomFragment BottomFragment;

	/** 页面自带标题栏的返回图标 */
	protected ImageView leftIv;

	protected GestureDetector mGestureDetector;

	private TextView titleTv;

	private TextView rightTv;

	protected abstract int layoutId();

	protected abstract void findViews(View rootView);

	protected abstract void initialized();

	/**
	 * 设置宿主的共用标题栏，使用自带标题栏的页面不用实现
	 */
	protected void setTitleFragment(HeadFragment headFragment,
			OnClickListener viewClickListener) {
	}

	/**
	 * 页面打开时要发出的请求，没有时返回 null
	 */
	protected AbsRequest<?> initNetData() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		operator = OaApplication.getInstance().getRequestOperator();
		loading = new ProgressiveDialog(getActivity());
		mGestureDetector = new GestureDetector(getActivity(),
				new GestureDetector.SimpleOnGestureListener());
		fragmentManager = getActivity().getSupportFragmentManager();
		headFragment = (HeadFragment) fragmentManager
				.findFragmentById(R.id.main_fragment_head);
		BottomFragment = (BottomFragment) fragmentManager
				.findFragmentById(R.id.main_fragment_bottom);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(layoutId(), container, false);
		findViews(rootView);
		initialized();
		AbsRequest<?> request = initNetData();
		if (request != null) {
			operator.request(request);
		}
		return rootView;
	}

	public void onPostCreate(Bundle savedInstanceState) {
	}

	public void onPostResume() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * 按键事件，返回 true 表示已处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * 取得页面自带标题栏中的控件
	 */
	protected void findHeadViews(View view) {
		leftIv = (ImageView) view.findViewById(R.id.head_back_iv);
		titleTv = (TextView) view.findViewById(R.id.head_title_tv);
		rightTv = (TextView) view.findViewById(R.id.head_right_tv);
	}

	protected void setTilte(String title) {
		if (titleTv != null) {
			titleTv.setText(title);
			titleTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 页面自带标题栏：标题为 id 的文字，显示返回图标，点击交给 onClickListener
	 */
	public void setHeadView(View view, int id, OnClickListener onClickListener) {
		findHeadViews(view);
		setTilte(getString(id));
		leftIv.setVisibility(View.VISIBLE);
		leftIv.setOnClickListener(onClickListener);
	}

	/**
	 * 页面自带标题栏右边显示文字按钮
	 */
	protected void setHeadRightView(int id, OnClickListener onClickListener) {
		if (rightTv != null) {
			rightTv.setText(id);
			rightTv.setVisibility(View.VISIBLE);
			rightTv.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 隐藏宿主的共用标题栏(页面使用自带标题栏时)
	 */
	protected void hiddenHeadFragment() {
		if (getActivity() instanceof OfficeFragmentActivity) {
			((OfficeFragmentActivity) getActivity()).hiddenHeadView();
		} else {
			hideHead();
		}
	}

	protected void hideHead() {
		if (headFragment != null) {
			fragmentManager.beginTransaction().hide(headFragment)
					.commitAllowingStateLoss();
		}
	}

	protected void showBottom() {
		if (BottomFragment != null) {
			fragmentManager.beginTransaction().show(BottomFragment)
					.commitAllowingStateLoss();
		}
	}

	protected void hideBottom() {
		if (BottomFragment != null) {
			fragmentManager.beginTransaction().hide(BottomFragment)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * 返回上一页
	 */
	protected void viewToBack() {
		fragmentManager.popBackStack();
	}

	/**
	 * 用 fragment 替换内容区
	 */
	protected void replaceView(Fragment fragment) {
		fragmentManager.beginTransaction()
				.replace(R.id.main_content_frame, fragment).commit();
	}

	/**
	 * 用 fragment 替换内容区并加入返回栈
	 */
	protected void replaceViewToStack(Fragment fragment) {
		fragmentManager.beginTransaction()
				.replace(R.id.main_content_frame, fragment)
				.addToBackStack(fragment.getClass().getName()).commit();
	}

	/**
	 * 确认对话框：确定时调用 actionListener，取消只关闭
	 */
	protected void chooseDialog(String content,
			BaseDialog.BaseDialogClickListener.OnActiconListener actionListener) {
		new ChooseDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title_tip)
				.setContent(content)
				.setPositiveBtn(R.string.dialog_confirm, actionListener)
				.setNegativeBtn(R.string.dialog_cancel,
						new BaseDialog.BaseDialogClickListener.OnCancelListener() {
							@Override
							public void onClick() {
							}
						}).build().show();
	}

	/**
	 * 两个按钮共用一个监听器，按 view id(R.id.cancel / R.id.sure)区分。返回的对象用来关闭对话框。
	 */
	protected DialogUtilsT alertDialog(String title, String success,
			String cancel, OnClickListener clickListener) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_dialog, null);
		TextView title_tv = (TextView) view.findViewById(R.id.content);
		Button quxiao = (Button) view.findViewById(R.id.cancel);
		Button queding = (Button) view.findViewById(R.id.sure);
		title_tv.setText(title);
		quxiao.setText(cancel);
		queding.setText(success);
		quxiao.setOnClickListener(clickListener);
		queding.setOnClickListener(clickListener);
		DialogUtilsT alertDialog = new DialogUtilsT();
		alertDialog.displayDialog(getActivity(), view, Gravity.CENTER);
		return alertDialog;
	}
}
