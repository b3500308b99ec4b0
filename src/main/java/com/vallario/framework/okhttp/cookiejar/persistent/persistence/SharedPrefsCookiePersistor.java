/*
 * Persists cookies in a private preferences file named "CookiePersistence". Each key is a URL
 * rebuilt from the cookie's scheme, domain and path, followed by "|" and the cookie name; the
 * value is the cookie's Set-Cookie text. Loading parses each value back against the URL taken from
 * its key. Saving overwrites the entry under the same key, and removing deletes by key.
 */
package com.vallario.framework.okhttp.cookiejar.persistent.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 用 SharedPreferences 持久化 cookie，key 为 url|name，value 为 cookie 字符串
 */
public class SharedPrefsCookiePersistor implements CookiePersistor {
    private SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        sharedPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            String key = entry.getKey();
            // The URL is everything before the last '|'. Entries whose URL or cookie text fails to
            // parse are skipped but left in the file.
            HttpUrl url = HttpUrl.parse(key.substring(0, key.lastIndexOf('|')));
            Cookie cookie = url == null ? null : Cookie.parse(url, (String) entry.getValue());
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
            editor.putString(createKey(cookie), cookie.toString());
        }
        // commit writes synchronously, so the cookie is on disk by the time saveFromResponse
        // returns.
        editor.commit();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(createKey(cookie));
        }
        editor.commit();
    }

    @Override
    public void clear() {
        sharedPreferences.edit().clear().commit();
    }

    private static String createKey(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }
}
