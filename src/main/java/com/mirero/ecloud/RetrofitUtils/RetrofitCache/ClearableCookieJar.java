/*
 * OkHttp cookie jar that can also discard every cookie it holds.
 */
package com.mirero.ecloud.RetrofitUtils.RetrofitCache;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {


    /**
     * 清除
     */
    void clear();
}
