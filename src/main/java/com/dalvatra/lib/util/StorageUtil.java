package com.dalvatra.lib.util;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * 存储路径工具
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * @return the application's internal cache directory, ending in "/"
     */
    public static String getCachePath() {
        return Utils.getApp().getCacheDir().getAbsolutePath() + File.separator;
    }
}
