/*
 * Runs the group home screen: six tiles over a background picture that shifts with the
 * accelerometer. findViews picks a day or night background and tags the tiles 0 to 5 and the
 * settings icon 6. initialized then shows fixed default tiles and sends two requests, one for the
 * tile list and one for the newspaper flag. The tile-list response replaces the defaults with the
 * first six server items, records which one carries the newspaper app code, and asks for the flag
 * again; the flag response marks that tile as unread. onClick routes by tag to server-described
 * actions, to the fixed defaults, or to settings.
 */
package cn.mirero.app.gw.view.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.SystemLog;
import cn.mirero.app.gw.common.browser.BrowserActivity;
import cn.mirero.app.gw.common.containner.ContainnerActionManager;
import cn.mirero.app.gw.common.containner.ContainnerResultBean;
import cn.mirero.app.gw.common.containner.ContainnerResultBean.ContainnerItemBean;
import cn.mirero.app.gw.common.util.AppUtil;
import cn.mirero.app.gw.login.LoginActivity;
import cn.mirero.app.gw.net.OARequestConst;
import cn.mirero.app.gw.net.OaRequest;
import cn.mirero.app.gw.net.OaRequestParams;
import cn.mirero.app.gw.net.bean.group.FeedBackBean;
import cn.mirero.app.gw.net.bean.group.NewsPaperBean;
import cn.mirero.app.gw.net.util.NetworkUtil;
import cn.mirero.app.gw.view.framework.home.HomeBaseFragment;
import cn.mirero.app.gw.view.framework.home.RequestVid;
import cn.mirero.app.gw.view.framework.office.HeadFragment;
import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.util.DeviceUtil;
import cn.mirero.app.gw.view.util.NotifyUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 集团首页Fragment
 */
public class GroupHomeTableFragment extends HomeBaseFragment implements
		View.OnClickListener, SensorEventListener {

	private OaApplication app;
	/** 六个磁贴的数组 */
	private TableTileView[] mTileViewArray = new TableTileView[6];
	private ImageView mBackgroundView;
	private ImageView mSettingView;
	private Context ctx;
	private RelativeLayout parentLayout;
	private int height,width;

	/** 手机报的应用Code */
	private static final String MOBILE_NEWSPAPER_APP_CODE = "4812f568605849b49ee447b8e41944c1";

	/**
	 * -1 means no loaded tile has the newspaper app code; it is reset to -1 before each refill and
	 * compared with click tags in onClick.
	 */
	private int indexOfMobileNewspaper = -1;
	/**
	 * Last accepted server tile list. It stays null until a response with at least six items
	 * arrives, and initialized sets it back to null so the next response always refills the tiles.
	 */
	private ArrayList<ContainnerItemBean> currentBeanList = null;
	
	/**
	 * Newspaper URL from the flag response; while it is empty, the fifth default tile opens
	 * NEWSPAPER_DEFAULT_URL instead.
	 */
	private String newsPaper;
	/**
	 * Text after the first '=' of newsPaper with '-' removed, e.g. 'x?d=12-34' gives '1234'. It is
	 * sent as history when reporting a newspaper read, and nothing is sent while it is null.
	 */
	private String releaseTime;
	
	/** 手机报的状态标志位返回值码 */
	public static final int REQUEST_CODE_REFRESH = 0;
	
	/**
	 * Icon load options: a stub image while loading, for an empty URI or on failure, cached in
	 * memory and on disk, decoded as RGB_565.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.tabinfo_error)
			.showImageForEmptyUri(R.drawable.tabinfo_error)
			.showImageOnFail(R.drawable.tabinfo_error).cacheOnDisk(true)
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();


	@Override
	protected void setTitleFragment(HeadFragment headFragment,
			View.OnClickListener clickListener) {
		// Registers this fragment, not the given clickListener, as the title's click handler;
		// onResume hides the head again.
		headFragment.setTitle(View.GONE, R.drawable.title_logo, R.drawable.head_settings_icon,
				this);
	}

	@Override
	protected int layoutId() {
		return R.layout.fragment_home_table;
	}

	@SuppressLint("NewApi")
	@Override
	protected void findViews(View contentView) {
		app = (OaApplication)getActivity().getApplication();
		ctx = getActivity();

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		
		parentLayout = (RelativeLayout) contentView.findViewById(R.id.group_hometable_relative);
		// Makes the layout 30 px larger than the display in each dimension and, on API 17+, pads
		// it by -30 on every side; onSensorChanged moves the background inside it.
		parentLayout.setLayoutParams(new FrameLayout.LayoutParams(width+30, height+30));
		if(Build.VERSION.SDK_INT >= 17 ){
			parentLayout.setPaddingRelative(-30, -30, -30, -30);
		}
		mBackgroundView = (ImageView) contentView
				.findViewById(R.id.home_table_backgraound);
				
		//根据昼夜分别设置背景图片
		DeviceUtil deviceUtil = DeviceUtil.getInstance(getActivity());
		int hour = deviceUtil.getHourForDay();
		// isDay counts hours 6 through 17 as day, so hour 18 or hour 5 picks the night image.
		if(isDay(hour)){
			String file = app.spHome.getString("homeDayPage", null);
			System.out.println("---------------配置背景图"+">>>>>>>>上"+">>>>>>"+file);
			// When no path is stored, file is null; new File(null) throws inside fileIsExists,
			// which returns false, so this branch ends on the default day image.
			if(app.spHome.getString("homeDayPage", null) == null){
				if (fileIsExists(file)) {
					 try{
					 mBackgroundView.setBackgroundDrawable(Drawable.createFromPath(file));
					 }catch(Exception e){
					//使用默认图片
					mBackgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_hometable_backgroud));
					 }
				}else{
					//使用默认图片
					mBackgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_hometable_backgroud));
				}
				}else{
					//配置了背景图片并下载成功
					try{
					// createFromPath returns null when the file can't be decoded, so the default
					// image is used in that case too.
					Drawable drawable = Drawable.createFromPath(file);
					mBackgroundView.setBackgroundDrawable(drawable != null ? drawable : getResources().getDrawable(R.drawable.group_hometable_backgroud));
					}catch(Exception e){
						//使用默认图片
						mBackgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_hometable_backgroud));
					}
					
				}
		}else{
			String file = app.spHome.getString("homeNightPage", null);
			System.out.println("---------------配置背景图"+">>>>>>>>下"+">>>>>>"+file);
			// Same rules as the day branch, using the night key and the night default image.
			if(app.spHome.getString("homeNightPage", null) == null){
				if (fileIsExists(file)) {
					 try{
					 	 mBackgroundView.setBackgroundDrawable(Drawable.createFromPath(file));
					 }catch(Exception e){
						//使用默认图片
						mBackgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_hometable_backgroud_night));
					 }
				}else{
					//使用默认图片
					mBackgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_hometable_backgroud_night));
				}
				}else{
					//配置了背景图片并下载成功
					try{
						Drawable drawable = Drawable.createFromPath(file);
						mBackgroundView.setBackgroundDrawable(drawable != null ? drawable : getResources().getDrawable(R.drawable.group_hometable_backgroud_night));
					}catch(Exception e){
						//使用默认图片
						mBackgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_hometable_backgroud_night));
					}
				}
		}

		
		mTileViewArray[0] = (TableTileView) contentView.findViewById(R.id.pos_one);
		mTileViewArray[1] = (TableTileView) contentView.findViewById(R.id.pos_two);
		mTileViewArray[2] = (TableTileView) contentView.findViewById(R.id.pos_three);
		mTileViewArray[3] = (TableTileView) contentView.findViewById(R.id.pos_four);
		mTileViewArray[4] = (TableTileView) contentView.findViewById(R.id.pos_five);
		mTileViewArray[5] = (TableTileView) contentView.findViewById(R.id.pos_six);
		
		// Tag i lets onClick map a tile to its list position; every tile id must exist in the
		// layout or setTag throws.
		for (int i = 0; i < mTileViewArray.length; i++) {
			TableTileView tileView = mTileViewArray[i];
			tileView.setTag(i);
			tileView.setOnClickListener(this);
		}
		
		mSettingView = (ImageView) contentView
				.findViewById(R.id.home_table_setting);
		
		if(Build.VERSION.SDK_INT >= 17 ){
			mSettingView.setPaddingRelative(0, 0, 50, 120);
		}
		// Tag 6 lies outside the tile range, so onClick treats it only as the settings entry.
		mSettingView.setTag(6);
		
		mSettingView.setOnClickListener(this);
	}
	
	/*
	 * 返回文件是否存在
	 */
	public boolean fileIsExists(String fileName) {
		// Returns false for a missing file or when File construction throws, e.g. on a null name.
		try {
			File f = new File(fileName);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	//判断昼间还是夜晚
	private boolean isDay(int hour){
		 return hour >= 6 && hour < 18;
	}
	
	/**
	 * Fixed icons and names shown until server tiles load; their positions match the view ids
	 * handled in onClickAsDefault.
	 */
	private void fillDefaultTileValue() {
		mTileViewArray[0].setIcon(R.drawable.home_table_default_icon_news);
		mTileViewArray[0].setName("新闻中心");
		mTileViewArray[1].setIcon(R.drawable.home_table_default_icon_video);
		mTileViewArray[1].setName("视频中心");
		mTileViewArray[2].setIcon(R.drawable.home_table_default_icon_monthly);
		mTileViewArray[2].setName("集团工作法");
		mTileViewArray[3].setIcon(R.drawable.home_table_default_icon_office);
		mTileViewArray[3].setName("移动办公");
		mTileViewArray[4].setIcon(R.drawable.home_table_default_icon_moblepaper);
		mTileViewArray[4].setName("手机报");
		mTileViewArray[5].setIcon(R.drawable.home_table_default_icon_smilewall);
		mTileViewArray[5].setName("集团社区");
	}
	
	private void fillTile(ContainnerItemBean bean, final TableTileView tile) {
		System.out.println("---------fillTile>>>>>>>>>>" + bean.getEnName());
		// Locale value 2 selects the English name; any other value uses the service name.
		if(OaApplication.getInstance().getLocale()==2){
			tile.setName(bean.getEnName());
		}else{
			tile.setName(bean.getServiceName());
		}
		String imageUrl = bean.getIconurl();
		
		// The icon arrives asynchronously and only a completed load replaces it, so after a
		// failure or cancel the tile keeps its current icon.
		app.imageLoader.loadImage(imageUrl, options, 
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
						tile.setIcon(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		
	}

	@Override
	protected void initialized() {
		// The listener is registered here and again in onResume; onPause unregisters it.
		SensorManager sm = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		registerAccelerometer(sm);

		// Dropping the cached list forces the next tile response to refill the tiles even when the
		// server data is unchanged.
		if (currentBeanList != null) {
			currentBeanList = null;
			System.gc();
		}
		// Defaults go first so the tiles have content while both requests are pending; the two
		// responses may arrive in either order.
		fillDefaultTileValue();
		//请求表格数据信息
		requestTileData();
		requestNewFlag();
	}
	
	/**
	 * 请求手机报的新标识
	 * 
	 * @return void
	 */
	private void requestNewFlag() {
		OaRequestParams params = new OaRequestParams(getActivity());
		
		// vid is sent only when one is stored; the device-type parameter is always added.
		String vid = app.spLogin.getString("vid", "");
		if(!TextUtils.isEmpty(vid)){
			params.addParam("vid", vid);
		}
		
		params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE,
				OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
		
		String url = OARequestConst.GroupHome.NEWSPAPER_URL + "?"
				+ params.getStringParams();

		OaRequest<NewsPaperBean> request = new OaRequest<NewsPaperBean>(
				Request.Method.GET, null, url,
				new Response.Listener<NewsPaperBean>() {

					@Override
					public void onResponse(NewsPaperBean response) {
						// Status 0 means success; any other status, or a failed request, leaves
						// the flags and newsPaper untouched.
						if (response != null && response.getStatus() == 0) {
							// Every tile is cleared first, so a mark never stays on a tile that no
							// longer holds the newspaper.
							for (int i = 0; i < mTileViewArray.length; i++) {
								if (mTileViewArray[i] != null) {
									mTileViewArray[i].setNewFlag(false);
								}
							}
							
							// The index stays -1 until a tile response finds the newspaper app
							// code. If this flag response arrives first, no tile gets the new
							// mark here; the tile response asks for the flag again.
							if (indexOfMobileNewspaper != -1
									&& indexOfMobileNewspaper < mTileViewArray.length
									&& mTileViewArray[indexOfMobileNewspaper] != null) {
								
								if("0".equals(response.getIfread())){//ifread==0表示未阅读，显示new
									mTileViewArray[indexOfMobileNewspaper].setNewFlag(true);
								}								
							}
							newsPaper = response.getUrl();//手机报链接包含日期
							if(newsPaper!=null && newsPaper.length()>0){
							   // Takes the text after the first '='. With no '=', indexOf gives -1
							   // and the whole URL is used, minus its dashes.
							   releaseTime = newsPaper.substring(newsPaper.indexOf("=")+1).replace("-", "").trim();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, NewsPaperBean.class, getActivity());
		// 发送请求
		operator.request(request);
	}
	
	private void requestTileData() {
		OaRequestParams params = new OaRequestParams(getActivity());
		// Asks the service list endpoint for the APPHOME container.
		params.addParam("containercode", "APPHOME");
		params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE, OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
		String url = OARequestConst.OfficeService.SERVICE_LIST_URL; 
		url = url + "?" + params.getStringParams();
		System.out.println("---------requestTileData>>>>>>>>>>>"+url);
		OaRequest<ContainnerResultBean> request = new OaRequest<ContainnerResultBean>(
				Request.Method.GET, params, url, new Response.Listener<ContainnerResultBean>() {
					@Override
					public void onResponse(ContainnerResultBean response) {
						if (response != null && response.getStatus() == 0) {
							ArrayList<ContainnerItemBean> beanList = response.getData();
							boolean sameData = isSameAsCurrentData(beanList);
							// Accepts the list only when it has at least six items and either
							// nothing is loaded or it differs item by item. Only the first six
							// fill tiles; any extra items are ignored.
							if (beanList != null && beanList.size() >= 6 && 
								(currentBeanList == null || !sameData )) {
								currentBeanList = beanList;
								// Reset before scanning; if several of the six items carry the
								// newspaper code, the last one wins.
								indexOfMobileNewspaper = -1;
								for (int i = 0; i < 6; i++) {
									ContainnerItemBean bean = currentBeanList.get(i);
									fillTile(bean, mTileViewArray[i]);
									String appCode = bean.getAppcode();
									if (appCode != null && appCode.trim().equals(MOBILE_NEWSPAPER_APP_CODE) ){
										indexOfMobileNewspaper = i;
									}
								}
								// Requests the flag again now that indexOfMobileNewspaper is
								// known.
								requestNewFlag();
							}
						}
					}

					// Lists match only when both are non-null, have the same size and are equal
					// element by element via ContainnerItemBean.equals.
					private boolean isSameAsCurrentData(
							ArrayList<ContainnerItemBean> beanList) {
						if (currentBeanList == null || beanList == null) {
							return false;
						}
						if (currentBeanList.size() != beanList.size()) {
							return false;
						}
						for (int i = 0; i < currentBeanList.size(); i++) {
							if (!currentBeanList.get(i).equals(beanList.get(i))) {
								return false;
							}
						}
						return true;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, ContainnerResultBean.class, getActivity());	
		operator.request(request, true);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		this.hideHead();
		// Registers again after onPause removed the listener.
		registerAccelerometer((SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE));
	}

	@Override
	public void onPause() {
		super.onPause();
		((SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	private void registerAccelerometer(SensorManager sm) {
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sm.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
	}
	
	@Override
	public void onClick(View view) {
		
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// Tags 0-5 come from the tiles and 6 from the settings icon; a clicked view without an
		// Integer tag would throw here.
		int position = (Integer) view.getTag();
		
        // Tile data is used only when the tag is a tile index within the loaded list. When no list is
        // loaded, or it has fewer than 6 items, the fixed defaults handle the click instead.
        if (currentBeanList != null && (position < currentBeanList.size()) && position < 6 && position>=0) {
	        	ContainnerItemBean itemBean = currentBeanList.get(position);
	        	int appType = itemBean.getAppType();
	        	String appUrl = itemBean.getAppUrl();
	        	String modeName = itemBean.getServiceName();
	        	String appcode = itemBean.getAppcode();
	        	ContainnerActionManager mgr = ContainnerActionManager.getInstance();
	        	// appType chooses the launch path: an in-app action, the in-app browser, an
	        	// external app or the system browser. Unknown types open nothing but are still
	        	// logged below.
	        	switch (appType) {
	        	   //按action跳转
	        	   case ContainnerItemBean.APP_TYPE_NATIVE:
		        		// The action target decides whether the URL opens a fragment on the back
		        		// stack or an activity; any other target shows a toast.
		        		int targetType = mgr.getActionTarget(appUrl);
		        		if (targetType == ContainnerActionManager.ACTION_TARGET_FRAGMENT) {
		        			Fragment fragment = mgr.getFragmentFromAction(appUrl, itemBean);		
		        			if (fragment != null) {
		        				replaceViewToStack(fragment);
		        			}
		        		} else if (targetType == ContainnerActionManager.ACTION_TARGET_ACTIVITY) {
		        			// Login actions open the office activity when logged in, otherwise
		        			// LoginActivity with the argument "1".
		        			if (mgr.isLoginAction(appUrl)) {
		        				boolean isLogin = app.spLogin.getBoolean("isLogin", false);
		        				if (isLogin) {
		        					replaceViewToActivity(OfficeFragmentActivity.class);
								} else {
									replaceViewToActivity(LoginActivity.class, "1");
								}
		        			} else {
		        				Intent it = mgr.getActivityIntentFromAction(ctx, appUrl, itemBean);
		        				if (it != null) {
		        					ctx.startActivity(it);
		        				}
		        			}
		        		} else {
	                        NotifyUtil.getInstance(ctx).showToast("未知的打开方式");
		        		}
	        		break;
	        	   //跳转到浏览器
	        	   case ContainnerItemBean.APP_TYPE_WAP:
	        		   String locationUrl = appUrl;
	        		   // One fixed URL is swapped for another before opening.
	        		   if(appUrl!=null && appUrl.trim().equals("http://www.corp.example/mobile/newspaper/?s=t")){
	        			   locationUrl ="http://www.corp.example/magazine/mobile/";
	        		   }
	        		   
	        		   // The newspaper tile reports the read and opens for result, so
	        		   // onActivityResult requests the flag again when the browser returns.
	        		   if(position==indexOfMobileNewspaper){
	        			   //点开后消去new
	        			   commitMobileNewspaperReadFlag();
	        			   //手机报
	     	        		 turnToBrowser(locationUrl,true);
	        		   }else{
	        			   turnToBrowser(locationUrl,false);
	        		   }  				
					break;
	        	   //跳到独立应用(request跳)
	        	   case ContainnerItemBean.APP_TYPE_APP:
	        		   if (!TextUtils.isEmpty(appUrl)) {
	        			   // appUrl must be 'package&class' with exactly one '&', e.g.
	        			   // 'a.b&a.b.Main' gives pkg 'a.b' and cls 'a.b.Main'; any other shape
	        			   // opens nothing.
	        			   String[] msgs = appUrl.split("&");
		        		   if(msgs.length == 2){
		        			   String pkg = msgs[0].trim();
		        			   String cls = msgs[1].trim();
		        			   AppUtil.startApp(ctx, itemBean.getServiceName(),
		        					   itemBean.getDownloadUrl(), pkg, cls);
		        		   }
	        		   }
				    break;
	        	   //通过系统浏览器
	        	   case ContainnerItemBean.APP_TYPE_SYS_WAP:
					  // Opens appUrl in an external viewer only when AppUtil.isActionCanBeDealed
					  // approves ACTION_VIEW.
					  if (AppUtil.isActionCanBeDealed(ctx, Intent.ACTION_VIEW)) {
		        		  //打开系统自带浏览器   				  
		            	  Uri uri = Uri.parse(appUrl);
		            	  Intent sysWap = new Intent(Intent.ACTION_VIEW, uri);
		            	  ctx.startActivity(sysWap);
					  }
              	  break;
	        		default:
	        		 break;
	        	}
	        	
	        	//上报日志
	        	if (modeName != null && appUrl != null) {
					SystemLog.addLog().setModel(modeName).setActionUrl(appUrl).setAppCode(appcode).commit(getActivity());
				}
				
        } else if (currentBeanList == null || currentBeanList.size() < 6){
		   //默认位置
		  onClickAsDefault(view.getId());
        }
		
		// Settings is handled apart from the tile branch above; for tag 6 with no list loaded,
		// onClickAsDefault runs first but matches no id.
		if(position==6){//设置
			replaceViewToStack(new SettingsFragment());
			SystemLog.addLog().setModel("设置").setActionUrl("wdappoa://setting").commit(getActivity());
		}
		
		NBSEventTraceEngine.onClickEventExit(); 
	}

	/** 默认打开方式 */
	private void onClickAsDefault(int id) {
		// Keys on the view id, not the tag; the settings icon's id matches no case.
		switch (id) {
		case R.id.pos_one:
			turnToBrowser("http://www.corp.example/mobile/newsroom/?s=t");
			break;
		case R.id.pos_two:
			turnToBrowser("http://www.corp.example/mobile/videos/?s=t");
			break;
		case R.id.pos_three:
			turnToBrowser("http://www.corp.example/magazine/mobile/");
			break;
		case R.id.pos_six:
			AppUtil.startApp(ctx, "笑脸墙", "http://app.corp.example/corp3v/jsp/smileface.jsp", "com.mirero.smilewall",
					"com.mirero.smilewall.activity.SplashActivity");
			break;
		case R.id.pos_five:
			//手机报
			commitMobileNewspaperReadFlag();
			// Uses the URL from the flag response once fetched, else the default, and opens for
			// result so the flag is refreshed afterwards.
			turnToBrowser(TextUtils.isEmpty(newsPaper) ? OARequestConst.GroupHome.NEWSPAPER_DEFAULT_URL : newsPaper, true);
			break;
		case R.id.pos_four:
			// Shows the office screen only when the stored isLogin flag is true; otherwise opens
			// LoginActivity.
			boolean isLogin = app.spLogin.getBoolean("isLogin", false);
			if (isLogin) {
				replaceViewToActivity(OfficeFragmentActivity.class);
			} else {
				replaceViewToActivity(LoginActivity.class, "1");
			}
			break;
		}
	}
	/***
	 * 浏览器跳转:是否重新刷新手机报的状态
	 */
	private void turnToBrowser(String url,boolean refreshFlag) {
		final Intent intent = new Intent(ctx, BrowserActivity.class);
		intent.putExtra("url", url);		
		// Only for-result launches trigger the flag refresh in onActivityResult.
		if(refreshFlag){
			startActivityForResult(intent, REQUEST_CODE_REFRESH);
		}else{
			startActivity(intent);
		}
	}

	private void turnToBrowser(String url) {
		turnToBrowser(url,false);
	}
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		  // Requests the flag again for REQUEST_CODE_REFRESH whatever resultCode is, so any return
		  // from the newspaper browser refreshes it.
		  switch (requestCode) {
			case REQUEST_CODE_REFRESH:
				requestNewFlag();
				break;
			default:
				break;
			}
     }
	 
	/**
	 * 回传手机报 阅读上报接口
	 * 
	 * @return void
	 */
	private void commitMobileNewspaperReadFlag() {
		String vid = app.spLogin.getString("vid", "");
		// Without a vid it first fetches one and calls itself again from that response. With a vid
		// it sends the read report only if releaseTime is known. With no network nothing is sent.
		if (TextUtils.isEmpty(vid)  && NetworkUtil.isNetworkAvaliable(ctx)) {
			RequestVid requestVid = RequestVid.newInstance(ctx, app);
			requestVid.getVID();
			requestVid.setOnResponseListener(new RequestVid.OnResponseListener() {

				@Override
				public void onResponse() {
					commitMobileNewspaperReadFlag();
				}
			});
		} else if(NetworkUtil.isNetworkAvaliable(ctx) && releaseTime!=null) {
                OaRequestParams params = new OaRequestParams(getActivity());
                // history carries releaseTime, the dash-free text taken from the newspaper URL.
                params.addParam("history", releaseTime);
				String url = OARequestConst.GroupHome.NEWSPAPER_COMMIT_URL;
				url = url + "?" + params.getStringParams();
				
				OaRequest<FeedBackBean> oaRequest = new OaRequest<FeedBackBean>(
						Request.Method.GET, null, url, new Response.Listener<FeedBackBean>() {
							// The report's result is ignored; the flag is refreshed separately
							// through onActivityResult.
							@Override
							public void onResponse(FeedBackBean response) {
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						}, FeedBackBean.class, getActivity());
				
				operator.request(oaRequest);
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onSensorChanged(SensorEvent event) {
		// The background moves by twice the x acceleration horizontally and twice the opposite of
		// y vertically, e.g. x=3, y=-4 gives translations of 6 and 8 pixels.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			if (Build.VERSION.SDK_INT >= 11) {
				mBackgroundView.setTranslationX(x * 2);
				mBackgroundView.setTranslationY(-y * 2);
			}
		}
	}

}
