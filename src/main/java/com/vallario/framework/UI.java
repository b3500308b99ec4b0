/*
 * Starts the app's screens: download, guide, sign-in, sign-up, main and the H5 web page. Each
 * method builds an explicit Intent for one activity class and starts it from the calling activity,
 * which stays on the back stack unless a flag says otherwise. Only showMain sets a flag, and only
 * showWeb passes data along.
 */
package com.vallario.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallario.framework.ui.DownloadActivity;
import com.vallario.framework.ui.GuideActivity;
import com.vallario.framework.ui.MainActivity;
import com.vallario.framework.ui.SignInActivity;
import com.vallario.framework.ui.SignUpActivity;
import com.vallario.framework.ui.WebActivity;

/**
 * App页面启动配置文件
 */
public class UI {
    /**
     * 显示下载页面
     *
     * @param activity
     */
    public static void showDownload(Activity activity) {
        Intent intent = new Intent(activity, DownloadActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示引导页面
     * @param activity
     */
    public static void showSignGuide(Activity activity) {
        Intent intent = new Intent(activity, GuideActivity.class); // 引导页面
        activity.startActivity(intent);
    }

    /**
     * 显示登录界面
     * @param activity
     */
    public static void showSignIn(Activity activity) {
        Intent intent = new Intent(activity, SignInActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示注册界面
     * @param activity
     */
    public static void showSignUp(Activity activity) {
        Intent intent = new Intent(activity, SignUpActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示应用主界面
     * @param activity
     */
    public static void showMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a MainActivity is already in the task, every activity
        // above it is finished, so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除掉Back退回主页的痕迹
        activity.startActivity(intent);
    }

    /**
     * 显示H5页面(即WebActivity)
     * @param activity
     * @param bundle 传给页面的参数, 可为null
     */
    public static void showWeb(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, WebActivity.class); // 加载H5页面
        // A null bundle is allowed; the intent is then started without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

}
