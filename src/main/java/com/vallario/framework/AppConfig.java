/*
 * Reads the app's build-time settings from Android resources: edition, login mode, project and
 * cookie names, H5 version and download paths, service domains, and the OAuth app id and callback.
 * Every getter takes a Context and reads resources again on each call, with no caching.
 * getAppDomain derives the app's base address from the auth callback URL. The int constants give
 * the meaning of the edition and login_mode resource values, which callers compare against.
 */
package com.vallario.framework;

import android.content.Context;

import okhttp3.HttpUrl;

/**
 * AppConfig
 */
public class AppConfig {
    /** 版本: 0演示版 1正式版 */
    public final static int edition_demo = 0;
    public final static int edition_release = 1;

    /** 登录方式: 0手机号+验证码 1用户名+密码 */
    public final static int login_mode_phone_code = 0;
    public final static int login_mode_account_password = 1;

    /**
     * Private constructor, since the class is used only through its static members.
     */
    private AppConfig() {
    }

    /**
     * 获取版本 edition-配置edition参数: 0演示版 1正式版
     * @return
     */
    public static int getEdition(Context context) {
        return context.getResources().getInteger(R.integer.edition);
    }

    /**
     * 获取登录方式login_mode-配置login_mode参数: 0手机号+验证码 1用户名+密码
     * @return
     */
    public static int getLoginMode(Context context) {
        return context.getResources().getInteger(R.integer.login_mode);
    }

    /**
     * 获取项目名称project_name
     * @return
     */
    public static String getProjectName(Context context) {
        return context.getResources().getString(R.string.project_name);
    }

    /**
     * 获取cookie的名称
     * @return
     */
    public static String getCookieName(Context context) {
        return context.getResources().getString(R.string.cookie_name);
    }

    /**
     * 获取H5资源版本检查地址
     * @return
     */
    public static String getWebVersion(Context context) {
        return context.getResources().getString(R.string.web_version);
    }

    /**
     * 获取H5资源下载地址
     * @param webVersion
     * @return
     */
    public static String getWebUrl(Context context, String webVersion) {
        // web_url is a format string. Resources.getString with a format argument puts webVersion
        // into its placeholder.
        return context.getResources().getString(R.string.web_url, webVersion);
    }

    /**
     * 获取用户中心后台接口地址
     * @return
     */
    public static String getUserCenterDomain(Context context) {
        return context.getResources().getString(R.string.user_center_domain);
    }

    /**
     * 获取即时通讯后台接口地址
     * @return
     */
    public static String getImDomain(Context context) {
        return context.getResources().getString(R.string.im_domain);
    }

    /**
     * 获取AppId
     * @return
     */
    public static String getAuthAppId(Context context) {
        return context.getResources().getString(R.string.auth_app_id);
    }

    /**
     * 获取AppId回调地址
     * @return
     */
    public static String getAuthCallback(Context context) {
        return context.getResources().getString(R.string.auth_callback);
    }

    /**
     * 获取项目地址(host + port)
     * @return
     */
    public static String getAppDomain(Context context) {
        // auth_callback must parse as an http or https URL. HttpUrl.parse returns null otherwise,
        // and the next line would then throw.
        HttpUrl httpUrl = HttpUrl.parse(AppConfig.getAuthCallback(context));
        StringBuilder sb = new StringBuilder(httpUrl.scheme()).append("://").append(httpUrl.host());
        if (httpUrl.port() > 0) {
            sb.append(":").append(httpUrl.port());
        }
        return sb.toString();
    }

}
