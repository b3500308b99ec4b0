/*
 * Gives file-system locations and preference keys for the downloaded H5 resources. All paths lie
 * under the app's internal files directory. The www and cordova folder names come from the zip
 * names with their extension removed. The user agreement, load page and index paths are all built
 * on the www folder.
 */
package com.vallario.framework;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SysConfig {

    public static String getUserAgreementPath(Context context) {
        return getWebPath(context) + File.separator + "user-agreement" + File.separator + "user-agreement.html";
    }

    public static String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** App缓存配置文件 **/
    public final static String APP_CACHE_FILE = "CachePrefsFile";

    /** 引导页面 **/
    public final static List<String> GUIDES = new ArrayList<String>();

    /** APP当前版本号缓存key **/
    public final static String WEB_CURRENT_VERSION = "web_current_version";
    /** APP当前下载版本号缓存key **/
    public final static String WEB_LATEST_VERSION = "web_latest_version";
    /** APP当前下载进度缓存key **/
    public final static String WEB_DOWNLOAD_POSITION = "web_download_position";

    /** 资源名称cordova.zip **/
    public final static String CORDOVA = "cordova.zip";
    /** 资源名称www.zip **/
    public final static String WWW = "www.zip";

    /**
     * 获取Cordova资源路径 - H5资源路径
     *
     * @return
     */
    public static String getCordovaPath(Context context) {
        // Strips the text from the last dot onward, so cordova.zip gives the folder "cordova".
        return getFilesPath(context) + File.separator + CORDOVA.substring(0, CORDOVA.lastIndexOf("."));
    }

    /**
     * 获取通用资源路径 - H5资源路径
     *
     * @return
     */
    public static String getWebPath(Context context) {
        return getFilesPath(context) + File.separator + WWW.substring(0, WWW.lastIndexOf("."));
    }

    public static String getPagePath(Context context) {
        return getWebPath(context) + File.separator + "loadpage";
    }

    public static String getPageConfigPath(Context context) {
        // The load-page JSON config sits at www/loadpage/loadPage.json.
        return getPagePath(context) + File.separator + "loadPage.json";
    }

    /**
     * 获取首页路径:file:///.../www/index.html - H5资源路径
     *
     * @return
     */
    public static String getIndex(Context context) {
        return "file:///" + getWebPath(context) + File.separator + "index.html";
    }
}
