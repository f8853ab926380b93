/*
 * Keeps one lazily created instance that copies files into a disk_cache folder under the app's
 * cache directory. Each copy is named by the lower-case MD5 hex of its url, so the same url always
 * maps to the same file and a new copy overwrites the old one. putFile is synchronized, so two
 * copies made through this class never interleave.
 */
package com.dalvatra.lib.util;

import com.blankj.utilcode.util.EncryptUtils;
import com.dalvatra.lib.log.ILogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件磁盘缓存：按url保存一份文件副本，文件名是url的md5，放在缓存目录的disk_cache下
 */
public final class DiskCacheUtil {

    private static final String CACHE_DIR = "disk_cache";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile DiskCacheUtil instance;

    private final File cacheDir;

    private DiskCacheUtil() {
        cacheDir = new File(StorageUtil.getCachePath(), CACHE_DIR);
    }

    public static DiskCacheUtil getInstance() {
        if (instance == null) {
            synchronized (DiskCacheUtil.class) {
                if (instance == null) {
                    instance = new DiskCacheUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Copies file into the cache under url's key, replacing an earlier copy. The source file is left
     * in place.
     *
     * @return true when the copy was written
     */
    public synchronized boolean putFile(String url, File file) {
        // The folder is created on first use; if it is missing and cannot be made, nothing is
        // copied and false is returned.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return false;
        }
        File target = new File(cacheDir, EncryptUtils.encryptMD5ToString(url).toLowerCase());
        InputStream in = null;
        OutputStream out = null;
        boolean written = false;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            written = true;
        } catch (IOException e) {
            ILogger.getLogger(ILogger.UTIL_MODULE).warn("cache file of " + url + " failed", e);
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
        }
        // out stays null when the source or the target could not be opened, so the target is not
        // deleted and an earlier copy survives a missing source file.
        if (!written && out != null) {
            // A partial copy is not kept.
            target.delete();
        }
        return written;
    }
}
