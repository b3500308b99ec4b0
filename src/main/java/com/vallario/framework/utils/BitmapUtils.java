/*
 * Writes a bitmap to a file as PNG, replacing any existing file; I/O errors are only printed.
 */
package com.vallario.framework.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 将图片以PNG格式保存到文件
     */
    public static void compressBmpToFile(Bitmap bmp, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
