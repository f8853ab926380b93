/*
 * Holds one fixed count of bytes already saved, which a resumed download uses as the start of its
 * Range header.
 */
package com.dalvatra.lib.net.model;

/**
 * 断点续传信息：已经下载的字节数，下载从这里继续（Range: bytes=completedSize-）
 */
public class FileDownloadModel {

    private final long completedSize;

    public FileDownloadModel(long completedSize) {
        this.completedSize = completedSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }
}
