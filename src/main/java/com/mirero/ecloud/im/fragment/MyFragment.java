/*
 * Shows the user's own page: a header, a user panel with name, avatar and signature, and a grid of
 * menu entries. IMMyController fills the user panel through the MyScreen setters below and fills
 * the shared menus list that the adapter displays. While the app waits on login, view and
 * controller setup are skipped; a later database-copied broadcast of type 1, 2 or 3 runs the same
 * setup. A connect broadcast rebuilds the menu, and tapping an entry opens the activity that its
 * menu code names.
 */
package com.mirero.ecloud.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.UserInfoActivity;
import com.mirero.ecloud.controller.IMMyController;
import com.mirero.ecloud.ec.activity.PlatformChatActivity;
import com.mirero.ecloud.ec.activity.ServiceCodeActivity;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.im.activity.BroadcastListActivity;
import com.mirero.ecloud.im.activity.ContactActivity;
import com.mirero.ecloud.im.activity.FileHelperActivity;
import com.mirero.ecloud.im.activity.FlyActivity;
import com.mirero.ecloud.im.activity.adapter.MyMenuAdapter;
import com.mirero.ecloud.model.MyMenuModel;
import com.mirero.ecloud.schedule.activity.ScheduleListActivity;
import com.mirero.ecloud.store.PlatFormDao;
import com.mirero.ecloud.ui.MyScreen;

import java.util.ArrayList;

public class MyFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		MyScreen {

	/**
	 * Request code for the user info screen; a RESULT_OK reply with this code reloads the user
	 * data.
	 */
	private static final int USER = 0;

	/**
	 * Filled in place by the controller and shared with the adapter, so it is cleared and refilled
	 * rather than replaced.
	 */
	private ArrayList<MyMenuModel> menus = new ArrayList<MyMenuModel>();
	private GridView myMenuView;
	private MyMenuAdapter menuAdapter;
	private IMMyController controller;
	private RelativeLayout userView;
	private ImageView userImageView;
	private TextView userSignTextView;
	private TextView user_name_tv;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 为了使Fragment的onCreateOptionsMenu生效，你还需要在onCreate中调用以下方法通知Activity。
		setHasOptionsMenu(true);
		// Assigns the inherited mDatabaseCopyed receiver that handles the database-copied
		// broadcast.
		mDatabaseCopyed = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("databasecopyedBroadcast", 0);
				// Types 1, 2 and 3 rerun the setup that is skipped while login is pending. That
				// setup is controller, menu and connect receiver, then header, user panel and
				// onResume. ShowCopyTip receives every type, including all others.
				if (type == 1 || type == 3 || type == 2) {
					onActivityCreated(null);
					initHeaderView();
					initUserView();
					onResume();
				}
				ShowCopyTip(type);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.im_my_main, container, false);
		// While isLoginAndWait is set, the inflated layout is left uninitialised until the
		// database-copied broadcast sets it up.
		if (app.isLoginAndWait) {

		} else {
			initHeaderView();
			initUserView();
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (app.isLoginAndWait) {

		} else {
			// The controller is created only on this path, so a non-null controller also means
			// connectReceiver was registered; onDestroy relies on that.
			controller = new IMMyController(context, this);
			controller.initUserDate(userid);
			initMyMenuView();

			IntentFilter intentfilter = new IntentFilter(
					"com.mirero.ecloud.im.connect");
			getActivity().registerReceiver(connectReceiver, intentfilter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == USER) {
			controller.initUserDate(userid);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when the registering branch ran, since unregistering a receiver that
		// was never registered throws IllegalArgumentException.
		if (controller != null) {
			getActivity().unregisterReceiver(connectReceiver);
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initHeaderView() {
		initHeader(view);
		setTopTitle(R.string.contact_lable);
		hiddenBackButton();
		hiddenFunctionButton();
	}

	/**
	 * 初始化我的菜单
	 */
	private void initMyMenuView() {

		// The controller adds entries to menus before the adapter is built over that same list.
		controller.initMenu(menus);

		myMenuView = (GridView) view.findViewById(R.id.menu_grid_view);
		menuAdapter = new MyMenuAdapter(context, menus);
		myMenuView.setAdapter(menuAdapter);
		myMenuView.setOnItemClickListener(this);
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserView() {

		userView = (RelativeLayout) view.findViewById(R.id.user_view);
		userImageView = (ImageView) view.findViewById(R.id.user_icon);
		userSignTextView = (TextView) view.findViewById(R.id.header_text_sign);
		user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
		userView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				// Started for a result so that onActivityResult can reload the user data once that
				// screen returns.
				startActivityForResult(intent, USER);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyMenuModel model = menus.get(position);
		// Each menu code opens one activity; a code not listed here does nothing.
		if (model.getMenucode().equals("contact")) {
			Intent intent = new Intent(context.getApplicationContext(),
					ContactActivity.class);
			startActivity(intent);
		} else if (model.getMenucode().equals("hot")) {
			// The hot entry opens a platform chat for a fixed service id. If the platform is
			// stored locally, its id, title, description and image path are passed. Otherwise only
			// that id is passed, with the menu's own name as subject.
			final Platform platform = PlatFormDao.getInstance().getServivce(
					Integer.parseInt("1387201386"));
			Intent intent = new Intent(context.getApplicationContext(),
					PlatformChatActivity.class);
			if (platform != null) {
				intent.putExtra("pid", platform.getPid());
				intent.putExtra("subject", platform.getTitle());
				intent.putExtra("desc", platform.getDesc());
				intent.putExtra("imagePath", platform.getImgpath());
			} else {
				intent.putExtra("pid", Integer.parseInt("1387201386"));
				intent.putExtra("subject", model.getMenuName());
			}
			startActivity(intent);
		} else if (model.getMenucode().equals("schedule")) {
			Intent intent = new Intent(context.getApplicationContext(),
					ScheduleListActivity.class);
			startActivity(intent);
		} else if (model.getMenucode().equals("file")) {

			Intent intent = new Intent(context.getApplicationContext(),
					FileHelperActivity.class);
			startActivity(intent);
		} else if (model.getMenucode().equals("ec")) {
			Intent intent = new Intent(getActivity(), ServiceCodeActivity.class);
			startActivity(intent);
		} else if (model.getMenucode().equals("yhwy")) {
			Intent intent = new Intent(getActivity(),
					BroadcastListActivity.class);
			startActivity(intent);
		} else if (model.getMenucode().equals("mmtf")) {
			Intent intent = new Intent(getActivity(), FlyActivity.class);
			startActivity(intent);
		}

	}

	private BroadcastReceiver connectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals("com.mirero.ecloud.im.connect")) {
				// Clears and refills the same list the adapter holds, so notifyDataSetChanged
				// shows the new entries.
				menus.clear();
				controller.initMenu(menus);
				menuAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public Object getUiScreen() {
		return context;
	}

	@Override
	public void setUserName(String userName) {
		user_name_tv.setText(userName);
	}

	@Override
	public void setAlbum(final Bitmap album) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Posted to the UI thread so that callers on other threads can set the avatar. When
			// the fragment is detached, activity is null and the image is dropped.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					userImageView.setImageBitmap(album);
				}
			});
		}
	}

	@Override
	public void setAlbumRes(int resid) {
		userImageView.setImageResource(resid);
	}

	@Override
	public void setUserSign(String sign) {
		// An empty or null signature hides the line instead of showing a blank one.
		if(!TextUtils.isEmpty(sign)){
			userSignTextView.setVisibility(View.VISIBLE);
			userSignTextView.setText(sign);
		}else{
			userSignTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void notifyChangeData() {
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public ArrayList<MyMenuModel> getMenus() {
		return menus;
	}
	
}
