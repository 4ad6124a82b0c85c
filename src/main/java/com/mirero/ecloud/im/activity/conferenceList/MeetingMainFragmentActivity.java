/*
 * Shows the user's meetings in one list fed from the local conference table. load() picks a query
 * from the search text or, when that is empty, from the checked tab. It wraps the result with date
 * headers via UtilsForConferenceList and refills data, the list the adapter was built on. Tab
 * changes, every keystroke in the search box and each onResume call load() again, so the list
 * reflects what other screens change.
 */
package com.mirero.ecloud.im.activity.conferenceList;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ConferenceActivity;
import com.mirero.ecloud.im.activity.ConferenceDetailWXActivity;
import com.mirero.ecloud.im.activity.adapter.MeetingAdapter;
import com.mirero.ecloud.model.MeetingModel;
import com.mirero.ecloud.store.ConferenceDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议列表：近期、重要、我发起的、历史四个分类，可按主题或参会人搜索，按日期分组显示。
 * 点一条会议打开详情并记为已读，长按弹出操作（接受、取消、退出、设为重要），标题栏按钮预约会议。
 */
public class MeetingMainFragmentActivity extends BaseActivity {

	public static final String TAG = "MeetingMainFragmentActivity";

	/**
	 * Shared with MeetingAdapter by reference; load() clears and refills it in place, so it must
	 * not be reassigned.
	 */
	private List<MeetingModel> data = new ArrayList<MeetingModel>();
	private MeetingAdapter adapter;
	private RadioGroup tabGroup;
	private EditText searchEdit;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_main);
		initHeader();
		setTopTitle(R.string.conference_list_title);
		setFunctionText(getString(R.string.conference_reserve_title));
		tabGroup = (RadioGroup) findViewById(R.id.meeting_tab_rg);
		searchEdit = (EditText) findViewById(R.id.meeting_search_et);
		emptyView = (TextView) findViewById(R.id.meeting_empty_tv);
		ListView listView = (ListView) findViewById(R.id.meeting_lv);
		listView.setEmptyView(emptyView);
		adapter = new MeetingAdapter(this, data);
		listView.setAdapter(adapter);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				load();
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				load();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MeetingModel model = data.get(position);
				// A row with a null title opens no detail screen; the list also carries the date
				// headers added in load().
				if (model.getMeetTitle() == null) {
					return;
				}
				// Marks the row read in the adapter before the detail screen opens.
				adapter.upDateMeetingReadState(position);
				Intent intent = new Intent(MeetingMainFragmentActivity.this, ConferenceDetailWXActivity.class);
				intent.putExtra("confid", model.getConferenceId());
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MeetingModel model = data.get(position);
				if (model.getMeetTitle() == null) {
					// Returning false leaves the long press unconsumed for a row with no title.
					return false;
				}
				UtilsForConferenceList.showConfDialog(model, MeetingMainFragmentActivity.this, userid);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	/**
	 * 按当前分类（或搜索词）从本地会议表读出会议，加上日期头后刷新列表
	 */
	private void load() {
		ConferenceDAO dao = ConferenceDAO.getInstance();
		String search = searchEdit.getText().toString().trim();
		List<MeetingModel> result;
		// A non-empty search, after trimming, takes priority over the tab, and userid is not
		// passed to it.
		if (!TextUtils.isEmpty(search)) {
			result = dao.getMyMeetingInfoForSearch(search);
		} else {
			int checked = tabGroup.getCheckedRadioButtonId();
			if (checked == R.id.meeting_tab_important) {
				result = dao.getImportantInfo(1, userid);
			} else if (checked == R.id.meeting_tab_launch) {
				result = dao.getMyLaunchMeetingInfo(userid);
			} else if (checked == R.id.meeting_tab_history) {
				// History and the default recent query use the same DAO method with different
				// first arguments and the server's current time; the final else also covers no
				// checked button, which RadioGroup reports as -1.
				result = dao.getMyMeetingInfo(4, userid, app.getServerCurrentTime());
			} else {
				result = dao.getMyMeetingInfo(1, userid, app.getServerCurrentTime());
			}
		}
		data.clear();
		data.addAll(UtilsForConferenceList.getWithHeadData(result));
		// The adapter's own notifylistView runs before the standard notifyDataSetChanged, after
		// data already holds the new rows.
		adapter.notifylistView();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void call() {
		// The title-bar function button, labelled with the reserve string in onCreate, opens
		// ConferenceActivity.
		Intent intent = new Intent(this, ConferenceActivity.class);
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
