package com.mirero.ecloud.im.collection;

import android.content.Context;

/**
 * 企信自定义对话框的基类。与 OA 的 BaseDialog 同一设计（构造时准备 mInflater、调用 initView()，
 * 按钮回调接口 BaseDialogClickListener），直接沿用它。
 */
public abstract class BaseDialog extends cn.mirero.app.gw.view.framework.widget.BaseDialog {

	public BaseDialog(Context context) {
		super(context);
	}
}
