package com.mirero.ecloud.RetrofitUtils.RetrofitCache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * Defines a cache that holds cookies
 */
public interface CookieCache extends Iterable<Cookie> {

    /**
     * Cookies are read back by iterating the cache itself.
     */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
