/*
 * Base activity for meeting screens. On creation it opens the searchFrom preferences and asks the
 * application to handle login if the user is not logged in. It keeps a local list of child
 * activities and mirrors each change into the application's meeting list. onDestroy dismisses the
 * progress dialog, calls the cancelAsyncTask hook and finishes every tracked activity, in that
 * order. It also reports resume and pause to the analytics agent, stores where a result came from,
 * and checks whether the camera can be opened.
 */
package cn.mirero.app.gw.meeting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.view.framework.widget.ProgressiveDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

public class OfficeBaseActivity extends Activity {

	private static final String TAG = "OfficeBaseActivity";

	/**
	 * Tracked activities; addActivity and removeActivity mirror each change in OaApplication, so
	 * callers should use those methods instead of the list.
	 */
	private ArrayList<Activity> mActivityList = new ArrayList<Activity>();
	
	protected static final int TYPE_FROM_SEARCH = 0;
	protected static final int TYPE_FROM_SHAKE = 1;
	protected ProgressiveDialog mProgressDialog = null;
	protected SharedPreferences mSpLogin, mSpTimeOut, mSpSearchFrom;
	
	private static final String RESULT_FROM_CHECK = "searchFrom";
	private static final String RESULT_FROM_KEY = "resultFrom";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpSearchFrom = getSharedPreferences(RESULT_FROM_CHECK, Context.MODE_PRIVATE);
		if (!OaApplication.getInstance().getLoginState()) {
			OaApplication.getInstance().dealLogin();
		}
	}
	
	public void addActivity(Activity act) {
		mActivityList.add(act);
		OaApplication.getInstance().addMeetingActivity(act);
	}
	
	public void removeActivity(Activity act) {
		mActivityList.remove(act);
		OaApplication.getInstance().removeMeetingActivity(act);
	}
	
	/**
	 * Finishes each tracked activity that is not already finishing, and removes every one from the
	 * application's list, including those already finishing, then empties the local list.
	 */
	public void finishAll() {
		if (mActivityList.size() != 0) {
			for (Iterator<Activity> iterator = mActivityList.iterator(); iterator.hasNext();) {
				Activity act = iterator.next();
				if (act != null && !act.isFinishing()) {
					act.finish();
				}
				OaApplication.getInstance().removeMeetingActivity(act);
			}
			mActivityList.clear();
		}
	}
	
	public void showProgressDialog() {
		if (!this.isFinishing()) {
			// Any dialog already showing is dismissed first and the same instance is reused, so
			// repeated calls leave only one dialog.
			dismissDialog();

			if (mProgressDialog == null) {
				mProgressDialog = new ProgressiveDialog(this);
			}
			
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}
	
	protected void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
        dismissDialog();
		cancelAsyncTask();
        finishAll();
		super.onDestroy();
	}
	
	/**
	 * Empty hook that subclasses override to stop their background work; onDestroy calls it before
	 * finishing the tracked activities.
	 */
	protected void cancelAsyncTask() {
	}
	
	protected void checkIsTimeOut() {
		OaApplication.getInstance().checkIsTimeOut();
	}
	
	public void saveSearchFrom(int searchFrom) {
		mSpSearchFrom.edit().putInt(RESULT_FROM_KEY, searchFrom).commit();
	}
	
	public int getResultFromValue() {
		// Returns TYPE_FROM_SEARCH (0) when nothing has been saved.
		return mSpSearchFrom.getInt(RESULT_FROM_KEY, TYPE_FROM_SEARCH);
	}
	
	public boolean isCameraCanUse() {  
        boolean canUse = true;  
        Camera mCamera = null;  
        try {  
            // Camera.open can throw or return null when the camera is busy or absent, and both
            // count as unusable. A camera that opens is released at once, so the check does not
            // keep hold of it.
            mCamera = Camera.open();  
            canUse = mCamera != null;
        } catch (Exception e) {  
            canUse = false;  
        }  
        if (canUse) {  
            mCamera.release();  
        }  
        return canUse;
    }
}
