/*
 * Builds the Retrofit instance behind the request classes and API interfaces in this package. The
 * OkHttp client has two-minute timeouts, a retry interceptor and a cookie jar persisted through
 * shared preferences. On top of it sit Gson conversion, an RxJava call adapter and main-thread
 * callback delivery. The is_publish flag chooses the base URLs and whether request and response
 * bodies are logged.
 */
package com.mirero.ecloud.im.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelix.TangSdkApp;
import com.mirero.ecloud.RetrofitUtils.LoggingInterceptor;
import com.mirero.ecloud.RetrofitUtils.RetrofitCache.PersistentCookieJar;
import com.mirero.ecloud.RetrofitUtils.RetrofitCache.RetryInterceptor;
import com.mirero.ecloud.RetrofitUtils.RetrofitCache.SetCookieCache;
import com.mirero.ecloud.RetrofitUtils.persistence.GnetSharedPrefsCookiePersistor;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class WxRetrofitUtil {

    private static Retrofit retrofit;

    /**
     * Read once by the static block to pick URLs, but read again on every initRetrofit for
     * logging, so changing it after class load only affects logging.
     */
    public static boolean is_publish = true;

	static{
		if(is_publish){
			BaseURL = "http://service.example/";
			FileBaseURL = "http://service.example/";
		} else{
			BaseURL = "http://test.example:8080/";
			FileBaseURL = "http://test.example:8081/";
		}
	}

    /**
     * Relative paths in the API interfaces, such as middleware/conference/..., resolve against
     * this; Retrofit requires it to end with a slash.
     */
    public static String BaseURL;
    public static String FileBaseURL;

    /**
     * Each call runs initRetrofit, so it builds a new client and cookie jar; the static field only
     * keeps the most recent one.
     */
    public static Retrofit getRetrofit() {
            retrofit = initRetrofit();
        return retrofit;
    }

    public static Retrofit initRetrofit() {
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(new LoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("TAG", "Tang: " + message);
            }
        });
        loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY);

        // Custom persistent store
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
                new GnetSharedPrefsCookiePersistor(TangSdkApp.getAppContext()));

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // BODY-level logging prints full bodies, so it is attached only when is_publish is false.
        if (!is_publish) {
            httpBuilder.addInterceptor(loggingInterceptor);
        }
        // OkHttp runs application interceptors in the order they are added, so the logging
        // interceptor, when present, runs before the retry interceptor.
        OkHttpClient httpClient = httpBuilder.readTimeout(2, TimeUnit.MINUTES)
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(new RetryInterceptor())
                .cookieJar(cookieJar)
                .build();


        retrofit = new Retrofit.Builder()
                .baseUrl(BaseURL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                // 回调会操作界面、创建 Handler，统一交给主线程执行
                .callbackExecutor(new Executor() {
                    // Bound to the main looper, so every Retrofit callback runs on the UI thread.
                    private final Handler mainHandler = new Handler(Looper.getMainLooper());
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();

        return retrofit;
    }
}
