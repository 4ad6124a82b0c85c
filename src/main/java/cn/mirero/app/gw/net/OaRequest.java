/*
 * A Volley request that posts its parameter string as the body, parses the UTF-8 JSON reply into
 * the given class with Gson, and delivers either the parsed object or an error, but only the first
 * of the two. It sets the inherited lock to itself, so deliverResponse, deliverError and any
 * wrapper that synchronizes on this object share one monitor and the inherited hasResponse flag.
 */
package cn.mirero.app.gw.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class OaRequest<T> extends AbsRequest<T> {

    //回调
    protected Response.Listener<T> successListener;

    private Class<T> clz;

    public OaRequest(int method, OaRequestParams params, String url,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clz, Context context) {

        super(method, url, errorListener,params);
        this.params = params;
        this.successListener = listener;
        this.clz = clz;
        this.lock = this;
    }

    public OaRequest(int method, OaRequestParams params, String url,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clz) {
        super(method, url, errorListener, params);
        this.params = params;
        this.successListener = listener;
        this.clz = clz;
        this.lock = this;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Without params the superclass body is used; otherwise the body is
        // params.getStringParams() encoded with the platform default charset, the same string
        // getCacheKey appends.
        if(params == null)
            return super.getBody();
        else
            return params.getStringParams().getBytes();
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // A new Volley DefaultRetryPolicy on each call, with a 1000 ms initial timeout, one retry
        // and a backoff multiplier of 1.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(1000, 1, 1f);
        return retryPolicy;
    }

    @Override
    public String getCacheKey() {
        // Example: url a/list.html with params string k=v gives the key a/list.html?k=v, so one
        // address with different parameters is cached separately.
        return params == null ? getUrl() : getUrl() + "?" + params.getStringParams();
    }

    @Override
    protected void deliverResponse(T response) {
        synchronized (lock) {
            if (!hasResponse) {
                if(successListener != null)
                    successListener.onResponse(response);
                hasResponse = true;
            }
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The superclass result is not used; the returned value comes only from the Gson parse
        // below.
        super.parseNetworkResponse(response);

        Gson gson = new Gson();
        Response<T> result;
        try {
            String jsonString = new String(response.data, "utf-8");
            System.out.println("---------parseNetworkResponse>>>>>>>>>>>"+jsonString);
            // The parsed object is attached with cache headers read from the response, and either
            // caught exception becomes a ParseError response, which Volley sends to deliverError
            // instead of deliverResponse.
            result = Response.success(gson.fromJson(jsonString, clz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public void deliverError(VolleyError error) {
        synchronized (lock) {
            if (!hasResponse) {
                super.deliverError(error);
                hasResponse = true;
            }
        }
    }
}
