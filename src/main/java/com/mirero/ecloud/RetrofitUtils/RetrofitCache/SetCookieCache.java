/*
 * Holds cookies in a HashSet keyed by their identity fields, so adding a cookie with a new value
 * or expiry replaces the old entry instead of duplicating it. IdentifiableCookie supplies the
 * equals and hashCode that define identity. SetCookieCacheIterator unwraps entries back to Cookie
 * and lets callers remove through the set's own iterator.
 */
package com.mirero.ecloud.RetrofitUtils.RetrofitCache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Cookie;

/**
 * 内存中的 Cookie 集合。名称、域、路径、secure 和 hostOnly 都相同的 Cookie 视为同一个，
 * 新加入的替换旧的。
 */
public class SetCookieCache implements CookieCache {

    /**
     * Wrapped so that set membership follows IdentifiableCookie's rules rather than Cookie's own
     * equality.
     */
    private final Set<IdentifiableCookie> cookies;

    public SetCookieCache() {
        cookies = new HashSet<IdentifiableCookie>();
    }

    @Override
    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            IdentifiableCookie item = new IdentifiableCookie(cookie);
            // HashSet.add 不替换已有元素，先删再加
            cookies.remove(item);
            // Example: the set holds sid=old for domain d, path /, and then sid=new arrives with
            // the same identity; remove finds the old wrapper and add inserts the new one, leaving
            // one entry whose value is new.
            cookies.add(item);
        }
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        // Not synchronized: the iterator walks the live set, so callers must hold their own lock
        // while iterating; PersistentCookieJar does this through its synchronized methods.
        return new SetCookieCacheIterator();
    }

    private class SetCookieCacheIterator implements Iterator<Cookie> {

        /**
         * Bound to the live set, so remove deletes from the cache itself.
         */
        private final Iterator<IdentifiableCookie> iterator = cookies.iterator();

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public Cookie next() {
            return iterator.next().getCookie();
        }

        @Override
        public void remove() {
            // As with any Iterator, next must have been called first.
            iterator.remove();
        }
    }

    /**
     * 以 Cookie 的标识字段（不含值和过期时间）判断相等。
     */
    static class IdentifiableCookie {

        private final Cookie cookie;

        IdentifiableCookie(Cookie cookie) {
            this.cookie = cookie;
        }

        Cookie getCookie() {
            return cookie;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof IdentifiableCookie)) {
                return false;
            }
            Cookie that = ((IdentifiableCookie) other).cookie;
            // httpOnly is not compared either, so two cookies that differ only in value, expiry or
            // httpOnly are one entry.
            return that.name().equals(cookie.name())
                    && that.domain().equals(cookie.domain())
                    && that.path().equals(cookie.path())
                    && that.secure() == cookie.secure()
                    && that.hostOnly() == cookie.hostOnly();
        }

        @Override
        public int hashCode() {
            // Uses the same five fields as equals, so equal wrappers share a bucket; booleans map
            // to 0 for true and 1 for false. Example: name, domain and path hashes a, b, c with
            // secure and not hostOnly give ((((17*31+a)*31+b)*31+c)*31+0)*31+1, with int overflow
            // wrapping.
            int hash = 17;
            hash = 31 * hash + cookie.name().hashCode();
            hash = 31 * hash + cookie.domain().hashCode();
            hash = 31 * hash + cookie.path().hashCode();
            hash = 31 * hash + (cookie.secure() ? 0 : 1);
            hash = 31 * hash + (cookie.hostOnly() ? 0 : 1);
            return hash;
        }
    }
}
