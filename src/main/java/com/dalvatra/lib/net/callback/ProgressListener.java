package com.dalvatra.lib.net.callback;

/**
 * 下载进度监听
 */
public interface ProgressListener {

    /**
     * @param current bytes read so far
     * @param total   content length, -1 when the server gave none
     * @param done    true once current reaches total
     */
    void onProgress(long current, long total, boolean done);
}
