/*
 * Shows one user's profile and lets that user edit the phone, sex, signature, office, home and
 * emergency phone numbers, email and avatar. A UserEditController is built with this activity as
 * its UserEditScreen, and the screen setters further down fill the views. Each clickable row first
 * pre-fills a reusable EditText and then calls showDialog with an EDIT_* id. onCreateDialog builds
 * each dialog, and onPrepareDialog re-checks the current sex each time that dialog is shown. When
 * a dialog is confirmed, the matching TextView is updated and the value goes to the controller,
 * but only if it differs from the old one. A new avatar is picked from the gallery (request 1) or
 * taken with the camera (request 2); both are cropped (request 3), and the crop result is written
 * through FileHelper and passed to controller.updateAlbum.
 */
package com.mirero.ecloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.controller.UserEditController;
import com.mirero.ecloud.ui.UserEditScreen;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;

/**
 * 个人信息Activity
 */
public class UserInfoActivity extends BaseActivity implements UserEditScreen,
		View.OnClickListener
{
	
	/**
	 * Returned by getTAG.
	 */
	public static final String TAG = "UserInfoActivity" ;

	/**
	 * 上次修改签名的值
	 */
	private String sign = "";

	/**
	 * Old value for the office, home and emergency phone dialogs. onClick sets it from whichever
	 * row was tapped just before that dialog is shown, so it holds only the number of the
	 * last-opened dialog.
	 */
	private String tel = "";

	/**
	 * 头像
	 */
	private ImageView iv_user_logo;

	/**
	 * Comes from the saved state on recreation, otherwise from the login info. It is passed to
	 * initData and also names the stored avatar file.
	 */
	private int userid = 0;

	/**
	 * Index into sexSelect, set by setSex. onPrepareDialog uses it as the checked item.
	 */
	private int sex = 0;

	/**
	 * The confirm handlers read these views as the "old" value when comparing against the edited
	 * one.
	 */
	private TextView tv_user_sex, tv_user_phone, tv_user_email, tv_user_dept;
	private TextView tv_user_pos, tv_user_code, tv_user_tel, tv_sign,
			tv_nick, tv_hometel, tv_emegtel;

	/**
	 * The last cropped avatar bitmap; onDestroy recycles it.
	 */
	private Bitmap photo;

	/**
	 * Clickable rows, each routed through onClick by view id.
	 */
	private RelativeLayout phone_edit, sex_select, logo_edit, emegtel_edit,
			hometel_edit, tel_edit;

	/**
	 * Created in code once and used as dialog content; onClick refills them before every
	 * showDialog so they show the current value.
	 */
	private EditText phoneEdit, signEdit, telEdit, hometelEdit, emetelEdit,
			emailEdit;

	/**
	 * Positions matter: sexSelect is indexed by the sex number, and in album_select item 0 opens
	 * the gallery and item 1 the camera.
	 */
	private String[] sexSelect, album_select;

	/**
	 * 控制器
	 */
	private UserEditController controller;

	/**
	 * 手机号码
	 */
	private static final int EDIT_PHONE = 1;

	/**
	 * 性别
	 */
	private static final int EDIT_SEX = 2;

	/**
	 * 签名
	 */
	private static final int EDIT_SIGN = 3;
	/**
	 * 办公电话
	 */
	private static final int EDIT_TEL = 4;

	/**
	 * 家庭电话
	 */
	private static final int EDIT_HOMETEL = 5;

	/**
	 * 应急联系电话
	 */
	private static final int EDIT_EMETEL = 6;
	
	/**
	 * EMAIL
	 */
	private static final int EDIT_EMAIL = 14;
	
	/**
	 * 相册列表
	 */
	private static final int EDIT_ALBUM = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		// On recreation the saved id is kept, so the same user is shown again instead of the login
		// user.
		if (savedInstanceState != null)
		{
			userid = savedInstanceState.getInt("userid");
		}
		else
		{
			userid = ECloudApp.i().getLoginInfo().getUserid();
		}
		// The controller must exist before init(), because init() ends by calling
		// controller.initData.
		controller = new UserEditController(this,this);
		controller.initialize();
		init();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreate.
		outState.putInt("userid", userid);
	}

	private void init()
	{
		initHeader();
		setTopTitle(R.string.main_label_userinfo);
		hiddenFunctionButton();
		// The order of this array must match the sex indices passed to setSex and
		// controller.setSex.
		sexSelect = getResources().getStringArray(R.array.arrays_userinfo_sex);
		album_select = getResources().getStringArray(
				R.array.arrays_userinfo_album);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_user_email = (TextView) findViewById(R.id.tv_user_email);
		tv_user_pos = (TextView) findViewById(R.id.tv_user_pos);
		tv_user_dept = (TextView) findViewById(R.id.tv_user_dept);
		tv_user_code = (TextView) findViewById(R.id.tv_user_code);
		tv_user_tel = (TextView) findViewById(R.id.tv_user_tel);
		tv_hometel = (TextView) findViewById(R.id.tv_home_tel);
		tv_emegtel = (TextView) findViewById(R.id.tv_emeg_tel);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_sign.setOnClickListener(this);
		phoneEdit = new EditText(this);
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneEdit.setSingleLine(true);
		// Mobile and emergency numbers are limited to 11 characters; office and home numbers below
		// allow 20, and email 32.
		phoneEdit.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(11) });
		signEdit = new EditText(this);
		signEdit.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(50) });
		// Only warns after each edit and does not truncate. The 50-character filter counts chars,
		// but this check counts the bytes of getBytes(), which uses the platform default charset
		// (UTF-8 on Android). For example, 15 CJK characters are 45 bytes and pass, while 16 are
		// 48 bytes and warn.
		signEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String tmpSig = arg0.toString();
				if (tmpSig.getBytes().length > 45) {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(
									R.string.sign_length_warning),
							Toast.LENGTH_SHORT).show();
					
				}
			}
		});

		hometelEdit = new EditText(this);
		hometelEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		hometelEdit.setSingleLine(true);
		hometelEdit.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(20) });

		emetelEdit = new EditText(this);
		emetelEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		emetelEdit.setSingleLine(true);
		emetelEdit.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(11) });

		telEdit = new EditText(this);
		telEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		telEdit.setSingleLine(true);
		telEdit.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(20) });

		emailEdit = new EditText(this);
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		emailEdit.setSingleLine(true);
		emailEdit.setFilters(new InputFilter[]
		{ new InputFilter.LengthFilter(32) });

		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);

		iv_user_logo = (ImageView) findViewById(R.id.iv_user_logo);
		iv_user_logo.setOnClickListener(this);

		sex_select = (RelativeLayout) findViewById(R.id.user_sex_select_layout);
		sex_select.setOnClickListener(this);

		phone_edit = (RelativeLayout) findViewById(R.id.user_phone_edit_layout);
		phone_edit.setOnClickListener(this);

		logo_edit = (RelativeLayout) findViewById(R.id.user_logo_edit_div);
		logo_edit.setOnClickListener(this);

		emegtel_edit = (RelativeLayout) findViewById(R.id.emegtel_layout);
		emegtel_edit.setOnClickListener(this);

		hometel_edit = (RelativeLayout) findViewById(R.id.hometel_layout);
		hometel_edit.setOnClickListener(this);

		tel_edit = (RelativeLayout) findViewById(R.id.tel_layout);
		tel_edit.setOnClickListener(this);

		// Called last, after every view field is assigned, so setters called during loading have
		// their views.
		controller.initData(userid);
	}

	/**
	 * 显示对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Stays null for an unknown id.
		Dialog dialog = null;
		switch (id)
		{
		// Source chooser for the avatar. Both items first check that the SD card is mounted and
		// has at least 2 of free space, in whatever unit FileHelper.getSDFreeSize returns;
		// otherwise only a toast is shown.
		case EDIT_ALBUM:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setTitle(getResources().getString(R.string.set_logo));
			builder.setItems(album_select,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialogInterface, int which) {
							if (which == 0) {
								if (FileHelper.isSDCardMounted() == false)
								{
									displayToastLong("SD卡未准备");
								}
								else if (FileHelper.getSDFreeSize()<2)
								{
									displayToastLong("SD卡空间不足");
								}
								else
								{
									Intent intent = new Intent();
									intent.setType("image/*");
									intent
											.setAction(Intent.ACTION_GET_CONTENT);

									// Request code 1: the gallery's chosen Uri is handled in
									// onActivityResult.
									startActivityForResult(intent, 1);
								}
							} else if (which == 1) {
								if (FileHelper.isSDCardMounted() == false)
								{
									displayToastLong("SD卡未准备");
								}
								else if (FileHelper.getSDFreeSize()<2)
								{
									displayToastLong("SD卡空间不足");
								}
								else
								{
									// The camera writes the full image to this fixed file.
									// onActivityResult case 2 rebuilds the same path to find it,
									// so the two paths must stay identical.
									String imageFilePath =Environment
											.getExternalStorageDirectory()
											.getAbsolutePath() + "/mypicture.jpg";
									File imageFile = new File(
											imageFilePath);
									Uri imageFileUri = Uri
											.fromFile(imageFile);// 获取文件的Uri
									Intent i = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									i.putExtra(MediaStore.EXTRA_OUTPUT,
											imageFileUri);// 告诉相机拍摄完毕输出图片到指定的Uri
									// Request code 2.
									startActivityForResult(
											i, 2);
								}
							}

							// Reached for either item, including after a warning toast.
							dialogInterface.dismiss();
						}
					});
			builder
					.setNeutralButton(getResources().getString(R.string.cancel),
							null);
			dialog = builder.create();

			break;
		case EDIT_PHONE:
			builder = new AlertDialog.Builder(this);
			builder
					.setTitle(getResources().getString(R.string.set_phone));
			builder.setView(phoneEdit);
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int which) {

							dialogInterface.dismiss();
							hideSoftInput(phoneEdit);
							String newPhone = phoneEdit.getText().toString();
							String oldPhone = tv_user_phone.getText().toString();
							// Compared with the text now on screen; an unchanged number makes no
							// controller call.
							if (!newPhone.equals(oldPhone))
							{
                                tv_user_phone.setText(phoneEdit.getText().toString());
								controller.setPhone(newPhone);
							}
						}
					});
			builder
					.setNeutralButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									hideSoftInput(phoneEdit);
								}
							});
			dialog = builder.create();

			break;
		case EDIT_SEX:
			builder = new AlertDialog.Builder(this);
			builder
					.setTitle(getResources().getString(R.string.set_sex));
			// The initial check of 0 is replaced by onPrepareDialog with the stored sex before
			// every show.
			builder.setSingleChoiceItems(sexSelect, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialogInterface, int which) {

							dialogInterface.dismiss();
							String selectSex = sexSelect[which];
							String sex = tv_user_sex.getText().toString();
							// Compares labels, then sends the index: choosing the label already
							// shown does nothing, otherwise controller.setSex gets position which.
							if (!selectSex.equals(sex))
							{
                                tv_user_sex.setText(selectSex);
								controller.setSex(which);
							}
						}
					});
			builder
					.setNeutralButton(getResources().getString(R.string.cancel),
							null);
			dialog = builder.create();

			break;
		case EDIT_SIGN:
			builder = new AlertDialog.Builder(this);
			builder
					.setTitle(getResources().getString(R.string.set_sign));
			builder.setView(signEdit);
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int which) {
							String sign = signEdit.getText().toString();
							// Same 45-byte rule as the text watcher: an over-long signature only
							// shows the warning and is not saved.
							if (sign.getBytes().length > 45) {

								Toast.makeText(
										getApplicationContext(),
										getApplicationContext()
												.getResources()
												.getString(
														R.string.sign_length_warning),
										Toast.LENGTH_SHORT).show();
							} else {
								dialogInterface.dismiss();
								hideSoftInput(signEdit);
								String newsign = signEdit.getText().toString();
								String oldsigne = tv_sign.getText().toString();
								// Only a changed signature updates the view and the controller and
								// marks the result as RESULT_OK.
								if (!oldsigne.equals(newsign)) {
									tv_sign.setText(signEdit.getText()
											.toString());
									String t = signEdit.getText().toString();
									controller.setSign(newsign);
									setResult(RESULT_OK);
								}
								// A blank signature shows the edit_sign_lable placeholder instead
								// of empty text.
								if ("".equals(newsign.trim())) {
									tv_sign.setText(R.string.edit_sign_lable);
								}
							}
						}
					});
			builder
					.setNeutralButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									hideSoftInput(signEdit);
								}
							});
			dialog = builder.create();

			break;
		case EDIT_TEL:
			builder = new AlertDialog.Builder(this);
			builder
					.setTitle(getResources().getString(
							R.string.set_office_phone));
			builder.setView(telEdit);
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int which) {

							dialogInterface.dismiss();
							hideSoftInput(telEdit);
							String newtel = telEdit.getText().toString().trim();
							// tel was set from tv_user_tel in onClick; the trimmed input is
							// compared with it.
							if (!tel.equals(newtel))
							{
								tv_user_tel.setText(newtel);
								// The new office number goes to controller.setText.
								controller.setText(newtel);
							}
						}
					});
			builder
					.setNeutralButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									hideSoftInput(telEdit);
								}
							});
			dialog = builder.create();

			break;
		case EDIT_HOMETEL:
			builder = new AlertDialog.Builder(this);
			builder
					.setTitle(getResources().getString(
							R.string.set_home_phone));
			builder.setView(hometelEdit);
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int which) {

							dialogInterface.dismiss();
							hideSoftInput(hometelEdit);
							String newtel = hometelEdit.getText().toString()
									.trim();
							// Here tel holds the home number, because onClick filled it from
							// tv_hometel.
							if (!tel.equals(newtel))
							{
								tv_hometel.setText(newtel);
								controller.setHomeTel(newtel);
							}
						}
					});
			builder
					.setNeutralButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									hideSoftInput(hometelEdit);
								}
							});
			dialog = builder.create();

			break;
		case EDIT_EMETEL:
			builder = new AlertDialog.Builder(this);
			builder
					.setTitle(getResources().getString(
							R.string.set_sos_phone));
			builder.setView(emetelEdit);
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int which) {

							dialogInterface.dismiss();
							hideSoftInput(emetelEdit);
							String newtel = emetelEdit.getText().toString()
									.trim();
							// Here tel holds the emergency number, because onClick filled it from
							// tv_emegtel.
							if (!tel.equals(newtel))
							{
								tv_emegtel.setText(newtel);
								controller.setEmeTel(newtel);
							}
						}
					});
			builder
					.setNeutralButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									hideSoftInput(emetelEdit);
								}
							});
			dialog = builder.create();

			break;
			
			//设置邮箱
		case EDIT_EMAIL:
			builder = new AlertDialog.Builder(this);
			builder
					.setTitle(getResources().getString(
							R.string.set_email));
			builder.setView(emailEdit);
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int which) {

							dialogInterface.dismiss();
							hideSoftInput(emailEdit);
							String newEmail = emailEdit.getText().toString();
							String oldEmail = tv_user_email.getText().toString();
							if (!newEmail.equals(oldEmail))
							{
								tv_user_email.setText(newEmail);
								controller.setEmail(newEmail.trim());
							}
						}
					});
			builder
					.setNeutralButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									hideSoftInput(emailEdit);
								}
							});
			dialog = builder.create();

			break;
		default:
			break;
		}
		return dialog;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Unlike onCreateDialog, this runs on every show, so the sex list reflects the latest
		// setSex value.
		switch (id)
		{
		case EDIT_SEX:
			AlertDialog ad = (AlertDialog) dialog;
			// An index outside the list's range would not match any item.
			ad.getListView().setItemChecked(sex, true);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}

	}

	/**
	 * 处理相册选图、拍照和裁剪的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored, so the avatar stays as it is.
		if (resultCode == RESULT_OK)
		{
			Uri uri;
			switch (requestCode)
			{
			case 1:
				// Request 1: the gallery returns the chosen image as the intent's data Uri.
				uri = intent.getData();
				imageCrop(uri);
				break;
			case 2:
				// Request 2: EXTRA_OUTPUT was set, so the image is read back from the fixed file
				// and not from the result intent.
				uri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/mypicture.jpg"));
				imageCrop(uri);
				break;
			case 3:
				// Request 3: the crop was asked for with return-data, so the bitmap arrives under
				// the "data" extra. With no extras, nothing is saved.
				Bundle extras = intent.getExtras();
				if (extras != null)
				{
					photo = extras.getParcelable("data");
					// Stored under a name made from userid; the returned local path is handed to
					// the controller.
					String localAlbum = FileHelper.writeUserAlbum("" + userid, photo);
					controller.updateAlbum(localAlbum);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 返回事件
	 */
	@Override
	protected void back()
	{
		// RESULT_OK is set only when the controller reports an edit.
		if (controller.isEdit())
		{
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public Object getUiScreen()
	{
		// Gives the controller this activity as its screen.
		return this;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 */
	private void hideSoftInput(View view)
	{
		// Uses the edited view's window token; the dialog buttons call this so the keyboard does
		// not stay open after the dialog closes.
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view
				.getWindowToken(), 0);
	}

	/**
	 * 图片裁剪
	 * 
	 * @param picUri
	 */
	private void imageCrop(Uri picUri)
	{
		// Sends a crop intent with a 3:4 aspect ratio and a 240x320 output. For example, a
		// 1200x1600 crop scales down 5 times. The result comes back as request 3.
		try
		{
			// 启动gallery裁剪图片
			Intent intent = new Intent("com.android.camera.action.CROP");
			// 设置数据uri和类型为图片类型
			intent.setDataAndType(picUri, "image/*");
			// 显示View为可裁剪的
			intent.putExtra("crop", "true");
			// 裁剪的宽高的比例为3:4
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 4);
			// 输出图片的宽高为240x320
			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 320);
			// 裁剪之后的数据是通过Intent返回
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);
		}
		catch (ActivityNotFoundException e)
		{
			// With no activity that handles the crop action, only a message is printed and the
			// avatar is unchanged.
			System.out.println("不支持裁剪");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Set for every key before the default handling, so leaving with a hardware key reports
		// RESULT_OK whatever controller.isEdit() says.
		setResult(RESULT_OK);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setAlbum(final Bitmap drawable)
	{
		// Posted to the UI thread, so callers on other threads can update the image.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				iv_user_logo.setImageBitmap(drawable);
				
			}
		});

	}

	@Override
	public void setUserName(String username)
	{
		tv_nick.setText(username);
	}

	@Override
	public void setSex(final int sex)
	{
		// Stored for onPrepareDialog. An index outside sexSelect throws
		// ArrayIndexOutOfBoundsException at the next line.
		this.sex = sex;
		// A local copy of the same resource array; it shadows the field.
		String[] sexSelect = getResources().getStringArray(R.array.arrays_userinfo_sex);
		tv_user_sex.setText(sexSelect[sex]);

	}
	

	@Override
	public void setPhone(String phone)
	{
		tv_user_phone.setText(phone);
	}
	
	@Override
	public void setEmail(String email)
	{
		tv_user_email.setText(email);
	}

	@Override
	public void setDept(String deptname)
	{
		tv_user_dept.setText(deptname);
	}

	@Override
	public void setPosition(String position)
	{
		tv_user_pos.setText(position);
	}

	@Override
	public void setUserCode(String usercode)
	{
		tv_user_code.setText(usercode);
	}

	@Override
	public void setTel(String tel)
	{
		tv_user_tel.setText(tel);
	}

	@Override
	public void setSign(String sign)
	{
		// A null or blank signature is ignored, so the view keeps the placeholder and the field
		// keeps its previous value. Otherwise the view shows the trimmed text and the field keeps
		// the raw text, which onClick trims before editing.
		if (sign != null && !"".equals(sign.trim()))
		{
			tv_sign.setText(sign.trim());
			this.sign = sign;
		}
	}

	@Override
	public void setHomeTel(String hometel)
	{
		tv_hometel.setText(hometel);
	}

	@Override
	public void setEmeTel(String emetel)
	{
		tv_emegtel.setText(emetel);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The bitmap is freed only if a crop result arrived.
		if (photo!=null)
		{
			photo.recycle();
		}
		// The controller is released and cleared last.
		controller.destroy();
		controller = null;
	}

	/**
	 * 响应各个点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if (viewid == R.id.iv_user_logo) {
			// Tapping the image itself asks the controller to view the avatar; the surrounding row
			// opens the source chooser instead.
			controller.viewAlbum();
		} else if (viewid == R.id.user_sex_select_layout) {
			showDialog(EDIT_SEX);
		} else if (viewid == R.id.user_phone_edit_layout) {
			// Each branch pre-fills the editor from the displayed value and puts the cursor at its
			// end, because the dialog views are reused between shows.
			phoneEdit.setText(tv_user_phone.getText());
			phoneEdit.setSelection(phoneEdit.length());
			showDialog(EDIT_PHONE);
		} else if (viewid == R.id.user_logo_edit_div) {
			showDialog(EDIT_ALBUM);
		} else if (viewid == R.id.tv_sign) {
			// Pre-filled from the field set by setSign, not from tv_sign, so the placeholder text
			// never reaches the editor.
			signEdit.setText(sign.trim());
			signEdit.setSelection(sign.trim().length());
			showDialog(EDIT_SIGN);
		} else if (viewid == R.id.tel_layout) {
			// Recorded before showing the dialog; the confirm handler compares the input with it.
			tel = tv_user_tel.getText().toString().trim();
			telEdit.setText(tel);
			telEdit.setSelection(tel.trim().length());
			showDialog(EDIT_TEL);
		} else if (viewid == R.id.hometel_layout) {
			tel = tv_hometel.getText().toString().trim();
			hometelEdit.setText(tel);
			hometelEdit.setSelection(tel.trim().length());
			showDialog(EDIT_HOMETEL);
		} else if (viewid == R.id.emegtel_layout) {
			tel = tv_emegtel.getText().toString().trim();
			emetelEdit.setText(tel);
			emetelEdit.setSelection(tel.trim().length());
			showDialog(EDIT_EMETEL);
		}
	}

	public void email_edit(View view)
	{
		// Pre-fills from the displayed email and puts the cursor at its end, as in onClick.
		emailEdit.setText(tv_user_email.getText().toString());
		emailEdit.setSelection(emailEdit.length());
		showDialog(EDIT_EMAIL);
	}

	@Override
	public void setAlbumRes(int resid) {
		// Sets the avatar from a drawable resource instead of a bitmap.
		iv_user_logo.setImageResource(resid);
	}

	
	@Override
	protected String getTAG()
	{
		return TAG;
	}

}
