package com.vallario.framework.okhttp.cookiejar.persistent.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {
    /**
     * Add new cookies to the cache.
     * @param cookies cookies for add
     */
    void addAll(Collection<Cookie> cookies);

    /**
     * Clear the cache.
     */
    void clear();
}
