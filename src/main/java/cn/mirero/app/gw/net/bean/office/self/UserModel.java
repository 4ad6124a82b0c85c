/*
 * Caches the signed-in user's profile in the private preferences file "userInfo_sp",
 * Base64-encoding each string and stamping the write time. getUserInfo returns the cached profile
 * only while that stamp is under three minutes old. Otherwise it starts an asynchronous GET and
 * returns null, so callers must handle null and wait for the broadcast. On success the response is
 * written to the cache and "userInfo_changed" is broadcast. On failure the cached copy is
 * rewritten and "userInfo_failed" is broadcast.
 */
package cn.mirero.app.gw.net.bean.office.self;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestOperator;
import cn.mirero.app.gw.net.OaRequestParams;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class UserModel {
	private Context mContext;
	private SharedPreferences mSpUser;
	private static final String USER_ID="userId";     
	private static final String USER_NAME_ID="nameId";
	private static final String USER_NAME="userName";
	private static final String USER_POSITION="position";
	private static final String USER_APARTMENT="apartment";
	private static final String USER_MOBILE="mobile";
	private static final String USER_EMAIL="email";
	private static final String USER_TEL="tel";
	private static final String USER_FAX="fax";
	private static final String USER_ADDRESS="address";
	private static final String USER_PHOTO="imageUrl";
	private static final String USER_CREATETIME="createTime";
	/**
	 * Evaluates to 180000 ms and is compared only in getExpried.
	 */
	private static final long mExpried = 1000*60*3;//3分钟过期
	/**
	 * The context is kept because the network request and both broadcasts are made through it
	 * later.
	 */
	public UserModel(Context context) {
		mContext=context;
		mSpUser=mContext.getSharedPreferences("userInfo_sp", Context.MODE_PRIVATE);
	}
	/**
	 * Each field is committed in its own edit, and a null field is stored as an encoded empty
	 * string, so getUser reads it back as "" rather than null. The stamp is always the current
	 * time, so every write restarts the three-minute window whatever create time the bean carried.
	 */
	private void setUserInfo(UserBean userEntity)
	{
		mSpUser.edit().putString(USER_ID, encode(userEntity.getUserId()!=null?userEntity.getUserId():"")).commit();
		mSpUser.edit().putString(USER_NAME, encode(userEntity.getName()!=null?userEntity.getName():"")).commit();
		mSpUser.edit().putString(USER_POSITION, encode(userEntity.getPosition()!=null?userEntity.getPosition():"")).commit();
		mSpUser.edit().putString(USER_PHOTO, encode(userEntity.getImageurl()!=null?userEntity.getImageurl():"")).commit();
		mSpUser.edit().putString(USER_APARTMENT, encode(userEntity.getApartment()!=null?userEntity.getApartment():"")).commit();
		mSpUser.edit().putString(USER_NAME_ID, encode(userEntity.getNameId()!=null?userEntity.getNameId():"")).commit();
		mSpUser.edit().putString(USER_EMAIL, encode(userEntity.getEmail()!=null?userEntity.getEmail():"")).commit();
		mSpUser.edit().putString(USER_MOBILE, encode(userEntity.getMobile()!=null?userEntity.getMobile():"")).commit();
		mSpUser.edit().putString(USER_TEL, encode(userEntity.getTel()!=null?userEntity.getTel():"")).commit();
		mSpUser.edit().putString(USER_FAX, encode(userEntity.getFax()!=null?userEntity.getFax():"")).commit();
		mSpUser.edit().putString(USER_ADDRESS, encode(userEntity.getAddress()!=null?userEntity.getAddress():"")).commit();
		mSpUser.edit().putLong(USER_CREATETIME, System.currentTimeMillis()).commit();
	}
	/**
	 * Example: stamped at t and called at t+200000 ms, 200000 > 180000 counts as expired, so a
	 * request starts and null is returned. A stamp of 0 means nothing was ever cached.
	 */
	public UserBean getUserInfo()
	{
		UserBean user=getUser();
		if(user.getCreatTime()==0||getExpried(user.getCreatTime()))
		{
			getUserInfoByUserId();
			user=null;
		}
		return user;
	}
	/**
	 * The test is strictly greater, so exactly 180000 ms after the stamp still counts as fresh. A
	 * clock set back gives a negative difference, which also counts as fresh.
	 */
	private static boolean getExpried(long createTime)
	{
		long curtime=System.currentTimeMillis();
		if(curtime-createTime>mExpried)
		{
			return true;
		}
		return false;
	}
	/**
	 * A missing key defaults to "", which decodes to an empty string. The create time defaults to
	 * 0, which getUserInfo treats as no cache.
	 */
	private UserBean getUser()
	{
		UserBean user=new UserBean();
		user.setUserId(decode(mSpUser.getString(USER_ID,"")));
		user.setName(decode(mSpUser.getString(USER_NAME, "")));
		user.setPosition(decode(mSpUser.getString(USER_POSITION, "")));
		user.setImageurl(decode(mSpUser.getString(USER_PHOTO, "")));
		user.setApartment(decode(mSpUser.getString(USER_APARTMENT, "")));
		user.setNameId(decode(mSpUser.getString(USER_NAME_ID, "")));
		user.setEmail(decode(mSpUser.getString(USER_EMAIL, "")));
		user.setMobile(decode(mSpUser.getString(USER_MOBILE, "")));
		user.setTel(decode(mSpUser.getString(USER_TEL, "")));
		user.setFax(decode(mSpUser.getString(USER_FAX, "")));
		user.setAddress(decode(mSpUser.getString(USER_ADDRESS, "")));
		user.setCreatTime(mSpUser.getLong(USER_CREATETIME, 0l));
		return user;
	}
	/**
	 * Uses the platform default charset for the bytes, and decode uses the same Base64 flags, so a
	 * round trip returns the original text.
	 */
	private String encode(String content)
	{
		return Base64.encodeToString(content.toString().getBytes(), Base64.DEFAULT);
	}
	private String decode(String content)
	{
		return new String(Base64.decode(content, Base64.DEFAULT));
	}
	/**
	 * Clearing also removes the create time, so the next getUserInfo sees 0 and fetches again.
	 */
	public void clearUserCache()
	{
		mSpUser.edit().clear().commit();
	}
	/**
	 * The user id comes from the "lastuser" entry in the app login preferences. If that is empty,
	 * no request is sent and no broadcast follows, so getUserInfo keeps returning null. The query
	 * string is built from the same params object that goes to the request.
	 */
	private void getUserInfoByUserId() {
		final String userId=OaApplication.getInstance().spAppLogin.getString("lastuser", "");
		if (!TextUtils.isEmpty(userId)) {
			OaRequestOperator operator = OaApplication.getInstance()
					.getRequestOperator();
			OaRequestParams data = new OaRequestParams(mContext);
			data.addParam("userid", userId);
			data.addParam(OARequestConst.Common.KEY_DEVICE_TYPE,
					OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
			String url =OARequestConst.OfficeOneself.USER_URL +"?"+ data.getStringParams();
			OaRequest<UserNet> oaRequest = new OaRequest<UserNet>(
					OaRequest.Method.GET, data, url,
					new Response.Listener<UserNet>() {
						@Override
						public void onResponse(UserNet response) {

							if (mContext != null && response != null) {
								UserBean userBean=response.getData();
								if(userBean!=null){
									// The requested id overwrites whatever the response carried,
									// so the cached id always matches the one that was asked for.
									userBean.setUserId(userId);
									// The cache is written before the broadcast, so a receiver
									// that calls getUserInfo gets the new, freshly stamped profile
									// instead of starting another request.
									setUserInfo(userBean);
									if(mContext!=null){
										mContext.sendBroadcast(new Intent("cn.mirero.app.gw.userInfo_changed"));
									}
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (mContext != null) {
								// The cached profile is written back as it is (blank if none was
								// cached). Because setUserInfo stamps the current time, getUserInfo
								// returns it for three minutes before asking again.
								UserBean userBean=getUser();
								userBean.setCreatTime(0L);
								if(userBean!=null){
									setUserInfo(userBean);
								}
								// The rewrite comes first, so a receiver reacting to the failure
								// gets the cached copy rather than null and another request.
								mContext.sendBroadcast(new Intent("cn.mirero.app.gw.userInfo_failed"));
							}
						}
					}, UserNet.class, mContext);
			operator.request(oaRequest, true);
		}
	}
}
