package com.mirero.ecloud.RetrofitUtils.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 *
 * Allow cookies to be persisted for the long term
 */
public interface CookiePersistor {

    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    /**
     * Removes only the given cookies; clear() drops everything stored.
     */
    void removeAll(Collection<Cookie> cookies);

    void clear();
}
