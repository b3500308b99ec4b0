/*
 * Builds and sends the app's HTTP requests through OkHttpUtils: H5 resource version checks and
 * downloads, SMS codes, OAuth authorization, sign-in, sign-up and IM registration. The H5 URLs
 * come from AppConfig on each call. The user-center and IM hosts are cached in static fields by
 * initHost, so initHost must run before any method that reads them. Each method returns at once
 * and reports through the callback passed in: a JsonCallback for API calls and a FileCallBack for
 * the resource download.
 */
package com.vallario.framework;

import android.content.Context;

import com.vallario.framework.okhttp.callback.JsonCallback;
import com.vallario.framework.utils.MD5;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Api
 */
public class Api {

    /**
     * Set only by initHost. Until then, string concatenation puts the text "null" at the start of
     * every URL built from it.
     */
    private static String user_center_host = null;
    private static String im_host = null;
    /**
     * Shared generator for the OAuth state value sent by auth.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Reads both hosts from resources once. AppContext.onCreate calls this at startup, before any
     * request is made.
     */
    public static void initHost(Context context) {
        user_center_host = AppConfig.getUserCenterDomain(context);
        im_host = AppConfig.getImDomain(context);
    }

    /**
     * 检查H5资源版本
     * @param callback
     */
    public static void getWebVersion(Context context, JsonCallback callback) {
        // The version-check URL is the scheme, host and port taken from the auth callback,
        // followed by the configured web_version path.
        String url = AppConfig.getAppDomain(context) + AppConfig.getWebVersion(context);
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    /**
     * 下载指定版本的H5资源
     *
     * @param callBack
     */
    public static void downloadWeb(Context context, String webVersion, FileCallBack callBack) {
        // webVersion is filled into the web_url resource format, so each version gets its own path
        // under the same app domain.
        String url = AppConfig.getAppDomain(context) + AppConfig.getWebUrl(context, webVersion);
        OkHttpUtils.get().url(url).build().execute(callBack);
    }

    public static void getSmsCode(Context context, String mobile, String type, JsonCallback callback) {
        String url = user_center_host + "/sms/getverifycode";
        Map<String, String> params = new HashMap<>();
        params.put("appid", AppConfig.getAuthAppId(context));
        params.put("phone", mobile);
        // Type "0" asks for a sign-up code and "1" for a sign-in code. Any other value, including
        // null, sends no action parameter.
        if ("0".equals(type)) {
            params.put("action", "SignUp");
        } else if ("1".equals(type)) {
            params.put("action", "SignIn");
        }
        OkHttpUtils.get().url(url).params(params).build().execute(callback);
    }

    /**
     * 获取验证码-测试使用
     *
     * @param callback
     */
    public static void getDemoSmsCode(JsonCallback callback) {
        String url = user_center_host + "/sms/getsmscode";
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    public static void auth(Context context, JsonCallback callback) {
        String client_id = AppConfig.getAuthAppId(context);
        String redirect_uri = AppConfig.getAuthCallback(context);
        Map<String, String> params = new HashMap<>();
        params.put("response_type", "code");
        params.put("client_id", client_id);
        params.put("redirect_uri", redirect_uri);
        // Random state in the range [0, 1000000), sent as the decimal text of a double, for
        // example "123456.789...".
        params.put("state", String.valueOf(random.nextDouble() * 1000000));
        params.put("scope", "all");
        params.put("type", "mobile");
        String url = user_center_host + "/oauth2/authorize";
        OkHttpUtils.get().url(url).params(params).build().execute(callback);
    }

    /**
     * 登录
     * @param _phone
     * @param _verify
     * @param _account
     * @param _password
     * @param _loginUrl
     * @param _jump
     * @param callback
     */
    public static void signIn(Context context, String _phone, String _verify, String _account, String _password, String _loginUrl, String _jump, JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The login mode from resources decides which credentials are sent. The arguments for the
        // other mode are ignored.
        if (AppConfig.getLoginMode(context) == AppConfig.login_mode_account_password) {
            //登录方式：用户名密码登录
            params.put("account", _account);
            // The password is sent as the digest returned by MD5.getMd5, not as the typed text.
            params.put("password", MD5.getMd5(_password));
        } else {
            //登录方式：手机验证码登录
            params.put("account", _phone);
            params.put("verify", _verify);
        }
        params.put("type", "mobile");
        // Both _jump and _loginUrl are paths joined to the user-center host; for example, _jump
        // "/home" becomes host + "/home".
        params.put("jump", user_center_host + _jump);
        String url = user_center_host + _loginUrl;
        OkHttpUtils.post().url(url).params(params).build().execute(callback);
    }

    /**
     * 注册
     * @param _phone
     * @param _verify
     * @param _account
     * @param _password
     * @param _realname
     * @param callback
     */
    public static void signUp(Context context, String _phone, String _verify, String _account, String _password, String _realname, JsonCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", _phone);
        params.put("verify", _verify);
        // Phone and verify code are always sent. Username and hashed password are added only in
        // account-password mode; realname is always added after them.
        if (AppConfig.getLoginMode(context) == AppConfig.login_mode_account_password) {
            //登录方式：用户名密码登录
            params.put("username", _account);
            params.put("password", MD5.getMd5(_password));
        }
        params.put("realname", _realname);
        String url = user_center_host + "/sign/up";
        OkHttpUtils.post().url(url).params(params).build().execute(callback);
    }

    /**
     * 即时通信-注册
     *
     * @param _project
     * @param _phone
     * @param _username
     */
    public static void registerIm(Context context, String _project, String _phone, String _username, String token, JsonCallback callback) {
        // The edition maps to userType: release gives "1"; demo, or any other edition value, keeps
        // the default "0".
        int _edition = AppConfig.getEdition(context);
        String _usertype = "0";
        if (_edition == AppConfig.edition_demo) {
            _usertype = "0";
        } else if (_edition == AppConfig.edition_release) {
            _usertype = "1";
        }

        Map<String, String> params = new HashMap<>();
        // The phone number serves as the IM user id.
        params.put("userId", _phone);
        params.put("project", _project);
        params.put("userName", _username);
        // The head image parameter is always sent empty.
        params.put("userHeadImage", "");
        params.put("userType", _usertype);
        params.put("token", token);

        String url = im_host + "/api/user/regist";
        OkHttpUtils.post().url(url).params(params).build().execute(callback);
    }
}
