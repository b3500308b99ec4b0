/*
 * Starts background jobs that unpack bundled asset archives into the app's files directory
 * whenever the target folder is missing or empty. onCreate checks the directories reported by
 * SysConfig.getWebPath and SysConfig.getCordovaPath and queues one CopyAssetsRunnable per folder
 * that needs it. Each job deletes any old extracted folder, copies the archive out of the APK
 * assets into the files root, then unzips it there with ZIPUtils. The jobs share nothing but the
 * executor and may run at the same time.
 */
package com.vallario.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.vallario.framework.SysConfig;
import com.vallario.framework.utils.FileUtils;
import com.vallario.framework.utils.LogUtils;
import com.vallario.framework.utils.ZIPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 解压缩APK的资源文件
 */
public class AssetsService extends Service {
    /**
     * Two threads, so the web and the Cordova jobs can both run at once instead of queuing.
     */
    ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only used in started form.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("初始化资产");
        String rootPath = SysConfig.getFilesPath(this);
        File file = new File(SysConfig.getWebPath(this));
        // The checks run left to right, so listFiles is only reached for an existing directory; an
        // existing but empty directory still counts as needing a copy.
        if (!file.exists() || !file.isDirectory() || file.listFiles().length == 0) {
            mExecutorService.execute(new CopyAssetsRunnable(rootPath, SysConfig.WWW));
        }
        file = new File(SysConfig.getCordovaPath(this));
        if (!file.exists() || !file.isDirectory() || file.listFiles().length == 0) {
            mExecutorService.execute(new CopyAssetsRunnable(rootPath, SysConfig.CORDOVA));
        }
    }

    /**
     * Each instance handles one archive, named relative to the APK assets, and unpacks it under
     * rootPath.
     */
    class CopyAssetsRunnable implements Runnable {
        private String rootPath;
        private String assets;

        public CopyAssetsRunnable(String rootPath, String assets) {
            this.rootPath = rootPath;
            this.assets = assets;
        }

        @Override
        public void run() {
            try {
                boolean ret;
                // The folder name is the asset name up to its last dot, so an asset named a.zip is
                // unpacked beside rootPath/a; the asset name must contain a dot.
                String destinationPath = rootPath + File.separator + assets.substring(0, assets.lastIndexOf("."));
                File destinationFile = new File(destinationPath);
                if (destinationFile.exists() && destinationFile.isDirectory()) {
                    // The old tree is removed first so files dropped from a newer archive do not
                    // linger after unzipping.
                    ret = FileUtils.deleteFolder(destinationFile);
                    LogUtils.d(String.format("删除%s目录--->%s", destinationFile, ret ? "成功" : "失败"));
                }
                LogUtils.d("初始化目录--->" + destinationPath);
                // The archive is first written out as a real file, because ZIPUtils.UnZipFolder
                // takes a file path, not a stream.
                String destinationAssets = rootPath + File.separator + assets;
                InputStream inputStream = getAssets().open(assets);
                FileOutputStream outputStream = new FileOutputStream(destinationAssets);
                byte[] buffer = new byte[1024];
                int count;
                // The loop ends when read returns -1 at end of stream; each chunk is up to 1024
                // bytes.
                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
                outputStream.close();
                inputStream.close();
                // Entries are extracted into rootPath itself, so the archive's own folder names
                // decide where files land.
                ret = ZIPUtils.UnZipFolder(destinationAssets, rootPath);
                LogUtils.d(String.format("%s--->解压缩%s", destinationAssets, ret ? "成功" : "失败"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
