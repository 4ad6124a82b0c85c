/*
 * Base class for fragments that fill the home content frame and share a title bar fragment held by
 * the hosting activity. onCreate takes the request operator from the application, builds a
 * progress dialog, looks up the HeadFragment in the activity's support FragmentManager and shows
 * it. onCreateView inflates the subclass layout, then calls findViews and initialized in that
 * order. onViewCreated gives the title fragment and a back-click listener to the subclass, and
 * onDestroyView calls setTitle with GONE for all three visibility arguments. Helper methods
 * replace, add or pop fragments through that same manager, start activities and show a two-button
 * dialog.
 */
package cn.mirero.app.gw.view.framework.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.DialogUtilsT;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.framework.widget.ProgressiveDialog;

import com.umeng.analytics.MobclickAgent;

public abstract class HomeBaseFragment extends Fragment {

	protected OaRequestOperator operator = null;
	
	protected ProgressiveDialog loading;
	
	protected FragmentManager fragmentManager;
	
	/**
	 * Found under R.id.home_fragment_head in the activity; onDestroyView calls it without a null
	 * check, so the host activity must contain that fragment.
	 */
	protected HeadFragment headFragment;
	
	/**
	 * Layout resource that onCreateView inflates.
	 */
	protected abstract int layoutId();
	
	// to find views
	protected abstract void findViews(View parent);

	// initialized 
	protected abstract void initialized();
	
	/**
	 * Called from onViewCreated, after the views exist; the listener reacts only to the
	 * head_back_iv view.
	 */
	protected abstract void setTitleFragment(HeadFragment headFragment, OnClickListener viewClickListener);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OaApplication app = OaApplication.getInstance();
		operator = app.getRequestOperator();
		loading = new ProgressiveDialog(getActivity());
		// getActivity() is usable here because onCreate runs after the fragment is attached.
		getFrameworkSubGroup();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session tracking; each start and resume call here is matched by an end
		// and pause call in onPause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this.getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this.getActivity());
	}
	
	private void getFrameworkSubGroup() {
		fragmentManager = getActivity().getSupportFragmentManager();
		headFragment = (HeadFragment)fragmentManager.findFragmentById(R.id.home_fragment_head);
		showHead();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the FragmentManager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(layoutId(), container, false);
		findViews(rootView);
		// Runs after findViews, so subclasses can use the views they bound.
		initialized();
		return rootView;
	}

	public void onStart() {
		super.onStart();
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleFragment(headFragment, new ViewBackClickListener());
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		headFragment.setTitle(View.GONE, View.GONE, View.GONE, new ViewBackClickListener());
	}
	
	/**
	 * Both buttons share one listener, so it must tell R.id.cancel from R.id.sure by view id; the
	 * DialogUtilsT is returned so the caller keeps a handle on the shown dialog.
	 */
	protected DialogUtilsT alertDialog(CharSequence title, CharSequence success, CharSequence cancel, OnClickListener clickListener) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_dialog,null);
		TextView title_tv = (TextView) view.findViewById(R.id.content);
		Button quxiao = (Button) view.findViewById(R.id.cancel);
		Button queding = (Button) view.findViewById(R.id.sure);
		title_tv.setText(title);
		quxiao.setText(cancel);
		queding.setText(success);
		quxiao.setOnClickListener(clickListener);
		queding.setOnClickListener(clickListener);
		DialogUtilsT alertDialog = new DialogUtilsT();
		alertDialog.displayDialog(getActivity(), view,Gravity.CENTER);
		return alertDialog;
	}
	
	/**
	 * <p>back to previous view</p>
	 * */
	protected void viewToBack() {
		fragmentManager.popBackStack();
	}
	
	/**
	 * <p>replace view - covered by another</p>
	 * */
	protected void replaceView(Fragment fragment) {
		// Not added to the back stack, so the back listener finishes the activity instead of
		// returning to the replaced fragment.
		fragmentManager.beginTransaction().replace(R.id.home_content_frame, fragment).commit();
	}
	
	protected void replaceView(int beforeId, Fragment fragment) {
		fragmentManager.beginTransaction().replace(beforeId, fragment).commit();
	}
	
	/**
	 * <p>replace view - and to back stack</p>
	 * */
	protected void replaceViewToStack(Fragment fragment) {
		// The back stack entry is named after the new fragment's class name.
		fragmentManager.beginTransaction().replace(R.id.home_content_frame, fragment).addToBackStack(fragment.getClass().getName()).commit();
	}

	/**
	 * <p>replace view - and to back stack</p>
	 * */
	protected void replaceViewToStack(int beforeId, Fragment fragment) {
		fragmentManager.beginTransaction().replace(beforeId, fragment).addToBackStack(fragment.getClass().getName()).commit();
	}
	
	/**
	 * add new fragment, to back stack and hide self
	 * */
	protected void replaceViewAddToStack(Fragment fragment, Fragment self) {
		// Adds instead of replacing, so self stays in the manager with its view hidden; popping
		// this entry removes the new fragment and shows self again.
		fragmentManager.beginTransaction().add(R.id.home_content_frame, fragment).addToBackStack(fragment.getClass().getName()).hide(self).commit();
	}
	
	
	/**
	 * <p>replace view - jump to any activity which would call once</p>
	 * */
	protected void replaceViewToActivity(Class<?> clz) {
		Intent intent = new Intent(getActivity(), clz);
		startActivity(intent);
	}


	/**
	 * <p>replace view - jump to any activity which would call once</p>
	 * */
	protected void replaceViewToActivity(Class<?> clz, String type) {
		Intent intent = new Intent(getActivity(), clz);
		// The string is passed to the started activity under the extra key "type".
		intent.putExtra("type", type);
		startActivity(intent);
	}
	
	protected void hideHead() {
		// commitAllowingStateLoss avoids an IllegalStateException after the activity state is
		// saved; the visibility change may then be lost on restore.
		fragmentManager.beginTransaction().hide(fragmentManager.findFragmentById(R.id.home_fragment_head)).commitAllowingStateLoss();
	}
	
	protected void showHead() {
		fragmentManager.beginTransaction().show(fragmentManager.findFragmentById(R.id.home_fragment_head)).commitAllowingStateLoss();
		
	}
	
	/**
	 * <p>left title</p>
	 * */
	private class ViewBackClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// Only the back arrow is handled: with back stack entries it pops one, with none it
			// finishes the host activity.
			if(view.getId() == R.id.head_back_iv) { //left
				if(fragmentManager.getBackStackEntryCount() > 0) {
					viewToBack();
				} else {
					getActivity().finish();
				}
				
			} 
		}
	}
}
