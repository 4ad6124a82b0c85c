/*
 * Shows the IM manager's image and archive cache sizes and clears them, along with the browser
 * cache, after the user confirms in a dialog. findViews wires the four clear buttons and the
 * header back button to onClick, and initialized reads both sizes. Each confirmed clear calls
 * clearCacheSize with a buffer-type code, then rereads the affected size so the labels match the
 * new state. The header back button and the hardware back key both call onBackPressed on the
 * hosting SettingFragmentActivity, so the fragment must be hosted by that activity.
 */
package cn.mirero.app.gw.view.office.settings;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.BaseFragment;
import cn.mirero.app.gw.view.framework.widget.BaseDialog;
import cn.mirero.app.gw.view.util.ToastUtil;
import cn.mirero.app.gw.view.util.WebViewUtil;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ClearCacheFragment extends BaseFragment implements View.OnClickListener{
	private TextView mImageCacheSizeView;
	private TextView mFileCacheSizeView;
	/**
	 * Codes 1 and 2 are passed to GetIMBufferSize to choose which size to read; code 3 is used
	 * only by clearCacheSize, to clear both caches at once.
	 */
	private final int BUFFER_TYPE_IMAGE = 1;	//按图片大小清理
	private final int BUFFER_TYPE_FILE = 2;		//按压缩包大小清理
	private final int BUFFER_TYPE_ALL = 3;		//按图片大小+压缩包大小清理
	@Override
	protected int layoutId() {
		return R.layout.fragment_clear_cache;
	}

	@Override
	protected void findViews(View rootView) {
		// Passing this as the listener makes header back clicks arrive at onClick with the id
		// head_back_iv.
		setHeadView(rootView, R.string.setup_clear_cache, this);
		rootView.findViewById(R.id.iv_clear_browser_cache).setOnClickListener(this);
		rootView.findViewById(R.id.iv_clear_image_cache).setOnClickListener(this);
		rootView.findViewById(R.id.iv_clear_file_cache).setOnClickListener(this);
		rootView.findViewById(R.id.tv_clear_all_cache).setOnClickListener(this);
		mImageCacheSizeView = (TextView)rootView.findViewById(R.id.iv_image_cache_size);
		mFileCacheSizeView = (TextView)rootView.findViewById(R.id.iv_file_cache_size);
	}

	@Override
	protected void initialized() {
		getImageCacheSize();
		getFileCacheSize();
	}

	@Override
	public void onClick(View v) {
		// The enter and exit calls bracket every branch; the exit runs once the dialog is shown,
		// not after the clearing, which happens later in the dialog callback.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		final int id = v.getId();
		if(id == R.id.head_back_iv){
			((SettingFragmentActivity)getActivity()).onBackPressed();
			
		} else if(id ==R.id.iv_clear_browser_cache){
			chooseDialog(String.format(getString(R.string.cache_clear_title_tip), getString(R.string.clear_cache_browser)),new BaseDialog.BaseDialogClickListener.OnActiconListener() {
				@Override
				public void onClick() {
					// Stores a clear_cache flag in the "browser" preferences before clearing the
					// WebView cache; there is no size label for the browser cache, so nothing is
					// refreshed here.
					getActivity().getSharedPreferences("browser", Context.MODE_PRIVATE).edit().putBoolean("clear_cache", true).commit();
					WebViewUtil.getInstance(getActivity()).clearWebViewCache();
					ToastUtil.showToast(getActivity(), R.string.cache_clear_all_success,Toast.LENGTH_SHORT);
				}
			});
			
		} else if(id ==R.id.iv_clear_image_cache){
			chooseDialog(String.format(getString(R.string.cache_clear_title_tip), getString(R.string.clear_cache_picture_title)),new BaseDialog.BaseDialogClickListener.OnActiconListener() {
				@Override
				public void onClick() {
					clearCacheSize(BUFFER_TYPE_IMAGE);
					getImageCacheSize();
					ToastUtil.showToast(getActivity(), R.string.cache_clear_all_success,Toast.LENGTH_SHORT);
				}
			});
			
		} else if(id ==R.id.iv_clear_file_cache){
			chooseDialog(String.format(getString(R.string.cache_clear_title_tip), getString(R.string.clear_cache_file_title)),new BaseDialog.BaseDialogClickListener.OnActiconListener() {
				@Override
				public void onClick() {
					clearCacheSize(BUFFER_TYPE_FILE);
					getFileCacheSize() ;
					ToastUtil.showToast(getActivity(), R.string.cache_clear_all_success,Toast.LENGTH_SHORT);
				}
			});
			
		} else if(id ==R.id.tv_clear_all_cache){
			chooseDialog(String.format(getString(R.string.cache_clear_title_tip), getString(R.string.cache_clear_all_title)),new BaseDialog.BaseDialogClickListener.OnActiconListener() {
				@Override
				public void onClick() {
					clearCacheSize(BUFFER_TYPE_ALL);
					// Reuses initialized to reread both sizes after everything is cleared.
					initialized();
					ToastUtil.showToast(getActivity(), R.string.cache_clear_all_success,Toast.LENGTH_SHORT);
				}
			});
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	/**
	 * 获取图片缓存大小
	 */
	private void getImageCacheSize(){
		// When the IM manager is null, the label is left as it was.
		if(OaApplication.getInstance().getIMmanager()!=null){
			float cacheSize = OaApplication.getInstance().getIMmanager().GetIMBufferSize(BUFFER_TYPE_IMAGE);
			// A size of zero or below shows "0"; a positive size such as 2.5 is formatted by
			// Float.toString as "2.5" into the cache_size string.
			if(cacheSize > 0){
				mImageCacheSizeView.setText(getString(R.string.cache_size,Float.toString(cacheSize)));
			}else{
				mImageCacheSizeView.setText(getString(R.string.cache_size,Integer.toString(0)));
			}
		 }
	}
	/**
	 * 获取压缩包缓存大小
	 */
	private void getFileCacheSize(){
		if(OaApplication.getInstance().getIMmanager()!=null){
			float cacheSize = OaApplication.getInstance().getIMmanager().GetIMBufferSize(BUFFER_TYPE_FILE);
			if(cacheSize > 0){
				mFileCacheSizeView.setText(getString(R.string.cache_size,Float.toString(cacheSize)));
			}else{
				mFileCacheSizeView.setText(getString(R.string.cache_size,Integer.toString(0)));
			}
		 }
	}
	/**
	 * 清理缓存
	 */
	private void clearCacheSize(int buffertype){
		// Flag pairs map image to (true, false), file to (false, true) and all to (true, true);
		// any other code, or a null manager, clears nothing.
		if(OaApplication.getInstance().getIMmanager()!=null){
			if(BUFFER_TYPE_IMAGE == buffertype ){
				OaApplication.getInstance().getIMmanager().CleanIMBuffer(true, false);
			}else if(BUFFER_TYPE_FILE == buffertype){
				OaApplication.getInstance().getIMmanager().CleanIMBuffer(false, true);
			}else if(BUFFER_TYPE_ALL == buffertype){
				OaApplication.getInstance().getIMmanager().CleanIMBuffer(true, true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for the back key, consuming it; every other key returns false.
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((SettingFragmentActivity) getActivity()).onBackPressed();
			res = true;
		}
		return res;
	}
}
