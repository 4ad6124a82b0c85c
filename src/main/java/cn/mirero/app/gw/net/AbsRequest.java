/*
 * Base Volley request that adds a watchdog timeout, a once-only delivery flag and optional caching
 * through a callback. start() schedules task after DEFAULT_SOCKET_TIMEOUT. If no response has
 * arrived by then, the task reports the request tag to cancelCallback and posts to a main-looper
 * handler, which delivers a timeout error. hasResponse is guarded by lock, which subclasses must
 * assign before start, reset or giveUp run, because synchronizing on a null lock throws.
 * parseNetworkResponse stores the raw body under getCacheKey(), and useCacheData reads it back,
 * parses it through the subclass and delivers it.
 */
package cn.mirero.app.gw.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsRequest<T> extends Request<T> {

    /** Default socket timeout in milliseconds */
    public static final int DEFAULT_SOCKET_TIMEOUT = 50000;

    /*请求超时时间，默认为3分钟*/
    public final static long DATA_OUT_DEFAULT = 180000;

    /**
     * Set to true by a subclass after the first delivery, or by giveUp; the timer reads it under
     * lock to decide whether a timeout still applies.
     */
    protected boolean hasResponse;

    protected boolean useCache = false;

    /**
     * A java.util.TimerTask can be scheduled only once, so start() works once per request; a
     * second call throws IllegalStateException.
     */
    protected TimerTask task = new TimerTask(){
        @Override
        public void run(){
            synchronized (lock) {
                if (!hasResponse) {
                    if (cancelCallback != null) {
                        // The tag must be an Integer or null, otherwise this cast throws inside
                        // the timer thread.
                        Integer tag = (Integer) getTag();
                        cancelCallback.cancel(tag);
                        // Clearing the callback means the cancel notification fires at most once.
                        cancelCallback = null;
                    }
                    // Volley error delivery is moved onto the main thread instead of the timer
                    // thread.
                    handler.sendEmptyMessage(0);
                }
            }
            // Stops the timer's thread whether or not a timeout error was sent.
            timer.cancel();
        }
    };

    /**
     * Volatile because start() writes it while the timer thread and the delivery paths read it.
     */
    private volatile Timer timer;
    protected Object lock;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            deliverError(new VolleyError("请求超时"));
        }
    };

    protected OaRequestParams params;

    protected OaRequestOperator.CancelRequestCallback cancelCallback;

    /**
     * Marks the request as answered, which suppresses the timeout error and any later delivery in
     * subclasses that check hasResponse.
     */
    public void giveUp(){
        synchronized (lock) {
            hasResponse = true;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    public OaRequestOperator.CancelRequestCallback getCancelCallback() {
        return cancelCallback;
    }

    public void setCancelCallback(OaRequestOperator.CancelRequestCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public AbsRequest(int method, String url, Response.ErrorListener listener, OaRequestParams params) {
        super(method, url, listener);
        this.params = params;
    }

    void start() {
        timer = new Timer();
        timer.schedule(task, DEFAULT_SOCKET_TIMEOUT);
    }

    /**
     * Clears the answered flag so another delivery can go through; it does not reschedule the
     * timer.
     */
    void reset(){
        synchronized (lock) {
            hasResponse = false;
        }
    }

    OaRequestParams getRequestParams() {
        return params;
    }

    /**
     * Returns true only when a callback exists, the key is present and non-null JSON parses into a
     * delivered result; every other case returns false.
     */
    boolean useCacheData() {
        boolean hasCacheData = false;
        if (cacheCallback != null) {
            Log.i("AbsRequest=========",">>>>>>>>>"+getCacheKey());
            if (cacheCallback.checkCache(getCacheKey())) {

                String json = cacheCallback.getCacheData(getCacheKey());
                Log.i("AbsRequest=========","json>>>>>>>>>"+json);
                if (json != null) {
                    try {
                        NetworkResponse networkResponse = new NetworkResponse(json.getBytes("utf-8"));
                        // When the subclass calls super.parseNetworkResponse, as
                        // JsonObjectStringRequest does, this parse also writes the same JSON back
                        // to the cache.
                        Response<T> response = this.parseNetworkResponse(networkResponse);
                        deliverResponse(response.result);
                        hasCacheData = true;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return hasCacheData;
    }

    public OaRequestOperator.CacheCallback getCacheCallback() {
        return cacheCallback;
    }

    public void setCacheCallback(OaRequestOperator.CacheCallback cacheCallback) {
        this.cacheCallback = cacheCallback;
    }

    protected OaRequestOperator.CacheCallback cacheCallback;

    boolean isUseCache() {
        return useCache;
    }

    void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * 投递网络异常错误信息
     */
    void deliverNetWorkError() {
        VolleyError volleyError = new VolleyError("网络异常");
        deliverError(volleyError);
    }

    /**
     * 投递请求的字符串结果（缓存数据时使用）
     * @param results
     */
    void deliverStrResponse(String results) {
        // Stopping the watchdog first keeps it from firing a timeout error after this result has
        // been delivered.
        if (timer != null) {
            timer.cancel();
        }
        try {
            NetworkResponse networkResponse = new NetworkResponse(results.getBytes("utf-8"));
            Response<T> response = this.parseNetworkResponse(networkResponse);
            deliverResponse(response.result);
        } catch (UnsupportedEncodingException e) {
            VolleyError volleyError = new VolleyError("返回数据解析失败");
            deliverError(volleyError);
            e.printStackTrace();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Cancelling first ensures a real error is not followed by a second timeout error.
        if (timer != null) {
            timer.cancel();
        }
        super.deliverError(error);
    }

    void setFinish(String as) {}

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The raw body is cached before any subclass parsing, so a body that later fails JSON
        // parsing is still stored.
        if (response != null && cacheCallback != null) {
            try {
                String json = new String(response.data, "utf-8");
                Log.i("debug================","json="+json);
                cacheCallback.cacheData(getCacheKey(), json);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Returns null; subclasses call it only for the caching side effect and build their own
        // Response.
        return null;
    }

    /**
     * A Parcelable pair of a JSON string and a long time. writeToParcel and readFromParcel must
     * keep the same order, string then long.
     */
    protected static class CacheBean implements Parcelable{

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(json);
            dest.writeLong(time);
        }
        public void readFromParcel(Parcel src, int flags) {
            json = src.readString();
            time = src.readLong();
        }
        public static final Parcelable.Creator<CacheBean> CREATOR = new Parcelable.Creator<CacheBean>() {
            @Override
            public CacheBean[] newArray(int size) {
                return new CacheBean[size];
            }

            @Override
            public CacheBean createFromParcel(Parcel in) {
                CacheBean value = new CacheBean();
                value.readFromParcel(in, 0);
                return value;
            }
        };
        private String json;
        private long time;
    }
}
