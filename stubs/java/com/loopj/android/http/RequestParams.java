// Stand-in for android-async-http's com.loopj.android.http.RequestParams: the served versions make
// getParamString() protected and build getEntity() for their own client, so this keeps the string
// parameters the meeting code puts and gives them as a UTF-8 URL-encoded form (org.apache.http).
package com.loopj.android.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	/** As in android-async-http, a null key or value is not added. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public HttpEntity getEntity() {
		try {
			return new UrlEncodedFormEntity(getParamsList(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getParamString() {
		return URLEncodedUtils.format(getParamsList(), "UTF-8");
	}

	private List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}
}
