/*
 * Lets the signed-in user change a gesture pattern in three stages tracked by num: verify the
 * stored pattern, draw a new one, then draw it again to confirm. LocusPassWordView reports each
 * finished drawing to the listener set in findViews. That listener compares the drawing with the
 * stored pattern or with pwd1 and updates the hint through updateHimtText. Patterns are stored
 * under SPName, which findViews sets to the logged-in user id; if nothing is stored there, the
 * verify stage is skipped. A confirmed match saves the pattern and swaps in OneselfHome, while
 * initialized shows the user id and a cropped, rounded avatar.
 */
package cn.mirero.app.gw.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class GesturePwdFragment_bak extends BaseNoBottomFragment {
	private LocusPassWordView lpwv;
	private Fragment fragment;
	private FragmentTransaction transaction;
	private View view;
	private Bundle bundle;
	private Toast toast;
	private String password, pwd1;
	private TextView type, userName, shoushiType, shoushiHint, shoushiFinish;
	private View rootView;

	private ImageLoader mImageLoader;
	private ImageView mUserAvatar;
	private RelativeLayout mAvatarView;

	private String userIdStr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setpassword, null);
		OaApplication oaApp = (OaApplication) getActivity().getApplication();
		// Keeps the application's shared image loader for initHeadAvatar.
		mImageLoader = oaApp.imageLoader;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int layoutId() {
		return R.layout.fragment_setpassword;
	}

	@Override
	protected void hideHead() {
		super.hideHead();
	}

	@Override
	public void onResume() {
		super.onResume();
		hiddenHeadFragment();
	}
	
	@Override
	protected void findViews(View rootView) {
		fragmentManager.beginTransaction()
				.hide(this.headFragment)
				.commit();
		// Begun here but committed only after a confirmed new pattern; a FragmentTransaction can
		// be committed just once, so each successful change uses this one object.
		transaction = getFragmentManager().beginTransaction();
		view = rootView;
		lpwv = (LocusPassWordView) rootView
				.findViewById(R.id.mLocusPassWordView);
		userName = (TextView) rootView.findViewById(R.id.shoushi_name);
		shoushiType = (TextView) rootView.findViewById(R.id.shoushi_hint);
		shoushiHint = (TextView) rootView.findViewById(R.id.shoushi_type);
		shoushiFinish = (TextView) rootView.findViewById(R.id.pwd_finish);

		// User Avatar
		mUserAvatar = (ImageView) rootView.findViewById(R.id.iv_user_avatar);
		mAvatarView = (RelativeLayout) rootView.findViewById(R.id.default_icon_layout);

		Activity activity = this.getActivity();
		OaApplication gwApp = (OaApplication) activity.getApplication();
		this.userIdStr = gwApp.spLogin.getString("userId",null);
		// From here on, the stored pattern is read and written under the user id rather than the
		// default name.
		SPName = userIdStr;

		// num: 0 = verify old pattern, 1 = enter new pattern, 2 = confirm new pattern
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				password = mPassword;
				// Stage 0: the drawing must equal the stored pattern before a new one may be
				// drawn; a mismatch keeps num at 0 so the user retries.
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
					// Stage 1: the first drawing of the new pattern is held in pwd1 for the
					// comparison in stage 2.
					pwd1 = password;
					lpwv.clearPassword();
					needverify = false;
					num = 2;
					updateHimtText(1, "请再次输入密码");
				} else if (num == 2) {

					if (pwd1.equals(password)) {
						lpwv.clearPassword();
						// Saves the confirmed pattern under SPName.
						lpwv.resetPassWord(SPName, SPName, password, true, true);
						showToast("密码修改成功,请记住密码.");

						fragment = new OneselfHome();
						transaction.replace(R.id.main_content_frame,
								fragment);
						// The back stack is popped before the prepared replace with OneselfHome is
						// committed.
						fragmentManager.popBackStack();
						bundle = new Bundle();
						bundle.putString("title", "我");
						fragment.setArguments(bundle);
						transaction.commit();
					} else {
						// A mismatch returns to stage 1, so both drawings of the new pattern must
						// be made again and pwd1 is overwritten.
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
			public void onClick(View arg0) {
				viewToBack();
			}
		});
		
		shoushiHint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens LoginActivity with type "2" and the clear_psw flag, then leaves this
				// screen.
				Intent intent = new Intent(v.getContext(), LoginActivity.class);
				
				intent.putExtra("type", "2");
				intent.putExtra("clear_psw", true); 
				startActivity(intent);
				viewToBack();
			}
		});
		// With no stored pattern there is nothing to verify, so the flow starts at stage 1 and the
		// link to LoginActivity is hidden.
		if (lpwv.isPasswordEmpty(SPName)) {
			needverify = false;
			num = 1;
			updateHimtText(1, "请输入新密码");
			shoushiHint.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initialized() {
		//user id displayer
		Activity activity = this.getActivity();
		OaApplication gwApp = (OaApplication) activity.getApplication();
		this.userIdStr = gwApp.spLogin.getString("userId",null);
		userName.setText(this.userIdStr);

		initHeadAvatar();
	}

	private void showToast(CharSequence message) {
		// One Toast is reused so a new message replaces the text on screen instead of queuing
		// another toast.
		if (null == toast) {
			toast = Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	@Override
	protected void setTitleFragment(HeadFragment headFragment, View.OnClickListener backOnClick) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 保存密码的DemoSharedPreferences
	 */
	private String SPName = "admin";
	private boolean needverify = true;
	/**
	 * Stage counter: 0 verify, 1 first new drawing, 2 confirmation.
	 */
	private int num = 0;

	private void updateHimtText(int i, String text) {
		// 0 gives the hint colour used for errors and 1 white; any other value keeps the current
		// colour and only changes the text.
		if (i == 0) {
			shoushiType.setTextColor(view.getContext().getResources()
					.getColor(R.color.text_hint));
		}
		if (i == 1) {
			shoushiType.setTextColor(view.getContext().getResources()
					.getColor(R.color.White));
		}
		shoushiType.setText(text);
	}

	private void initHeadAvatar() {
		// A missing iconUrl yields an empty string, for which the options below show the default
		// icon.
		String userAvatarUrl = OaApplication.getInstance().spLogin.getString("iconUrl", "");

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.login_username_icon)
				.showImageForEmptyUri(R.drawable.login_username_icon)
				.showImageOnFail(R.drawable.login_username_icon)
				.cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Only a completed load replaces the default avatar layout; on failure or cancel the
		// default layout stays visible.
		mImageLoader.loadImage(userAvatarUrl, options, new ImageLoadingListener() {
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
						Bitmap cropedBitmap = cropBitmap(loadedImage);

						Bitmap roundCornerBitmap = getRoundedCornerBitmap(cropedBitmap);

						mUserAvatar.setImageBitmap(roundCornerBitmap);
						mUserAvatar.setVisibility(View.VISIBLE);
						mAvatarView.setVisibility(View.GONE);
					}

					// Crops portrait images to a square taken from the top
					private Bitmap cropBitmap(Bitmap loadedImage) {
						Bitmap cropedBitmap = null;

						if (null != loadedImage) {
							int width = loadedImage.getWidth();
							int height = loadedImage.getHeight();

							// Portrait images keep their top square, e.g. 300x400 becomes the top
							// 300x300; landscape or square images are used as loaded.
							if (width < height) {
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

	/**
	 * Draws a black round rectangle and then the bitmap with SRC_IN, so only pixels inside the
	 * shape remain. The corner radius equals the width, so a square input such as the cropped
	 * avatar comes out as a circle.
	 */
	private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = null;

		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()));

			final float roundPx = bitmap.getWidth();

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			final Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

			canvas.drawBitmap(bitmap, dst, src, paint);
		} catch (Throwable e) {
			output = bitmap;
		}

		return output;
	}
}
