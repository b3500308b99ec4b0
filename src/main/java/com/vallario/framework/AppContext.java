/*
 * Application subclass that sets up process-wide services at startup. It caches the API hosts,
 * initialises the IM client with the IM domain, installs an OkHttp client with a persistent cookie
 * jar into OkHttpUtils, and starts JPush. The same cookie jar is kept so that getCookies can read
 * the session cookie for the app domain and clearCookies can drop all cookies. getPushDeviceId
 * exposes the JPush registration id.
 */
package com.vallario.framework;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.vallario.framework.okhttp.cookiejar.persistent.ClearableCookieJar;
import com.vallario.framework.okhttp.cookiejar.persistent.PersistentCookieJar;
import com.vallario.framework.okhttp.cookiejar.persistent.cache.SetCookieCache;
import com.vallario.framework.okhttp.cookiejar.persistent.persistence.SharedPrefsCookiePersistor;
import com.vallario.framework.utils.LogUtils;
import com.vallario.plugins.im.IMClient;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * AppContext
 */
public class AppContext extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null before the application object is created.
     */
    private static AppContext mInstance = null;

    private ClearableCookieJar mCookieJar;

    public static synchronized AppContext getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The order matters. The instance and hosts are set before anything can call Api, and
        // OkHttpUtils receives its client before any request runs.
        mInstance = this;
        LogUtils.allowD = true;
        Api.initHost(this);
        IMClient.getInstance().init(AppConfig.getImDomain(this));
        initOkHttp();
        initJPush();
    }

    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    private void initOkHttp() {
        // The jar is kept in a field so that getCookies and clearCookies work on the same store
        // that the HTTP client reads and writes.
        mCookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(getApplicationContext()));
        OkHttpClient okHttpClient = new OkHttpClient.Builder().cookieJar(mCookieJar).build();

        // 使用自定义 OkHttpClient 来初始化 OkHttputils
        OkHttpUtils.initClient(okHttpClient);
    }

    public List<String> getCookies() {
        String appHost = AppConfig.getAppDomain(this);
        String cookieName = AppConfig.getCookieName(this);
        // 获取 cookie
        List<Cookie> cookies = mCookieJar.loadForRequest(HttpUrl.parse(appHost));
        List<String> cookieList = new ArrayList<>();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Asks the jar for the cookies it would send to the app domain. It keeps those
                // whose domain appears inside the app address string and whose name matches the
                // configured cookie name, ignoring case. Each match is added in Cookie.toString's
                // Set-Cookie form. The result is an empty list when nothing matches.
                if (appHost.contains(cookie.domain()) && cookie.name().toUpperCase().equals(cookieName.toUpperCase())) {
                    cookieList.add(cookie.toString());
                }
            }
        }
        return cookieList;
    }

    public void clearCookies() {
        // Empties the jar shared with OkHttpUtils, so later requests carry no stored cookies.
        mCookieJar.clear();
    }

    public String getPushDeviceId(){
        // Reads the JPush registration id and logs it before returning it.
        String deviceId = JPushInterface.getRegistrationID(this);
        LogUtils.d("deviceId -------------------->" + deviceId);
        return deviceId;
    }
}
