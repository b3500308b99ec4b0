package com.vallario.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.vallario.framework.ui.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;

/** Shared by the tests: waiting for other threads, and the main screen's Cordova bridge. */
public final class TestUtil {
    /** Runs the main looper until a condition holds: HTTP replies, unpacking and sockets answer from other threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores a session cookie as a sign-in does. */
    public static void signedIn() {
        HttpUrl url = HttpUrl.parse("http://localhost:8090/");
        OkHttpUtils.getOkHttpClient().cookieJar().saveFromResponse(url,
                Collections.singletonList(Cookie.parse(url, "VALLARIO_SESSION=test; Max-Age=600; Path=/")));
    }

    public static CordovaWebView appView(CordovaActivity activity) throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /** The JS bridge of the main screen, driven as cordova.js drives it. */
    public static final class Bridge {
        public final MainActivity main;
        private final ExposedJsApi api;
        private final int secret;

        /** Signs in, opens the main screen and opens its bridge. */
        public Bridge() throws Exception {
            signedIn();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebView web = (WebView) appView(main).getView();
            JsPromptResult result = new JsPromptResult(r -> { });
            shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "", "gap_init:0", result);
            api = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
            secret = Integer.parseInt(result.getStringResult());
        }

        /** Calls service.action(args) with callback id "cb"; returns what comes back at once, encoded. */
        public String exec(String service, String action, String argsJson) throws Exception {
            return api.exec(secret, service, action, "cb", argsJson);
        }

        /** Encoded results that arrived later. */
        public String retrieve() throws Exception {
            return api.retrieveJsMessages(secret, false);
        }
    }
}
