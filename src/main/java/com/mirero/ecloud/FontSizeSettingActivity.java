/*
 * Screen listing five font size choices and marking the one at the config's font size index. Each
 * tap clears all marks, marks the tapped row, refreshes the list and stores the row position as
 * the new size index.
 */
package com.mirero.ecloud;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.mirero.ecloud.ec.activity.adapter.SelectListAdapter;
import com.mirero.ecloud.ec.activity.adapter.holder.SelectItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体大小设置
 */
public class FontSizeSettingActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	public static final String TAG = "FontSizeSettingActivity";
    private ToggleButton sysFont;//系统字体
    private ListView fontListView;
    private SelectListAdapter adapter;
    private List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>() ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.font_size_set);
        initHeader();
        hiddenFunctionButton();
        setTopTitle(getResources().getString(R.string.wanxin_setting_font_size));
        initView();
	}

	
	private void initView(){
        fontListView = (ListView) findViewById(R.id.font_listview);
        fontListView.setOnItemClickListener(this);
        adapter = new SelectListAdapter(this, listData);
        fontListView.setAdapter(adapter);

        // Positions are the stored values: 0 follows the system, and 1 to 4 run from small to
        // extra large. These entries are added to the list the adapter already holds.
        listData.add(new SelectItemHolder("跟随系统", false));
        listData.add(new SelectItemHolder("小", false));
        listData.add(new SelectItemHolder("中", false));
        listData.add(new SelectItemHolder("大", false));
        listData.add(new SelectItemHolder("超大", false));
        int index = app.getConfigInfo().getFontSize();
        // The stored size must be 0 to 4, or get() throws.
        listData.get(index).setSelected(true);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}


	@Override
	public void onClick(View v) {
	}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing every item first keeps exactly one row selected.
        for(SelectItemHolder holder : listData){
            holder.setSelected(false);
        }
        listData.get(position).setSelected(true);
        adapter.notifyDataSetChanged();
        // Tapping "大" at position 3 stores font size 3.
        app.getConfigInfo().setFontSize(position);
    }
}
