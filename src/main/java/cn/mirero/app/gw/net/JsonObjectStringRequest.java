/*
 * Volley request that sends a prebuilt string body and parses the reply as a JSONObject,
 * delivering at most one outcome. Because lock is this request, deliverResponse and deliverError
 * both check and set hasResponse under the same monitor. As a result, whichever comes first among
 * a response, an error or the timeout is the only one delivered.
 */
package cn.mirero.app.gw.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对接口请求单独写的Request
 */
public class JsonObjectStringRequest extends AbsRequest<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private String params;

    public JsonObjectStringRequest(
            int method, String url, OaRequestParams requestParams,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener, requestParams);
        // requestParams is dereferenced here, so it must be non-null; the string body is read once
        // at construction.
        this.params = requestParams.getStringParams();
        this.listener = listener;
        // Must be assigned here because every synchronized block in the base class uses lock.
        lock = this;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // String.getBytes() encodes with the platform default charset.
        return params.getBytes();
    }
    
    @Override
    protected void deliverResponse(JSONObject response) {
        synchronized (lock) {
            if (!hasResponse) {
                if (listener != null) {
                    listener.onResponse(response);
                }
                hasResponse = true;
            }
        }
    }
    
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Called only to cache the raw body; its null return is ignored.
        super.parseNetworkResponse(response);
        try {
            byte[] data = response.data;
            String jsonString = new String(data, "UTF-8");
            return Response.success( NBSJSONObjectInstrumentation.init(jsonString) ,HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error( new ParseError(e));
        } catch (JSONException je) {
            return Response.error( new ParseError(je));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        synchronized (lock) {
            if (!hasResponse) {
                // The base method cancels the timer before Volley hands the error to the listener.
                super.deliverError(error);
                hasResponse = true;
            }
        }
    }

    @Override
    public String getCacheKey() {
        // Example: with getUrl() "/api" and params "a=1", the key is "/api?a=1".
        return params != null ? getUrl()+"?"+params : getUrl();
    }
}
