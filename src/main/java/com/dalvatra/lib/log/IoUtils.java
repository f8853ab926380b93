package com.dalvatra.lib.log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 日志库的IO工具
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Copies the stream to the end into the file at path, replacing its content. Both streams are
     * closed afterwards.
     */
    public static void writeToFile(String path, InputStream in) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        }
    }
}
