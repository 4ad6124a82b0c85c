/*
 * Splits the query part of a URL into a map of parameter names to values.
 */
package cn.mirero.app.gw.view.util;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * URL 工具类
 * 
 */
public class UrlUtil {
    /**
     * 从URL中解析参数
     */
    public static HashMap<String, String> parseParams(String resultText) {
        HashMap<String, String> mParamsMap =new HashMap<String, String>();
        // Null or empty input returns null; input without '?' returns an empty map.
        if (TextUtils.isEmpty(resultText)) {
            mParamsMap =null;
        }
        else if(resultText.contains("?")){
            // Takes everything after the first '?', so any '#' part stays in the last value.
            String parStr=resultText.substring(resultText.indexOf("?")+ 1, resultText.length());
            String[] par=parStr.split("&");
            for(String p:par){
               String[] onePar= p.split("=");
               // Pairs not splitting into exactly two parts are skipped; e.g. "a=1&b&c=2=3" yields
               // only a=1, and a repeated key keeps its last value.
               if(onePar.length!=2){
                   continue;
               }
               String key=onePar[0];
               String value=onePar[1];
               mParamsMap.put(key,value);
            }
        }
        return mParamsMap;
    }
}
