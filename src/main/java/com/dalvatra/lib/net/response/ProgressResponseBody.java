/*
 * Wraps an OkHttp response body so that reading it reports download progress. Each read through
 * source() passes the URL, the bytes read so far and the content length to the listener, while
 * length and type come straight from the wrapped body.
 */
package com.dalvatra.lib.net.response;

import com.dalvatra.lib.net.callback.ResponseProgress;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * ProgressResponseBody responseBody with progress
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ResponseProgress progressListener;
    private final HttpUrl url;

    private BufferedSource bufferedSource;

    public ProgressResponseBody(HttpUrl url, ResponseBody responseBody, ResponseProgress progressListener) {
        this.url = url;
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and cached, so one forwarding source keeps the running
        // total across all reads.
        if (null == bufferedSource) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);

                long contentLength = responseBody.contentLength();

                //增加当前读取的字节
                if (read == -1) {
                    // At end of stream the total is set to contentLength, which OkHttp reports as
                    // -1 when unknown. For example, reads of 4096, 4096 and 1808 bytes on a
                    // 10000-byte body report 4096, 8192 and 10000, then 10000 again on -1.
                    totalRead = contentLength;
                } else {
                    totalRead += read;
                }

                progressListener.update(url, totalRead, contentLength);

                return read;
            }
        };
    }
}
