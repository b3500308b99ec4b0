/*
 * A WebView built in code becomes the whole screen, takes its title from the intent, and then
 * loads the file whose path the intent carries.
 */
package com.vallario.framework.ui;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * 显示本地H5页面，参数 webPath 为页面文件路径，webTitle 为标题
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("webTitle"));
        // targetSdk 30 起默认禁止 file:// 访问
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file://" + getIntent().getStringExtra("webPath"));
    }
}
