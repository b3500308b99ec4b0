package com.vallario.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.vallario.framework.ui.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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

    /** The edition and login mode the app's resources set, switched by tests that use this shadow. */
    @Implements(AppConfig.class)
    public static class Modes {
        public static int edition;
        public static int loginMode;

        @Implementation
        protected static int getEdition(Context context) {
            return edition;
        }

        @Implementation
        protected static int getLoginMode(Context context) {
            return loginMode;
        }
    }

    /** Waits for the next screen an activity opens; returns its class name. */
    public static String next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static final OkHttpClient http = new OkHttpClient();

    /** Bytes from the stand-in server: a GET, or a form POST when fields (name, value, ...) are given. */
    public static byte[] call(String path, String... form) throws IOException {
        Request.Builder request = new Request.Builder().url("http://localhost:8090" + path);
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            request.post(body.build());
        }
        return http.newCall(request.build()).execute().body().bytes();
    }

    /** A code the stand-in server accepts for any phone, as its demo edition hands out. */
    public static String demoCode() throws Exception {
        return String.valueOf(new org.json.JSONObject(new String(call("/sms/getsmscode"))).getJSONObject("data").getInt("verify"));
    }

    public static String newPhone() {
        return "139" + (10000000 + new Random().nextInt(89999999));
    }

    /** Registers a new user on the stand-in server; returns the phone. */
    public static String register(String username, String password) throws Exception {
        String phone = newPhone();
        call("/sign/up", "phone", phone, "verify", demoCode(), "realname", "张三",
                "username", username, "password", com.vallario.framework.utils.MD5.getMd5(password));
        return phone;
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
            return exec(service, action, "cb", argsJson);
        }

        public String exec(String service, String action, String callbackId, String argsJson) throws Exception {
            return api.exec(secret, service, action, callbackId, argsJson);
        }

        /** Encoded results that arrived later. */
        public String retrieve() throws Exception {
            return api.retrieveJsMessages(secret, false);
        }
    }
}
