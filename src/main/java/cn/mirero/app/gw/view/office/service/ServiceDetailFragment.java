/*
 * Shows the details of one service (name, intro and icon) and a checkbox that stores, per service
 * id, whether messages from that service are received. The setters only fill fields, and
 * initialized reads those fields, so the setters are expected to run before initialized. The
 * checkbox state is read from and written to app.spService, keyed by the service id. Any key
 * press, and either handled click id, leaves the view through viewToBack.
 */
package cn.mirero.app.gw.view.office.service;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.BaseNoBottomFragment;
import cn.mirero.app.gw.view.office.share.ShareSelectorActivity;
import cn.mirero.app.gw.view.util.ToastUtil;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ServiceDetailFragment extends BaseNoBottomFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView tvTitle;
	private ImageView ivIcon;
	private TextView tvDetail;

	private String strServiceName;
	private String strServiceIntro;
	private String strIconUrl;
	private String strServiceId;
	private CheckBox cbReceiveMsg;
	private OaApplication app;

	public void setServiceName(String name) {
		this.strServiceName = name;
	}

	public void setServiceIntro(String intro) {
		this.strServiceIntro = intro;
	}

	public void setIconUrl(String iconUrl) {
		this.strIconUrl = iconUrl;
	}

	public void setServiceId(String id) {
		this.strServiceId = id;
	}

	@Override
	protected int layoutId() {
		// The head fragment is hidden as a side effect of supplying the layout id.
		this.hiddenHeadFragment();
		return R.layout.fragment_service_detail;
	}

	@Override
	protected void findViews(View view) {
		setHeadView(view);
		tvTitle = (TextView) view.findViewById(R.id.title);
		tvDetail = (TextView) view.findViewById(R.id.brief_content);
		ivIcon = (ImageView) view.findViewById(R.id.icon);
		cbReceiveMsg = (CheckBox) view.findViewById(R.id.receive_msg_switch);
		// Per onClick, this button only goes back, the same as the head back arrow.
		view.findViewById(R.id.go_to_service).setOnClickListener(this);
	}

	@Override
	protected void initialized() {

		app = OaApplication.getInstance();

		setHeadTitle(strServiceName);
		this.tvTitle.setText(strServiceName);
		// A null or empty intro shows a placeholder string instead.
		if (TextUtils.isEmpty(strServiceIntro)) {
			this.tvDetail.setText(R.string.service_no_description);
		} else {
			this.tvDetail.setText(strServiceIntro);
		}
		
		// With a null id the checkbox keeps its layout default. A service with no stored value
		// reads as true, so it shows as receiving.
		if(this.strServiceId != null){
			cbReceiveMsg
			.setChecked(app.spService.getBoolean(this.strServiceId, true));
		}

		// The listener is attached only after the stored state is restored, so the restore does
		// not toast or write.
		cbReceiveMsg.setOnCheckedChangeListener(this);

		ImageLoader imageLoader = ((OaApplication) getActivity()
				.getApplication()).imageLoader;

		// One error drawable is used while loading, for an empty URL and on failure. RGB_565 uses
		// 2 bytes per pixel with no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.tabinfo_error)
				.showImageForEmptyUri(R.drawable.tabinfo_error)
				.showImageOnFail(R.drawable.tabinfo_error)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(strIconUrl, this.ivIcon, options);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.head_back_iv:
		case R.id.go_to_service:
			viewToBack();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Opens the share selector with the service name and intro.
	 */
	private void shareServiceContent() {
		startActivity(ShareSelectorActivity.buildIntent(getActivity(),
				strServiceName, strServiceIntro));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ToastUtil.showToastCenter(getActivity(),
				R.string.service_setting_success);
		// commit writes the new value synchronously under the service id.
		app.spService.edit().putBoolean(this.strServiceId, isChecked).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed (returns true) and navigates back, whatever its keyCode.
		ServiceDetailFragment.super.viewToBack();
		return true;
	}
}
