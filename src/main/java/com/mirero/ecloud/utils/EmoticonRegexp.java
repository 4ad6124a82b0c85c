package com.mirero.ecloud.utils;

import com.mirero.ecloud.model.ConstantModel;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmoticonRegexp {

    /**
     * Finds all known emoticons ([/name]) in a text and replaces them with
     * img tags which point to the emoticon of the same name
	 * @param message text containing [/name] emoticon markers
     * @return the text with known emoticons replaced by img tags
     */
	public static String findEmoticon(String message) {
        HashMap<String, String> emoticons = new HashMap<String, String>();
        String emoticonmsg = message;
        String regxp_img = "\\[/[^\\]]+]";
        Pattern p = Pattern.compile(regxp_img);
        Matcher m = p.matcher(message);
        boolean flag = m.find();
        while (flag) {
            String findStr = m.group();
			String emoticonstr = getEmoticonContent(findStr);
            if (ConstantModel.name_face_mapping.containsKey(emoticonstr)) {
				String emoticonsrc = "<img src=\"" + emoticonstr + "\"/>";
				emoticons.put(findStr, emoticonsrc);
            }
            flag = m.find();
        }
        // Replace each emoticon with tag which points to it
        for (String key : emoticons.keySet()) {
            emoticonmsg = emoticonmsg.replace(key, emoticons.get(key));
        }

        return emoticonmsg;
    } 

	private static String getEmoticonContent(String emoticon) {
		String regxp_img = "\\[/(\\S*?)]";
		Pattern p = Pattern.compile(regxp_img);
		Matcher m = p.matcher(emoticon);
		boolean flag = m.find();
		if (flag == true) {
			return m.group(1);
		} else {
			return emoticon;
		}
	}

	public static String atoNormal(String str) {
		return str.replaceAll("<a href[^>]*>", "").replaceAll("</a>", "");
	}

	public static String findNotifictionEmoticon(String message) {
		HashMap<String, String> emoticons = new HashMap<String, String>();
		String emoticonmsg = message;
		String regxp_img = "\\[/[^\\]]+]";
		Pattern p = Pattern.compile(regxp_img);
		Matcher m = p.matcher(message);
		boolean flag = m.find();
		while (flag) {
			String findStr = m.group();
			String emoticonstr = getEmoticonContent(findStr);
			if (ConstantModel.name_face_mapping.containsKey(emoticonstr)) {
				String emoticonsrc = "[表情]";
				emoticons.put(findStr, emoticonsrc);
			}
			flag = m.find();
		}
		// Replace each emoticon with a placeholder text
		for (String key : emoticons.keySet()) {
			emoticonmsg = emoticonmsg.replace(key, emoticons.get(key));
		}

		return emoticonmsg;

	}

}
