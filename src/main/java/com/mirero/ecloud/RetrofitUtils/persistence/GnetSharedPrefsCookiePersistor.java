/*
 * Stores cookies in a private SharedPreferences file, one string entry per cookie, keyed by
 * scheme, domain, path and name, with a JSON object of all cookie fields as the value. loadAll
 * decodes every entry and skips any that fail to parse. saveAll and removeAll batch their changes
 * in one editor and commit synchronously, and clear empties the whole preferences set. Because the
 * key is rebuilt from the same fields each time, saving a cookie again overwrites its earlier
 * entry.
 */
package com.mirero.ecloud.RetrofitUtils.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用 SharedPreferences 长期保存 Cookie。每个 Cookie 一条，键由协议、域、路径和名称组成，
 * 值是 Cookie 各字段的 JSON。
 */
public class GnetSharedPrefsCookiePersistor implements CookiePersistor {

    /**
     * Shared by every instance built from a Context, so they all see the same cookies.
     */
    private static final String PREFS_NAME = "CookiePersistence";

    private final SharedPreferences sharedPreferences;

    public GnetSharedPrefsCookiePersistor(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    /**
     * loadAll casts every value to String, so the preferences passed here should hold only entries
     * written by this class.
     */
    public GnetSharedPrefsCookiePersistor(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        // getAll gives no defined order, so neither does the returned list.
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            Cookie cookie = decode((String) entry.getValue());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(createCookieKey(cookie), encode(cookie));
        }
        // commit writes synchronously and blocks the calling thread until the disk write ends; its
        // boolean result is not checked.
        editor.commit();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            // The key is rebuilt from the cookie, so removal works even if its value or expiry
            // differs from the stored one.
            editor.remove(createCookieKey(cookie));
        }
        editor.commit();
    }

    @Override
    public void clear() {
        sharedPreferences.edit().clear().commit();
    }

    private static String createCookieKey(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    private static String encode(Cookie cookie) {
        // expiresAt is stored as the absolute epoch-millisecond time, so a reloaded cookie keeps
        // its original expiry.
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", cookie.name());
            obj.put("value", cookie.value());
            obj.put("expiresAt", cookie.expiresAt());
            obj.put("domain", cookie.domain());
            obj.put("path", cookie.path());
            obj.put("secure", cookie.secure());
            obj.put("httpOnly", cookie.httpOnly());
            obj.put("hostOnly", cookie.hostOnly());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 无法解析的记录返回 null，被跳过。
     */
    private static Cookie decode(String encoded) {
        // A null value is skipped like bad JSON.
        if (encoded == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(encoded);
            // Cookie.Builder.build throws when name, value or domain is missing; the catch below
            // turns that into null.
            Cookie.Builder builder = new Cookie.Builder()
                    .name(obj.getString("name"))
                    .value(obj.getString("value"))
                    .expiresAt(obj.getLong("expiresAt"))
                    .path(obj.getString("path"));
            String domain = obj.getString("domain");
            if (obj.getBoolean("hostOnly")) {
                // hostOnlyDomain restores the host-only flag, which a plain domain call would not
                // set, so identity survives the round trip.
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            if (obj.getBoolean("secure")) {
                builder.secure();
            }
            if (obj.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (Exception e) {
            return null;
        }
    }
}
