package com.dalvatra.lib.net.response;

import java.io.File;

import okhttp3.ResponseBody;

/**
 * 文件下载的返回处理，供{@link com.dalvatra.lib.net.NetClient}的download使用。
 * <p>
 * The download asks for the bytes from {@link #getCompletedSize()} on, calls
 * {@link #saveToFile(ResponseBody)} on the io thread and delivers the saved file to the
 * subscriber of the Rx version used, on the main thread.
 */
public interface IFileDownloadResponse {

    /**
     * @return bytes already saved, where the ranged request starts; 0 for the whole file
     */
    long getCompletedSize();

    /**
     * Writes the body to the target file.
     *
     * @return the saved file, or null when it could not be written
     */
    File saveToFile(ResponseBody body);

    rx.Subscriber<File> getSubscriberVersion1();

    org.reactivestreams.Subscriber<File> getSubscriberVersion2();
}
