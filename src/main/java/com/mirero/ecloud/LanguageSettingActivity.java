/*
 * Lets the user pick the interface language from a two-row list and applies it when the title-bar
 * action runs. The index saved in shared preferences preselects a row, each click moves the single
 * selection and updates curLangIndex, and call switches the app language, saves the index and
 * restarts at the main screen.
 */
package com.mirero.ecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirero.ecloud.ec.activity.adapter.SelectListAdapter;
import com.mirero.ecloud.ec.activity.adapter.holder.SelectItemHolder;
import com.mirero.ecloud.manager.IMManager;

import java.util.ArrayList;

/**
 * 语言设置页面
 * 
 */
public class LanguageSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = "LanguageSettingActivity";
	private ListView langListView;
	private SelectListAdapter adapter;
	private ArrayList<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();
	private int curLangIndex;
	private SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lang_set);

		initHeader();
		hiddenFunctionButton();
		setFunctionText("保存");
		setTopTitle("语言设置");
		initView();

	}

	private void initView() {

		mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
		langListView = (ListView) findViewById(R.id.lang_listview);
		langListView.setOnItemClickListener(this);

		// The index matches the order rows are added below: 0 is the Chinese row, 1 the English
		// row; 0 is used when nothing is stored.
		curLangIndex = mPrefs.getInt("lang_select_index", 0);

		listData.add(new SelectItemHolder("中文", false));
		listData.add(new SelectItemHolder("English", false));
		listData.get(curLangIndex).setSelected(true);
		
		adapter = new SelectListAdapter(this, listData);
		langListView.setAdapter(adapter);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * 重启程序（用以设置国际化）
	 */
	private void restart() {
		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing main activity, this one
		// included, so the user returns to the main screen.
		Intent it = new Intent(this, IMManager.getInstance().getMainFragment());
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing every row first keeps exactly one row selected.
		for (SelectItemHolder holder : listData) {
			holder.setSelected(false);
		}
		listData.get(position).setSelected(true);
		adapter.notifyDataSetChanged();
		curLangIndex = position;
	}

	@Override
	protected void call() {

		// The language is switched and the index saved before restart, so the restarted screen and
		// later launches use the new choice.
		ECloudApp.i().switchLanguage(curLangIndex);
		mPrefs.edit().putInt("lang_select_index", curLangIndex).commit();
		ECloudApp.i().SetCurrnetLang(curLangIndex);
		restart();
	}
}
