/*
 * Shows the signed-in user's contact card (email, phones, address, fax, name, position,
 * department) inside an OfficeFragmentActivity. Setup runs in lifecycle order. findViews binds the
 * text views and builds a loading dialog. initialized registers for key events, fills the card
 * from the global user model, and registers a receiver for a user-info-changed broadcast.
 * onDestroyView undoes both registrations. initUserInfo fetches a user by userIdStr with a GET and
 * fills the same views, storing the email in the login preferences.
 */
package cn.mirero.app.gw.view.office.oneself;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.mirero.app.gw.OAGlobal;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.office.self.UserBean;
import cn.mirero.app.gw.net.bean.office.self.UserNet;
import cn.mirero.app.gw.view.framework.office.BaseNoBottomFragment;
import cn.mirero.app.gw.view.framework.office.KeyDownListener;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.framework.widget.ProgressiveDialog;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

@SuppressLint("ValidFragment")
public class MemberDetailFragment extends BaseNoBottomFragment implements KeyDownListener {
	private Activity activity;
	private TextView userTel, userAddress, userFax, userPhone, userEmail, mUserName, mPostion,
			mUserBumen;

	private View view;
	private ProgressiveDialog loading;
	private OaApplication app;
	/**
	 * Re-reads the cached user model whenever the user-info-changed broadcast arrives, so the card
	 * follows edits made elsewhere.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the update when the fragment is detached or its activity is finishing, since
			// the views may be gone.
			if (null == getActivity() || (null != getActivity() && getActivity().isFinishing())) {
				return ;
			}
			// The action string must match the one added to the filter in initBroadcastReciver.
			if (intent.getAction().equals("cn.mirero.app.gw.userInfo_changed")) {
				initUserView();
			}
		}
	};


	private String userIdStr;
	private UserBean userBean;

  @Override
  protected int layoutId() {

    hiddenHeadFragment();
    return R.layout.fragment_member;
  }

  @Override
  protected void findViews(View rootView) {

    view= rootView;


    // The detail title goes on the head view, which is then shown with commitAllowingStateLoss so
    // the transaction does not throw if the activity state is already saved.
    setHeadView(rootView, R.string.titles_contacts_detail);

    // Created once per view; onStop and both request callbacks dismiss it only when it is non-null
    // and showing.
    loading = new ProgressiveDialog(view.getContext());
    fragmentManager.beginTransaction().show(headFragment).commitAllowingStateLoss();
    userEmail = (TextView) rootView.findViewById(R.id.tv_user_email);
    userTel = (TextView) rootView.findViewById(R.id.tv_user_tel);
    userAddress = (TextView) rootView.findViewById(R.id.tv_user_address);
    userFax = (TextView) rootView.findViewById(R.id.tv_user_fax);

    userPhone = (TextView) rootView.findViewById(R.id.tv_user_phone);
    mUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
    mPostion = (TextView) rootView.findViewById(R.id.tv_user_postion);
    mUserBumen = (TextView) rootView.findViewById(R.id.tv_user_bumen);
  }

  @Override
  protected void initialized() {
    ((OfficeFragmentActivity) getActivity()).registKeyListener(this);

				// The cast to OfficeFragmentActivity requires that activity as host, and the same
				// cast is used again in onDestroyView.
				activity = getActivity();
				app = (OaApplication) activity.getApplication();
				// The card is filled from the cache before the receiver is registered, so later
				// broadcasts only refresh it.
				initUserView();
				initBroadcastReciver();
  }

			private void initUserView() {
				// When the model returns null, no text is set and the views keep their layout
				// defaults; fields are passed to setText unchecked here.
				UserBean bean = OAGlobal.getInstance(). mUserModel.getUserInfo();
				if (null != bean) {

					userEmail.setText(bean.getEmail());
					userTel.setText(bean.getTel());
					userAddress.setText(bean.getAddress());


					userPhone.setText(bean.getMobile());
					mUserName.setText(bean.getName());
					userFax.setText(bean.getFax());
					mPostion.setText(bean.getPosition());
					mUserBumen.setText(bean.getApartment());
				}
			}

			/**
			 * 注册广播
			 */
			private void initBroadcastReciver() {
				IntentFilter filter = new IntentFilter();
				filter.addAction("cn.mirero.app.gw.userInfo_changed");
				getActivity().registerReceiver(broadcastReceiver, filter);
			}

			@Override
			public void onStop() {
				// Closes the loading dialog when the fragment stops, so it is not left on screen.
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				super.onStop();
			}

			/**
			 * 初始化用户信息
			 */
			private void initUserInfo(boolean method) {
				// This local app hides the field of the same name; the method also replaces the
				// shared operator field with the application's request operator.
				OaApplication app = (OaApplication) view.getContext().getApplicationContext();
				operator = app.getRequestOperator();
				OaRequestParams param = new OaRequestParams();
				param.addParam("userid", userIdStr);
				param.addParam(OARequestConst.Common.KEY_DEVICE_TYPE,
						OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
				// The same params go both into the query string and into the request object.
				final String url = OARequestConst.OfficeOneself.USER_URL + "?" + param.getStringParams();
				OaRequest<UserNet> userRequest =
						new OaRequest<UserNet>(Request.Method.GET, param, url,
								new Response.Listener<UserNet>() {

									@Override
									public void onResponse(UserNet response) {
										if (loading != null && loading.isShowing()) {
											loading.dismiss();
										}
										if (response != null) {
											userBean = response.getData();

											if (userBean != null) {
												// Each missing field shows as an empty string
												// instead of null.
												userEmail.setText(userBean.getEmail() != null ? userBean
														.getEmail() : "");
												// commit writes the email to the spLogin preferences
												// synchronously.
												app.spLogin.edit()
														.putString("userEmail",
																userBean.getEmail() != null ? userBean.getEmail()
																		: "").commit();
												userTel
														.setText(userBean.getTel() != null ? userBean.getTel() : "");
												userAddress.setText(userBean.getAddress() != null ? userBean
														.getAddress() : "");
												userFax.setText(userBean.getFax() != null ? userBean.getFax() : "");
												userPhone.setText(userBean.getMobile() != null ? userBean
														.getMobile() : "");
												mUserName.setText(userBean.getName() != null ? userBean.getName()
														: "");
												mPostion.setText(userBean.getPosition() != null ? userBean
														.getPosition() : "");
												mUserBumen.setText(userBean.getApartment() != null ? userBean
														.getApartment() : "");
											}
										}
									}
								}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (loading != null && loading.isShowing()) {
									loading.dismiss();
								}

								((NotifyUtil.getInstance(getActivity()))).showToast(R.string.tips_load_time_out);
							}

						}, UserNet.class);
				// The dialog is shown before dispatch, and each callback dismisses it.
				loading.show();
				// The flag only chooses between the two request overloads; true goes to the second
				// argument.
				if (method) {
					operator.request(userRequest, true);
				} else {
					operator.request(userRequest);
				}
			}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// 返回键处理
				viewToBack();
				// Returning true consumes the key after viewToBack, so the activity does not
				// handle it further.
				return true;
			}

			@Override
			public void onDestroyView() {
				// The key listener is removed only when an activity is still attached; the
				// receiver registered in initBroadcastReciver is unregistered next.
				if (getActivity() != null)
					((OfficeFragmentActivity) getActivity()).unRegistKeyListener();

				if (null != broadcastReceiver) {
					getActivity().unregisterReceiver(broadcastReceiver);
				}
				super.onDestroyView();
			}
		}
