/*
 * Retries an OkHttp request while the server answers with status 444, logging the first response's
 * code and Set-Cookie header.
 */
package com.mirero.ecloud.RetrofitUtils.RetrofitCache;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor{

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if (response != null) {
            Log.i("TAG", "Code-->" + response.code());
            Log.i("TAG", "Cookie-->" + response.headers().get("Set-Cookie"));
        }

        int tryCount = 1;
        // tryCount counts the calls made, so starting at 1 and stopping before 5 gives at most
        // four retries; the last response is returned even if it is still 444.
        while (response != null && !response.isSuccessful() && response.code() == 444 && tryCount < 5) {
            Log.i("TAG", "reConnect - " + tryCount);
            // The rejected response is closed before the next call so its connection is released.
            response.close();


            response = chain.proceed(request);
            tryCount++;

        }
        return response;
    }
}
