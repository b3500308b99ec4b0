/*
 * Extracts every entry of a zip file under an output directory, creating directories as entries
 * name them. Returns true when the whole archive was read. After the first I/O error it returns
 * false, and files already written stay in place.
 */
package com.vallario.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIPUtils {

    /**
     * 解压zip文件到指定目录，保留目录结构
     *
     * @param zipFile 压缩文件路径
     * @param outPath 解压目录
     * @return 成功返回true
     */
    public static boolean UnZipFolder(String zipFile, String outPath) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipFile));
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are relative paths joined to outPath; for example, "www/index.html"
                // under /data/out becomes /data/out/www/index.html.
                File file = new File(outPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An archive may list a file before its directory entry, so the parent directory
                // is created here as well.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                int len;
                // Reading the ZipInputStream stops at the end of the current entry, so this loop
                // copies exactly one file.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
