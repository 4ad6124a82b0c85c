/*
 * Shows the signed-in employee's report apps as a list fetched from the service-list endpoint with
 * container code "REPORT", and opens the chosen item as a native screen, an in-app browser page,
 * another installed app or a system browser view. initialized reads the login ids, handles one
 * queued push event if the host was opened from a notification, then starts the request;
 * onResponse and onErrorResponse close the loading indicator and fill the list. A long press pins
 * or unpins an app by editing a comma-separated code string kept per login in spOAReport, then
 * requests the list again.
 */
package cn.mirero.app.gw.view.office.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.containner.ContainnerActionManager;
import cn.mirero.app.gw.common.containner.ContainnerResultBean;
import cn.mirero.app.gw.common.containner.ContainnerResultBean.ContainnerItemBean;
import cn.mirero.app.gw.common.util.AppUtil;
import cn.mirero.app.gw.common.util.LogUtil;
import cn.mirero.app.gw.net.AbsRequest;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.push.PushEvent;
import cn.mirero.app.gw.push.PushManager;
import cn.mirero.app.gw.view.framework.office.BaseNoBottomFragment;
import cn.mirero.app.gw.view.framework.office.KeyDownListener;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.BaseDialog;
import cn.mirero.app.gw.view.office.service.adapter.ServiceListAdapter;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.LinkedList;

public class ReportFragment extends BaseNoBottomFragment
	implements Response.Listener<ContainnerResultBean>,Response.ErrorListener,
	AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,KeyDownListener
{
	
	
	private static final String TAG = "ReportFragment";
	
	private Context ctx = null;
	private ListView lv;
	/**
	 * Employee id read from spLogin "userId"; sent as "employeeid" on every request and written to
	 * each click log.
	 */
	private String strUserId;
	private OaRequestOperator operator;
	/**
	 * Set from each response; the adapter, not this field, is what the long-press handlers read
	 * the current list from.
	 */
	private ArrayList<ContainnerItemBean> beanList;
	private ServiceListAdapter adapter;
    /**
     * Taken from spLogin "lastuser"; appended to the "report_app_top" key so each login keeps its
     * own pinned set.
     */
    private String mLoginId;
    /**
     * 在launch时使用，如果只有一个应用时，是否加载该单个应用
     */
    private boolean loadPageIfSingleResult = true;
    
    @Override
    protected int layoutId()
    {
    	// Runs before the layout id is returned, so the shared head fragment is hidden while this
    	// screen's own title bar from setHeadView is used.
    	this.hiddenHeadFragment();
    	return R.layout.table_fragment;
    }
    @Override
    protected void findViews(View root)
    {
    	this.setHeadView(root);
    	// ctx is captured here and used by the adapter, dialogs and click handlers, so it is only
    	// valid after findViews has run.
    	ctx = this.getActivity();
    	lv = (ListView) root.findViewById(R.id.content_lv);
    	lv.setOnItemClickListener(this);
    	lv.setOnItemLongClickListener(this);
    }
    @Override
    public void setHeadView(View root)
    {
    	super.findHeadViews(root);
    	super.setTilte(this.getString(R.string.titles_table));
    	leftIv.setVisibility(View.VISIBLE);
    	// The left icon acts as a back button, leaving this fragment through viewToBack.
    	leftIv.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v)
        	{
        		NBSEventTraceEngine.onClickEventEnter(v, this);
        		viewToBack();
        		NBSEventTraceEngine.onClickEventExit();
        	}
    	});
    }
    @Override
    protected void initialized()
    {
    	mLoginId = OaApplication.getInstance().spLogin.getString("lastuser", "");
        OaApplication app = (OaApplication)this.getActivity().getApplication();
        strUserId = app.spLogin.getString("userId", null);
    	operator = app.getRequestOperator();
    	
    	// Reset on each initialization; only the URL push event below turns it off, so the list
    	// response does not open a second browser page on top of the one just launched.
    	loadPageIfSingleResult = true;
        Activity activity = this.getActivity();
        Intent it = activity.getIntent();
        // Only when the host activity was started from a notification; otherwise control falls
        // straight through to loadData.
        if(it != null && it.getBooleanExtra("isLauchedByNotification", false)){
            int dispatId = it.getIntExtra("dispatch_id", -1);
            // A missing id returns here before loadData, so in this case the report list is not
            // requested at all.
            if(dispatId == -1){
                LogUtil.e(TAG,"dispatchId is error");
                return;
            }else {
                PushManager dispatMgr = PushManager.getInstance();
                LinkedList<PushEvent> arrEvent = dispatMgr.getDispatchQueue(dispatId);
                if( arrEvent != null){
                    // poll removes the head event, so each event in the dispatch queue is handled
                    // at most once.
                    PushEvent event = arrEvent.poll();
                    if(event != null){
                        // Event type picks the target: 1 starts the event's activity class with
                        // the dispatch id, 2 builds its fragment class reflectively and swaps it
                        // in, 0 opens its URL in BrowserActivity.
                        if(event.getType() == 1){
                            Intent target = new Intent(activity, event.getTarget());
                            target.putExtra("dispatch_id", dispatId);
                            this.startActivity(target);
                        }else if(event.getType()  == 2){
                            Class<?> fragmentClz = event.getTarget();
                            Fragment fragment = null;
                            try{
                                // newInstance needs a public no-argument constructor; on failure
                                // the exception is printed and fragment stays null, so nothing is
                                // replaced.
                                fragment = (Fragment)fragmentClz.newInstance();
                            }catch(Fragment.InstantiationException e){
                                e.printStackTrace();
                            }catch(IllegalAccessException e){
                                e.printStackTrace();
                            }catch(java.lang.InstantiationException e){
                                e.printStackTrace();
                            }
                            if(fragment != null)
                                this.replaceView(fragment);
                        }else if(event.getType() == 0){
                            String url = event.getUrl();
                        	Intent oaBrowserIntent = new Intent(activity, BrowserActivity.class);
                            oaBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            oaBrowserIntent.putExtra("url", url);
                            ReportFragment.this.startActivity(oaBrowserIntent);
                            loadPageIfSingleResult = false;
                        } 
                    }
                }
            }
        }

        this.loadData();
    }
    /**
     * 获得主页表格展示信息列表
     */
	private void loadData()
	{
		// The loading indicator shown here is dismissed only by onResponse or onErrorResponse.
		loading.show();
        this.requestReport();
        
	}
	
	private void requestReport(){
		OaRequestParams params=new OaRequestParams(this.getActivity());
    	params.addParam("employeeid", strUserId);
    	params.addParam("containercode", "REPORT");
    	params.addParam("signature", Const.getSignature());
        // The same parameters go both into the GET query string and into the request object, e.g.
        // "employeeid=…&containercode=REPORT&signature=…".
        String url=OARequestConst.OfficeService.SERVICE_LIST_URL+"?"+params.getStringParams();
        System.out.println("----------ReportFragment>>>>>>>>>"+OARequestConst.OfficeService.SERVICE_LIST_URL);
        // This fragment is both the success and error listener, so results return to onResponse
        // and onErrorResponse.
        OaRequest<ContainnerResultBean> request=new OaRequest<ContainnerResultBean>(Request.Method.GET, params,url, this,this,ContainnerResultBean.class, this.getActivity());
    	operator.request(request,true,false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("<ReportFragment<<<<<", "onResume");
	}
	
	@Override
    protected AbsRequest<?> initNetData()
    {
    	// Returns null because this screen issues its request itself through requestReport.
    	return null;
    }
	
	@Override
	public void onErrorResponse(VolleyError error) {
		loading.dismiss();
		NotifyUtil.getInstance(this.getActivity()).showToast(R.string.tips_load_time_out);
	}
	@Override
	public void onResponse(ContainnerResultBean lb) {
		loading.dismiss();
        // With exactly one app and auto-load still allowed, that app's URL opens at once in
        // BrowserActivity; the list is still filled below, so going back shows it.
        if( lb != null && lb.getData() != null && lb.getData().size() == 1 && loadPageIfSingleResult)
        {
        	Intent intent_zd=new Intent(this.getActivity(),BrowserActivity.class);
        	intent_zd.putExtra("url", lb.getData().get(0).getAppUrl());
	        intent_zd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        this.startActivity(intent_zd);
        }
		beanList = lb.getData();
		// An empty or missing list shows a blocking notice whose button also leaves this screen.
		if(beanList == null || beanList.size() == 0){
			showAlertDialog("您暂无访问权限，如有需要请联系IT服务热线，电话：010-55501234","我知道了");
		}else{
			// The adapter keeps the whole result bean, which dealReport later reads through
			// getBean.
			adapter = new ServiceListAdapter(ctx, lb, true,this);
			lv.setAdapter(adapter);
		}
	}
	public void showAlertDialog(String message,String sureText) {
		final Dialog dialog=new Dialog(ctx, R.style.InfoDialog);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		View contentView = LayoutInflater.from(ctx).inflate(R.layout.common_dialog_onekey, null);
		
		TextView tv_content=(TextView) contentView.findViewById(R.id.content);
		tv_content.setText(message);
		Button sure=(Button) contentView.findViewById(R.id.sure);
		sure.setText(sureText);
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dialog.dismiss();
				viewToBack();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		dialog.setContentView(contentView);
		// Not cancelable, so the back key cannot close it; the button alone closes it and also
		// calls viewToBack.
		dialog.setCancelable(false);
		dialog.show();
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		NBSEventTraceEngine.onItemClickEnter(v, pos, this);
		// Each row's tag is a ServiceListAdapter.Holder carrying the app type, URL, name, code and
		// item bean; without a holder the click does nothing but the trace calls.
		ServiceListAdapter.Holder myHolder = (ServiceListAdapter.Holder) v.getTag();
		if(myHolder != null){
			int type = myHolder.appType;
			String url = myHolder.appUrl;
			String serviceName = myHolder.serviceName;
			String appCode = myHolder.appcode;
			ContainnerItemBean itemBean = myHolder.itemBean;

			ContainnerActionManager actionManger = ContainnerActionManager.getInstance();

			switch (type) {
			case ContainnerItemBean.APP_TYPE_NATIVE :
				// For native apps the URL is an action string that ContainnerActionManager maps to
				// either a fragment pushed on the back stack or an activity intent.
				int target = actionManger.getActionTarget(url);
				if(target == ContainnerActionManager.ACTION_TARGET_FRAGMENT){
					Fragment fragment = actionManger.getFragmentFromAction(url, itemBean);
					if(fragment != null){
						this.replaceViewToStack(fragment);
					}
				}else if(target == ContainnerActionManager.ACTION_TARGET_ACTIVITY){
					Intent it = actionManger.getActivityIntentFromAction(ctx, url,itemBean);
					if(it != null)
						ctx.startActivity(it);
				}else{
					//error
					NotifyUtil.getInstance(ctx).showToast("未知的打开方式");
				}
				break;
			case ContainnerItemBean.APP_TYPE_WAP :
				// 旧的报纸链接加载会报路径错误，替换为杂志页面
				String locationUrl = url;
				// One specific legacy address is swapped for its replacement page; all other URLs
				// are passed through unchanged.
				if(url != null && url.trim().equals("https://www.portal.example/mobile/newspaper/?s=t")){
					locationUrl = "https://www.portal.example/magazine/mobile/";
				}
					
				Intent intent = new Intent(ctx,BrowserActivity.class);
				intent.putExtra("url", locationUrl);
				startActivity(intent);
				break;
			case ContainnerItemBean.APP_TYPE_APP :
				if( !TextUtils.isEmpty( url)){
					// The URL must be exactly two parts, "package&class", e.g. "com.a.b &
					// com.a.b.Main" gives package "com.a.b" and class "com.a.b.Main" after
					// trimming; any other shape is ignored.
					String[] msgs = url.split("&");
					if( msgs.length == 2 ){
						String pkg = msgs[0].trim();
						String cls = msgs[1].trim();
						AppUtil.startApp(ctx, itemBean.getServiceName(),itemBean.getDownloadUrl(), pkg, cls);
					}
				}
				break;
			case ContainnerItemBean.APP_TYPE_SYS_WAP :
				// The system view intent is sent only when AppUtil reports the action can be
				// handled, otherwise the click silently does nothing.
				boolean isOpen = AppUtil.isActionCanBeDealed(ctx,Intent.ACTION_VIEW);
				if( isOpen){
					Uri uri = Uri.parse(url);
					Intent sysWap = new Intent(Intent.ACTION_VIEW, uri);
					ctx.startActivity(sysWap);
				}
				break;
			}

			// A usage log entry under the report model is committed after every click that has a
			// holder, whatever the type and whether anything opened.
			SystemLog.addLog()
					.setModel("报表")
					.setService(serviceName)
					.setActionUrl(url)
					.setAppCode(appCode)
					.setUserId(strUserId)
					.commit(this.getActivity());
		}
		NBSEventTraceEngine.onItemClickExit();
	}
    /**
     * 长按操作
     * 1、置顶应用
     * 2、取消置顶
     */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Returns true to consume the long press, so a normal click is not also fired for it.
		dealReport(position);
		return true;
	}
	private void dealReport(final int position){
		if(this.getActivity() == null || this.getActivity().isFinishing()){
			return ;
		}
		ContainnerResultBean resultBean = adapter.getBean();
		final ArrayList<ContainnerItemBean> containnerList = resultBean.getData();
		// With fewer than two apps there is nothing to reorder, so pinning is skipped.
		if(containnerList == null || containnerList.size() == 0 || containnerList.size() == 1){
			return ;
		}
		
		// The position indexes the adapter's current list, the same list passed on to the dialog
		// callbacks. The comma padding makes "A" match in "A,B" as ",A," but not inside ",AB,".
		ContainnerItemBean itemBean =  containnerList.get(position);
		// Pinned app codes are stored per login as one comma-separated string under
		// "report_app_top" plus the login id. Membership is tested by exact match against one of
		// the comma-separated entries.
		String servieAppCode = OaApplication.getInstance().spOAReport.getString("report_app_top"+mLoginId, "");
		//如果已经为top应用则需要删除，否则则需要加入
		if((","+servieAppCode+",").indexOf(","+itemBean.getAppcode()+",") != -1){ //已经置顶应用
			// Both branches only show a confirmation dialog; the stored string changes only when
			// the user confirms.
			removetopServiceApp(position,containnerList);

		}else{ //普通应用
			dealServiceAppToTop(position,containnerList);
		}
	}
	private void removetopServiceApp(final int position,final ArrayList<ContainnerItemBean> containnerList){

		chooseDialog(String.format(this.getString(R.string.list_reset_order), this.getString(R.string.report_title)), new BaseDialog.BaseDialogClickListener.OnActiconListener(){

			@Override
			public void onClick() {

				boolean isFlag = true;
				StringBuffer sbf = new StringBuffer();
				
				ContainnerItemBean itemBean = containnerList.get(position);
				// Re-read inside the callback because the stored string may have changed while the
				// dialog was open.
				String servieAppCode = OaApplication.getInstance().spOAReport.getString("report_app_top"+mLoginId, "");
				if(!TextUtils.isEmpty(servieAppCode)){
					String[] array = servieAppCode.split(",");
					if(array != null && array.length > 0){
						// Rebuilds the string without the chosen code, e.g. "A,B,C" with B removed
						// gives "A,C"; isFlag stays true only when nothing was stored.
						for(int i = 0; i < array.length; i++){
							if( array[i].equals(itemBean.getAppcode())){ 
								isFlag = false;
							}else{
								sbf.append(array[i]);
								if( i != array.length -1){
									sbf.append(",");
								}
								isFlag = false;
							}
						}
					}
				}
				
				if(isFlag){ //还未有置顶应用
					dealServiceAppToTop(position, containnerList);
				}else{
					// commit writes synchronously before requestReport, so the fresh list is
					// requested after the new pin order is saved.
					OaApplication.getInstance().spOAReport.edit().putString("report_app_top"+mLoginId, sbf.toString()).commit();
					requestReport();
					Toast.makeText(ctx, "---", Toast.LENGTH_LONG).show();
				}
				
				NotifyUtil.getInstance(ReportFragment.this.getActivity()).dismissDialog();
			}});
	
	}
	private void dealServiceAppToTop(final int position,final ArrayList<ContainnerItemBean> containnerList){
		chooseDialog(String.format(this.getString(R.string.list_setup_to_top), this.getString(R.string.report_title)), new BaseDialog.BaseDialogClickListener.OnActiconListener(){

			@Override
			public void onClick() {
				if( adapter.getBean() != null ){
					String servieAppCode = OaApplication.getInstance().spOAReport.getString("report_app_top"+mLoginId, "");
					StringBuffer sbf = new StringBuffer();
					
					ContainnerItemBean itemBean = containnerList.get(position);
					if(itemBean != null ){
						// The new code is placed first, e.g. pinning C with "A,B" stored gives
						// "C,A,B", so the latest pin leads the string.
						sbf.append(itemBean.getAppcode());
						if(!TextUtils.isEmpty(servieAppCode)){
							sbf.append(",").append(servieAppCode);
						}
						OaApplication.getInstance().spOAReport.edit().putString("report_app_top"+mLoginId, sbf.toString()).commit();
						requestReport();
					}
				}
				
				NotifyUtil.getInstance(ReportFragment.this.getActivity()).dismissDialog();
			}});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event, not only back, leaves this screen and is reported as consumed.
		super.viewToBack();
		return true;
	}
	
	@Override
	public void onDestroyView()
	{
		if( this.getActivity() != null ){			
            // Assumes the host is an OfficeFragmentActivity; unregistering stops key events
            // reaching this fragment once its view is gone.
            OfficeFragmentActivity activity = (OfficeFragmentActivity)this.getActivity();
            activity.unRegistKeyListener();
		}
		super.onDestroyView();
	}
}
