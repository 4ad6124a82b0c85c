/*
 * A pattern-lock change screen for the logged-in user, with the pattern stored under that user's
 * id. The user draws the current pattern, then a new one twice. The field num tracks the stage: 0
 * verifies the old pattern, 1 takes the first new drawing, and 2 confirms it. When the
 * confirmation matches, the pattern goes to lpwv.resetPassWord and the screen is replaced by
 * OneselfHome. If no pattern is stored yet, the flow starts at stage 1. The user's avatar is also
 * loaded from the saved icon URL, cropped to a square when tall and given rounded corners.
 */
package cn.mirero.app.gw.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.view.framework.office.BaseNoBottomFragment;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.office.oneself.OneselfHome;
import cn.mirero.app.gw.view.util.BitmapUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SudokuFragment extends BaseNoBottomFragment {
	private TextView shoushiFinish;
	private TextView type;
	private View view;
	private LocusPassWordView lpwv;
	private TextView userName;
	private TextView shoushiType;
	private TextView shoushiHint;
	private Fragment fragment;
	private String password;
	private FragmentTransaction transaction;
	private Toast toast;
	private String userIdStr;
	private String pwd1;
	private Bundle bundle;
	private ImageView mUserAvatar;

	private ImageLoader mImageLoader;

	private RelativeLayout mAvatarView;
	private View rootView;

	private boolean needverify = true;

	private String SPName = "admin";

	private int num = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setpassword, null);
		// Shares the application-wide image loader, which initHeadAvatar uses later.
		mImageLoader = ((OaApplication) getActivity().getApplication()).imageLoader;

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/** 返回界面主体的布局文件ID */
	@Override
	protected int layoutId() {
		// The head fragment is hidden as a side effect of the base class asking for the layout id.
		hiddenHeadFragment();
		return R.layout.fragment_setpassword;
	}

	@Override
	protected void hideHead() {
		super.hideHead();
	}

	@Override
	protected void findViews(View rootView) {
		fragmentManager.beginTransaction().hide(headFragment).commit();
		// Opened here but committed only after a successful change in stage 2, so it stays empty
		// until then.
		transaction = this.getFragmentManager().beginTransaction();
		this.view = rootView;
		lpwv = (LocusPassWordView) rootView.findViewById(R.id.mLocusPassWordView);
		userName = (TextView) rootView.findViewById(R.id.shoushi_name);
		shoushiType = (TextView) rootView.findViewById(R.id.shoushi_hint);
		shoushiHint = (TextView) rootView.findViewById(R.id.shoushi_type);
		shoushiFinish = (TextView) rootView.findViewById(R.id.pwd_finish);

		mUserAvatar = (ImageView) rootView.findViewById(R.id.iv_user_avatar);
		mAvatarView = (RelativeLayout) rootView
				.findViewById(R.id.default_icon_layout);
		
		Activity context = getActivity();
		OaApplication application = (OaApplication) context.getApplication();
		userIdStr = application.spLogin.getString("userId", null);
		// Patterns are keyed by the user id, so each account that logs in on this device has its
		// own pattern; if no userId is saved, the key is null.
		SPName = userIdStr;

		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				password = mPassword;

				// Stage 0: the drawing must equal the stored pattern before a new one is accepted;
				// on a mismatch the stage stays at 0 so the user can retry without limit.
				if (num == 0) {
					if (lpwv.getPassword(SPName).equals(password)) {
						updateHimtText(1, "请输入新密码");
						lpwv.clearPassword();
						num = 1;
					} else {
						updateHimtText(0, "与原有图案不一致，请重新绘制");
						lpwv.clearPassword();
					}
				} else if (num == 1) {
					// Stage 1: the first new drawing is held in pwd1 until the confirmation
					// arrives.
					pwd1 = password;
					lpwv.clearPassword();
					needverify = false;
					num = 2;
					updateHimtText(1, "请再次输入密码");
				} else if (num == 2) {
					// Stage 2: a mismatch drops back to stage 1, so both new drawings are taken
					// again and pwd1 is overwritten.
					if (pwd1.equals(password)) {
						lpwv.clearPassword();
						lpwv.resetPassWord(SPName, SPName, password,
								true, true);
						showToast("密码修改成功,请记住密码.");

						// The replacement gets a "title" argument before the commit, so
						// OneselfHome can read it when it is created.
						fragment = new OneselfHome();
						transaction.replace(R.id.main_content_frame, fragment);
						// The back stack is popped before the pending replace is committed.
						fragmentManager.popBackStack();
						bundle = new Bundle();
						bundle.putString("title", "我");
						fragment.setArguments(bundle);
						transaction.commit();
					} else {
						updateHimtText(0, "两次不一致，请重新输入");
						lpwv.clearPassword();
						needverify = false;
						num = 1;
					}
				}
			}
		});

		shoushiFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewToBack();
			}
		});
		
		// Starts LoginActivity with type "2" and clear_psw set, then leaves this screen.
		shoushiHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), LoginActivity.class);
				intent.putExtra("type", "2");
				intent.putExtra("clear_psw", true);
				startActivity(intent);
				viewToBack();
			}
		});

		// With no stored pattern there is nothing to verify, so stage 0 is skipped and the link to
		// LoginActivity is hidden.
		if (lpwv.isPasswordEmpty(SPName)) {
			needverify = false;
			num = 1;
			updateHimtText(1, "请输入新密码");
			shoushiHint.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setTitleFragment(HeadFragment headFragment, View.OnClickListener onClickListener) {
		
	}
	
	@Override
	protected void initialized() {
		Activity context = getActivity();
		OaApplication application = (OaApplication) context.getApplication();
		userIdStr = application.spLogin.getString("userId", null);
		// The name label shows the user id read from the login preferences.
		userName.setText(userIdStr);
		
		initHeadAvatar();
	}
	
	/**
	 * toast通知
	 * */
	private void showToast(CharSequence message) {
		// One Toast is reused and only its text replaced, so quick messages don't queue up;
		// duration 0 is Toast.LENGTH_SHORT.
		if (this.toast == null) {
			this.toast = Toast.makeText(this.view.getContext(), message, 0);
		} else {
			this.toast.setText(message);
		}
		this.toast.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * type 0 paints the hint colour for errors and 1 paints white; any other value changes only
	 * the text.
	 */
	private void updateHimtText(int type, String text) {
		if (type == 0) {
			shoushiType.setTextColor(view.getContext().getResources()
					.getColor(R.color.text_hint));
		}
		if (type == 1) {
			shoushiType.setTextColor(view.getContext().getResources()
					.getColor(R.color.White));
		}
		shoushiType.setText(text);
	}
	
	/**
	 * 初始化头像
	 */
	private void initHeadAvatar() {
		OaApplication app = OaApplication.getInstance();
		String userAvatarUrl = app.spLogin.getString("iconUrl", "");

		// Memory caching is off and disk caching is on; RGB_565 uses two bytes per pixel and has
		// no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.login_username_icon) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.login_username_icon) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.login_username_icon) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
				.build();

		mImageLoader.loadImage(userAvatarUrl, options,
				new ImageLoadingListener() {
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

						// Once loaded, the bitmap is squared, then rounded, and the avatar image
						// replaces the default icon layout.
						Bitmap cropedBitmap = cropBitmap(loadedImage);

						Bitmap roundCornerBitmap = BitmapUtil
								.getRoundedCornerBitmap(cropedBitmap);
						mUserAvatar.setImageBitmap(roundCornerBitmap);

						mUserAvatar.setVisibility(View.VISIBLE);
						
						mAvatarView.setVisibility(View.GONE);
					}

					private Bitmap cropBitmap(Bitmap loadedImage) {

						Bitmap cropedBitmap = null;

						/**
						 * 如果bitmap的width小于height，则高度大于宽度，图片为竖向的长图。否则，为不是竖向长图。
						 * */
						if (loadedImage != null) {
							int width = loadedImage.getWidth();
							int height = loadedImage.getHeight();
							// Example: a 200x300 image is tall, so its top 200x200 square is kept;
							// a 300x200 image is returned as is, and null input yields null.
							boolean isTall = (width < height);

							if (isTall) {// 如果是竖向长图，则按照方形截取。
								cropedBitmap = Bitmap.createBitmap(loadedImage,
										0, 0, width, width);
							} else {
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
}
