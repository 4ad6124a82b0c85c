package cn.mirero.app.gw.view.framework.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.widget.RemindRadioButton;

/**
 * 办公首页底部的五个页签(首页、万信、通讯录、服务、我的)。点击页签时调用宿主 activity 的
 * BottomSelect.setSelectItem(页签 id)；收到 IM 未读数广播时在万信页签上显示/隐藏红点，
 * 服务页签的红点由服务页设置。
 */
public class BottomFragment extends Fragment implements View.OnClickListener {

	/** 宿主 activity 实现，切换显示的页面 */
	public interface BottomSelect {
		public void setSelectItem(int index);

		public void setSelectItem(int index, Fragment fragment);
	}

	public RemindRadioButton home_rdb;
	public RemindRadioButton home_chatdb;
	public RemindRadioButton contacts_rdb;
	public RemindRadioButton service_rdb;
	public RemindRadioButton oneself_rdb;

	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (home_chatdb == null) {
				return;
			}
			int unReadCount = intent.getIntExtra(Const.IM_UNREAD_COUNT, 0);
			if (unReadCount > 0) {
				home_chatdb.showRedSign();
			} else {
				home_chatdb.hiddenRedSign();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().registerReceiver(unreadReceiver,
				new IntentFilter("com.mirero.ecloud.im.unread"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_bottom, container, false);
		home_rdb = (RemindRadioButton) root.findViewById(R.id.bottom_tab_home);
		home_chatdb = (RemindRadioButton) root.findViewById(R.id.bottom_tab_chat);
		contacts_rdb = (RemindRadioButton) root.findViewById(R.id.bottom_tab_contacts);
		service_rdb = (RemindRadioButton) root.findViewById(R.id.bottom_tab_service);
		oneself_rdb = (RemindRadioButton) root.findViewById(R.id.bottom_tab_oneself);
		home_rdb.setOnClickListener(this);
		home_chatdb.setOnClickListener(this);
		contacts_rdb.setOnClickListener(this);
		service_rdb.setOnClickListener(this);
		oneself_rdb.setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		if (getActivity() instanceof BottomSelect) {
			((BottomSelect) getActivity()).setSelectItem(v.getId());
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(unreadReceiver);
		super.onDestroy();
	}
}
