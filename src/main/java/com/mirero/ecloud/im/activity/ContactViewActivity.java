/*
 * Shows one contact's profile screen and sends the user's taps to a controller. onCreate reads the
 * contact id from the launching intent or from saved state, binds the views, then hands the id to
 * IMEmployeeViewController. The controller fills the screen through the EmployeeScreen setters:
 * text fields, favorite state, avatar and visibility rules. Clicks on the avatar, the favorite
 * icon, the phone rows and the buttons call back into the controller, and onResume asks it to
 * reload the avatar. The controller is created in onCreate, so it exists before onResume and
 * onDestroy use it.
 */
package com.mirero.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.controller.IMEmployeeViewController;
import com.mirero.ecloud.model.RobotUser;
import com.mirero.ecloud.ui.EmployeeScreen;

public class ContactViewActivity extends BaseActivity implements
		EmployeeScreen, OnClickListener {
	public static final String TAG = "ContactViewActivity";
	private ImageView iv_contact_logo, iv_contact_sex, iv_add_contact,
			call_button, sms_button,calltel_button;
	private Button add_to_book,send_msg_button;
	private TextView tv_contact_name, tv_contact_position, tv_contact_dept,
			tv_contact_phone, tv_contact_code, tv_contact_tel, tv_contact_email,
			tv_contact_fax;
	private TextView tvHomeTel, tvEmeTel, tvAddress;
	private RelativeLayout phoneRl, mobileRl;
	private EditText nameEdit, phoneEdit;
	private LinearLayout bottomLayout;
	/**
	 * Mirrors the favorite icon state written by setFavorite; onClick passes it to
	 * controller.changeFavorite, so it must stay in step with the icon.
	 */
	private boolean isFavorite = false;
	private IMEmployeeViewController controller;
	/**
	 * Id of the contact being shown; saved in onSaveInstanceState so a recreated activity reloads
	 * the same contact, and compared against robot user ids in checkForRobot.
	 */
	private int contactid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact_view);
		// On first launch the id comes from the "userid" intent extra; after recreation it comes
		// from the "contactid" key written in onSaveInstanceState. A missing int key yields 0 from
		// Bundle.getInt.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			Bundle params = intent.getExtras();
			contactid = params.getInt("userid");
		} else {
			contactid = savedInstanceState.getInt("contactid");
		}
		// Views are bound before the controller starts, because the controller reports data
		// through the setters below, which use these fields.
		initView();
		controller = new IMEmployeeViewController(this);
		// Passes the inherited userid together with the id of the contact being viewed.
		controller.initialize(userid, contactid);
		controller.initData();
		// Runs after initView because it finds its views by id and rewrites labels on the bound
		// layout.
		checkForRobot();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("contactid", contactid);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.destroy();
	}

	private void initView() {
		initHeader();
		setTopTitle(R.string.dept_lable_view_contact);
		hiddenFunctionButton();
		iv_contact_logo = (ImageView) findViewById(R.id.iv_contact_logo);
		iv_contact_logo.setOnClickListener(this);
		iv_add_contact = (ImageView) findViewById(R.id.iv_contact_add);
		iv_add_contact.setOnClickListener(this);
		add_to_book = (Button) findViewById(R.id.add_to_book);
		add_to_book.setOnClickListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		call_button = (ImageView) findViewById(R.id.call_button);
		sms_button = (ImageView) findViewById(R.id.sms_button);
		tv_contact_name = (TextView) findViewById(R.id.tv_contact_name);
		iv_contact_sex = (ImageView) findViewById(R.id.iv_contact_sex);
		tv_contact_position = (TextView) findViewById(R.id.tv_contact_position);
		tvAddress = (TextView) findViewById(R.id.tv_contact_address);
		tv_contact_dept = (TextView) findViewById(R.id.tv_contact_dept);
		tv_contact_phone = (TextView) findViewById(R.id.tv_contact_phone);
		tv_contact_phone.setOnClickListener(this);
		tv_contact_code = (TextView) findViewById(R.id.tv_contact_code);
		tv_contact_tel = (TextView) findViewById(R.id.tv_contact_tel);
		tv_contact_tel.setOnClickListener(this);
		tv_contact_email = (TextView) findViewById(R.id.tv_contact_email);
		tv_contact_fax = (TextView) findViewById(R.id.tv_contact_fax);
		send_msg_button = (Button) findViewById(R.id.send_msg_button);
		tvHomeTel = (TextView) findViewById(R.id.tv_home_tel);
		tvEmeTel = (TextView) findViewById(R.id.tv_emeg_tel);
		calltel_button = (ImageView)findViewById(R.id.calltel_button);
		phoneRl = (RelativeLayout) findViewById(R.id.contact_phone_rl);
		mobileRl = (RelativeLayout) findViewById(R.id.contact_mobile_rl);
		phoneRl.setOnClickListener(this);
		mobileRl.setOnClickListener(this);
		send_msg_button.setOnClickListener(this);
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void setUserName(String username) {
		tv_contact_name.setText(username);
	}

	@Override
	public void setSex(int sexid) {
		iv_contact_sex.setBackgroundResource(sexid);
	}

	@Override
	public void setDept(String dept) {
		// Null or empty input clears the field instead of leaving earlier text in place.
		if(TextUtils.isEmpty(dept)) {
			tv_contact_dept.setText("");
		} else {
			tv_contact_dept.setText(dept);
		}
	}

	@Override
	public void setPosition(String position) {
		if(TextUtils.isEmpty(position)) {
			tv_contact_position.setText("");
		} else {			
			tv_contact_position.setText(position);
		}
	}

	@Override
	public void setPhone(String phone) {
		// The call and SMS icons show only when a mobile number exists; for example, setPhone("")
		// hides both icons and clears the text.
		if (TextUtils.isEmpty(phone)) {
			sms_button.setVisibility(View.GONE);
			call_button.setVisibility(View.GONE);
			tv_contact_phone.setText("");
		} else {
			sms_button.setVisibility(View.VISIBLE);
			call_button.setVisibility(View.VISIBLE);
			tv_contact_phone.setText(phone);
		}
	}

	@Override
	public void setEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			tv_contact_email.setText("");
		} else {
			tv_contact_email.setText(email);
		}
	}

	@Override
	public void setUserCode(String usercode) {
		if(TextUtils.isEmpty(usercode)) {
			tv_contact_code.setText("");
		} else {			
			tv_contact_code.setText(usercode);
		}
	}

	@Override
	public void setTel(String tel) {
		// Same rule as setPhone, but for the single office-call icon.
		if (TextUtils.isEmpty(tel)) {
			calltel_button.setVisibility(View.GONE);
			tv_contact_tel.setText("");
		} else {
			calltel_button.setVisibility(View.VISIBLE);
			tv_contact_tel.setText(tel);
		}
	}

	@Override
	public void hiddenButton() {
		 // Hides the bottom action bar, the send button and the favorite icon together.
		 bottomLayout.setVisibility(View.GONE);
		 send_msg_button.setVisibility(View.GONE);
		 iv_add_contact.setVisibility(View.GONE);
	}

	@Override
	public void setSign(String sign) {
		TextUtils.isEmpty(sign);
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		// Dispatches by view id; only the ids listed here trigger an action.
		if (viewid == R.id.iv_contact_logo) {
			controller.viewAlbum();
		} else if (viewid == R.id.iv_contact_add) {
			controller.changeFavorite(isFavorite);
		} else if (viewid == R.id.contact_phone_rl) {
			// Tapping the office-phone row does nothing while tv_contact_tel is empty, so
			// showHomeCall only runs after setTel has supplied a number.
			if ((tv_contact_tel.getText().toString() == null)
					|| "".equals(tv_contact_tel.getText().toString())) {
				return;
			}
			controller.showHomeCall();
		} else if (viewid == R.id.contact_mobile_rl) {
			// Same guard for the mobile row: showPhoneCall needs text in tv_contact_phone.
			if ((tv_contact_phone.getText().toString() == null)
					|| "".equals(tv_contact_phone.getText().toString())) {
				return;
			}
			controller.showPhoneCall();
		} else if (viewid == R.id.send_msg_button) {
			controller.sendMessage();
		}else if (viewid == R.id.add_to_book) {
			controller.addToBook();
		}
	}

	@Override
	public void setAlbum(Bitmap bitmap) {
		iv_contact_logo.setImageBitmap(bitmap);
	}

	@Override
	public void setAlbumRes(int resid) {
		iv_contact_logo.setImageResource(resid);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void hiddenUserInfo(int infoCode) {
		// The app decides from infoCode which rules apply. If data is hidden, every contact detail
		// field and the call and SMS icons are removed. A separate no-session check removes the
		// send-message button.
		if (app.isDataHidden(infoCode)) {
			tv_contact_code.setVisibility(View.GONE);
			tv_contact_tel.setVisibility(View.GONE);
			calltel_button.setVisibility(View.GONE);
			tv_contact_email.setVisibility(View.GONE);
			tv_contact_position.setVisibility(View.GONE);
			tv_contact_phone.setVisibility(View.GONE);
			tvHomeTel.setVisibility(View.GONE);
			tvEmeTel.setVisibility(View.GONE);
			call_button.setVisibility(View.GONE);
			sms_button.setVisibility(View.GONE);
		}
		app.isAllHidden(infoCode);
		if (app.isNoSession(infoCode)) {
			send_msg_button.setVisibility(View.GONE);
		}
	}

	private void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) ContactViewActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
	}

	@Override
	public void SetAddress(String address) {
		tvAddress.setText(address);
	}

	@Override
	public void setFavorite(boolean is) {
		// Picks the icon drawable for the new state and records it in isFavorite, so the next tap
		// sends the updated value.
		if (is) {
			iv_add_contact.setBackgroundResource(R.drawable.add_contacted);
			isFavorite = true;
		} else {
			iv_add_contact.setBackgroundResource(R.drawable.add_contact_no);
			isFavorite = false;
		}
		// Tells the app the frequent-contact list changed when the contact ends up not a favorite:
		// setFavorite(true) passes false, and setFavorite(false) passes true.
		app.SetIsFreqConChanged((isFavorite == false) ? true : false);
	}

	@Override
	public void changeFavorite(boolean isLiked) {
		// Both branches apply the new state; only the confirmation toast differs, showing the
		// added tip or the cancelled tip.
		if (isLiked) {
			setFavorite(isLiked);
			displayToastShort(getResources().getString(
					R.string.add_common_contacts_tip));
		} else {
			setFavorite(isLiked);
			displayToastShort(getResources().getString(
					R.string.cancel_common_contacts_tip));
		}
	}

	@Override
	public void setFax(String fax) {
		if(TextUtils.isEmpty(fax)) {
			tv_contact_fax.setText("");
		} else {
			tv_contact_fax.setText(fax);
		}
	}

	// 返回时刷新头像图片
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the avatar is requested on first display as
		// well as on each return.
		controller.setAlbum();
	}

	@Override
	public void checkForRobot() {
		// If the contact's id matches a robot in the app-wide list, the department and address
		// rows are hidden. The position label is renamed with the introduction label, and the
		// address text is copied into the position field. The break stops at the first match.
		for (RobotUser robot : ECloudApp.i().robotList) {
			if (contactid == robot.getUserId()) {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_dept);
				rl.setVisibility(View.GONE);

				RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl_address);
				rl1.setVisibility(View.GONE);

				TextView deptLabel = (TextView) findViewById(R.id.tv_postlabel);
				deptLabel.setText(getResources().getString(
						R.string.user_introduce_lable));

				TextView addressLabel = (TextView) findViewById(R.id.tv_contact_address);
				TextView deptLabel1 = (TextView) findViewById(R.id.tv_contact_position);
				// Copies whatever tv_contact_address holds at this moment, so the result depends
				// on whether SetAddress has already run.
				deptLabel1.setText(addressLabel.getText());
				break;
			}
		}
	}
}
