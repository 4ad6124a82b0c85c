/*
 * Shows the signed-in user's profile tab and lets them replace their avatar. On setup it fills the
 * name, position and department labels from the global user model, asks the server for working
 * days, and asks the IM manager for the current portrait. A new avatar comes from the camera or
 * the gallery and goes through a 375×500 crop. The result is rounded, saved under external storage
 * and uploaded, and uiHandler then shows it. A broadcast receiver, registered once and removed in
 * onDestroyView, refreshes the portrait, user labels and menu texts when other components announce
 * changes.
 */
package cn.mirero.app.gw.view.office.oneself;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.common.util.DialogUtilsT;
import cn.mirero.app.gw.meeting.util.ToastUtils;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.office.self.UserBean;
import cn.mirero.app.gw.net.bean.office.self.UserNet;
import cn.mirero.app.gw.net.util.ServerUtil;
import cn.mirero.app.gw.view.framework.office.BaseTabBottomFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.framework.office.KeyDownListener;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.ProgressiveDialog;
import cn.mirero.app.gw.view.office.settings.SettingFragmentActivity;
import cn.mirero.app.gw.view.util.BitmapUtil;
import cn.mirero.app.gw.view.util.NotifyUtil;
import cn.mirero.app.gw.view.util.ToastUtil;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lint's fragment check is suppressed because the class has a constructor that takes an argument
 * as well as the empty one.
 */
@SuppressLint("ValidFragment")
public class OneselfHome extends BaseTabBottomFragment implements
	OnClickListener, KeyDownListener {

    /**
     * Option labels of the avatar chooser; showDialog inflates a new layout on each call and
     * reassigns them.
     */
    private TextView tvCancel, tvXiangce, tvPaizhao;
    private ProgressiveDialog loading;
    private LayoutInflater mLayoutInflater;
    private ImageView UserAvatar;
    private UserBean userBean;
    private Activity activity;
    private TextView userName, userPosition, userDepartment;
    private OaApplication app;
    /**
     * Camera output target set by goTakePhoto; onActivityResult reads it to start the crop after
     * the camera returns.
     */
    private File photoFile;
    private ImageButton mDetailView;
    private View view;
    private RelativeLayout mSignInView, mFileHelperView, mSetUpView;
    /**
     * sdcardPicPath is overwritten by several steps: first with the camera target path, then with
     * the path of the saved avatar file.
     */
    private String sdcardPicPath, userIdStr;
    /**
     * These two codes have the same values as TAKE_PHOTO_REQUEST_CODE and TAKE_ALBUM_REQUEST_CODE,
     * which are the names onActivityResult switches on.
     */
    public static final int INTENT_REQUEST_TAKE_PHOTO = 1;
    public static final int INTENT_REQUEST_CHECK_PIC = 2;
    /**
     * Holds the cropped bitmap, then its rounded copy; uiHandler shows it once the upload
     * finishes.
     */
    private Bitmap photo;
    private ImageLoader imageLoader;
    private TextView mWorkingDaysView;
    private TextView mServiceForWandaView;
    private TextView mTvFileHelperView;
    private TextView mTvOneselfSetupView;
    private RelativeLayout mServiceForView;
    /**
     * When true, initialized wipes the preferences file named after the user id.
     */
    private boolean clearPattern = false;
    /**
     * Keeps initBroadcastReciver from registering the receiver twice, since both initialized and
     * onResume call it.
     */
    private boolean receiverRegistered = false;

    /**
     * 6:8 and 375:500 are both 3:4, so the crop frame and the output size agree and the image is
     * not stretched.
     */
    public static final int PHOTO_ASPECT_X = 6;
    public static final int PHOTO_ASPECT_Y = 8;
    public static final int PHOTO_OUTPUT_X = 375;
    public static final int PHOTO_OUTPUT_Y = 500;

    public static final int TAKE_PHOTO_REQUEST_CODE = 1;
    public static final int TAKE_ALBUM_REQUEST_CODE = 2;

    /**
     * The framework re-creates fragments through this no-argument constructor; in that case
     * clearPattern keeps its default of false.
     */
    public OneselfHome() {
    }

    public OneselfHome(boolean clearPattern) {
	this.clearPattern = clearPattern;
    }

    @Override
    protected int layoutId() {
	super.hiddenHeadFragment();
	return R.layout.fragment_myself;
    }

    @Override
    protected void findViews(View rootView) {
	view = rootView;
	super.findHeadViews(rootView);// 标题栏
	mLayoutInflater = LayoutInflater.from(getActivity());
	loading = new ProgressiveDialog(view.getContext());
	// commitAllowingStateLoss lets the transaction go through even after the activity has saved
	// its state, instead of throwing.
	fragmentManager.beginTransaction().show(headFragment).commitAllowingStateLoss();
	UserAvatar = (ImageView) rootView.findViewById(R.id.self_icon);
	mDetailView = (ImageButton) rootView.findViewById(R.id.iv_go_detail);
	mServiceForWandaView = (TextView) rootView.findViewById(R.id.tv_service_for_wanda);
	mWorkingDaysView = (TextView) rootView.findViewById(R.id.tv_service_duration);
	mServiceForView = (RelativeLayout) rootView.findViewById(R.id.rl_service_for_wanda);
	userName = (TextView) rootView.findViewById(R.id.user_name);
	userPosition = (TextView) rootView.findViewById(R.id.user_position);
	userDepartment = (TextView) rootView.findViewById(R.id.user_department);
	mTvFileHelperView = (TextView) rootView.findViewById(R.id.tv_file_helper);
	mTvOneselfSetupView = (TextView) rootView.findViewById(R.id.tv_oneself_setup);
	mFileHelperView = (RelativeLayout) rootView.findViewById(R.id.rl_file_helper);
	mSetUpView = (RelativeLayout) rootView.findViewById(R.id.rl_setup);
	UserAvatar.setOnClickListener(this);
	mDetailView.setOnClickListener(this);
	mFileHelperView.setOnClickListener(this);
	mSetUpView.setOnClickListener(this);
	// Shared image loader whose caches are cleared when a new avatar arrives, so a stale image is
	// not served.
	imageLoader = OaApplication.getInstance().imageLoader;
	setMenuViews();
    }

    private void setMenuViews() {
	// Also called from the locale-changed broadcast, so these texts follow the new language
	// without rebuilding the view.
	super.setTilte(getString(R.string.titles_self));
	mServiceForWandaView.setText(R.string.oneself_service_for_wanda);
	mTvFileHelperView.setText(R.string.oneself_file_assistant);
	mTvOneselfSetupView.setText(R.string.oneself_setup);
    }

    @Override
    protected void initialized() {
	((OfficeFragmentActivity) getActivity()).registKeyListener(this);// 监听键盘事件
	activity = getActivity();
	app = (OaApplication) activity.getApplication();
	// The user id defaults to an empty string. It names the preferences file, the avatar files and
	// the portrait preference key.
	userIdStr = app.spLogin.getString("userId", "");
	if (!TextUtils.isEmpty(userIdStr)) {
	    initWorkingDays(true);
	}
	initUserView();
	// The preferences file named by the user id is emptied with commit, which writes synchronously
	// before setup continues.
	if (clearPattern) {
	    SharedPreferences spUser = view.getContext().getSharedPreferences(userIdStr, 0);
	    spUser.edit().clear().commit();
	}
	initBroadcastReciver();
	// The portrait is not returned here; the IM manager answers with a get-portrait broadcast that
	// the receiver handles.
	initPortrait();

    }

    private void initUserView() {
	// If there is no user info, the labels keep whatever the layout shows.
	UserBean user = OAGlobal.getInstance().mUserModel.getUserInfo();

	if (user != null) {
	    userName.setText(user.getName());
	    userPosition.setText(user.getPosition());
	    userDepartment.setText(user.getApartment());
	}
    }

    @Override
    public void onStop() {
	// The progress dialog is closed so it does not stay on screen after the fragment stops.
	if (loading != null && loading.isShowing()) {
	    loading.dismiss();
	}
	super.onStop();
    }

    @Override
    public void onResume() {
	super.onResume();
	// The receiver is registered again only when onDestroyView has cleared the flag; otherwise the
	// call returns at once.
	initBroadcastReciver();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// 头像
	case R.id.self_icon:
	    showDialog();
	    break;
	case R.id.iv_go_detail:
	    super.replaceViewToStack(new MemberDetailFragment());
	    break;
	case R.id.rl_file_helper:
	    OaApplication.getInstance().getIMmanager().launchFileHelper();
	    break;
	case R.id.rl_setup:
	    getActivity().startActivity(new Intent(getActivity(), SettingFragmentActivity.class));
	    break;
	default:
	    break;
	}
    }

    private void goTakePhoto() {
	try {
	    // The camera needs mounted external storage to write its output file, so the flow stops
	    // here with a toast if it is not mounted.
	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		ToastUtil.showToast(view.getContext(), "没有SD卡");
		return;
	    }
	    sdcardPicPath = Environment.getExternalStorageDirectory().getPath();
	    // For user id 42 the path becomes <external>/WandaOa/Photo/42.jpg; the name is fixed per
	    // user, so each shot overwrites the previous one.
	    sdcardPicPath = sdcardPicPath + "/WandaOa/Photo/" + userIdStr + ".jpg";
	    photoFile = new File(sdcardPicPath);
	    // The parent folders are created first so the camera app can write the file.
	    if (!photoFile.getParentFile().exists()) {
		photoFile.getParentFile().mkdirs();

	    }
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
	    // With EXTRA_OUTPUT the camera writes the image to photoFile, so the result branch crops
	    // that file rather than reading the returned intent.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
	    startActivityForResult(intent, INTENT_REQUEST_TAKE_PHOTO);
	} catch (Exception e) {
	    ToastUtil.showToast(view.getContext(), "拍照失败，请重试", Toast.LENGTH_SHORT).show();
	}
    }

    private void showDialog() {
	// A new layout is inflated on each call, so the option fields always point at the dialog
	// currently shown.
	View view = mLayoutInflater.inflate(R.layout.include_option, null);
	tvCancel = (TextView) view.findViewById(R.id.oa_more_cancel);
	tvXiangce = (TextView) view.findViewById(R.id.myself_xiangce);
	tvPaizhao = (TextView) view.findViewById(R.id.myself_paizhao);
	DialogUtilsT.getInstance().displayDialog(getActivity(), view, Gravity.BOTTOM);

	tvCancel.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		DialogUtilsT.getInstance().dismissDialog();
	    }
	});
	tvPaizhao.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		DialogUtilsT.getInstance().dismissDialog();
		goTakePhoto();
	    }
	});

	tvXiangce.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		DialogUtilsT.getInstance().dismissDialog();
		goPhotoPick();
	    }
	});

    }

    /**
     * Resolves a picked image Uri to a file path by reading the first row of its DATA column. If
     * the text of the Uri from index 10 on starts with the listed gallery package name, it returns
     * null without running a query.
     */
    public static String selectImage(Context context, Intent data) {
	String picturePath = null;
	Uri selectedImage = data.getData();
	if (null != selectedImage) {
	    String uriStr = selectedImage.toString();
	    String subStr = uriStr.substring(10, uriStr.length());
	    if (subStr.startsWith("com.sec.android.gallery3d")) {
		return picturePath;
	    }
	}
	String[] filePathColumn = { MediaStore.Images.Media.DATA };
	Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	cursor.moveToFirst();
	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	picturePath = cursor.getString(columnIndex);
	cursor.close();
	return picturePath;
    }

    private void goPhotoPick() {
	try {
	    // Gallery apps that honour the crop extras return the cropped bitmap under "data".
	    // Otherwise the result carries only a Uri, and onActivityResult starts its own crop.
	    Intent intent = new Intent(Intent.ACTION_PICK, null);
	    intent.setType("image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", PHOTO_ASPECT_X);
	    intent.putExtra("aspectY", PHOTO_ASPECT_Y);
	    intent.putExtra("outputX", PHOTO_OUTPUT_X);
	    intent.putExtra("outputY", PHOTO_OUTPUT_Y);
	    // return-data asks the picker to put the bitmap itself into the result extras instead of
	    // only a Uri.
	    intent.putExtra("return-data", true);
	    startActivityForResult(intent, TAKE_ALBUM_REQUEST_CODE);
	} catch (Exception e) {
	    ToastUtil.showToast(view.getContext(), "选取图片失败，请重新选择", Toast.LENGTH_SHORT).show();
	}
    }

    private void doCropPhoto(File file) {
	try {
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(Uri.fromFile(file), "image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", PHOTO_ASPECT_X);
	    intent.putExtra("aspectY", PHOTO_ASPECT_Y);
	    intent.putExtra("outputX", PHOTO_OUTPUT_X);
	    intent.putExtra("outputY", PHOTO_OUTPUT_Y);
	    intent.putExtra("return-data", true);
	    // The album code is used here too, so the cropped result lands in the branch that reads
	    // the "data" bitmap. Camera path: code 1, then crop, then code 2, then upload.
	    startActivityForResult(intent, TAKE_ALBUM_REQUEST_CODE);
	} catch (Exception e) {
	    ToastUtil.showToast(view.getContext(), "裁剪图片失败，请重新选择", Toast.LENGTH_SHORT).show();
	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A cancelled camera, gallery or crop returns here, before the loading dialog has been shown.
	if (resultCode != Activity.RESULT_OK) {
	    return;
	}

	switch (requestCode) {
	case TAKE_PHOTO_REQUEST_CODE:
	    doCropPhoto(photoFile);
	    break;
	case TAKE_ALBUM_REQUEST_CODE:
	    try {
		// The loading dialog is closed by the upload callbacks or by the catch block below.
		loading.setMessage(R.string.submitting);
		loading.show();
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
		photo = data.getParcelableExtra("data");

		if (photo != null) {

		    // The IM manager gets the unrounded bitmap; only the saved, uploaded and displayed
		    // copy is rounded.
		    OaApplication.getInstance().getIMmanager().setPortrait(photo);
		    photo = BitmapUtil.getRoundedCornerBitmap(photo);
		    saveBitmap();
		    // The path is rebuilt the same way as in saveBitmap. Because saveBitmap deletes the
		    // file when writing fails, a missing file means failure, and the throw sends it to the
		    // catch block.
		    sdcardPicPath = Environment.getExternalStorageDirectory().getPath();
		    sdcardPicPath = sdcardPicPath + "/" + userIdStr + ".jpg";
		    if (!new File(sdcardPicPath).exists()) {
			throw new IOException("avatar file not saved");
		    }
		    // After the upload starts, the return skips the Uri fallback below.
		    updateUserIcon(sdcardPicPath);
		    return;
		}
		// No bitmap came back, so the Uri is resolved to a file path and cropped. The crop result
		// comes back to this same branch carrying a bitmap.
		Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = getActivity().managedQuery(uri, proj, null, null, null);
		// getColumnIndexOrThrow throws if the provider has no DATA column, which ends in the
		// failure toast below.
		int actual_image_column_index = actualimagecursor
			.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		File file = new File(img_path);
		doCropPhoto(file);
	    } catch (Exception e) {
		Log.e("error", e.toString());
		if (loading != null && loading.isShowing()) {
		    loading.dismiss();
		}
		ToastUtil.showToast(view.getContext(), "选取图片失败，请重新选择", Toast.LENGTH_SHORT).show();
	    }
	    break;
	}
    }

    /**
     * Writes photo to <external>/<userId>.jpg, replacing any older file. saved becomes true only
     * when compress succeeds and neither flush nor close throws. Otherwise the file is deleted, so
     * callers check success by testing whether the file exists.
     */
    public void saveBitmap() {
	sdcardPicPath = Environment.getExternalStorageDirectory().getPath();
	File f = new File(sdcardPicPath + "/", userIdStr + ".jpg");
	if (f.exists()) {
	    f.delete();
	}
	FileOutputStream out = null;
	boolean saved = false;
	try {
	    out = new FileOutputStream(f);
	    saved = photo.compress(Bitmap.CompressFormat.PNG, 90, out);
	    out.flush();
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    saved = false;
	    e.printStackTrace();
	} finally {
	    if (out != null) {
		try {
		    out.close();
		} catch (IOException e) {
		    saved = false;
		    e.printStackTrace();
		}
	    }
	}
	if (!saved && f.exists()) {
	    f.delete();
	}
    }

    /**
     * Sends the saved file as the "imagebytes" part with the user id as a parameter. Both the
     * finish and error callbacks close the loading dialog and post to uiHandler, 0 for success and
     * 1 for error, so the avatar view is updated through the handler.
     */
    private void updateUserIcon(String path) {
	OaRequestParams param = new OaRequestParams();
	param.addParam("userid", userIdStr);

	ServerUtil.getInstance().upload(OARequestConst.OfficeOneself.UPDATE_USER_ICON, "imagebytes", path, param,
		new ServerUtil.ProcessCallback() {

		    @Override
		    public void onTaskStart(long totalLength) {

		    }

		    @Override
		    public void onTaskFinish(String json) {
			if (loading != null && loading.isShowing()) {
			    loading.dismiss();
			}

			uiHandler.sendEmptyMessage(0);
		    }

		    @Override
		    public void onTaskCanceled() {

		    }

		    @Override
		    public void onProcess(long process) {

		    }

		    @Override
		    public void onError(String message) {
			if (loading != null && loading.isShowing()) {
			    loading.dismiss();
			}
			uiHandler.sendEmptyMessage(1);
		    }
		});
    }

    private static Bitmap big(Bitmap bitmap) {
	Matrix matrix = new Matrix();
	matrix.postScale(1.5f, 1.5f);// 尺寸的放大比例
	Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	return resizeBmp;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	return false;
    }

    /**
     * Left empty; the title is set through setTilte in setMenuViews.
     */
    @Override
    protected void setTitleFragment(HeadFragment headFragment, OnClickListener onClickListener) {
    }

    /**
     * Message 0 shows the rounded photo after a finished upload; message 1 leaves the avatar
     * unchanged.
     */
    private Handler uiHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 0:
		if (photo != null) {
		    UserAvatar.setImageBitmap(photo);
		}
		break;
	    case 1:
		break;
	    }
	}
    };

    /**
     * 注册广播
     */
    private void initBroadcastReciver() {
	if (receiverRegistered) {
	    return;
	}
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.mirero.ecloud.im.setportrait");
	filter.addAction("com.mirero.ecloud.im.getportrait");
	filter.addAction("cn.mirero.app.gw.userInfo_changed");
	filter.addAction("cn.mirero.app.gw.locale_changed");
	// Registered on the activity rather than the fragment, so onDestroyView has to unregister it
	// to avoid leaking the receiver.
	getActivity().registerReceiver(broadcastReceiver, filter);
	receiverRegistered = true;
    }

    /**
     * 蓝信头像广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {

	    // Broadcasts that arrive while the fragment is detached or the activity is finishing are
	    // ignored.
	    if (getActivity() == null || getActivity().isFinishing()) {
		return;
	    }
	    final String action = intent.getAction();
	    if (action.equals("com.mirero.ecloud.im.setportrait")) {
		// 头像上传成功
		ToastUtils.toastShow(getActivity(), R.string.photo_upolad_success);
	    } else if (action.equals("com.mirero.ecloud.im.getportrait")) {
		// The "image" extra is treated as a local file path, since getPortrait decodes it with
		// decodeFile; it is also stored under "iconUrl" plus the user id.
		String imageUrl = intent.getStringExtra("image");
		app.spOAPortrait.edit().putString("iconUrl" + userIdStr, imageUrl).commit();
		getPortrait(imageUrl);
	    } else if (action.equals("cn.mirero.app.gw.userInfo_changed")) {
		// 重新初始化用户数据
		initUserView();
	    } else if (action.equals("cn.mirero.app.gw.locale_changed")) {
		setMenuViews();
	    }
	}
    };

    /**
     * 初始化头像数据
     */
    private void initPortrait() {
	OaApplication.getInstance().getIMmanager().getPortraitPath();
    }

    /**
     * 读取头像文件并显示为圆角头像
     * 
     * @param imageUrl
     */
    private void getPortrait(String imageUrl) {

	// The file is decoded, cropped by BitmapUtil, rounded, and then shown in the avatar view.
	Bitmap loadedImage = BitmapFactory.decodeFile(imageUrl);
	Bitmap cropedBitmap = BitmapUtil.cropBitmap(loadedImage);
	Bitmap roundCornerBitmap = BitmapUtil.getRoundedCornerBitmap(cropedBitmap);

	UserAvatar.setImageBitmap(roundCornerBitmap);

    }

    private void initUserInfo(boolean useCache) {
	OaApplication app = (OaApplication) view.getContext().getApplicationContext();
	operator = app.getRequestOperator();
	OaRequestParams params = new OaRequestParams();
	params.addParam("userid", userIdStr);
	params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE, OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
	String url = OARequestConst.OfficeOneself.USER_URL + "?" + params.getStringParams();
	OaRequest<UserNet> request = new OaRequest<UserNet>(Method.GET, params, url,
		new Listener<UserNet>() {

		    @Override
		    public void onResponse(UserNet response) {
			if (loading != null && loading.isShowing()) {
			    loading.dismiss();
			}
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
			if (loading != null && loading.isShowing()) {
			    loading.dismiss();
			}
			NotifyUtil.getInstance(getActivity()).showToast(R.string.tips_load_time_out);
		    }
		}, UserNet.class);
	loading.show();
	if (useCache) {
	    operator.request(request, true);
	} else {
	    operator.request(request);
	}

    }

    /**
     * useCache chooses between the two request calls of the operator. For a response of 365 days
     * the row shows "365" and becomes visible; zero or fewer days hide it. A null response leaves
     * the row unchanged, and errors are ignored.
     */
    private void initWorkingDays(boolean useCache) {
	OaRequestParams params = new OaRequestParams();
	params.addParam("userid", userIdStr);
	String url = OARequestConst.OfficeOneself.USER_WORKING_DAYS + "?" + params.getStringParams();
	OaRequest<UserNet> request = new OaRequest<UserNet>(Method.GET, params, url,
		new Listener<UserNet>() {

		    @Override
		    public void onResponse(UserNet response) {
			if (response != null) {
			    if (response.getDays() > 0) {
				mWorkingDaysView.setText(Integer.toString(response.getDays()));
				mServiceForView.setVisibility(View.VISIBLE);
			    } else {
				mServiceForView.setVisibility(View.GONE);
			    }
			}
		    }
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    }
		}, UserNet.class);
	if (useCache) {
	    operator.request(request, true);
	} else {
	    operator.request(request);
	}

    }

    @Override
    public void onDestroyView() {
	// Unregisters the receiver and clears the flag, so a view created later registers it again in
	// initialized or onResume.
	super.onDestroyView();
	// 解除蓝信头像变化广播
	if (broadcastReceiver != null) {
	    getActivity().unregisterReceiver(broadcastReceiver);
	    receiverRegistered = false;
	}
    }

}
