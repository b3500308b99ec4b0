/*
 * Cordova screen that loads the app's index page only when saved login cookies exist. onCreate
 * sets launchUrl and initialises Cordova, then syncCookie copies each cookie string from
 * AppContext into the web view's cookie manager for the app domain and loads the page. With no
 * cookies it clears the web view cookies, shows an expiry toast and returns to sign-in. Back needs
 * two presses within 2000 ms to exit.
 */
package com.vallario.framework.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.vallario.framework.AppConfig;
import com.vallario.framework.AppContext;
import com.vallario.framework.R;
import com.vallario.framework.SysConfig;
import com.vallario.framework.UI;
import com.vallario.framework.utils.LogUtils;
import com.vallario.framework.utils.ToastUtils;

import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.ICordovaCookieManager;

public class MainActivity extends CordovaActivity {
    private long mExitTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init; the page itself is loaded only from syncCookie once cookies are in
        // place.
        launchUrl = SysConfig.getIndex(this);
        super.init();

        syncCookie();
    }

    /**
     * 同步cookie
     */
    private void syncCookie() {
        ICordovaCookieManager cookieManager = appView.getCookieManager();
        // 打开cookie
        cookieManager.setCookiesEnabled(true);
        // 读取保存的cookie
        List<String> cookies = AppContext.getInstance().getCookies();
        if (!cookies.isEmpty()) {
            // 添加cookie
            for (String cookie : cookies) {
                LogUtils.d("注入cookie ---> " + cookie);
                // Each stored string is applied to the app domain, in list order.
                cookieManager.setCookie(AppConfig.getAppDomain(this), cookie);
            }
            // Flushed before loadUrl so the first request carries the cookies.
            cookieManager.flush();
            // 加载首页
            super.loadUrl(launchUrl);
        } else {
            // 清除会话
            cookieManager.clearCookies();
            cookieManager.flush();
            // 提示信息
            ToastUtils.showShortToast(this, "登录信息过期，请重新登录！");
            // 跳转登录
            UI.showSignIn(MainActivity.this);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press always shows the toast; a second press
            // within 2000 ms finishes.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                // 清空历史
                appView.clearHistory();
                ToastUtils.showShortToast(this, R.string.toast_app_exit_for_double);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else {
            // Other keys go to the Cordova handling.
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }
}
