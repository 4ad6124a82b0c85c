/*
 * Finds image placeholders written as [#name.ext] in message text. Both methods match candidates
 * with the same pattern. Each candidate whose inner name is plain letters and digits with a known
 * image extension goes into the caller's map, placeholder to name. The text is then rewritten and
 * trimmed: findImages removes the placeholders and findCollectionImages replaces them with the
 * literal [图片].
 */
package com.mirero.ecloud.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScreenshotRegexp {
    /**
     * imageStrs must be non-null for non-empty input, and every key already in it is removed from
     * the text too, not only the ones found now. For "hi [#abc1.png] yo", the map gains
     * [#abc1.png] mapped to abc1.png and the result is "hi  yo".
     */
    public static String findImages(String strData, HashMap<String, String> imageStrs) {
        String imagemsg;
        if(TextUtils.isEmpty(strData)) {
            imagemsg = "";
        } else {
            imagemsg = strData;
            String imageRegex = "\\[#[^\\]]+?\\.(jpg|jpeg|gif|bmp|png|JPG|JPEG|GIF|BMP|PNG)]";
            Pattern p = Pattern.compile(imageRegex);
            Matcher m = p.matcher(strData);
            if(m != null) {
                for(boolean flag = m.find(); flag; flag = m.find()) {
                    String findStr = m.group();
                    String imageStr = getEscapeContent(findStr);
                    // A candidate such as [#my pic.png] fails this check and stays in the text.
                    if(isValidImage(imageStr)) {
                        imageStrs.put(findStr, imageStr);
                    }
                }

                Iterator<String> patterns = imageStrs.keySet().iterator();

                while(patterns.hasNext()) {
                    String key = patterns.next();
                    // String.replace removes every occurrence, so one map entry strips a
                    // placeholder wherever it repeats in the text.
                    imagemsg = imagemsg.replace(key, "");
                }

                imagemsg = imagemsg.trim();
            }
        }

        return imagemsg;
    }

    public static String findCollectionImages(String strData, HashMap<String, String> imageStrs) {
        String imagemsg;
        if(TextUtils.isEmpty(strData)) {
            imagemsg = "";
        } else {
            imagemsg = strData;
            String imageRegex = "\\[#[^\\]]+?\\.(jpg|jpeg|gif|bmp|png|JPG|JPEG|GIF|BMP|PNG)]";
            Pattern p = Pattern.compile(imageRegex);
            Matcher m = p.matcher(strData);
            if(m != null) {
                for(boolean flag = m.find(); flag; flag = m.find()) {
                    String findStr = m.group();
                    String imageStr = getEscapeContent(findStr);
                    if(isValidImage(imageStr)) {
                        imageStrs.put(findStr, imageStr);
                    }
                }

                Iterator<String> patterns = imageStrs.keySet().iterator();

                while(patterns.hasNext()) {
                    String key = patterns.next();
                    imagemsg = imagemsg.replace(key, "[图片]");
                }

                imagemsg = imagemsg.trim();
            }
        }

        return imagemsg;
    }

    private static String getEscapeContent(String imagetr) {
        String strResult = imagetr;
        // Captures the text between [# and ], which may not contain whitespace; when nothing
        // matches, the input is returned unchanged.
        String imageRegex = "\\[#(\\S*?)]";
        Pattern p = Pattern.compile(imageRegex);
        Matcher m = p.matcher(imagetr);
        boolean flag = m.find();
        if(flag) {
            strResult = m.group(1);
        }

        return strResult;
    }

    private static boolean isValidImage(String imagetr) {
        // Anchored only at the start, so the name must begin with letters or digits followed
        // directly by the dot and extension: abc.png passes, while a_b.png and x.y.png are
        // rejected.
        String imageRegex = "^[A-Za-z0-9]+?\\.(jpg|jpeg|gif|bmp|png|JPG|JPEG|GIF|BMP|PNG)";
        Pattern p = Pattern.compile(imageRegex);
        Matcher m = p.matcher(imagetr);
        return m.find();
    }
}
