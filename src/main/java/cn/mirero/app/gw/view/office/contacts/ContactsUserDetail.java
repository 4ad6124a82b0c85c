/*
 * Shows one employee's contact details: on setup it posts the employee ID from the fragment
 * arguments to the contacts-detail endpoint, and onResponse fills the text views and loads the
 * photo. onResponse also enables the email, mobile and landline buttons only when their field has
 * a value. One shared ClickListener turns those buttons into system intents for mailing, dialing,
 * texting or inserting a contact. The intents read the text views rather than the JSON, so they
 * act on whatever onResponse last displayed. The mobile button opens a small dialog whose call and
 * SMS items are handled by the same listener, which closes the dialog afterwards.
 */
package cn.mirero.app.gw.view.office.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.DialogUtilsT;
import cn.mirero.app.gw.net.AbsRequest;
import cn.mirero.app.gw.net.JsonObjectStringRequest;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.view.framework.office.BaseNoBottomFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.util.NotifyUtil;
import cn.mirero.app.gw.view.util.UiHelper;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sarah.core.file.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 联系人详情
 */
public class ContactsUserDetail extends BaseNoBottomFragment implements Response.Listener<JSONObject>, Response.ErrorListener
{
	/**
	 * A single listener serves every button and both dialog items and dispatches on the view ID.
	 * It is created in initialized, before the request that later attaches it.
	 */
	private ClickListener clickListener;
	/** 地址 */
	private TextView contacts_detail_address;
	/**  传真 */
	private TextView contacts_detail_fax;
	/** 电话 */
	private TextView contacts_detail_telephone;
	/** 邮箱 */
	private TextView contacts_detail_email_text;
	/** 手机号码 */
	private TextView contacts_detail_phonenum_text;
	/** 姓名 */
	private TextView contacts_detail_name;
	/** 用户名 */
	private TextView contacts_detail_rtx;
	/** 职务 */
	private TextView contacts_detail_jobname;
	/** 分组名 */
	private TextView contacts_detail_groupname;
	/** 邮箱图标 */
	private Button contacts_detail_email_btn;
	/** 手机图标 */
	private Button contacts_detail_phonenum_btn;
	/** 座机图标 */
	private Button contacts_detail_tel_btn;
	/** 保存电话按钮 */
	private Button contacts_detail_save_btn;
	/** 聊天按钮 */
	private Button contacts_detail_chat_btn;
	/** 工号 */
	private String employeeID;
	/** 个人头像 */
	private ImageView contacts_detail_icon;
	/** 对话框 */
	private DialogUtilsT dialogUtilsT;
	/** 图片加载控制器 */
	private ImageLoader imageLoader;
	
	
	@Override
	protected void setTitleFragment(HeadFragment headFragment,View.OnClickListener listener) {
		// Sets the title bar's title to the contacts-detail string and passes the base class's
		// listener to it.
		headFragment.setTitle(headFragment.default_left_icon, R.string.titles_contacts_detail, 8, listener);
	}

	@Override
	protected int layoutId() {
		return R.layout.contacts_detail;
	}

	@Override
	protected void findViews(View rootView) {
		// Binds every view field the response handler writes. The chat button is not bound here.
		contacts_detail_address = (TextView) rootView.findViewById(R.id.contacts_detail_address);
		contacts_detail_fax = (TextView) rootView.findViewById(R.id.contacts_detail_fax);
		contacts_detail_telephone = (TextView) rootView.findViewById(R.id.contacts_detail_telephone);
		contacts_detail_email_text = (TextView) rootView.findViewById(R.id.contacts_detail_email_text);
		contacts_detail_phonenum_text = (TextView) rootView.findViewById(R.id.contacts_detail_phonenum_text);
		contacts_detail_name = (TextView) rootView.findViewById(R.id.contacts_detail_name);
		contacts_detail_rtx = (TextView) rootView.findViewById(R.id.contacts_detail_rtx);
		contacts_detail_jobname = (TextView) rootView.findViewById(R.id.contacts_detail_jobname);
		contacts_detail_groupname = (TextView) rootView.findViewById(R.id.contacts_detail_groupname);
		contacts_detail_email_btn = (Button) rootView.findViewById(R.id.contacts_detail_email_btn);
		contacts_detail_phonenum_btn = (Button) rootView.findViewById(R.id.contacts_detail_phonenum_btn);
		contacts_detail_tel_btn = (Button) rootView.findViewById(R.id.contacts_detail_tel_btn);
		contacts_detail_save_btn = (Button) rootView.findViewById(R.id.contacts_detail_save_btn);
		contacts_detail_icon = (ImageView) rootView.findViewById(R.id.contacts_detail_icon);
	}

	@Override
	protected void initialized() {
		// Takes the application-wide image loader, which loadingIcon uses later.
		imageLoader = ((OaApplication)getActivity().getApplication()).imageLoader;
		clickListener = new ClickListener();
		// Without an "employeeID" argument no request is sent and the views keep their layout
		// defaults.
		if(getArguments() != null && getArguments().containsKey("employeeID")){
			employeeID = getArguments().getString("employeeID");
			// The body is a form-encoded string such as "employeeId=123&<device key>=<android
			// value>", posted to the detail URL. This fragment is both the success and the error
			// callback.
			JsonObjectStringRequest jsonObjectStringRequest = new JsonObjectStringRequest(
					Method.POST,
					OARequestConst.OfficeContacts.CONTACTS_DETAIL_URL,
					new OaRequestParams("employeeId=" +employeeID+"&"+ OARequestConst.Common.KEY_DEVICE_TYPE+"="+OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID), this, this);
			// operator is inherited from the base fragment, which sends the request.
			operator.request(jsonObjectStringRequest);
		}
	}
	
	@Override
	protected AbsRequest<?> initNetData() {
		// Returns no request for the base class; the detail request is built in initialized
		// instead, because it depends on the arguments.
		return null;
	}


	@Override
	public void onErrorResponse(VolleyError error) {
		// Any network failure shows the same load-timeout toast and leaves the views unchanged.
		NotifyUtil.getInstance(getActivity()).showToast(
				R.string.tips_load_time_out);
	}

	@Override
	public void onResponse(JSONObject jsonObject) {
		// Skips all updates when the response arrives after the fragment has been detached.
		if(!isDetached()){
			if(jsonObject != null){
				JsonUtils jsonUtils = new JsonUtils();
				// Values come back in the order of the keys, so indices 0 to 9 map to name, user
				// name, job, organisation, email, mobile, office phone, fax, address and photo.
				// The mapping below relies on that order.
				List<String> data = jsonUtils.getValuesByKeys(jsonObject, "employeeName","userName","jobName",
						"orgName","officeEmail","mobile","officeTel","fax", "address", "photo");
				contacts_detail_name.setText(data.get(0));
				contacts_detail_rtx.setText(data.get(1));
				contacts_detail_jobname.setText(data.get(2));
				contacts_detail_groupname.setText(data.get(3));
				contacts_detail_email_text.setText(data.get(4));
				contacts_detail_phonenum_text.setText(data.get(5));
				contacts_detail_telephone.setText(data.get(6));
				contacts_detail_fax.setText(data.get(7));
				contacts_detail_address.setText(data.get(8));
				
				//头像加载
				String photo = data.get(9);
				// The photo value is used as a path prefix: for example, prefix "p/" and ID "123"
				// give "p/123.jpg".
				loadingIcon(photo + employeeID+".jpg");
				
				//邮箱为空，颜色变化，按钮失效
				if (data.get(4) == null || data.get(4).equals("")) {
					contacts_detail_email_btn.setClickable(false);
					// getResources needs the fragment to be attached to an activity, so the
					// background is swapped only while it is added.
					if (isAdded()) {
						contacts_detail_email_btn
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.contacts_button_selected));
					}
				}else{
					contacts_detail_email_btn.setOnClickListener(clickListener);
				}
				
				//移动电话为空，颜色变化，按钮失效
				if (data.get(5) == null || data.get(5).equals("")) {
					contacts_detail_phonenum_btn.setClickable(false);
					if (isAdded()) {
						contacts_detail_phonenum_btn
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.contacts_button_selected));
					}
				}else{
					contacts_detail_phonenum_btn.setOnClickListener(clickListener);
				}
				//座机电话为空，颜色变化，按钮失效
				if (data.get(6) == null || data.get(6).equals("")) {
					contacts_detail_tel_btn.setClickable(false);
					if (isAdded()) {
						contacts_detail_tel_btn
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.contacts_button_selected));
					}
				}else{
					contacts_detail_tel_btn.setOnClickListener(clickListener);
				}
					
				// Saving is always allowed, even when every field is empty.
				contacts_detail_save_btn.setOnClickListener(clickListener);
			}else {
				NotifyUtil.getInstance(getActivity()).showToast(R.string.tips_load_time_out);
			}

		}
	}
	
	/**
	 * 图片加载
	 */
	private void loadingIcon(String imagePath){
		// The placeholder shows while loading, for an empty path and on failure. Disk caching is
		// on and memory caching is off, and RGB_565 uses two bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_userplacehoider)
				.showImageForEmptyUri(R.drawable.icon_userplacehoider)
				.showImageOnFail(R.drawable.icon_userplacehoider)
				.cacheInMemory(false)
	        	.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// loadImage delivers a bitmap instead of binding to a view, so the crop and rounding below
		// run before the image is shown.
		imageLoader.loadImage(imagePath,options,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// For example, a 200x300 portrait photo becomes its top 200x200 square before the
				// corners are rounded.
				Bitmap cropedBitmap = cropBitmap(loadedImage);
				UiHelper.getInstance(getActivity());
				Bitmap roundCornerBitmap = UiHelper.getRoundedCornerBitmap(cropedBitmap);
				contacts_detail_icon.setImageBitmap(roundCornerBitmap);
			}
			
			/**
			 * 竖图裁剪为顶部的正方形
			 * @param loadedImage
			 */
			private Bitmap cropBitmap(Bitmap loadedImage) {
				Bitmap cropedBitmap = null;
				if(loadedImage != null){
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();
					// Only portrait images are cropped. A 300x200 landscape image is returned as
					// is, and a null input yields null.
					if(width < height){
						cropedBitmap = Bitmap.createBitmap(loadedImage,0,0, width, width);
					}else {
						cropedBitmap = loadedImage;
					}
				}
				return cropedBitmap;
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	

	/**
	 * 弹出拨号对话框
	 */
	private DialogUtilsT CallDialog() {

		// The dialog offers call and SMS. Both items use the shared listener, whose dialog cases
		// close the dialog kept in the field.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.contacts_detail_dialog, null);
		TextView call = (TextView) view.findViewById(R.id.contacts_detail_dialog_call);
		TextView sms = (TextView) view.findViewById(R.id.contacts_detail_dialog_sms);
		call.setOnClickListener(clickListener);
		sms.setOnClickListener(clickListener);
		
		DialogUtilsT dialogUtilsT = new DialogUtilsT();
		dialogUtilsT.displayDialogNone(getActivity(), view, Gravity.CENTER);
		return dialogUtilsT;
	}
	
	/**
	 * @param error_id
	 * @return
	 */
	public DisplayImageOptions getDisplayImageOptions(int error_id) {
		// Builds options with the given drawable as placeholder, memory and disk caching, an
		// exactly stretched scale and a 200-pixel rounded displayer.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(error_id)
				.showImageForEmptyUri(error_id)
				.showImageOnFail(error_id)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
		return options;
	}
	
	/**
	 * 监听
	 */
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			switch (view.getId()) {
			case R.id.contacts_detail_email_btn:// 发送邮件
				sendEmail();
				break;
			case R.id.contacts_detail_phonenum_btn:// 移动电话
				
				// The dialog is kept in a field so the call and SMS cases can dismiss it later.
				dialogUtilsT = CallDialog();
				
				break;
			case R.id.contacts_detail_tel_btn:// 固定电话
				// The landline is read from the displayed text, not from the response data.
				call(contacts_detail_telephone.getText().toString());
				break;
			case R.id.contacts_detail_save_btn:// 保存电话信息
				save();
				break;
			// This item and the SMS item below exist only in the dialog opened by the mobile
			// button.
			case R.id.contacts_detail_dialog_call:// 开始通讯
				call(contacts_detail_phonenum_text.getText().toString());
				dialogUtilsT.dismissDialog();
				break;
			case R.id.contacts_detail_dialog_sms:// 开始发送短信
				sms();
				dialogUtilsT.dismissDialog();
				break;
			default:
				break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
		/**
		 * 发送邮件
		 */
		private void sendEmail() {
			try {
				// ACTION_SENDTO with a mailto URI targets mail apps only. If no app can handle it,
				// the exception is caught and a toast is shown instead.
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:"
						+ contacts_detail_email_text.getText()));
				startActivity(data);
			} catch (Exception e) {
				Toast.makeText(getActivity(), "未找到系统邮件！", Toast.LENGTH_SHORT)
						.show();
			}
		}
		/**
		 * 打电话
		 */
		private void call(String phoneNum) {
			Intent intent = new Intent();
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNum));
			startActivity(intent);
		}
		/**
		 * 发送短信
		 */
		private void sms() {
			// The smsto scheme with ACTION_SENDTO opens a messaging app addressed to the displayed
			// mobile number.
			Uri smsToUri = Uri.parse("smsto:"
					+ contacts_detail_phonenum_text.getText());
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
					smsToUri);
			startActivity(mIntent);
		}
		/**
		 * 保存电话信息
		 */
		private void save() {
			// ACTION_INSERT opens the system's new-contact screen filled with the ContactsContract
			// extras below, so the user confirms before anything is saved.
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType("vnd.android.cursor.dir/person");
			intent.setType("vnd.android.cursor.dir/contact");
			intent.setType("vnd.android.cursor.dir/raw_contact");

			// 添加Name
			intent.putExtra(ContactsContract.Intents.Insert.NAME,
					contacts_detail_name.getText());
			// 添加Phone
			intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 2);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE,
					contacts_detail_phonenum_text.getText());
			// 添加email
			intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, 2);
			intent.putExtra(ContactsContract.Intents.Insert.EMAIL,
                    contacts_detail_email_text.getText());
			// 添加公司
			intent.putExtra(ContactsContract.Intents.Insert.COMPANY,
                    contacts_detail_groupname.getText());
			// 职位
			intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,
                    contacts_detail_jobname.getText());
			// The intent carries the displayed name, mobile number, email, group name as company,
			// and job title.
			startActivity(intent);
		}
		
	}
	
}
