/*
 * A process-wide helper, created by init with the application context, that holds a user model and
 * the shared image loader. It manages the gesture-password flags, which are kept in a preferences
 * file named after the user id saved in the login preferences. It also pushes the stored
 * notification settings to the IM manager and starts OaService to update the status bar.
 * getInstance returns null until init has run.
 */
package cn.mirero.app.gw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.mirero.app.gw.net.bean.home.LoginBean;
import cn.mirero.app.gw.net.bean.office.self.UserModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class OAGlobal {
    /**
     * Stays null until init runs, and getInstance returns it unchecked.
     */
    private static OAGlobal mInstance;
    /**
     * The context given to init, which is later used to start OaService.
     */
    private Context mContext;

    public UserModel mUserModel;
    public ImageLoader mImageLoader;

    /**
     * Each call replaces the instance. It runs before OaApplication sets up the image loader, so
     * the constructor takes the loader's process-wide instance, which that setup initialises.
     */
    public static void init(Context appCtx) {
        mInstance = new OAGlobal(appCtx);
    }

    public static OAGlobal getInstance() {
        return mInstance;
    }

    private OAGlobal(Context appCtx) {
        mContext = appCtx;
        mUserModel = new UserModel(mContext);
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * 手势密码是否可用
     *
     * @return 是否可用
     */
    public boolean getAvailableGesturePwd(Context context) {
        // The current user id names the preferences file, so each user keeps separate
        // gesture-password flags.
        String userId = OaApplication.getInstance().spLogin.getString(Const.USER_ID, Const.EMPTY_STR);
        SharedPreferences preference = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
        boolean isSetting = preference.getBoolean(Const.IS_SETTING, false);
        boolean isAvailable = preference.getBoolean(Const.IS_OVERDUE, false);
        // Both flags default to false, so a user with no saved flags gets false.
        return isAvailable && isSetting;
    }

    /**
     * 密码更改或者改变用户时,需要将原来的密码用户相关信息删除
     */
    public void removeGesturePwd(Context context, LoginBean bean, boolean isClear) {
        String userId = OaApplication.getInstance().spLogin.getString(Const.USER_ID, Const.EMPTY_STR);
        // The first branch clears the saved user's file when the bean belongs to someone else,
        // whatever isClear is. For example, saved user "A" and bean user "B" clears A's file. The
        // second branch clears the file for the same user only when isClear is true. A null bean
        // or an empty saved id clears nothing.
        if (bean != null && !TextUtils.isEmpty(userId) && !userId.equals(bean.getUserId())) {
            SharedPreferences preference = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
            // commit writes the change synchronously, so the flags are gone before the method
            // returns.
            preference.edit().clear().commit();//清空手势密码内容
        } else if (isClear && null != bean && !TextUtils.isEmpty(userId)) {
            SharedPreferences preference = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
            preference.edit().clear().commit();
        }
    }

    /**
     * Clears the current user's gesture data whenever a user id is saved, with no comparison and
     * no flag.
     */
    public void removeGesturePwd(Context context) {
        String userId = OaApplication.getInstance().spLogin.getString(Const.USER_ID, Const.EMPTY_STR);
        if (!TextUtils.isEmpty(userId)) {
            SharedPreferences preference = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
            preference.edit().clear().commit();//清空手势密码内容
        }
    }

    /**
     * 图片缓存相关
     */
    public DisplayImageOptions getDisplayImageOption(int id) {
        // The same resource id is used both while loading and for an empty URI. Each call builds a
        // new options object, with disk and memory caching on and RGB_565 at 2 bytes per pixel.
        DisplayImageOptions mImageDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(id) // resource or drawable
                .showImageForEmptyUri(id) // resource or drawable
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        return mImageDisplayOptions;
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions displayImageOptions) {
        mImageLoader.displayImage(url, imageView, displayImageOptions);
    }

    /**
     * 初始化消息提示
     */
    public void initMessageNotice() {

        SharedPreferences spOASetting = OaApplication.getInstance().spOASetting;
        //消息通知
        if (spOASetting.getBoolean(Const.MESSAGE_NOTICE, true)) {
            spOASetting.edit().putBoolean(Const.MESSAGE_NOTICE, true).commit();
            // Each setProfile call sends one feature code together with its USABLE or UNABLE
            // state.
            OaApplication.getInstance().getIMmanager().setProfile(new int[]{Const.RTX_MESSAGE_TYPE}, new int[]{Const.RTX_MESSAGE_USABLE});
        } else {
            OaApplication.getInstance().getIMmanager().setProfile(new int[]{Const.RTX_MESSAGE_TYPE}, new int[]{Const.RTX_MESSAGE_UNABLE});
        }
        //语音提示
        if (spOASetting.getBoolean(Const.VOICE_NOTICE, true)) {
            spOASetting.edit().putBoolean(Const.VOICE_NOTICE, true).commit();
            OaApplication.getInstance().getIMmanager().setProfile(new int[]{Const.RTX_SOUND_TYPE}, new int[]{Const.RTX_MESSAGE_USABLE});
        } else {
            OaApplication.getInstance().getIMmanager().setProfile(new int[]{Const.RTX_SOUND_TYPE}, new int[]{Const.RTX_MESSAGE_UNABLE});
        }
        //手机震动
        if (spOASetting.getBoolean(Const.SHAKE_NOTICE, true)) {
            spOASetting.edit().putBoolean(Const.SHAKE_NOTICE, true).commit();
            OaApplication.getInstance().getIMmanager().setProfile(new int[]{Const.RTX_VIBRATE_TYPE}, new int[]{Const.RTX_MESSAGE_USABLE});

        } else {
            OaApplication.getInstance().getIMmanager().setProfile(new int[]{Const.RTX_VIBRATE_TYPE}, new int[]{Const.RTX_MESSAGE_UNABLE});
        }


    }

    public void initDisplayStatusbar() {
        updateStatusBarVisibility();
    }

    public void updateStatusBarVisibility() {
        // Android passes repeat startService calls to the running service instead of creating a
        // second one, so calling this again only asks OaService to run its start logic once more.
        Intent intent = new Intent(mContext, OaService.class);
        mContext.startService(intent);
    }

}
