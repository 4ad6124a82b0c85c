/*
 * Keeps OkHttp cookies in a CookieCache for requests and copies the ones that carry an expiry into
 * a CookiePersistor, so they survive a restart. saveFromResponse adds every response cookie to the
 * cache but passes only persistent ones to storage. loadForRequest walks the cache, drops expired
 * cookies from both the cache and storage, and returns the ones that match the URL. The public
 * methods are synchronized on the jar, so within this jar the cache walk and removals never
 * interleave with an add.
 */
package com.mirero.ecloud.RetrofitUtils.RetrofitCache;

import com.mirero.ecloud.RetrofitUtils.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 持久化的 CookieJar：请求时从内存缓存取 Cookie，响应的 Cookie 进缓存，
 * 其中带过期时间的（非会话 Cookie）同时交给 CookiePersistor 长期保存。
 */
public class PersistentCookieJar implements ClearableCookieJar {

    /**
     * Memory copy that requests are served from; it holds both session and persistent cookies.
     */
    private CookieCache cache;
    private CookiePersistor persistor;

    /**
     * The cache is filled here, before OkHttp can call loadForRequest, so stored logins are
     * present on the very first request.
     */
    public PersistentCookieJar(CookieCache cache, CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        // 启动时把保存过的 Cookie 读入缓存
        this.cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Session cookies go only into memory and vanish with the process; a cookie with the same
        // identity replaces the cached one.
        cache.addAll(cookies);
        persistor.saveAll(filterPersistentCookies(cookies));
    }

    private static List<Cookie> filterPersistentCookies(List<Cookie> cookies) {
        List<Cookie> persistentCookies = new ArrayList<Cookie>();
        for (Cookie cookie : cookies) {
            // persistent() is true only when the server sent an expiry; an empty input gives an
            // empty list.
            if (cookie.persistent()) {
                persistentCookies.add(cookie);
            }
        }
        return persistentCookies;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookiesToRemove = new ArrayList<Cookie>();
        List<Cookie> validCookies = new ArrayList<Cookie>();

        // Expired cookies are removed through the iterator rather than the cache, which avoids a
        // ConcurrentModificationException during the walk.
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie currentCookie = it.next();
            // Expiry is checked before matching, so every request also purges expired cookies for
            // other hosts.
            if (isCookieExpired(currentCookie)) {
                cookiesToRemove.add(currentCookie);
                it.remove();
            } else if (currentCookie.matches(url)) {
                validCookies.add(currentCookie);
            }
        }

        // Storage is updated once, in one batch, after the loop; with nothing expired the list is
        // empty.
        persistor.removeAll(cookiesToRemove);
        return validCookies;
    }

    private static boolean isCookieExpired(Cookie cookie) {
        // The expiry is absolute epoch milliseconds: expiresAt 1000 with now 1001 is expired,
        // while expiresAt equal to now is still valid.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
