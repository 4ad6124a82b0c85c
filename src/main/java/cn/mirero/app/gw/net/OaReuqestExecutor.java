/*
 * Runs one background loop that takes requests off the list shared with the queue and starts a new
 * RequestThread for each. The loop waits on the list while it is empty, and stop only clears the
 * flag the loop checks before each pass.
 */
package cn.mirero.app.gw.net;

import cn.mirero.app.gw.common.util.LogUtil;

import java.util.LinkedList;

import org.apache.http.client.HttpClient;

class OaReuqestExecutor {
    private boolean isRunning;
    private LinkedList<AbsRequest<?>> requestQueue;
    private OaResponseDelivery delivery;

    private HttpClient httpClient;
    private RequestLooper looper;

    public OaReuqestExecutor(HttpClient httpClient, LinkedList<AbsRequest<?>> requestQueue,
                             OaResponseDelivery delivery) {
        this.httpClient = httpClient;
        this.requestQueue = requestQueue;
        this.delivery = delivery;
        isRunning = true;
    }

    public void start() {
        looper = new RequestLooper();
        looper.start();
    }

    public void stop() {
        isRunning = false;
    }

    /**
     * 请求循环，不断的从请求队列中取出请求进行处理
     */
    private class RequestLooper extends Thread {
        @Override
        public void run() {
            AbsRequest<?> request = null;
            try {
                while (isRunning) {
                    synchronized (requestQueue) {
                        // poll returns null on an empty list instead of throwing, which sends the
                        // loop into wait until add or cancelAll calls notifyAll.
                        request = requestQueue.poll();

                        if (request != null) {
                            LogUtil.i(OaRequestQueue.TAG, ">>>request>>> " + request.getUrl());

                            new RequestThread(httpClient, request, delivery).start();
                        } else {
                            requestQueue.wait();
                        }
                    }
                }
            } catch (Throwable t) {
                // After an error, the request held at that moment is put back and a fresh loop
                // thread replaces this one, unless stop was called.
                if (isRunning) {
                    LogUtil.w(OaRequestQueue.TAG, "Looper error " + t.getMessage());

                    if (request != null) {
                        requestQueue.add(request);
                    }

                    looper = new RequestLooper();
                    looper.start();
                }
            }
        }

    }
}
