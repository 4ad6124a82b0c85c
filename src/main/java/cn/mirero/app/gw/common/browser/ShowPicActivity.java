/*
 * Turns the "pics" extra into a list of image URIs and pages through them in a ViewPager, with one
 * ImageView per URI. A page-change listener keeps the "n of total" label in step with the current
 * page. The image loader is set up before the adapter can request any image. The pics list is
 * filled before the adapter is attached, because the adapter's count reads it.
 */
package cn.mirero.app.gw.common.browser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.multialbum.UILApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 看图：左右滑动查看页面给出的图片（ShowPicPlugin、PickPhotosPlugin 的 previewImage 打开）。
 * extra "pics" 是插件参数的 JSON 数组文本：各项是图片地址，或第一项就是图片地址的数组。
 */
public class ShowPicActivity extends Activity {

	public static final String EXTRA_PICS = "pics";

	private ViewPager pager;
	private TextView indexView;
	private List<String> pics = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_pic);

		// The loader must be initialised before PicAdapter.instantiateItem calls displayImage.
		if (!ImageLoader.getInstance().isInited()) {
			UILApplication.initImageLoader(getApplicationContext());
		}

		pics = parsePics(getIntent().getStringExtra(EXTRA_PICS));

		pager = (ViewPager) findViewById(R.id.pic_pager);
		indexView = (TextView) findViewById(R.id.pic_index);
		findViewById(R.id.pic_close).setOnClickListener(
				new ShowPicFinishListener(this));

		pager.setAdapter(new PicAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The page-change listener does not fire for the initial page, so the label is set by
		// hand. With no pictures the label stays blank.
		showIndex(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 看图关闭后，页面可以再次打开看图
		OaBrowserFragment.isOpen = true;
	}

	private void showIndex(int position) {
		if (pics.size() > 0) {
			// Position is zero-based, so the first of 3 pictures is shown as 1 and 3.
			indexView.setText(getString(R.string.pic_index_format,
					position + 1, pics.size()));
		} else {
			indexView.setText("");
		}
	}

	/**
	 * ["a.jpg","b.jpg"] 或 [["a.jpg","b.jpg"]]，都得到 a.jpg、b.jpg
	 */
	static List<String> parsePics(String json) {
		List<String> list = new ArrayList<String>();
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			if (array.length() > 0 && array.get(0) instanceof JSONArray) {
				array = array.getJSONArray(0);
			}
			for (int i = 0; i < array.length(); i++) {
				// Empty strings are skipped, so the pager never gets a blank page.
				String pic = array.optString(i, null);
				if (pic != null && pic.length() > 0) {
					list.add(toImageUri(pic));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 插件返回给页面的本地图片形如 "file:/sdcard/x.jpg"，图片加载器要 "file:///sdcard/x.jpg"；
	 * 不带协议的路径按本地文件处理
	 */
	private static String toImageUri(String pic) {
		if (pic.startsWith("file:") && !pic.startsWith("file://")) {
			return "file://" + pic.substring("file:".length());
		}
		if (pic.startsWith("/")) {
			return "file://" + pic;
		}
		return pic;
	}

	/**
	 * Creates a new ImageView for each page and uses that view as the page key, so
	 * isViewFromObject compares by identity and destroyItem removes that same view.
	 */
	private class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ShowPicActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(pics.get(position),
					imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
