/*
 * Decides at start whether to download a newer web package, downloads it with resume support,
 * unpacks it, records the new version and then routes to the guide or sign-in screen. onCreate
 * compares the stored latest and current versions and asks for confirmation off Wi-Fi.
 * ProgressDownloader callbacks write progress into fields and post messages; mHandler reads those
 * fields to update the bar and drives the finish, version check and navigation steps.
 * checkVersionNumber picks sign-in directly when only the last version segment changed; otherwise
 * readGuideFile fills SysConfig.GUIDES first. onDestroy saves the byte offset that downloadWeb
 * later resumes from.
 */
package com.vallario.framework.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallario.framework.AppConfig;
import com.vallario.framework.R;
import com.vallario.framework.SysConfig;
import com.vallario.framework.UI;
import com.vallario.framework.okhttp.download.ProgressDownloader;
import com.vallario.framework.okhttp.download.ProgressResponseBody;
import com.vallario.framework.utils.DialogHelper;
import com.vallario.framework.utils.LogUtils;
import com.vallario.framework.utils.NetworkUtils;
import com.vallario.framework.utils.SharedPrefsUtils;
import com.vallario.framework.utils.ZIPUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadActivity extends FullscreenActivity implements ProgressResponseBody.ProgressListener {
    private final int MSG_WHAT_UPDATE_MAX = 1;
    private final int MSG_WHAT_UPDATE_PROGRESS = 2;
    private final int MSG_WHAT_DOWNLOAD_FINISH = 3;
    private final int MSG_WHAT_CHECK_VERSION = 4;
    private final int MSG_WHAT_TO_NEXT = 5;
    private String latestVersion;
    private String currentVersion;
    private DecimalFormat df = new DecimalFormat("#.#");
    /**
     * Byte offset the current download started from; added to each progress count and reset to 0
     * when a download finishes.
     */
    private long breakPoint = 0;
    private ProgressDownloader mProgressDownloader;
    private DialogHelper mDialogHelper;
    /**
     * Length reported by the first onPreExecute call; later calls do not change it.
     */
    private long oldContentLength = 0;
    /**
     * Absolute bytes received so far, written by update and read on the handler side.
     */
    private long oldTotalBytes = 0;
    private SeekBar seekbar;
    private TextView tv_percent;
    private TextView tv_progress;
    private TextView tv_total;
    /**
     * Created without a looper argument, so it is bound to the thread that builds the activity and
     * every case below runs there, away from the download callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_UPDATE_MAX) {
                // The bar works in kilobytes to stay within int: 5,242,880 bytes gives a max of
                // 5120.
                seekbar.setMax((int) (oldContentLength / 1024.0));
                // One decimal in megabytes: 5,242,880 bytes shows as "5M".
                tv_total.setText(df.format(oldContentLength / 1024.0 / 1024.0) + "M");
            } else if (msg.what == MSG_WHAT_UPDATE_PROGRESS) {
                LogUtils.d("下载进度--->" + oldTotalBytes + "/" + oldContentLength);
                seekbar.setProgress((int) (oldTotalBytes / 1024.0));
                tv_progress.setText(df.format(oldTotalBytes / 1024.0 / 1024.0) + "M/");
                // Float division gives the percent: 2,621,440 of 5,242,880 shows "50%".
                tv_percent.setText(df.format(oldTotalBytes / (float) oldContentLength * 100f) + "%");
            } else if (msg.what == MSG_WHAT_DOWNLOAD_FINISH) {
                LogUtils.d("====================下载完成====================");
                // A new download after this one starts from offset 0.
                breakPoint = 0;
                oldTotalBytes = 0; // onDestroy stores it as the resume point: a finished download resumes nothing
                // 解压缩
                LogUtils.d("开始解压...");
                String rootPath = SysConfig.getFilesPath(DownloadActivity.this);
                String downloadAssets = rootPath + File.separator + SysConfig.WWW;
                boolean ret = ZIPUtils.UnZipFolder(downloadAssets, rootPath);
                LogUtils.d(String.format("%s--->解压缩%s", downloadAssets, ret ? "成功" : "失败"));
                // 核对版本；解压失败则不记录新版本，如同取消更新，下次启动重新下载
                if (ret) {
                    // Goes through the CHECK_VERSION case so that, unlike the failure branch, the
                    // new version is stored.
                    mHandler.sendEmptyMessage(MSG_WHAT_CHECK_VERSION);
                } else {
                    checkVersionNumber();
                }
            } else if (msg.what == MSG_WHAT_CHECK_VERSION) {
                // Runs before the store, so it still compares the old currentVersion field with
                // latestVersion.
                checkVersionNumber();
                // Once saved, the next launch finds latest equal to current and compareVersion
                // returns 0, so nothing is downloaded again.
                SharedPrefsUtils.putValue(DownloadActivity.this, SysConfig.APP_CACHE_FILE, SysConfig.WEB_CURRENT_VERSION, latestVersion);
            } else if (msg.what == MSG_WHAT_TO_NEXT) {
                // GUIDES is filled by readGuideFile; an empty list skips the guide screen.
                if (!SysConfig.GUIDES.isEmpty()) {
                    UI.showSignGuide(DownloadActivity.this);
                } else {
                    UI.showSignIn(DownloadActivity.this);
                }
                // Finishing keeps the back key from returning to this screen.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        tv_percent = (TextView) findViewById(R.id.tv_percent);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_total = (TextView) findViewById(R.id.tv_total);
        seekbar.setMax(0);
        seekbar.setProgress(0);
        seekbar.setEnabled(false);

        // With nothing stored both versions default to "0.0.0", which compare equal and skip the
        // download.
        currentVersion = SharedPrefsUtils.getValue(this, SysConfig.APP_CACHE_FILE, SysConfig.WEB_CURRENT_VERSION, "0.0.0");
        latestVersion = SharedPrefsUtils.getValue(this, SysConfig.APP_CACHE_FILE, SysConfig.WEB_LATEST_VERSION, "0.0.0");
        // The download is offered only with a network and a latest version strictly newer than the
        // current one.
        if (NetworkUtils.isNetworkAvailable(this) && compareVersion(latestVersion, currentVersion) > 0) {
            // On any non-Wi-Fi network the user must confirm the download first.
            if (!NetworkUtils.isWifi(this)) {
                if (mDialogHelper == null) {
                    mDialogHelper = new DialogHelper(this);
                }
                mDialogHelper.showConfirmDialog(R.string.dialog_update_title, R.string.dialog_update_msg, new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onOk() {
                        // 下载文件
                        final String finalLatestVersion = latestVersion;
                        // Posting defers the download until after the dialog callback returns, on
                        // the handler's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadWeb(finalLatestVersion);
                            }
                        });
                    }

                    // Declining skips the download and leaves both stored versions as they were.
                    @Override
                    public void onCancel() {
                        // 前往下一页
                        checkVersionNumber();
                    }
                });
            } else {
                // 下载文件
                final String finalLatestVersion = latestVersion;
                // Deferred through the handler so onCreate finishes before the download starts.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadWeb(finalLatestVersion);
                    }
                });
            }
        } else {
            // 前往下一页
            checkVersionNumber();
        }
    }

    /**
     * 逐段按数值比较版本号，如 1.10.0 新于 1.9.0
     */
    private static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        // A missing segment counts as 0, so "1.2" and "1.2.0" compare equal.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Integer.parseInt throws NumberFormatException for a segment that is not a plain
            // integer.
            int diff = (i < parts1.length ? Integer.parseInt(parts1[i]) : 0) - (i < parts2.length ? Integer.parseInt(parts2[i]) : 0);
            if (diff != 0) {
                // The result is the raw difference of the first differing segment, e.g. 10 - 9 = 1
                // for 1.10.0 against 1.9.0; only its sign matters to callers.
                return diff;
            }
        }
        return 0;
    }

    /**
     * Compares versions with the last segment dropped, so "1.2.3" and "1.2.7" both become "1.2";
     * each version needs at least one dot, or substring is given -1 and throws.
     */
    private void checkVersionNumber() {
        String cutVersion = currentVersion.substring(0, currentVersion.lastIndexOf("."));
        String cutLastVersion = latestVersion.substring(0, latestVersion.lastIndexOf("."));
        if (cutVersion.equals(cutLastVersion)) {
            // When only the last segment differs the guide pages are skipped and sign-in opens
            // directly.
            UI.showSignIn(this);
            finish();
        } else {
            // 读取引导页文件
            mHandler.post(new Runnable() {
                // Posted so the file is read after the current handler message or lifecycle call
                // has returned.
                @Override
                public void run() {
                    readGuideFile();
                }
            });
        }
    }

    /**
     * Reads a JSON array of file names from the page config file and stores each as a full path in
     * SysConfig.GUIDES, e.g. ["a.png"] becomes pagePath/a.png.
     */
    private void readGuideFile() {
        LogUtils.d("--------------------读取引导页文件--------------------");
        try {
            String pagePath = SysConfig.getPagePath(this);
            String pageConfigPath = SysConfig.getPageConfigPath(this);

            FileInputStream fis = new FileInputStream(pageConfigPath);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            fis.close();
            byte[] contentByte = outStream.toByteArray();
            // Decoded with the platform default charset.
            String content = new String(contentByte);
            // Cleared before filling so entries from an earlier read do not repeat.
            SysConfig.GUIDES.clear();
            JSONArray json = new JSONArray(content);
            for (int i = 0; i < json.length(); i++) {
                LogUtils.d("引导页--->" + json.getString(i));
                SysConfig.GUIDES.add(pagePath + File.separator + json.getString(i));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SysConfig.GUIDES.clear();
        } catch (IOException e) {
            e.printStackTrace();
            SysConfig.GUIDES.clear();
        } catch (JSONException e) {
            e.printStackTrace();
            SysConfig.GUIDES.clear();
        } finally {
            // In finally, so navigation goes ahead after success and after every caught failure; a
            // failure leaves GUIDES empty and leads to sign-in.
            mHandler.sendEmptyMessage(MSG_WHAT_TO_NEXT);
        }
    }

    /**
     * 下载web根资产文件
     */
    private void downloadWeb(String version) {
        // The archive is saved as SysConfig.WWW in the files root, the same path the finish case
        // unzips.
        File file = new File(SysConfig.getFilesPath(this), SysConfig.WWW);
        // The stored offset is used only when a partial file is present; otherwise breakPoint
        // keeps its current value, 0 on a fresh start.
        if (file.exists() && file.isFile()) {
            breakPoint = SharedPrefsUtils.getValue(this, SysConfig.APP_CACHE_FILE, SysConfig.WEB_DOWNLOAD_POSITION, 0L);
        }
        String url = AppConfig.getAppDomain(this) + AppConfig.getWebUrl(this, version);
        mProgressDownloader = new ProgressDownloader(url, file, this);
        // Starts transferring from breakPoint; progress comes back through onPreExecute and
        // update.
        mProgressDownloader.download(breakPoint);
    }

    /**
     * Byte count at the last UI refresh, used to throttle progress messages.
     */
    private long lastTotalBytes = 0;

    @Override
    public void onPreExecute(long contentLength) {
        // Only the first call sets the length and the bar's max.
        if (oldContentLength == 0) {
            oldContentLength = contentLength;
            mHandler.sendEmptyMessage(MSG_WHAT_UPDATE_MAX);
        }
    }

    @Override
    public void update(long totalBytes, boolean done) {
        // totalBytes counts this session only, so the saved offset is added back to get the
        // absolute position.
        oldTotalBytes = (breakPoint + totalBytes);
        // 每下载2K更新界面
        if (totalBytes - lastTotalBytes > 2 * 1024 || (oldContentLength - totalBytes) < 2 * 1024) {
            mHandler.sendEmptyMessage(MSG_WHAT_UPDATE_PROGRESS);
            lastTotalBytes = totalBytes;
        }
        // The finish message is sent when the downloader reports done, which leads to unzipping.
        if (done) {
            mHandler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_FINISH);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pausing stops the transfer so the saved offset matches what is on disk.
        if (mProgressDownloader != null) {
            mProgressDownloader.pause();
        }
        mProgressDownloader = null;
        // Saved so a later downloadWeb reads it back and resumes when the partial file still
        // exists.
        breakPoint = oldTotalBytes;
        SharedPrefsUtils.putValue(this, SysConfig.APP_CACHE_FILE, SysConfig.WEB_DOWNLOAD_POSITION, breakPoint);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while this screen is shown, so the user cannot leave mid-update.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
