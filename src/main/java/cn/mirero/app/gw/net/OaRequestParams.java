/*
 * Collects request parameters in a string-to-string map that starts with device and app fields
 * taken from static values. The map can then be edited and rendered as a query string, a list of
 * form pairs or a JSON object. The static fields are shared by every instance, so vid and
 * appversion must be set before instances are built, or the no-argument constructor leaves those
 * keys out. The map is also written to and read from a Parcel, so a parameter set can pass between
 * Android components.
 */
package cn.mirero.app.gw.net;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.mirero.app.gw.Const;
import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.view.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OaRequestParams implements Parcelable {

    public static String vid;
    public static String appversion;

    public static String devtype = "1";
    public static String sysversion = Build.VERSION.RELEASE;
    /**
     * Empty until the Context constructor fills it in as width*height; for example, a 1080 by 1920
     * display gives "1080*1920". The value is then kept for all later instances.
     */
    public static String resolution = "";


    // 从Parcel解析对象
    public static final Parcelable.Creator<OaRequestParams> CREATOR = new Parcelable.Creator<OaRequestParams>() {
        @Override
        public OaRequestParams createFromParcel(Parcel in) {
            // The no-argument constructor runs first, so the map already holds the static defaults
            // and the parcelled entries are added over them.
            OaRequestParams args = new OaRequestParams();
            args.readFromParcel(in, 0);
            return args;
        }
        @Override
        public OaRequestParams[] newArray(int size) {
            return new OaRequestParams[size];
        }
    };

    private HashMap<String, String> data = null;
    public OaRequestParams() {
        data = new HashMap();
        // A null vid or appversion is left out instead of being stored as a null value.
        if(vid != null) {
            data.put("vid", vid);
        }
        if(appversion != null) {
            data.put("appversion", appversion);
        }
        data.put("devtype", devtype);
        data.put("sysversion", sysversion);
    }

    public OaRequestParams(Context context) {

        // 计算屏幕分辨率
        if (TextUtils.isEmpty(resolution)) {
            WindowManager winMgr = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels; // 屏幕宽度（像素）
            int height = metric.heightPixels; // 屏幕高度（像素）
            resolution = width + "*" + height;
        }

        // Both values come from the login preferences and are stored even when absent, leaving
        // null under devid, appkey and requestts.
        String devid = OaApplication.getInstance().spLogin.getString("deviceId", null);
        String requestts = OaApplication.getInstance().spLogin.getString("requestTs", null);
        data = new HashMap();

        // Unlike the no-argument constructor, these keys are put unconditionally, so a null static
        // gives a null map value.
        data.put("vid", vid);
        data.put("appversion", appversion);
        data.put("devtype", devtype);


        data.put("devicetoken", DeviceUtil.getInstance(context).getIMEI());
        data.put("devid", devid);
        data.put("devicetype", "1");
        data.put("sysversion", sysversion);
        data.put("systype", "android");
        data.put("resolution", resolution);


        data.put("appname", "ctx");
        data.put("appkey", devid); // 与devid相同
        // 这里做一下签名
        data.put("signature", Const.getSignature());
        data.put("requestts", requestts);
    }

    public OaRequestParams(String strParams) {
        // Defaults are loaded first, so a pair in the string with the same key replaces them.
        this();
        if (strParams != null) {
            String[] arrParams = strParams.split("&");
            if (arrParams != null && arrParams.length > 0) {
                for (String keyValuePair : arrParams) {
                    // Each piece is split on every "=". "a=1" gives two parts. "a=1=2" gives three
                    // and falls to the branch below, which stores key "a" with value "1=2". "a="
                    // or "a" gives one part and is dropped. Values are stored as written, with no
                    // URL decoding.
                    String[] nameValue = keyValuePair.split("=");
                    if (nameValue != null && nameValue.length == 2) {
                        data.put(nameValue[0], nameValue[1]);
                    } else if (nameValue != null && nameValue.length > 2) {
                        int equalMark = keyValuePair.indexOf("=");
                        data.put(keyValuePair.substring(0, equalMark), keyValuePair.substring(equalMark + 1));
                    }
                }
            }
        }
    }

    public void addParam(final String key, final String value) {
        data.put(key, value);
    }

    public void addParam(final String key, final int value) {
        data.put(key, String.valueOf(value));
    }

    public void addParam(final String key, final double value) {
        data.put(key, String.valueOf(value));
    }

    public void addParam(final String key, final float value) {
        data.put(key, String.valueOf(value));
    }

    public String getParam(final String key) {
        return data.get(key);
    }

    public void clearParams() {
        data.clear();
    }

    public void removeParam(String key) {
        data.remove(key);
    }

    /**
     * Returns the live map, not a copy, so changes made through it change this object.
     */
    public HashMap<String, String> getMapParams() {
        return data;
    }

    /**
     * Iterates a HashMap, so the order of pairs is not fixed. Nothing is URL-encoded, a null value
     * is written as "null", and an empty map gives "".
     */
    public String getStringParams() {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue());
            sb.append("&");
        }
        // Drops the trailing "&" left after the last pair; for example, "a=1&b=2&" becomes
        // "a=1&b=2".
        if (sb.length() > 0) {
            sb.replace(sb.length() - 1, sb.length(), "");
        }
        return sb.toString();
    }

    public List<NameValuePair> getNameValuePairListParams() {
        List<NameValuePair> argList = new ArrayList<>();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            argList.add(new BasicNameValuePair(entry.getKey()
                    , entry.getValue()));
        }
        return argList;
    }

    /**
     * A key that JSONObject rejects is logged and skipped, so the object can end up with fewer
     * keys than the map.
     */
    public JSONObject getJsonObjParams() {
        JSONObject jsonObj = new JSONObject();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            try {
                jsonObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObj;
    }

    @Override
    public String toString() {
        return getStringParams();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(data);
    }

    /**
     * Reads into the existing map rather than replacing it, so entries set by the constructor stay
     * unless the parcel overrides them.
     */
    public void readFromParcel(Parcel src, int flags) {
        src.readMap(data, this.getClass().getClassLoader());
    }

}
