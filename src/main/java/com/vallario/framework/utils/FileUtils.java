/*
 * Deletes a file, or a whole directory tree depth first.
 */
package com.vallario.framework.utils;

import java.io.File;

public class FileUtils {

    /**
     * 递归删除文件夹及其内容
     */
    public static boolean deleteFolder(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        // Returns the result for the top file only. If any child fails to delete, the directory
        // stays non-empty and this returns false.
        return file.delete();
    }
}
