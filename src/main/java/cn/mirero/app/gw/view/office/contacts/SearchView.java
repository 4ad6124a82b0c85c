/*
 * Runs a contact search shown as a top-anchored dialog with a search field and a pull-to-refresh
 * result list. Queries go to the search endpoint through NetRequest; the pull-refresh handlers
 * call it directly, and it is also the IProgressEditRequest callback of the edit text. Responses
 * either replace the list or append a page to it, and this is driven by the shared PageNum field.
 * Showing the dialog hides the activity's head fragment, and dismissing it shows the head fragment
 * again.
 */
package cn.mirero.app.gw.view.office.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
import cn.mirero.app.gw.net.JsonObjectStringRequest;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.view.framework.widget.IProgressEditRequest;
import cn.mirero.app.gw.view.framework.widget.ProgressEditText;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshBase;
import cn.mirero.app.gw.view.framework.widget.refresh.PullToRefreshListView;
import cn.mirero.app.gw.view.office.contacts.adapter.ContactsGroupListAdapter;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.sarah.core.file.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * contacts
 */
public class SearchView implements DialogInterface.OnKeyListener, Response.Listener<JSONObject>, Response.ErrorListener,IProgressEditRequest,PullToRefreshBase.OnRefreshListener2<ListView> 
{
    private ListView listview;
    private Context context;
    private LayoutInflater inflater;
    private PullToRefreshListView popup_search_listview;
    /**
     * The backing list shared with the adapter. onResponse mutates it in place and then notifies
     * the adapter.
     */
    private List<Map<String, String>> contactsData = new ArrayList<Map<String, String>>();
    private ContactsGroupListAdapter adapter;
    private View rootView;
    private  DialogUtils dialogUtils;
    /** 自定义编辑框*/
    private ProgressEditText editText;
    /** 搜索的关键词*/
    private String keywords;
    private  FragmentManager fragmentManager;
    /** 当前页码数*/
    private int PageNum;
    /** 每页显示的条目*/
    private int PageSize;

    /**
     * The context must be a FragmentActivity, because of the cast to get the support fragment
     * manager. The dialog is built and its key listener set here, but it only appears when show is
     * called.
     */
    public SearchView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
        dialogUtils = new DialogUtils();
        rootView = init();
        dialogUtils.displayDialog(context, rootView, Gravity.TOP,false);
        dialogUtils.setKeyBack(this);
    }

    private View init() {

        View popupView = inflater.inflate(R.layout.contacts_search, null);
        popup_search_listview = (PullToRefreshListView) popupView.findViewById(R.id.search_list);
        // The adapter goes on the inner ListView wrapped by the pull-to-refresh widget.
        listview = popup_search_listview.getRefreshableView();
        adapter = new ContactsGroupListAdapter(context,
                contactsData);
        listview.setAdapter(adapter);
        popup_search_listview.setOnRefreshListener(this);
        editText = (ProgressEditText) popupView.findViewById(R.id.search_edit);
        // Registers this object as the edit text's progress listener, whose interface callback is
        // NetRequest.
        editText.setProgressListener(this);
        TextView search_cancel = (TextView) popupView.findViewById(R.id.search_cancel);
        
        search_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The cancel text closes the search through the same path as the back key.
				dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
        
        return popupView;

    }
    

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listview.setOnItemClickListener(listener);
    }
    
    /**
     * 显示对话框
     */
    public void show() {
    	// The head fragment is hidden while the search covers the top of the screen.
    	// commitAllowingStateLoss lets this run even after the activity's state has been saved.
    	Fragment fg_head = fragmentManager.findFragmentById(R.id.main_fragment_head);
    	fragmentManager.beginTransaction().hide(fg_head).commitAllowingStateLoss();
        dialogUtils.showDialog();
    }
    
    /**
     * 销毁对话框
     */
    public void dismiss(){
       // Restores the head fragment before closing the dialog.
       Fragment  fg_head = fragmentManager.findFragmentById(R.id.main_fragment_head);
       fragmentManager.beginTransaction().show(fg_head).commitAllowingStateLoss();
       dialogUtils.dismissDialog();
    }


    public void setOnItemClickListener() {

    }

    public void setAdapter(BaseAdapter adapter) {
    	popup_search_listview.setAdapter(adapter);
    }

    /**
     * 显示结果
     */
    public void showAdapter() {
    	popup_search_listview.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    	
    	//发起网络搜索请求
    	if(keyCode == KeyEvent.KEYCODE_ENTER){
    		// Enter asks the edit text to start its search request.
    		editText.request();
    	}
    	
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		dismiss();
    	}
        // Returning false leaves the key event to the dialog's default handling as well.
        return false;
    }
    
	@Override
	public void onErrorResponse(VolleyError error) {
		popup_search_listview.onRefreshComplete();
		editText.notifyDataFinish();
		// Undoes the increment from a failed pull-up. For example, pages 1 and 2 are loaded,
		// pull-up sets PageNum to 3, and an error returns it to 2; page 1 is never decremented.
		if(PageNum>1){
			PageNum--;
		}
		NotifyUtil.getInstance(context).showToast(
				R.string.tips_load_time_out);
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		//关闭拉动
		popup_search_listview.onRefreshComplete();
		//取消搜索框动画
		editText.notifyDataFinish();
		//如果时第一页就清空数据
		if(PageNum==1){
			// Page 1 means a new search or a pull-down, so earlier results are replaced. Later
			// pages are appended.
			contactsData.clear();
		}
		
		JsonUtils jsonUtils = new JsonUtils();
		List<Map<String, String>> data = jsonUtils.getListByKey(jsonObject, "contacts");
		if(data.size()>0){
			// The white background is set only once some page has returned results.
			rootView.setBackgroundColor(context.getResources().getColor(R.color.White));
			contactsData.addAll(data);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void NetRequest(String text,int PageNum ,int PageSize) {
		// Keeps the keywords and page values so the pull-refresh handlers can reissue the same
		// query.
		this.keywords=text;
		this.PageNum =PageNum;
		this.PageSize =PageSize;
		// For keywords "a b" on page 1 with size 20, this builds "keywords=a%20b&<device
		// key>=<android value>&pageNum=1&pageSize=20", with Uri.encode escaping the space.
		StringBuffer append = new StringBuffer("keywords=").append(Uri.encode(keywords)).append(
				"&").append(OARequestConst.Common.KEY_DEVICE_TYPE).append("=").append(
				OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID).append("&pageNum="+PageNum).append("&pageSize="+PageSize);
		JsonObjectStringRequest jsonObjectStringRequest = new JsonObjectStringRequest(
				Method.POST,
				OARequestConst.OfficeContacts.CONTACTS_SEARCH_URL,
				new OaRequestParams(append.toString()), SearchView.this, SearchView.this);
		// The request operator comes from the application object, because this class is not a
		// fragment.
		OaApplication app = (OaApplication)context.getApplicationContext();
		OaRequestOperator operator = app.getRequestOperator();
		operator.request(jsonObjectStringRequest);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		 int pageNum=1;
		 // Reloads from page 1 with the last keywords; NetRequest resets PageNum, so the response
		 // clears the list.
		 NetRequest(keywords, pageNum, PageSize);
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances the page before requesting it; onErrorResponse rolls the increment back.
		PageNum++;
		NetRequest(keywords, PageNum, PageSize);
	}
}
