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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Home screen of six tiles. Tiles show built-in labels until the service list returns at least six
 * items. The background is picked by hour and shifted by the accelerometer.
 */
public class GroupHomeTable extends HomeBaseFragment implements View.OnClickListener, SensorEventListener {
    
    private static final String MOBILE_NEWSPAPER_APP_CODE = "4812f568605849b49ee447b8e41944c1";
    
    @Override
    protected void setTitleFragment(HeadFragment fragment, View.OnClickListener listener) {
        fragment.setTitle(8, R.drawable.title_logo, R.drawable.head_settings_icon, this);
    }
    
    @Override
    protected int layoutId() {
        return R.layout.fragment_home_table;
    }
    
    private OaApplication app;
    private Context ctx;
    
    private ImageView mBackgroundView;
    private ImageView mSettingView;

    private int width, height;

    private SensorManager mSensorManager;

    private RelativeLayout parentLayout;

    private TableTileView[] mTileViewArray = new TableTileView[6];
    
    private int indexOfMobileNewspaper = -1;
    
    private String newsPaper;
    private String releaseTime;
    private ArrayList<ContainnerResultBean.ContainnerItemBean> currentBeanList = null;
    
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.tabinfo_error)
            .showImageForEmptyUri(R.drawable.tabinfo_error).showImageOnFail(R.drawable.tabinfo_error)
            .cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    @SuppressLint("NewApi")
    @Override
    protected void findViews(View rootView) {
        app = (OaApplication) getActivity().getApplication();
        ctx = getActivity();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        parentLayout = (RelativeLayout) rootView.findViewById(R.id.group_hometable_relative);
        // The layout is 30 px larger than the display in each direction and padded -30 (API 17+),
        // so the background can be moved by onSensorChanged without showing its edges.
        parentLayout.setLayoutParams(new FrameLayout.LayoutParams(width + 30, height + 30));
        if(Build.VERSION.SDK_INT >= 17)
            parentLayout.setPaddingRelative(-30, -30, -30, -30);

        mBackgroundView = (ImageView) rootView.findViewById(R.id.home_table_backgraound);//背景图
        
        // 白天和黑夜的背景图路径记录在SharedPreferences中
        DeviceUtil deviceUtil = DeviceUtil.getInstance(getActivity());
        int hour = deviceUtil.getHourForDay();
        // Day runs from 6:00 to 17:59; any other hour uses the night image.
        if (hour>=6 && hour<18) {
            if(app.spHome.getString("homeDayPage", null) == null) {
                mBackgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_hometable_backgroud));
            } else {
                String file = app.spHome.getString("homeDayPage", null);
                /* 
                 * 如果出现异常就选用默认图片
                 */
                try {
                    Drawable drawable = Drawable.createFromPath(file);
                    mBackgroundView.setBackgroundDrawable(drawable != null ? drawable : getResources().getDrawable(R.drawable.group_hometable_backgroud));
                } catch (Exception e) {
                    mBackgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_hometable_backgroud));
                }
            }
        } else {
            if(app.spHome.getString("homeNightPage", null) == null) {
                mBackgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_hometable_backgroud_night));
            } else {
                String file = app.spHome.getString("homeNightPage", null);
                try {
                    Drawable drawable = Drawable.createFromPath(file);
                    mBackgroundView.setBackgroundDrawable(drawable != null ? drawable : getResources().getDrawable(R.drawable.group_hometable_backgroud_night));
                } catch (Exception e) {
                    mBackgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_hometable_backgroud_night));
                }
            }
        }
        
        mTileViewArray[0] = (TableTileView) rootView.findViewById(R.id.pos_one);
        mTileViewArray[1] = (TableTileView) rootView.findViewById(R.id.pos_two);
        mTileViewArray[2] = (TableTileView) rootView.findViewById(R.id.pos_three);
        mTileViewArray[3] = (TableTileView) rootView.findViewById(R.id.pos_four);
        mTileViewArray[4] = (TableTileView) rootView.findViewById(R.id.pos_five);
        mTileViewArray[5] = (TableTileView) rootView.findViewById(R.id.pos_six);
        
        for(int i = 0; i < mTileViewArray.length; i++) {
            TableTileView tileView = mTileViewArray[i];
            // The tag is the tile position 0–5, which onClick uses as an index into
            // currentBeanList.
            tileView.setTag(i);
            tileView.setOnClickListener(this);
        }
        
        mSettingView = (ImageView) rootView.findViewById(R.id.home_table_setting);//设置
        
        if(Build.VERSION.SDK_INT >= 17)
            mSettingView.setPaddingRelative(0, 0, 50, 120);
        
        // Tag 6 is past the six tiles; onClick treats position 6 as the settings button.
        mSettingView.setTag(6);
        
        mSettingView.setOnClickListener(this);
        
    }
    
    /**
     * Order must match onClickAsDefault: pos_one is news, pos_four is office, pos_five is the
     * newspaper, pos_six is the smile wall.
     */
    private void fillDefaultTileValue() {
        mTileViewArray[0].setIcon(R.drawable.home_table_default_icon_news);
        mTileViewArray[0].setName("新闻中心");
        
        mTileViewArray[1].setIcon(R.drawable.home_table_default_icon_video);
        mTileViewArray[1].setName("视频中心");
        
        mTileViewArray[2].setIcon(R.drawable.home_table_default_icon_monthly);
        mTileViewArray[2].setName("集团月刊");
        
        mTileViewArray[3].setIcon(R.drawable.home_table_default_icon_office);
        mTileViewArray[3].setName("移动办公");
        
        mTileViewArray[4].setIcon(R.drawable.home_table_default_icon_moblepaper);
        mTileViewArray[4].setName("手机报");
        
        mTileViewArray[5].setIcon(R.drawable.home_table_default_icon_smilewall);
        mTileViewArray[5].setName("笑脸墙");
    }
    
    private void fillTile(final ContainnerResultBean.ContainnerItemBean bean,final TableTileView tile) {
        tile.setName(bean.getServiceName());
        
        String imageUrl = bean.getIconurl();
        // The icon loads asynchronously. On failure or cancel the tile keeps the icon it already
        // had, which is the default one set before the request.
        app.imageLoader.loadImage(imageUrl, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                tile.setIcon(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }
    
    @Override
    protected void initialized() {

        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorManager = sensorManager;
        Sensor accelerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.unregisterListener(this);
        // SENSOR_DELAY_GAME gives a fast update rate, so the background follows tilt smoothly.
        sensorManager.registerListener(this, accelerSensor, SensorManager.SENSOR_DELAY_GAME);
        
        // Clearing the list makes the next tile response refill the tiles even if its data is
        // unchanged. This is needed because the defaults below overwrite them.
        if( currentBeanList != null ) {
            currentBeanList = null;
            System.gc();
        }
        
        // Defaults go first so the tiles show something at once, and a later successful response
        // replaces them.
        fillDefaultTileValue();
        requestTileData();
        requestNewFlag();
        
    }
    
    private void requestNewFlag() {
        OaRequestParams params = new OaRequestParams();

        String vid = app.spLogin.getString("vid", null);
        if (vid != null) {
            params.addParam("vid", vid);
        }
        params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE,
                OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);
        String url = OARequestConst.GroupHome.NEWSPAPER_URL + "?" + params.getStringParams();
        OaRequest<NewsPaperBean> request = new OaRequest<NewsPaperBean>(
                Request.Method.GET, null, url, new Response.Listener<NewsPaperBean>() {

                    @Override
                    public void onResponse(NewsPaperBean response) {
                        // Status 0 is success. All "new" flags are cleared, then only the
                        // newspaper tile may get one. If this response arrives before the tile
                        // list has set indexOfMobileNewspaper, no tile is flagged.
                        if (response != null && response.getStatus() == 0) {
                            for (int i = 0; i < mTileViewArray.length; i++) {
                                if( mTileViewArray[i] != null ) {
                                    mTileViewArray[i].setNewFlag(false);
                                }
                            }
                            
                            if(indexOfMobileNewspaper != -1 && indexOfMobileNewspaper < mTileViewArray.length) {
                                // Only an ifread value of exactly "0" marks the newspaper as
                                // unread.
                                if( mTileViewArray[indexOfMobileNewspaper] != null && "0".equals(response.getIfread())) {
                                    mTileViewArray[indexOfMobileNewspaper].setNewFlag(true);
                                }
                            }
                        
                            newsPaper = response.getUrl();
                            if (newsPaper != null && newsPaper.length() > 0) {
                                // releaseTime is the text after the first '=' with dashes removed;
                                // for example "...?d=12-34" gives "1234". With no '=' indexOf
                                // returns -1, so the whole URL is used.
                                releaseTime = newsPaper.substring(newsPaper.indexOf("=") + 1).replace("-", "")
                                        .trim();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, NewsPaperBean.class);
        operator.request(request);
    }
    
    private void requestTileData() {
        
        OaRequestParams params = new OaRequestParams();
        params.addParam("containercode", "APPHOME");
        params.addParam(OARequestConst.Common.KEY_DEVICE_TYPE,
                OARequestConst.Common.VALUE_DEVICE_TYPE_ANDROID);// 设备类型
        
        String url = OARequestConst.OfficeService.SERVICE_LIST_URL;
        url = url + "?" + params.getStringParams();
        
        OaRequest<ContainnerResultBean> oaRequest = new OaRequest<ContainnerResultBean>(
                Request.Method.GET, params, url, new Response.Listener<ContainnerResultBean>() {
                    @Override
                    public void onResponse(ContainnerResultBean response) {
                        if (response != null && response.getStatus() == 0) {
                            
                            ArrayList<ContainnerResultBean.ContainnerItemBean> beanList = response.getData();
                            
                            // A list with fewer than six items is ignored, leaving the defaults
                            // and the default click handling. Only the first six items are shown,
                            // but the whole list is kept for onClick.
                            if ( beanList != null && beanList.size() >= 6 ) {
                                if(currentBeanList == null || !isSameAsCurrentData(beanList)) {
                                    currentBeanList = beanList;
                                    indexOfMobileNewspaper = -1;
                                    for( int i = 0; i < 6; i++ ) {
                                        ContainnerResultBean.ContainnerItemBean bean = beanList.get(i);
                                        fillTile( bean, mTileViewArray[i] );
                                        String appCode = bean.getAppcode();
                                        if( appCode != null && appCode.trim().equals(MOBILE_NEWSPAPER_APP_CODE)) {
                                            // If several items carry the newspaper app code, the
                                            // last one wins. The index is reset for each new list,
                                            // so it stays -1 when a new list lacks the code.
                                            indexOfMobileNewspaper = i;
                                        }
                                        
                                        
                                    }
                                }
                                
                            }
                        }
                    }
                    
                    // Order matters here: the lists count as the same only with equal size and
                    // equals() true at every position.
                    private boolean isSameAsCurrentData(ArrayList<ContainnerResultBean.ContainnerItemBean> beanList) {
                        if(currentBeanList != null && beanList != null && currentBeanList.size() == beanList.size()) {
                            for(int i = 0; i < currentBeanList.size(); i++ ) {
                                if( !currentBeanList.get(i).equals(beanList.get(i))) {
                                    return false;
                                }
                            }
                            
                            return true;
                        } else {
                            return false;
                        }
                    }
                    
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, ContainnerResultBean.class);
        
        operator.request(oaRequest, true);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        hideHead();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Every clickable view in this class carries an Integer tag, so the cast holds.
        int position = (Integer) v.getTag();
        // Server items are used only when the list covers this position. Otherwise, when the list
        // is missing or has fewer than six items, the built-in action for the view id runs.
        if(currentBeanList != null && position < currentBeanList.size() && position >= 0 && position < mTileViewArray.length ) {
            ContainnerResultBean.ContainnerItemBean itemBean = currentBeanList.get(position);
            int appType = itemBean.getAppType();
            String appUrl = itemBean.getAppUrl();
            String modeName = itemBean.getServiceName();
            ContainnerActionManager mgr = ContainnerActionManager.getInstance();
            // appType 1 is an in-app action: target 0 opens a fragment, target 1 opens an
            // activity, and the login action is gated by isLogin. Type 2 opens the browser, type 3
            // starts another app, and type 4 hands the URL to the system. Other types do nothing
            // but are still logged.
            switch( appType ) {
                case ContainnerItemBean.APP_TYPE_NATIVE:
                    int targetType = mgr.getActionTarget(appUrl);
                    if( targetType == ContainnerActionManager.ACTION_TARGET_FRAGMENT ){
                        Fragment fragment = mgr.getFragmentFromAction(appUrl,itemBean);
                        if( fragment != null ) {
                            this.replaceViewToStack(fragment);
                        }
                    } else if( targetType == ContainnerActionManager.ACTION_TARGET_ACTIVITY ) {
                        if( mgr.isLoginAction(appUrl) ) {
                            if(app.spLogin.getBoolean("isLogin", false)) {// 已经登入
                                this.replaceViewToActivity(OfficeFragmentActivity.class);
                            } else {// 还没有登入
                                this.replaceViewToActivity(LoginActivity.class,"1");
                            }
                        } else {
                            Intent it = mgr.getActivityIntentFromAction(ctx, appUrl,itemBean);
                            if( it != null ) {
                                ctx.startActivity(it);
                            }
                        }
                    } else {
                        NotifyUtil.getInstance(ctx).showToast("未知的打开方式");
                    }
                    break;
                case ContainnerItemBean.APP_TYPE_WAP:
                    String locationUrl = appUrl;
                    // This one newspaper address is swapped for the magazine page; all other URLs
                    // pass through unchanged.
                    if( appUrl != null && appUrl.trim().equals("http://www.group.example/mobile/newspaper/?s=t")) {
                        locationUrl = "http://www.group.example/magazine/mobile/";
                    }
                    // The newspaper is marked read before it opens. It is opened for a result so
                    // that returning re-queries the "new" flag.
                    if( position == indexOfMobileNewspaper ) {
                        commitMobileNewspaperReadFlag();
                        turnToBrowser(locationUrl,true);
                        
                    } else {
                        turnToBrowser(locationUrl,false);
                    }
                    break;
                case ContainnerItemBean.APP_TYPE_APP:
                    if (!TextUtils.isEmpty(appUrl)) {
                        String[] msgs = appUrl.split("&");
                        // appUrl must be "package&activity" with exactly one '&'; any other shape
                        // is ignored.
                        if (msgs.length == 2) {
                            String pkg = msgs[0].trim();// 包名
                            String cls = msgs[1].trim();// activity的路径
                            AppUtil.startApp(ctx, itemBean.getServiceName(), itemBean.getDownloadUrl(), pkg, cls);
                        }
                    }
                    break;
                case ContainnerItemBean.APP_TYPE_SYS_WAP:
                    // 4系统外开
                    if (AppUtil.isActionCanBeDealed(ctx, Intent.ACTION_VIEW)) {
                        Uri uri = Uri.parse(appUrl);
                        Intent sysWap = new Intent(Intent.ACTION_VIEW, uri);
                        ctx.startActivity(sysWap);
                    }
                    break;
                
            }
            
            // Logging happens for every appType, but only when both name and URL are present.
            if (modeName != null && appUrl != null) {
                SystemLog.addLog().setModel(modeName).setActionUrl(appUrl).commit();
            }
        } else if (currentBeanList == null || currentBeanList.size() < 6) {
            onClickAsDefault(v.getId());
        }
        
        // Checked after the item handling, so the settings button works whether or not a server
        // list is loaded.
        if( position == 6 ) {
            this.replaceViewToStack(new SettingsView());
        }
    }

    private void onClickAsDefault(int viewId) {
        switch( viewId ) {
        case R.id.pos_one:
            turnToBrowser("http://www.group.example/mobile/newsroom/?s=t");
            break;
        case R.id.pos_two:
            turnToBrowser("http://www.group.example/mobile/videos/?s=t");
            break;
        case R.id.pos_three:
            turnToBrowser("http://www.group.example/magazine/mobile/");
            break;
        case R.id.pos_six:
            AppUtil.startApp(ctx, "笑脸墙", "http://app.group.example/wanda3v/jsp/smileface.jsp",
                    "com.mirero.smilewall", "com.mirero.smilewall.activity.SplashActivity");
            break;
        case R.id.pos_five:
            commitMobileNewspaperReadFlag();
            // With no server list, the newspaper tile opens the page URL fetched by
            // requestNewFlag, or NEWSPAPER_DEFAULT_URL while none has been fetched.
            turnToBrowser(TextUtils.isEmpty(newsPaper) ? OARequestConst.GroupHome.NEWSPAPER_DEFAULT_URL : newsPaper, true);
            break;
        case R.id.pos_four:
            if(app.spLogin.getBoolean("isLogin", false)) {// 已经登入
                this.replaceViewToActivity(OfficeFragmentActivity.class);
            } else {// 还没有登入
                this.replaceViewToActivity(LoginActivity.class,"1");
            }
            break;
        }
    }
    

    /**
     * When fresh_notify is true the browser is started for REQUEST_CODE_REFRESH, so
     * onActivityResult reloads the "new" flag on return.
     */
    private void turnToBrowser(String uri, boolean fresh_notify){
        
        if( fresh_notify ) {
            Intent it = null;
            it = new Intent(ctx,BrowserActivity.class);
            it.putExtra("url",uri);
            this.startActivityForResult(it, REQUEST_CODE_REFRESH);
        } else {
            turnToBrowser(uri);
        }
    }
    
    private void turnToBrowser(String uri){
        Intent it = new Intent(ctx,BrowserActivity.class);
        it.putExtra("url", uri);
        this.startActivity(it);
    }
    
    
    public static final int REQUEST_CODE_REFRESH = 0;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // resultCode is not checked; any return from the browser refreshes the flag.
        if( requestCode == REQUEST_CODE_REFRESH ) {
            requestNewFlag();
        }
        
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }

    @SuppressLint("NewApi")
    @Override
    public void onSensorChanged(SensorEvent event) {
        
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            // 得到三个方向的坐标
            float x = event.values[SensorManager.DATA_X];
            float y = event.values[SensorManager.DATA_Y];
            float z = event.values[SensorManager.DATA_Z];
            
            // 只根据x、y轴平移背景图
            if(Build.VERSION.SDK_INT >= 11 ) {
                // Shift is 2 px per m/s². Gravity alone (about 9.8) moves the image about 20 px,
                // inside the 30 px margin. Y is negated so the image moves the other way from X
                // along its axis.
                mBackgroundView.setTranslationX(2 * x);
                mBackgroundView.setTranslationY(-2 * y);
            }
        }
    }
    
    /**
     * Without a vid, one is requested first and this method runs again from the response listener.
     * Without a network connection nothing is sent.
     */
    private void commitMobileNewspaperReadFlag() {
        String vid = app.spLogin.getString("vid", null);
        if (vid == null) {
            if (NetworkUtil.isNetworkAvaliable(ctx)) {
                RequestVid.getInstance(ctx, app).getVID();
                RequestVid.getInstance(ctx, app).setOnResponseListener(new RequestVid.OnResponseListener() {

                    @Override
                    public void onResponse() {
                        commitMobileNewspaperReadFlag();
                    }
                });
            }

        } else {
            // releaseTime is set only by a successful requestNewFlag; until then no read flag is
            // sent.
            if (NetworkUtil.isNetworkAvaliable(ctx) && releaseTime != null) {
                // history carries the release time taken from the newspaper URL.
                String url = OARequestConst.GroupHome.NEWSPAPER_COMMIT_URL + "?" + "vid=" + vid + "&history="
                        + releaseTime;
                OaRequest<FeedBackBean> oaRequest = new OaRequest<FeedBackBean>(
                        Request.Method.GET, null, url, new Response.Listener<FeedBackBean>() {

                            @Override
                            public void onResponse(FeedBackBean response) {

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }, FeedBackBean.class);
                operator.request(oaRequest);
            }

        }
    }
}
