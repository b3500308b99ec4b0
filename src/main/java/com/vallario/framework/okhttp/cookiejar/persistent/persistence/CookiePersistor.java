package com.vallario.framework.okhttp.cookiejar.persistent.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {
    /**
     * Load all persisted cookies.
     * @return the persisted cookies.
     */
    List<Cookie> loadAll();

    /**
     * Save all cookies.
     */
    void saveAll(Collection<Cookie> cookies);

    /**
     * Remove any stored representation for the given cookie.
     * @param cookies cookies for remove
     */
    void removeAll(Collection<Cookie> cookies);

    /**
     * Clear the cookie collection.
     */
    void clear();
}
