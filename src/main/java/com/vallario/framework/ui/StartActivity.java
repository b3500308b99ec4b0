/*
 * Shows a splash screen whose start image fades in over two seconds; when the fade ends it opens
 * the download screen through UI.showDownload and closes itself. Each onStart also starts
 * AssetsService and asks the server for its web version, saving the returned version string in the
 * APP_CACHE_FILE preferences under SysConfig.WEB_LATEST_VERSION. Nothing ties the version request
 * to the end of the animation, so the two finish in either order. The back key is consumed, so the
 * fade ending is the only way out of the screen.
 */
package com.vallario.framework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.vallario.framework.Api;
import com.vallario.framework.R;
import com.vallario.framework.SysConfig;
import com.vallario.framework.UI;
import com.vallario.framework.okhttp.callback.JsonCallback;
import com.vallario.framework.service.AssetsService;
import com.vallario.framework.utils.LogUtils;
import com.vallario.framework.utils.SharedPrefsUtils;
import com.vallario.framework.vo.WebVersion;
import com.google.gson.Gson;

public class StartActivity extends FullscreenActivity {

    private ImageView startImg;
    private AlphaAnimation alphaAnimation;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again whenever the activity comes back to the foreground, so the service
        // start and the version check repeat with it.
        startService(new Intent(this, AssetsService.class));

        // onStart already runs on the main thread, so runOnUiThread calls checkWebVersion at once;
        // the request itself is deferred by the Handler post inside it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkWebVersion();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        initView();
    }

    /**
     * Called from onAnimationEnd; finish() closes the splash after handing over to the download
     * screen.
     */
    private void showDownload() {
        UI.showDownload(StartActivity.this);
        finish();
    }

    /**
     * 初始化视图
     */
    protected void initView() {
        startImg = (ImageView) findViewById(R.id.startImg);

        // Fades from fully transparent to opaque over 2000 ms; setAnimation only attaches it, so
        // it runs when the view is next drawn rather than starting here.
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(2000);
        startImg.setAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            //动画结束时
            @Override
            public void onAnimationEnd(Animation animation) {
                showDownload();
            }

            //动画开始时
            @Override
            public void onAnimationStart(Animation animation) {
            }

            //动画重复时
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    //获取服务器最新版本
    private void checkWebVersion() {
        // The Handler binds to the main looper because this runs on the main thread; post delays
        // the request until onStart has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Api.getWebVersion(StartActivity.this, new JsonCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.d("WebVersion ----------> " + result);
                        // An empty result skips parsing and leaves the stored version unchanged;
                        // otherwise only the version field of the parsed WebVersion is kept.
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            WebVersion webVersion = gson.fromJson(result, WebVersion.class);
                            SharedPrefsUtils.putValue(StartActivity.this, SysConfig.APP_CACHE_FILE, SysConfig.WEB_LATEST_VERSION, webVersion.getVersion());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Failure only prints the trace, so whatever version was saved before
                        // stays in place.
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    //屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press; every other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }


}
