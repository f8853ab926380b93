package com.dalvatra.lib.log;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * log4j的配置：根Logger输出到文件（{@link LogFileAppender}），可选输出到logcat。
 * <p>
 * {@link #configure(Builder)} runs once from {@link ILogger#init(Builder)} and keeps the
 * configuration in {@link #logConfigurator}, through which ILogger adds and removes the two
 * outputs later.
 */
public final class Log4jConfigure {

    private static final String FILE_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p [%t][%c] %m%n";

    /**
     * Null until configure has run.
     */
    public static Log4jConfigure logConfigurator;

    public static class Builder {

        public static Builder newBuilder() {
            return new Builder();
        }

        private boolean useLogCat = true;
        /**
         * Joined directly to fileName, so it must end with a separator.
         */
        private String fileFolder;
        private String fileName;
        /**
         * Bytes a log file may reach before it is rolled over; 10 MB unless set.
         */
        private long fileSize = 10 * 1024 * 1024L;

        public Builder useLogCat(boolean useLogCat) {
            this.useLogCat = useLogCat;
            return this;
        }

        public Builder fileFolder(String fileFolder) {
            this.fileFolder = fileFolder;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder fileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }
    }

    private final Builder builder;

    private Log4jConfigure(Builder builder) {
        this.builder = builder;
    }

    /**
     * Always adds the file output, and the logcat output when the builder asks for it.
     *
     * @throws IllegalArgumentException when the builder has no file folder or file name
     */
    public static void configure(Builder builder) {
        if (builder.fileFolder == null || builder.fileName == null) {
            throw new IllegalArgumentException("log fileFolder and fileName must be set");
        }
        logConfigurator = new Log4jConfigure(builder);
        logConfigurator.configureFileAppender();
        if (builder.useLogCat) {
            logConfigurator.configureLogCatAppender();
        }
    }

    /**
     * Adding an output that is already there does nothing.
     */
    public synchronized void configureFileAppender() {
        Logger root = Logger.getRootLogger();
        if (root.getAppender(LogFileAppender.NAME) == null) {
            root.addAppender(new LogFileAppender(new PatternLayout(FILE_PATTERN),
                    builder.fileFolder + builder.fileName, builder.fileSize));
        }
    }

    public synchronized void removeFileAppender() {
        removeAppender(LogFileAppender.NAME);
    }

    public synchronized void configureLogCatAppender() {
        Logger root = Logger.getRootLogger();
        if (root.getAppender(LogCatAppender.NAME) == null) {
            root.addAppender(new LogCatAppender());
        }
    }

    public synchronized void removeLogCatAppender() {
        removeAppender(LogCatAppender.NAME);
    }

    /**
     * The removed appender is closed, so a file appender writes out what it still buffers.
     */
    private static void removeAppender(String name) {
        Logger root = Logger.getRootLogger();
        Appender appender = root.getAppender(name);
        if (appender != null) {
            root.removeAppender(appender);
            appender.close();
        }
    }
}
