/*
 * Lets the user pick one country, at most one state under it and any number of cities under that
 * state, then returns the choice to the caller. initView seeds the selection from a RegionResult
 * passed as the "region" extra and loads the top-level list. select_state and select_city each ask
 * the DAO for the children of the current parent id and open a dialog. The ids selectCountry and
 * selectState and the selectCitys set are shared by all dialogs: changing the country clears the
 * state and cities, and changing the state clears the cities. submit_click packs the ids and the
 * shown labels into a new RegionResult.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.RegionResult;
import com.mirero.ecloud.model.UserRegion;
import com.mirero.ecloud.store.OrganizationDAO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * @Description:控制选择地点的类
 * @fileName RegionSelectActivity.java
 */
public class RegionSelectActivity extends BaseActivity {
	public static final String TAG = "RegionSelectActivity";

	/**
	 * Labels that show the current choice; submit_click reads their text to build the result
	 * string, so they must stay in step with the selected ids.
	 */
	private TextView tvCountry, tvState, tvCity;

	/**
	 * Dialog item labels, parallel by index to the region lists on the next line.
	 */
	private String[] countryNameArray, stateNameArray, cityNameArray;
	private ArrayList<UserRegion> countrys, states, citys;
	/**
	 * Region ids of the checked cities; it is a set, so checking the same city twice keeps one
	 * entry.
	 */
	private HashSet<Integer> selectCitys;
	private boolean[] citySelectFlag;
	/**
	 * Row indexes preselected in the single-choice dialogs; -1 checks no row.
	 */
	private int stateIndex = -1, countryIndex = -1;
	/**
	 * Region ids of the chosen country and state; 0 means nothing is chosen, and the handlers test
	 * for 0 before going further.
	 */
	private int selectCountry = 0, selectState = 0;
	private OrganizationDAO dao;
	private RegionResult regionResult, result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_region_select);
		initView();
	}

	private void initView() {
		initHeader();
		setTopTitle(R.string.chat_select_region_lable);
		selectCitys = new HashSet<Integer>();
		tvCountry = (TextView) this.findViewById(R.id.tv_country);
		tvState = (TextView) this.findViewById(R.id.tv_state);
		tvCity = (TextView) this.findViewById(R.id.tv_city);
		Serializable serializable = getIntent().getSerializableExtra("region");
		if (serializable != null)
			regionResult = (RegionResult) serializable;
		dao = OrganizationDAO.getInstance();
		if (regionResult != null) {
			selectCountry = regionResult.getSelectCountry();
			if (regionResult.getSelectState() != 0) {
				selectState = regionResult.getSelectState();
				tvState.setText(dao.getRegionName(selectState));
			}
			// Joins the city names with a leading comma and then drops it: two cities named A and
			// B give ",A,B" and then "A,B". Set iteration order decides the order of the names.
			if (regionResult.getSelectCity().size() > 0) {
				selectCitys = regionResult.getSelectCity();
				Iterator it1 = selectCitys.iterator();
				String cityName = "";
				while (it1.hasNext()) {
					int regionid = (Integer) it1.next();
					cityName = cityName + "," + dao.getRegionName(regionid);
				}
				tvCity.setText(cityName.substring(1));
			}
		}
		// Countries are the regions fetched with parent id 0; the loop also finds the index of the
		// preselected country, which becomes the dialog's checked row.
		countrys = dao.getRegion(companyid, 0);
		countryNameArray = new String[countrys.size()];
		for (int i = 0; i < countrys.size(); i++) {
			countryNameArray[i] = countrys.get(i).toString();
			if (selectCountry == countrys.get(i).getRegionid()) {
				countryIndex = i;
				tvCountry.setText(countrys.get(i).toString());
			}
		}
	}

	public void submit_click(View v) {
		Intent intent = new Intent();
		result = new RegionResult();
		// With no country chosen, no result is set, so the caller gets the default canceled
		// result.
		if (selectCountry != 0) {
			result.setSelectCountry(selectCountry);
			result.setSelectState(selectState);
			result.setSelectCity(selectCitys);
			// The label is the country, then the state and the cities only when chosen, joined by
			// "/": country C, state S and cities A and B give "C/S/A,B".
			String resultStr = tvCountry.getText().toString();
			if (selectState != 0)
				resultStr = resultStr + "/" + tvState.getText().toString();
			if (selectCitys.size() > 0)
				resultStr = resultStr + "/" + tvCity.getText().toString();
			result.setResult(resultStr);
			intent.putExtra("region", result);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	public void select_country(View v) {
		// The country dialog comes from onCreateDialog; the Activity keeps managed dialogs, so it
		// is built on the first call only.
		showDialog(1);
	}

	public void select_state(View v) {
		if (selectCountry != 0) {
			// The state list is reloaded on each tap because it depends on the current country;
			// stateIndex changes only when the stored state is found in it.
			states = dao.getRegion(companyid, selectCountry);
			stateNameArray = new String[states.size()];
			for (int i = 0; i < states.size(); i++) {
				stateNameArray[i] = states.get(i).toString();
				if (selectState == states.get(i).getRegionid()) {
					stateIndex = i;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.province));
			builder.setSingleChoiceItems(stateNameArray, stateIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					tvState.setText(stateNameArray[which]);
					selectState = states.get(which).getRegionid();
					// Cities belong to the old state, so picking a different row drops them;
					// picking the same row keeps them.
					if (stateIndex != which) {
						selectCitys.clear();
						tvCity.setText("");
					}
					stateIndex = which;
					dialog.dismiss();
				}
			});
			Dialog province = builder.create();
			province.show();
		}
	}

	public void select_city(View v) {
		if (selectState != 0) {
			// Rebuilds the checked flags from selectCitys, so cities chosen earlier stay ticked
			// when the dialog reopens.
			citys = dao.getRegion(companyid, selectState);
			cityNameArray = new String[citys.size()];
			citySelectFlag = new boolean[citys.size()];
			for (int i = 0; i < citys.size(); i++) {
				cityNameArray[i] = citys.get(i).toString();
				if (selectCitys.contains(citys.get(i).getRegionid())) {
					citySelectFlag[i] = true;
				} else {
					citySelectFlag[i] = false;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.region));
			builder.setMultiChoiceItems(cityNameArray, citySelectFlag, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// Each tap updates the flag array and the id set, then rebuilds the label from
					// all flags: ticking rows 0 and 2 of A, B, C gives ",A,C" and then "A,C"; with
					// no ticks the label becomes empty.
					citySelectFlag[which] = isChecked;
					String results = "";
					if (isChecked) {
						selectCitys.add(citys.get(which).getRegionid());
					} else {
						selectCitys.remove(citys.get(which).getRegionid());
					}
					for (int i = 0; i < citySelectFlag.length; i++) {
						if (citySelectFlag[i] == true) {
							results = results + "," + cityNameArray[i];
						}
					}
					if (results.length() > 1) {
						tvCity.setText(results.substring(1));
					} else {
						tvCity.setText(results);
					}
				}
			});
			// The button has no action of its own, because each tap has already been applied.
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			builder.create().show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.country));
			// The list and the checked row come from initView and are read when the dialog is
			// first built.
			builder.setSingleChoiceItems(countryNameArray, countryIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					tvCountry.setText(countryNameArray[which]);
					int country = countrys.get(which).getRegionid();
					// A new country invalidates the state and cities, so both ids, the state row
					// and the labels are reset; reselecting the same country keeps them.
					if (country != selectCountry) {
						tvState.setText("");
						selectState = 0;
						stateIndex = -1;
						selectCitys.clear();
						tvCity.setText("");
					}
					selectCountry = country;
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
