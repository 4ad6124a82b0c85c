/*
 * Screen listing three font names in which exactly one item is marked as selected. initView builds
 * the list and marks the item at the config's font index, and each tap moves the mark to the
 * tapped row and stores that row's position as the new font index.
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
 * 字体设置
 */
public class FontSettingActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    public static final String TAG = "FontSettingActivity";
    private ToggleButton sysFont;//系统字体
    private ListView fontListView;
    private SelectListAdapter adapter;
    private List<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.font_set);
        initHeader();
        hiddenFunctionButton();
        setTopTitle("字体选择");
        initView();
    }

    private void initView() {
        fontListView = (ListView) findViewById(R.id.font_listview);
        fontListView.setOnItemClickListener(this);
        adapter = new SelectListAdapter(this, listData);
        fontListView.setAdapter(adapter);

        // The order fixes the stored indexes: 0 is sans, 1 is serif and 2 is monospace. Items are
        // added after setAdapter, but the adapter holds this same list.
        listData.add(new SelectItemHolder("sans", false));
        listData.add(new SelectItemHolder("serif", false));
        listData.add(new SelectItemHolder("monospace", false));
        int index = ECloudApp.i().getConfigInfo().getFont();
        // The stored font index must be 0, 1 or 2, or get() throws.
        listData.get(index).setSelected(true);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every mark is cleared before one is set, so only the tapped row ends up selected.
        for (SelectItemHolder holder : listData) {
            holder.setSelected(false);
        }
        listData.get(position).setSelected(true);
        adapter.notifyDataSetChanged();
        // The position is stored as is, so a tap on "serif" saves font 1.
        app.getConfigInfo().setFont(position);
    }
}
