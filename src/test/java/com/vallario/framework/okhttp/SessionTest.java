/*
 * Checks the persistent cookie jar and the H5 zip download under Robolectric against the local
 * server on port 8090. Cookies are saved either through the app's shared HTTP client or through a
 * jar built over the same preferences file. A second jar over that file then reads them back.
 * Downloads are awaited by pumping the main looper until the callback stores a result.
 */
package com.vallario.framework.okhttp;

import static com.vallario.framework.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.vallario.framework.Api;
import com.vallario.framework.AppContext;
import com.vallario.framework.TestUtil;
import com.vallario.framework.okhttp.cookiejar.persistent.PersistentCookieJar;
import com.vallario.framework.okhttp.cookiejar.persistent.cache.SetCookieCache;
import com.vallario.framework.okhttp.cookiejar.persistent.persistence.SharedPrefsCookiePersistor;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final HttpUrl host = HttpUrl.parse("http://localhost:8090/");

    /** A new jar over the stored cookies, as the next start of the app builds it. */
    private PersistentCookieJar restart() {
        return new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
    }

    @Test
    public void sessionSurvivesRestartUntilCleared() {
        TestUtil.signedIn();
        // signedIn saves a Max-Age=600 cookie through the app's client. A separate jar reading the
        // same file sees it, which shows the cookie reached storage.
        assertEquals("test", restart().loadForRequest(host).get(0).value());
        AppContext.getInstance().clearCookies();
        assertTrue(AppContext.getInstance().getCookies().isEmpty());
        // A new jar finding nothing shows that clearing reached storage, not only memory.
        assertTrue(restart().loadForRequest(host).isEmpty());
    }

    @Test
    public void expiredCookiesDropAndClearSessionKeepsOnlyPersistentOnes() {
        PersistentCookieJar jar = restart();
        // Three cookies: one already expired, one session cookie with no lifetime, and one
        // persistent for 600 seconds.
        jar.saveFromResponse(host, Arrays.asList(Cookie.parse(host, "gone=1; Max-Age=0"),
                Cookie.parse(host, "session=1"), Cookie.parse(host, "kept=1; Max-Age=600")));
        // Two, because the expired cookie is dropped on load, leaving the session cookie and the
        // persistent one.
        assertEquals(2, jar.loadForRequest(host).size());
        jar.clearSession();
        // clearSession reloads from storage, where only "kept" is still present.
        assertEquals("kept", jar.loadForRequest(host).get(0).name());
        // The expired cookie's stored copy was removed when it was dropped, and the session cookie
        // was never stored, so a fresh jar finds one.
        assertEquals(1, restart().loadForRequest(host).size());
    }

    @Test
    public void downloadWebSavesTheVersionsZip() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        String dir = context.getFilesDir().getPath();
        // The callback stores either the file or the error in one reference, so a single wait
        // covers both outcomes.
        FileCallBack callBack = new FileCallBack(dir, "www.zip") {
            @Override
            public void onResponse(File file, int id) {
                result.set(file);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                result.set(e);
            }
        };
        Api.downloadWeb(context, "1.0.0", callBack);
        waitFor(() -> result.get() != null);
        // The saved file must match, byte for byte, what the server serves at that version's zip
        // path.
        assertArrayEquals(TestUtil.call("/app/web/1.0.0/www.zip"), Files.readAllBytes(((File) result.get()).toPath()));
        // Reset so the second wait blocks until the new call finishes.
        result.set(null);
        Api.downloadWeb(context, "0.0.1", callBack);
        waitFor(() -> result.get() != null);
        // An unknown version must end in onError.
        assertTrue(result.get() instanceof Exception);
    }
}
