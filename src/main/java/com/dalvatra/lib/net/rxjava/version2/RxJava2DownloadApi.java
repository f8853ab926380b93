/*
 * Retrofit service that fetches a file as an RxJava 2 Flowable of the response body; the body is
 * an open stream that the reader must consume and close.
 */
package com.dalvatra.lib.net.rxjava.version2;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RxJava2DownloadApi {
    /**
     * 下载文件，body不缓存在内存中
     *
     * @param range Range请求头，如 "bytes=1024-" 从第1024字节继续下载
     * @param url   完整的文件url
     */
    @Streaming
    @GET
    Flowable<ResponseBody> download(@Header("Range") String range, @Url String url);
}
