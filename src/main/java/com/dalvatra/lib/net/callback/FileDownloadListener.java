package com.dalvatra.lib.net.callback;

import java.io.File;

/**
 * 文件下载回调，都在主线程回调
 */
public interface FileDownloadListener {

    void onFileDownLoadStart();

    void onProgress(long current, long total, boolean done);

    void onFileDownLoadSuccess(File file);

    /**
     * @param throwable the cause, null when the body could not be saved to the file
     */
    void onFileDownLoadFailed(Throwable throwable);

    void onFileDownLoadCancel();

    /**
     * @return true to also keep the downloaded file in the disk cache, keyed by its url
     */
    boolean isAutoCacheFile();
}
