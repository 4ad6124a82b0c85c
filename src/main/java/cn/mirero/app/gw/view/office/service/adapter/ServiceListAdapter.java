package cn.mirero.app.gw.view.office.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.containner.ContainnerResultBean;
import cn.mirero.app.gw.common.util.AssertUtil;
import cn.mirero.app.gw.view.framework.CommonAdapter;
import cn.mirero.app.gw.view.office.home.ReportFragment;
import cn.mirero.app.gw.view.office.service.ServiceHomeFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ServiceListAdapter extends CommonAdapter<ContainnerResultBean>{
	private static final String TAG = "ServiceListAdapter";
	private Context mContext ;
	public static class Holder{
		View spliteView;
		RelativeLayout itemView;
		ImageView icon;
		TextView title;
		TextView summary;
		View summaryContainner;
		public int appType;
		public String appUrl;
		TextView date;
		public String appcode;
		public String serviceName;
		public ContainnerResultBean.ContainnerItemBean itemBean;
		TextView count;
	}
	/** 日期格式化器 */
	private SimpleDateFormat formaterAm;
	private SimpleDateFormat formaterPm;
	/** 是否显示摘要 */
	private boolean showDetail;
	private OaApplication app;
	private ContainnerResultBean syncCountBean;
	private String lastUser;
	private Fragment mFragment;

	public ServiceListAdapter(Context context, ContainnerResultBean bean) {
		super(context, bean);
		mContext = context;
	}

	public ServiceListAdapter(Context context, ContainnerResultBean bean, Fragment mFragment) {
		this(context,bean,true,mFragment);
		this.mFragment = mFragment;
		mContext = context;
	}

	public ServiceListAdapter(Context context, ContainnerResultBean bean, boolean showDetail, Fragment mFragment) {
		super(context, bean);
		this.mFragment = mFragment;
		this.mContext = context;
		app = OaApplication.getInstance();

		formaterAm = new SimpleDateFormat("上午hh:mm", Locale.CHINA);
		formaterPm = new SimpleDateFormat("下午hh:mm", Locale.CHINA);
		this.showDetail = showDetail;
		lastUser = OaApplication.getInstance().spLogin.getString("lastuser", "");
	}

	@Override
	public int getCount() {
		return bean.getData() != null ? bean.getData().size() : 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.service_home_list_item, null);
			holder.spliteView = convertView.findViewById(R.id.v_splite_line);
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.rl_item_view);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			holder.summaryContainner = convertView.findViewById(R.id.summary_containner);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		AssertUtil.assertTrue(position < bean.getData().size());
        serviceToTop();
		ContainnerResultBean.ContainnerItemBean item = bean.getData().get(position);
		boolean isTop = item.isTop();
        if (Build.VERSION.SDK_INT >= 11) {
            if (isTop) {
                holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.common_item_top_bg));
                holder.spliteView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.common_item_bg));
                holder.spliteView.setVisibility(View.GONE);
            }
        }else {
            if (isTop) {
                holder.itemView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.common_item_top_bg));
                holder.spliteView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.common_item_bg));
                holder.spliteView.setVisibility(View.GONE);
            }
        }
		holder.appType = item.getAppType();
		holder.appUrl = item.getAppUrl();
		holder.serviceName = item.getServiceName();
		holder.appcode = item.getAppcode();
		String imageUrl = item.getIconurl();
		if(imageUrl != null && !imageUrl.equals("")){
			
			imageUrl = imageUrl.trim();
		}else{
			imageUrl = "";
		}
		holder.itemBean = item;
		
		String title;
		String summary;
		if(OaApplication.getInstance().getLocale() == 2){
			//英文
			title = item.getEnName();
			summary = item.getEnbriefIntro();
		}else{
			title = item.getServiceName();
			summary = item.getBriefIntro();
		}
		title = getFormatStr( 20, title);
		summary = getFormatStr( 30, summary);
		holder.title.setText(title);
		holder.summary.setText(summary);
		
		imageLoader.displayImage(imageUrl, holder.icon, mDisplayImageOptions);
		
		long lastMsgTime = item.getLastMsgTime();
		if (lastMsgTime > 0) {
			String dateStr;
			if (isAm(lastMsgTime)) {
				dateStr = formaterAm.format(new Date(lastMsgTime));
			} else {
				dateStr = formaterPm.format(new Date(lastMsgTime));
			}
			
			holder.date.setText(dateStr);
		}
		if(null != syncCountBean && null != syncCountBean.getData() && app.spService.getBoolean(item.getAppcode(), true)){
			for(ContainnerResultBean.ContainnerItemBean bean : syncCountBean.getData()){
				if(null != bean.getAppcode() && bean.getAppcode().equals(item.getAppcode())){
					String count = bean.getCount();
					if(null != count && TextUtils.isDigitsOnly(count)){
						int countNum = Integer.valueOf(count);
						if(countNum == 0){
							holder.count.setVisibility(View.GONE);
						}else if(countNum <= 99){
							holder.count.setText(String.valueOf(countNum));
							holder.count.setVisibility(View.VISIBLE);
						}else {
							holder.count.setText("99+");
							holder.count.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		return convertView;
	}
	private String getFormatStr(int length, String title) {
		if(title == null || title.equals("")){
			return "";
		}
		int count = 0;
		char[] nameCh = title.toCharArray(); 
		if(nameCh == null || nameCh.length <= 0){
			return "";
		}
		String titleStr = "";
		
		for(int i=0;i<nameCh.length; i++){
			char ch = nameCh[i];
			if(isChinese(ch)){
				count = count + 2;
			}else{
				count = count + 1;
			}
			
			if(count <= length){
				//拼接起来，并且再加一个字符，验证是否超出范围
				titleStr = titleStr + ch;
			}else{
				//结束加个省略号
				if(length == 30){
					titleStr = titleStr + "...";
			
				}
				//超出就不拼接
				break;
			}
		}
		return titleStr;
		
	}
	private boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
			return true;
		}
		return false;
	}

	private boolean isAm(long date) {
		Date now = new Date(date);
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(now);

		//判断是上午还是下午
		int ampm = calendar.get(Calendar.HOUR_OF_DAY);
		if (ampm < 12) {
			return true;
		}

		return false;
	}

	public void updateCount(ContainnerResultBean syncCountBean) {
		this.syncCountBean = syncCountBean;
		notifyDataSetChanged();
		
	}

    /**
     * 服务应用置顶
     */
    private void serviceToTop() {
        if (mFragment != null) {
            String servieAppCode = "";
            ArrayList<ContainnerResultBean.ContainnerItemBean> serviceTopList = new ArrayList<ContainnerResultBean.ContainnerItemBean>();
            ArrayList<ContainnerResultBean.ContainnerItemBean> serviceList = new ArrayList<ContainnerResultBean.ContainnerItemBean>();

            if (mFragment instanceof ServiceHomeFragment) {
                servieAppCode = OaApplication.getInstance().spOAService.getString("service_app_top" + lastUser, "");
            } else if (mFragment instanceof ReportFragment) {
                servieAppCode = OaApplication.getInstance().spOAReport.getString("report_app_top" + lastUser, "");
            }

            if (!TextUtils.isEmpty(servieAppCode) && bean.getData() != null && bean.getData().size() > 0) {
                ArrayList<ContainnerResultBean.ContainnerItemBean> list = bean.getData();
                String[] serviceArray = servieAppCode.split(",");
                for (int j = 0; j < serviceArray.length; j++) {
                    String appCode = serviceArray[j];
                    if (!TextUtils.isEmpty(appCode)) {
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                ContainnerResultBean.ContainnerItemBean itemBean = list.get(i);
                                if (appCode.equals(itemBean.getAppcode())) {
                                    itemBean.setTop(true);
                                    serviceTopList.add(itemBean);
                                    list.remove(i);
                                }
                            }
                        }
                    }
                }
                serviceList.addAll(list);
                if (serviceTopList != null && serviceTopList.size() > 0) {
                    bean.setData(serviceTopList);
                }
                if (serviceList != null && serviceList.size() > 0) {
                    bean.append(serviceList);
                }
            }
        }
    }
}
