package com.vallario.framework.okhttp.cookiejar.persistent;

import okhttp3.CookieJar;

/**
 * A ClearableCookieJar
 */
public interface ClearableCookieJar extends CookieJar {
    /**
     * Clear all store cookies.
     */
    void clear();
    /**
     * clear session cookies
     */
    void clearSession();
}
