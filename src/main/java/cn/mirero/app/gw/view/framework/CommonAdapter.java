package cn.mirero.app.gw.view.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.net.bean.BaseBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 持有一个返回结果 bean 的列表适配器基类。子类实现 getCount/getView，
 * 使用这里准备好的 inflater、imageLoader 和默认的图片显示选项。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context ctx;

	protected T bean;

	protected LayoutInflater inflater;

	protected ImageLoader imageLoader;

	/** 列表图标的显示选项(加载中/无地址时显示默认图标) */
	protected DisplayImageOptions mDisplayImageOptions;

	/** 第二套显示选项，子类按需设置 */
	protected DisplayImageOptions mDisplayImageOptions2;

	public CommonAdapter(Context context, T bean) {
		this.ctx = context;
		this.bean = bean;
		this.inflater = LayoutInflater.from(context);
		ImageLoader appLoader = OaApplication.getInstance().imageLoader;
		this.imageLoader = appLoader != null ? appLoader : ImageLoader.getInstance();
		this.mDisplayImageOptions = OAGlobal.getInstance().getDisplayImageOption(
				R.drawable.list_item_default_icon);
		this.mDisplayImageOptions2 = mDisplayImageOptions;
	}

	public T getBean() {
		return bean;
	}

	/**
	 * bean 是 BaseBean 时返回其中第 position 项，否则返回 null
	 */
	@Override
	public Object getItem(int position) {
		if (bean instanceof BaseBean) {
			ArrayList<?> data = ((BaseBean<?>) bean).getData();
			if (data != null && position >= 0 && position < data.size()) {
				return data.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
