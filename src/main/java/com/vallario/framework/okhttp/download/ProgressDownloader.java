/*
 * Downloads a URL into a file starting at a given byte offset. Each call sends a GET with a Range
 * header from that offset. The downloader's own OkHttp client wraps every network response body in
 * ProgressResponseBody, so the listener sees bytes as they are read. On OkHttp's background
 * thread, the body is written into the file starting at the offset. pause cancels the call in
 * flight, and download can then be called again with a new offset.
 */
package com.vallario.framework.okhttp.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 支持断点续传的下载器
 */
public class ProgressDownloader {
    private final String url;
    private final File destination;
    private final ProgressResponseBody.ProgressListener progressListener;
    private final OkHttpClient client;
    private Call call;

    public ProgressDownloader(String url, File destination, ProgressResponseBody.ProgressListener progressListener) {
        this.url = url;
        this.destination = destination;
        this.progressListener = progressListener;
        // A network interceptor wraps the body actually read from the socket. Progress therefore
        // counts only the bytes of this response, not of the whole file.
        this.client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), ProgressDownloader.this.progressListener))
                                .build();
                    }
                })
                .build();
    }

    /**
     * 从 startPoint 字节处开始下载
     */
    public void download(final long startPoint) {
        Request request = new Request.Builder()
                .url(url)
                .header("Range", "bytes=" + startPoint + "-")
                .build();
        // Only the latest call is kept, so pause cancels that one.
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures that happen before a response arrives, such as a cancel from pause at
                // that point, end here with only a stack trace; the listener is not told.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                save(response, startPoint);
            }
        });
    }

    public void pause() {
        if (call != null) {
            call.cancel();
        }
    }

    private void save(Response response, long startPoint) throws IOException {
        ResponseBody body = response.body();
        // The total passed on is the offset plus the remaining length. For example, resuming a
        // 1000-byte file at 400 with a 600-byte body reports 1000. When the length is unknown,
        // contentLength returns -1, so the total becomes the offset minus one.
        progressListener.onPreExecute(startPoint + body.contentLength());
        InputStream in = body.byteStream();
        RandomAccessFile file = new RandomAccessFile(destination, "rw");
        try {
            // Truncating to the offset discards any bytes beyond it before writing. The file then
            // holds the earlier part followed by this response.
            file.setLength(startPoint);
            file.seek(startPoint);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                file.write(buffer, 0, len);
            }
        } finally {
            in.close();
            file.close();
        }
    }
}
