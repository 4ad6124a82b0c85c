/*
 * A contact search dialog anchored to the top of the screen. The edit text is given this object as
 * its progress listener, and searches arrive in NetRequest, which posts the keywords and page to
 * the contacts search URL. The reply lands in onResponse or onErrorResponse, and both stop the
 * refresh and the edit text's progress. Pull-down reloads page 1 and pull-up asks for the next
 * page. The isDown flag, set before each request, tells onResponse whether to replace or append to
 * contactsData, the list the adapter shows.
 */
package cn.mirero.app.gw.view.office.oneself.relay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.DialogUtils;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.net.JsonObjectStringRequest;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.view.framework.widget.IProgressEditRequest;
import cn.mirero.app.gw.view.framework.widget.ProgressEditText;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshBase;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshListView;
import cn.mirero.app.gw.view.office.oneself.relay.adapter.ContactsGroupListAdapterRelay;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sarah.core.file.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchViewRelay implements DialogInterface.OnKeyListener, Response.Listener<JSONObject>,
		Response.ErrorListener, IProgressEditRequest, PullToRefreshBase.OnRefreshListener2<ListView>{

	private Context context;
	private View rootView;
	private LayoutInflater inflater;
	private PullToRefreshListView popup_search_listview;
	private ProgressEditText editText;
	/**
	 * Shared with the adapter from init; onResponse clears and refills this same list, then hands
	 * it back through getData.
	 */
	private List<Map<String, String>> contactsData = new ArrayList<Map<String, String>>();
	private DialogUtils dialogUtils;
	public ContactsGroupListAdapterRelay adapter;
	/**
	 * True only between a pull-up and its response; it selects append over replace in onResponse
	 * and is reset after every response.
	 */
	private boolean isDown = false;
	private String keywords;
	private ListView listview;
	/**
	 * The last page appended; set to 1 on a fresh search and raised by one per appended page, so
	 * pull-up requests PageNum+1.
	 */
	private int PageNum;
	private int PageSize;
	private String count;
	
	public SearchViewRelay(Context mContext) {
		this.context = mContext;
		inflater = LayoutInflater.from(mContext);
		dialogUtils = new DialogUtils();
		rootView = init();
		dialogUtils.displayDialog(context, rootView,
				Gravity.TOP ,false);
		// Routes the dialog's key events to onKey.
		dialogUtils.setKeyBack(this);
	}
	
	private View init() {
		View v = inflater.inflate(R.layout.contacts_search, null);
		
		popup_search_listview = (PullToRefreshListView) v.findViewById(R.id.search_list);
		listview = popup_search_listview.getRefreshableView();
		adapter = new ContactsGroupListAdapterRelay(context,contactsData,true,false);
		listview.setAdapter(adapter);
		popup_search_listview.setOnRefreshListener(this);
		
		editText = (ProgressEditText) v.findViewById(R.id.search_edit);
		editText.setProgressListener(this);
		TextView search_cancel = (TextView) v.findViewById(R.id.search_cancel);
		search_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClick) {
		listview.setOnItemClickListener(itemClick);
	}
	
	public void show(){
		
		dialogUtils.showDialog();
	}
	
	public void dismiss(){
		
		dialogUtils.dismissDialog();
	}
	
	public void setOnItemClickListener() {
	}

	public void setAdapter(BaseAdapter adapter){
		popup_search_listview.setAdapter(adapter);
	}
	
	public void showAdapter(){
		popup_search_listview.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		// Enter asks the edit text to issue its request; returning false still leaves both keys to
		// the dialog's own handling.
		if(keyCode == KeyEvent.KEYCODE_ENTER) {
			editText.request();
		}
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
    		dismiss();
    	}
		return false;
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		// On a failed request the refresh and progress indicators stop and isDown is cleared, so
		// the list keeps its old rows.
		popup_search_listview.onRefreshComplete();
		editText.notifyDataFinish();
		isDown = false;
		NotifyUtil.getInstance(context).showToast(R.string.tips_load_time_out);
	}

	@Override
	public void onResponse(JSONObject json) {
		
		popup_search_listview.onRefreshComplete();
		editText.notifyDataFinish();
		List<Map<String, String>> data = new JsonUtils().getListByKey(json, "contacts");
		count = new JsonUtils().getValueByKey(json,"count");
		try {
			// A fresh search or pull-down drops the old rows and restarts paging at page 1.
			if(!isDown) {
				PageNum = 1;
				contactsData.clear();
			}
    		// count is the server's total. With 11 rows held and count 25, a pull-up response
    		// raises PageNum from 1 to 2 and appends; once the rows reach the total, nothing is
    		// added and a toast says all data is loaded.
    		if(contactsData.size() < Integer.parseInt(count)) {
    			if (isDown) {
					PageNum++;
				}
      			if(data.size() > 0) {
      				for (int i = 0; i < data.size(); i++) {
						// New rows start unselected, because the adapter reads choose from each
						// map.
						data.get(i).put("choose", "0");
					}
        			rootView.setBackgroundColor(context.getResources().getColor(R.color.White));
        			contactsData.addAll(data);
        		}
        		adapter.getData(true, contactsData);
        	} else {
        		adapter.getData(true, contactsData);
        		ToastUtils.toastShow(context, "数据已全部加载");
        	}
		} catch (NumberFormatException e) {
			// A missing or non-numeric count lands here; the list is refreshed with whatever
			// remains, which is empty after a fresh search has cleared it.
			adapter.getData(true, contactsData);
			
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			
			e.printStackTrace();
		} finally {
			isDown = false;
		}
	}

	@Override
	public void NetRequest(String keywords, int PageNum, int PageSize) {
		// Keeps keywords and PageSize so the pull listeners can repeat the search for another
		// page.
		this.keywords = keywords;
		this.PageSize =PageSize;
		// keywords goes into the body URL-encoded. pageSize is always sent as 11; the PageSize
		// argument is only stored.
		String param = "keywords="+Uri.encode(keywords)+"&"+OARequestConst.Common.KEY_DEVICE_TYPE+"="+OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID+
				"&pageNum="+PageNum+"&pageSize=11";
		
		JsonObjectStringRequest jsonObjectStringRequest = new JsonObjectStringRequest(
				Request.Method.POST, OARequestConst.OfficeContacts.CONTACTS_SEARCH_URL,
				new OaRequestParams(param), this,
				this);
		
		OaApplication app = (OaApplication) context
				.getApplicationContext();
		OaRequestOperator operator = app.getRequestOperator();
		operator.request(jsonObjectStringRequest);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		isDown = false;
		// Pull-down repeats the last keywords from page 1, replacing the rows.
		NetRequest(keywords, 1,PageSize);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up marks the next response as an append.
		isDown = true;
		NetRequest(keywords,PageNum+1, PageSize);
	}
}
