/*
 * Reads the common envelope of an HTTP reply (status, raw result text and content type) into a
 * plain object.
 */
package com.cydelix.net.http;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每个 http请求的返回值的基类
 */
public class HttpBaseData {
    //返回的状态码
    public int status = -1;
    //服务器返回的result部分原始字符串(String类型)
    public String result;
    //内容类型
    public String content_type;

    /**
     * 解析http返回的 json头
     */
    public static HttpBaseData parseJsonString(String jsonString) throws JSONException {
        // Null or empty input gives null instead of an object, so callers must check before
        // reading fields.
        if(null==jsonString || TextUtils.isEmpty(jsonString)){
            return null;
        }
        HttpBaseData data = new HttpBaseData();
        JSONObject json = NBSJSONObjectInstrumentation.init(jsonString);
        // If any of the three keys is missing, the getter throws JSONException, so a half-filled
        // object is never returned.
        data.status = json.getInt("status");
        data.result = json.getString("result");
        data.content_type = json.getString("content_type");
        return data;
    }

}
