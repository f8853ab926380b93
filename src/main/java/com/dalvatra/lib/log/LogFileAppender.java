package com.dalvatra.lib.log;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;

/**
 * 日志文件输出，名为"JMFileAppender"。
 * <p>
 * Appends to the file, rolling it over to file.1 once it reaches the maximum size. Writes are
 * buffered, not flushed one by one: {@link #forceFlush()} writes out what is pending, e.g. before
 * the file is read.
 */
public class LogFileAppender extends RollingFileAppender {

    public static final String NAME = "JMFileAppender";

    public LogFileAppender(Layout layout, String file, long maxFileSize) {
        setName(NAME);
        setLayout(layout);
        setFile(file);
        setAppend(true);
        setEncoding("UTF-8");
        setMaximumFileSize(maxFileSize);
        setImmediateFlush(false);
        // Opens the file (creating missing folders); a failure goes to log4j's error handler.
        activateOptions();
    }

    public synchronized void forceFlush() {
        if (qw != null) {
            qw.flush();
        }
    }
}
