/*
 * Stores cookies in a hash set keyed by name, domain, path, secure flag and host-only flag. Adding
 * a cookie with the same five values replaces the older one instead of sitting beside it. The
 * iterator unwraps the stored wrappers and passes remove() through to the set, which is how the
 * jar deletes expired cookies while iterating.
 */
package com.vallario.framework.okhttp.cookiejar.persistent.cache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Cookie;

/**
 * 以 Set 保存 cookie，同名、同域、同路径、同 secure 与 hostOnly 的 cookie 后者覆盖前者
 */
public class SetCookieCache implements CookieCache {
    private Set<IdentifiableCookie> cookies = new HashSet<>();

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            IdentifiableCookie c = new IdentifiableCookie(cookie);
            // Removing first matters because HashSet.add keeps the existing element when an equal
            // one is present. Without this step, the older cookie, with its old value and expiry,
            // would stay.
            cookies.remove(c);
            cookies.add(c);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        final Iterator<IdentifiableCookie> it = cookies.iterator();
        return new Iterator<Cookie>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Cookie next() {
                return it.next().cookie;
            }

            @Override
            public void remove() {
                it.remove();
            }
        };
    }

    /**
     * Gives a Cookie an identity made of those five attributes only. Value and expiry are left
     * out, so two cookies that differ only in those count as the same entry.
     */
    private static class IdentifiableCookie {
        private Cookie cookie;

        IdentifiableCookie(Cookie cookie) {
            this.cookie = cookie;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof IdentifiableCookie)) return false;
            Cookie that = ((IdentifiableCookie) other).cookie;
            return that.name().equals(cookie.name())
                    && that.domain().equals(cookie.domain())
                    && that.path().equals(cookie.path())
                    && that.secure() == cookie.secure()
                    && that.hostOnly() == cookie.hostOnly();
        }

        @Override
        public int hashCode() {
            // Must combine exactly the fields that equals compares, so that equal wrappers land in
            // the same hash bucket.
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
