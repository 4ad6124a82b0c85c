/*
 * Logs in automatically with a built-in user name and password, then opens the conference home
 * screen. On creation it reads the login URL from resources, encrypts the password with an RSA
 * public key from the assets, saves the user name and encoded ciphertext to the application's
 * login preferences, and starts an AsyncLogin task. It launches ConferenceHomeActivity right away,
 * without waiting for the login result. AsyncLogin collects the device ID, the app version and
 * build details in the background, then calls Login.clientLogin. On completion it records the
 * outcome in the static currentView and shows a toast. initLogin is a second path into the same
 * task, but it sends a fixed password value.
 */
package cn.mirero.app.gw.meeting.activity;

import Decoder.BASE64Encoder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.business.Login;
import cn.mirero.app.gw.meeting.util.RSAEncrypt;
import cn.mirero.app.gw.meeting.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TestActivity extends OfficeBaseActivity {

    private static final int LOGIN_VIEW = 0;
    private static final int HOME_VIEW = 1;
    /**
     * Static, so every instance shares it; it changes only in AsyncLogin.onPostExecute, which sets
     * HOME_VIEW when the login result is non-null and LOGIN_VIEW otherwise.
     */
    public static int currentView = LOGIN_VIEW;

    /**
     * Relative path read by getLocalMacAddress; the field is static and is switched to the eth0
     * path when the wlan0 read yields nothing, so later calls start from eth0.
     */
    private static String MAC_ADDRESS = "sys/class/net/wlan0/address";

    // 用户名密码以及登陆用的URL
    private String mUserName = "demo_user";
    private String mOriginalPwd ="YOUR_PASSWORD";  // 原密码
    private String mUserPwd;               //加密后的密码
    private String mMeetingLoginUrl ;

    // 个推
    private static String mDeviceID = "";
    /**
     * These start as empty strings rather than null, so the wait loop in doInBackground ends at
     * once unless something sets them to null.
     */
    private static String mGeTuiAppId ="";
    private static String mGeTuiClientId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        mMeetingLoginUrl = getString(R.string.office_url_login);
        initRSAPwd();
        // The login task is queued before this call but not awaited; its result shows up only
        // through currentView and a toast.
        startActivity(new Intent(this, ConferenceHomeActivity.class));
    }

    /**
     * Steps run in order: encrypt, save to preferences, set mUserPwd, check, login. Any exception,
     * such as a missing key asset, skips the saving and the login and only prints a message to
     * stderr.
     */
    private void initRSAPwd() {
        SharedPreferences mSpLogin = OaApplication.getInstance().spLogin;
        
        RSAEncrypt rsaEncrypt = new RSAEncrypt();  
        String rsaPwd = "";
        try {  
            //加载公钥  
            rsaEncrypt.loadPublicKey(getResources().getAssets().open("java_rsa_public_key.pem"));  
             
            //用公钥加密原密码  
            byte[] cipher = rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(),mOriginalPwd.getBytes("utf-8"));  
            //加密后的字符串  
            rsaPwd = URLEncoder.encode(new BASE64Encoder().encode(cipher).toString(),"utf8");
            
            // Each line opens its own editor and commits synchronously, so the two keys are
            // written one after the other.
            mSpLogin.edit().putString("lastuser", mUserName).commit();
            mSpLogin.edit().putString("rsa_user_pwd", rsaPwd).commit();
            
            mUserPwd = rsaPwd;
            
            // 先进行参数检查
            if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mUserPwd)) {
                ToastUtils.toastShow(getApplicationContext(), R.string.office_login_not_null);
            }else {
                new AsyncLogin().execute();
            }

        } catch (Exception e) {
            System.err.println(e.getMessage());  
        }
    }


    /**
     * The ciphertext built here is only measured and printed. The password passed to the login
     * task is the fixed value assigned below.
     */
    private void initLogin() {
        RSAEncrypt rsaEncrypt = new RSAEncrypt();
        try {
            // If loading the key fails, encryption is still attempted, and any exception it throws
            // is caught by the next try.
            rsaEncrypt.loadPublicKey(getResources().getAssets().open("java_rsa_public_key.pem"));
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.err.println("加载公钥失败");
        }
        String encryptStr = mOriginalPwd;
        try {
            byte[] cipher = rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), encryptStr.getBytes("utf-8"));
            String base64StrByUrlEncode = URLEncoder.encode(new BASE64Encoder().encode(cipher).toString(), "utf8");
            System.out.println("加密后-->" + base64StrByUrlEncode.length());
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        mUserPwd = "ENCRYPTED_PASSWORD_PLACEHOLDER";

        Log.i("HomeActivity", "mUserPwd set");
        // 先进行参数检查
        if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mUserPwd)) {
            ToastUtils.toastShow(getApplicationContext(), R.string.office_login_not_null);
        }else {

            new AsyncLogin().execute();
        }
    }

    /**
     * Does a single read of up to 8192 bytes from the wlan0 file, falling back to eth0, and
     * decodes it as UTF-8. trim removes the trailing newline. Any exception, such as a missing
     * eth0 file, is swallowed and whatever was read so far (often "") is returned.
     */
    private String getLocalMacAddress() {
        String Mac = "";
        FileInputStream fis = null;
        FileInputStream fileInputStream = null;
        try {
            if (new File(MAC_ADDRESS).exists()) {
                fis = new FileInputStream(MAC_ADDRESS);
                byte[] buffer = new byte[8192];
                int byteCount = fis.read(buffer);
                if (byteCount > 0) {
                    Mac = new String(buffer, 0, byteCount, "utf-8");
                }
            }
            if (Mac == null || Mac.length() == 0) {
                MAC_ADDRESS = "sys/class/net/eth0/address";
                fileInputStream = new FileInputStream(MAC_ADDRESS);
                byte[] buffer_name = new byte[8192];
                int byteCount_name = fileInputStream.read(buffer_name);
                if (byteCount_name > 0) {
                    Mac = new String(buffer_name, 0, byteCount_name, "utf-8");
                }
            }
            if (Mac.length() == 0 || Mac == null) {
                return "";
            }
        } catch (Exception io) {
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return Mac.trim();
    }

    /**
     * The constructor runs on the thread that creates the task and shows the progress dialog;
     * onPostExecute dismisses it.
     */
    class AsyncLogin extends AsyncTask<String, Integer, String> {

        private JSONObject mLoginResult;

        public AsyncLogin() {
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // Spins until both push IDs are non-null.
            while (mGeTuiClientId == null || mGeTuiAppId == null) {}
            // The device ID is looked up only once; it is cached in a static field that later
            // tasks reuse.
            if (mDeviceID == null || TextUtils.isEmpty(mDeviceID)) {
                mDeviceID = getLocalMacAddress();
            }
            String mVersion = "";
            PackageInfo packInfo;
            try {
                packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                mVersion = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }
            // The result goes into a field rather than the return value. onPostExecute treats any
            // non-null JSONObject as success.
            mLoginResult = Login.clientLogin(mMeetingLoginUrl, mUserName, mUserPwd, mOriginalPwd, 1, mDeviceID, mGeTuiAppId, mGeTuiClientId, "",
                    android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, mVersion);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // When the activity is finishing, the dialog is not dismissed and currentView is left
            // unchanged.
            if (!TestActivity.this.isFinishing()) {
                dismissDialog();
                if (mLoginResult != null) {
                    currentView = HOME_VIEW;
                    ToastUtils.toastShow(TestActivity.this, "登录成功");
                 } else {
                    currentView = LOGIN_VIEW;
                    ToastUtils.toastShow(TestActivity.this, R.string.login_fail);
                }
            }
        }

    }
}
