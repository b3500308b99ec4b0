/*
 * Wraps a response body so that reading it reports progress. Content type and length come from the
 * wrapped body. source() returns a single buffered source whose reads add to a running byte count
 * and call the listener after each read. The done flag is set once the source reports end of
 * stream.
 */
package com.vallario.framework.okhttp.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 包装 ResponseBody，读取时回调已读取的字节数
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Created once and reused, so the count carries across calls to source(); a fresh wrapper
        // on each call would restart at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A return of -1 means end of stream and must not be added. For example, reads
                    // of 8192, 8192 and 100 bytes followed by -1 report 8192, 16384 and 16484,
                    // then 16484 again with done set to true.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    progressListener.update(totalBytesRead, bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }

    public interface ProgressListener {
        /**
         * 开始下载前回调文件总长度
         */
        void onPreExecute(long contentLength);

        /**
         * @param totalBytes 已下载字节数
         * @param done       是否下载完成
         */
        void update(long totalBytes, boolean done);
    }
}
