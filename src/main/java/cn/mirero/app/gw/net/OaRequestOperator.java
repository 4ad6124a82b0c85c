/*
 * Submits AbsRequest objects to OaRequestQueue after giving each a numeric id, a cancel callback
 * and a cache callback backed by the request_cache SharedPreferences file. Each id maps to a weak
 * reference in requestList, so cancelRequest and the timeout task can find the request again
 * without keeping it alive. Submission checks connectivity first; when offline it skips the queue
 * and calls deliverNetWorkError only if network data was requested. TimerRequest wraps an
 * OaRequest, delegates body, cache key, retry policy and parsing to it, and cancels it with a
 * timeout error if no reply comes in time.
 */
package cn.mirero.app.gw.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class OaRequestOperator {
    public final static String CACHE_FILE_NAME = "request_cache";
    protected OaRequestQueue queue = null;
    protected SparseArray<WeakReference<AbsRequest<?>>> requestList = null;
    /**
     * Static, so ids keep rising across all operators in the process; the first request gets 1,
     * and after Integer.MAX_VALUE the increment wraps to negative values.
     */
    protected static int requestId = 0;
    protected SharedPreferences sp;
    private ConnectivityManager connMgr;
    private CancelRequestCallback cancelCallback;

    private CacheCallback cacheCallback;

    /**
     * 请求被取消时的回调接口
     */
    public interface CancelRequestCallback {
        public void cancel(int requestId);
    }

    public interface CacheCallback {
        public String getCacheData(String key);

        public boolean checkCache(String key);

        public void cacheData(String key, String value);
    }

    public OaRequestOperator(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.queue = OaRequestQueue.getInstance(context);
        requestList = new SparseArray<WeakReference<AbsRequest<?>>>();
        sp = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);

        connMgr = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

        cancelCallback = new CancelRequestCallback() {
            @Override
            public void cancel(int requestId) {
            }
        };

        // Entries are plain strings. A null key reads as absent, a null key or value is not
        // written, and commit() writes synchronously on the calling thread.
        cacheCallback = new CacheCallback() {
            public String getCacheData(String key) {
                if (sp != null && key != null) {
                    return sp.getString(key, null);
                } else {
                    return null;
                }
            }

            public boolean checkCache(String key) {
                if (sp != null && key != null) {
                    return sp.contains(key);
                } else {
                    return false;
                }
            }

            public void cacheData(String key, String value) {
                if (sp != null && key != null && value != null) {
                    Log.i("cacheData=======", "key="+key+";value="+value);
                    sp.edit().putString(key, value).commit();
                }
            }
        };
    }

    /**
     * 添加到请求队列
     *
     * @return 为此请求分配的id
     */
    public int request(AbsRequest<?> request) {
        return request(request, false);
    }

    /**
     * 添加到请求队列
     *
     * @param useCache 是否启用缓存
     * @return 为此请求分配的id
     */
    public int request(AbsRequest<?> request, boolean useCache) {
        return request(request, useCache, true);
    }

    /**
     * 添加到请求队列
     *
     * @param useCache      是否启用缓存
     * @param returnNetData 是否需要网络数据回调
     * @return 为此请求分配的id
     */
    public int request(AbsRequest<?> request, boolean useCache, boolean returnNetData) {
        return request(request, useCache, returnNetData, false);
    }

    /**
     * 添加到请求队列
     *
     * @param useCache      是否启用缓存
     * @param returnNetData 是否需要网络数据回调
     * @param checkTimeOut  是否监测超时
     * @return 为此请求分配的id
     */
    public int request(AbsRequest<?> request, boolean useCache, boolean returnNetData, boolean checkTimeOut) {

        //分配一个id
        requestId++;

        //保存在弱引用的请求列表中
        requestList.append(requestId, new WeakReference<AbsRequest<?>>(request));

        //为请求对象添加id
        request.setTag(requestId);

        //为请求对象设置取消回调
        request.setCancelCallback(cancelCallback);

        //为此请求对象开启缓存。
        request.setUseCache(useCache);

        //为此请求对象设置缓存操作对象
        request.setCacheCallback(cacheCallback);

        // reset runs only when caching is enabled, the request reports that it uses cached data,
        // and network data is still wanted; the shorter overloads pass useCache as false.
        if (request.isUseCache() && request.useCacheData() && returnNetData) {
            request.reset();
        }

        // When offline the request is not queued and start() is not called, yet its id is returned
        // and its requestList entry stays; with returnNetData false the caller gets no callback.
        if (!isNetworkAvailable()) {
            if (returnNetData) {
                request.deliverNetWorkError();
            }
            return requestId;
        }

        //开始超时计时
        if (checkTimeOut)
            request.start();

        // The returned id equals the tag set above, which cancelRequest(int) and TimerRequest use
        // to look the request up.
        queue.add(request);

        return requestId;
    }

    private boolean isNetworkAvailable() {
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        return info != null ? info.isConnected() : false;
    }

    /**
     * 根据requestId取消对应的请求。
     */
    public void cancelRequest(int requestId) {
        try {

            // An unknown id makes requestList.get return null, and a collected request makes the
            // inner get return null. Either way the NullPointerException is caught and nothing
            // further happens, though for a collected request the entry is removed first.
            AbsRequest<?> request = requestList.get(requestId).get();
            requestList.remove(requestId);
            request.giveUp();
            queue.cancelAll(request);
        } catch (Exception e) {

        }

    }

    /**
     * 根据request取消对应的请求。
     */
    public void cancelRequest(AbsRequest<?> tag) {
        // Unlike cancelRequest(int), this leaves the requestList entry in place and does not call
        // giveUp.
        queue.cancelAll(tag);
    }

    /**
     * An inner class, so it reads the operator's queue and requestList directly; it forwards to
     * target and keeps its own hasResponse so that only one outcome gets through.
     */
    class TimerRequest<T> extends Request<T> {
        private OaRequest<T> target;
        private boolean hasResponse;

        public TimerRequest(int method, String url, Response.ErrorListener listener) {
            super(method, url, listener);
        }

        //定时任务
        private TimerTask task = new TimerTask() {

            @Override
            public void run() {

                // The task is a field initializer, so it exists before the constructor body
                // schedules it, and it runs on the Timer's own thread.
                if (target != null) {
                    // This locks the same monitor as OaRequest's lock, so the target's own flag,
                    // set when it got its response directly, is read beside this wrapper's.
                    synchronized (target) {
                        // Both the wrapper's flag and the target's must still be false, so a reply
                        // that reached either first stops the timeout.
                        if (!hasResponse && !target.hasResponse) {
                            // The tag is the Integer id set in request(). If target was never
                            // submitted there, the tag is null, unboxing it for requestList.get
                            // throws, the catch swallows it, and the timeout error is still
                            // posted.
                            Integer tag = (Integer) target.getTag();
                            try {
                                // A cleared weak reference yields null, and then nothing is
                                // cancelled or removed.
                                AbsRequest<?> request = (AbsRequest<?>) requestList.get(tag).get();
                                if (request != null) {
                                    queue.cancelAll(request);
                                    requestList.remove(tag);
                                }
                            } catch (Exception e) {
                            }

                            // Request.deliverError, which hands the error to this wrapper's error
                            // listener, is posted to the main thread, as AbsRequest does.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    TimerRequest.super.deliverError(new VolleyError("请求超时"));
                                }
                            });

                            // Set at once on the timer thread, before the posted error runs, so a
                            // response arriving in between is dropped by deliverResponse.
                            hasResponse = true;
                        }
                    }
                }
            }
        };

        public TimerRequest(OaRequest<T> target, Response.ErrorListener errorListener) {
            super(target.getMethod(), target.getUrl(), errorListener);

            this.target = target;

            //超时计时器开始计时，五十秒后执行对应任务，取消请求并触发错误回调。
            Timer timer = new Timer();
            timer.schedule(task, 50000);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {

            if (target != null)
                return target.parseNetworkResponse(response);

            return null;
        }

        @Override
        protected void deliverResponse(T response) {
            if (target != null) {
                // target.deliverResponse locks the same monitor again, which Java allows because
                // monitors are reentrant, and applies its own first-outcome check too.
                synchronized (target) {
                    if (!hasResponse) {
                        target.deliverResponse(response);
                        hasResponse = true;
                    }
                }
            }
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // The wrapper's own value is replaced by target's whenever target is set; getCacheKey
            // and getRetryPolicy below follow the same pattern, so wrapper and target send the
            // same bytes, share cache entries and use the same timeout.
            byte[] resault = super.getBody();

            if (target != null)
                resault = target.getBody();

            return resault;
        }

        @Override
        public String getCacheKey() {
            String resault = super.getCacheKey();

            if (target != null)
                resault = target.getCacheKey();

            return resault;
        }

        @Override
        public RetryPolicy getRetryPolicy() {
            RetryPolicy resault = super.getRetryPolicy();

            if (target != null)
                resault = target.getRetryPolicy();

            return resault;
        }

        @Override
        public void deliverError(VolleyError error) {
            if (target != null) {
                synchronized (target) {
                    if (!hasResponse) {
                        // Request.deliverError hands the error to the wrapper's own error
                        // listener, not to target's.
                        super.deliverError(error);
                        hasResponse = true;
                    }
                }
            }
        }
    }
}
