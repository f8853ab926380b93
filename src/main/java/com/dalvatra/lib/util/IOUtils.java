package com.dalvatra.lib.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO工具
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes the stream if there is one. An IOException from close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
