package cn.mirero.app.gw.view.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.mirero.app.gw.R;

/**
 * 应用对话框的基类：构造时准备好 mInflater，调用子类的 initView() 并把返回的 view 设为内容。
 * 子类在 initView() 中给字段赋值，这些字段不能有初始化表达式(会在 super() 之后覆盖)。
 */
public abstract class BaseDialog extends Dialog {

	protected LayoutInflater mInflater;

	public BaseDialog(Context context) {
		super(context, R.style.OaBaseDialog);
		mInflater = LayoutInflater.from(context);
		setContentView(initView());
	}

	/**
	 * 返回对话框的内容 view
	 */
	protected abstract View initView();

	/**
	 * 对话框按钮的回调
	 */
	public interface BaseDialogClickListener {

		/** 确定(动作)按钮 */
		public interface OnActiconListener {
			public void onClick();
		}

		/** 取消按钮 */
		public interface OnCancelListener {
			public void onClick();
		}
	}
}
