/*
 * Settings screen for message sync, in-call audio, font and font size, with entries that open the
 * chat record, chat background and language screens. onCreate sets up the header, initView binds
 * the views and loads preferences, controller and string arrays, and initData then fills the
 * toggles and labels, so initView must run first. A sync change goes to MoreController through
 * setSync, and the MoreScreen callback setMessageSyncMode reads the syncValue field that onClick
 * set just before. Font and font size choices are written as list indexes into the app's config
 * info, which onRestart saves through OrganizationDAO for the logged-in user.
 */
package com.mirero.ecloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.controller.MoreController;
import com.mirero.ecloud.ec.activity.adapter.SelectListAdapter;
import com.mirero.ecloud.ec.activity.adapter.holder.SelectItemHolder;
import com.mirero.ecloud.im.activity.ChatRecordActivity;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.MoreScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用设置类
 */
public class CommonActivity extends BaseActivity implements MoreScreen, View.OnClickListener {
	public static final String TAG = "CommonActivity";
	private ToggleButton mTB_Sync_Smg, mTB_Audio_incall;
	private TextView fontSize, font;
	private RelativeLayout chatRecordLayout;
	private RelativeLayout refreshContactLayout;
	private RelativeLayout font_size_layout, chat_bg_layout, font_layout, language_bg_layout;
	private SharedPreferences mPrefs;
	private MoreController moreController;
	/**
	 * Last requested sync state, "1" or "0". It stays null until the sync toggle is clicked, and
	 * setMessageSyncMode expects it to be set.
	 */
	private String syncValue;
	/**
	 * The font and font size values in this shared config info are used directly as positions in
	 * fontArray and fontSizeArray.
	 */
	private ECloudApp app = ECloudApp.i();
	private Context context;
	private String[] fontSizeArray;
	private String[] fontArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);
		initHeader();
		hiddenFunctionButton();
		setTopTitle(R.string.wanxin_setting);
		context = this;
		initView();
		initData();
	}

	private void initView() {
		font_size_layout = (RelativeLayout) findViewById(R.id.font_size_layout);
		font_size_layout.setOnClickListener(this);
		font_layout = (RelativeLayout) findViewById(R.id.font_layout);
		font_layout.setOnClickListener(this);
		chat_bg_layout = (RelativeLayout) findViewById(R.id.chat_bg_layout);
		chat_bg_layout.setOnClickListener(this);
		language_bg_layout = (RelativeLayout) findViewById(R.id.language_bg_layout);
		language_bg_layout.setOnClickListener(this);
		chatRecordLayout = (RelativeLayout) findViewById(R.id.setting_chat_record);
		chatRecordLayout.setOnClickListener(this);
		refreshContactLayout = (RelativeLayout) findViewById(R.id.setting_refresh_contact);
		refreshContactLayout.setOnClickListener(this);

		mTB_Sync_Smg = (ToggleButton) findViewById(R.id.tb_setting_sync_msg);
		mTB_Audio_incall = (ToggleButton) findViewById(R.id.tb_setting_audio_incall);
		mTB_Sync_Smg.setOnClickListener(this);
		mTB_Audio_incall.setOnClickListener(this);
		fontSize = (TextView) findViewById(R.id.font_size_set);
		font = (TextView) findViewById(R.id.font_set);

		// Mode 0 is Context.MODE_PRIVATE. The file holds the "audioincall" flag and the per-user
		// sync key that initData and onClick use.
		mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), 0);
		moreController = new MoreController(this, this);
		fontArray = getResources().getStringArray(R.array.setting_font);
		fontSizeArray = getResources().getStringArray(R.array.setting_font_size);
		// Only the presence of the extra is checked, not its value. When the extra is present, the
		// language entry is hidden.
		if (getIntent().hasExtra("wangxin")) {
			language_bg_layout.setVisibility(View.GONE);
		}
	}

	private void initData() {

		boolean rtvaudioincall = mPrefs.getBoolean("audioincall", false);
		// The key is per user: the user id followed by "syncvalue", so an id of 42 gives
		// "42syncvalue". A missing key reads as 0, which means sync is off.
		int syncValue = mPrefs.getInt(String.valueOf(userid) + "syncvalue", 0);
		if (syncValue == 1) {
			mTB_Sync_Smg.setChecked(true);
		} else
			mTB_Sync_Smg.setChecked(false);
		mTB_Audio_incall.setChecked(rtvaudioincall);

		// The config indexes must lie within the string arrays. For example, a font size of 2
		// shows fontSizeArray[2].
		fontSize.setText(fontSizeArray[app.getConfigInfo().getFontSize()]);
		font.setText(fontArray[app.getConfigInfo().getFont()]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tb_setting_sync_msg:
			ToggleButton toggleButton = (ToggleButton) v;
			// By the time onClick runs, the toggle already shows its new state. That state is
			// recorded in syncValue so the controller's result can either confirm it or undo it.
			if (toggleButton.isChecked()) {
				syncValue = "1";
				moreController.setSync("1");
			} else {
				syncValue = "0";
				moreController.setSync("0");
			}
			break;

		case R.id.tb_setting_audio_incall:
			ToggleButton toggleButton1 = (ToggleButton) v;
			if (toggleButton1.isChecked()) {
				// commit() writes the preference synchronously before returning.
				mPrefs.edit().putBoolean("audioincall", true).commit();
			} else {
				mPrefs.edit().putBoolean("audioincall", false).commit();
			}

			break;
		case R.id.setting_chat_record:
			starteCloudActivity(ChatRecordActivity.class);
			break;
		case R.id.setting_refresh_contact:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.txt_setting_refresh_contact));
			// isNetworkAvailable returns a connection type string. Only "mobile" selects the
			// message that warns about refreshing without Wi-Fi.
			if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
				builder.setMessage(getResources().getString(R.string.confirm_refresh_contact_not_wifi));
			} else {
				builder.setMessage(getResources().getString(R.string.confirm_refresh_contact));
			}
			builder.setPositiveButton(getResources().getString(R.string.refresh_contact_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is closed before the contact refresh is requested.
					dialog.dismiss();
					moreController.refreshContacts();
				}
			});
			// Passing a null listener makes Cancel simply close the dialog.
			builder.setNegativeButton(getResources().getString(R.string.cancel), null);
			builder.show();
			break;
		case R.id.font_size_layout:
			showFontSizeDialog();
			break;
		case R.id.font_layout:
			showFontDialog();
			break;
		case R.id.chat_bg_layout:
			starteCloudActivity(ChatSettingActivity.class);
			break;
		case R.id.language_bg_layout:
			starteCloudActivity(LanguageSettingActivity.class);

			break;
		default:
			break;
		}
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 保存配置信息
		OrganizationDAO dao = OrganizationDAO.getInstance();
		dao.saveConfigInfo(app.getLoginInfo().getUserid());
	}

	@Override
	public Object getUiScreen() {
		// This screen exposes no UI object to the controller.
		return null;
	}

	@Override
	public void setMessageSyncMode(int result) {
		// A result of 0 stores the requested value under the per-user key and keeps the toggle as
		// it is. Any other result leaves the preference unchanged and flips the toggle back. For
		// example, if the user switches sync on (syncValue "1") and gets result 1, the toggle
		// returns to unchecked.
		if (0 == result) {
			if (syncValue.equals("1")){
				mPrefs.edit().putInt(String.valueOf(userid) + "syncvalue", 1).commit();
				mTB_Sync_Smg.setChecked(true);
			}
			else if (syncValue.equals("0")){
				mPrefs.edit().putInt(String.valueOf(userid) + "syncvalue", 0).commit();
				mTB_Sync_Smg.setChecked(false);
			}
		} else {
			if (syncValue.equals("1")){
				mTB_Sync_Smg.setChecked(false);
			}
				
			else if (syncValue.equals("0"))
				mTB_Sync_Smg.setChecked(true);
		}
	}

	/**
	 * Shows a centered, cancelable list dialog of fontSizeArray with the current size marked.
	 * Picking an item stores its position as the new size and updates the label.
	 */
	public void showFontSizeDialog() {
		View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(context, R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText(R.string.wanxin_setting_font_size);
		ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
		List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
		// The adapter holds the same list object, so the items added below are the ones it shows.
		SelectListAdapter adapter = new SelectListAdapter(this, listData);
		for (String name : fontSizeArray) {
			listData.add(new SelectItemHolder(name, false));
		}
		int index = app.getConfigInfo().getFontSize();
		// Throws if the stored index is outside fontSizeArray, because get() is bounds-checked.
		listData.get(index).setSelected(true);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list was built in array order, so the tapped position is the array index.
				// Tapping row 3 stores size 3 and shows fontSizeArray[3].
				app.getConfigInfo().setFontSize(position);
				fontSize.setText(fontSizeArray[app.getConfigInfo().getFontSize()]);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same flow as showFontSizeDialog, but for fontArray and the config's font index.
	 */
	public void showFontDialog() {
		View viewDialog = View.inflate(context, R.layout.im_dialog_list, null);
		final Dialog dialog = new Dialog(context, R.style.white_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(viewDialog, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText(R.string.wanxin_setting_font);
		ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
		List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
		SelectListAdapter adapter = new SelectListAdapter(this, listData);
		for (String name : fontArray) {
			listData.add(new SelectItemHolder(name, false));
		}
		int index = app.getConfigInfo().getFont();
		// The stored font index must be a valid position in fontArray.
		listData.get(index).setSelected(true);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				app.getConfigInfo().setFont(position);
				font.setText(fontArray[app.getConfigInfo().getFont()]);
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the controller created in initView once the activity is destroyed.
		moreController.destroy();
	}
}
