package com.dalvatra.lib.log;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;

/**
 * L日志的总结接口，根据不同的模块，获取相应的Logger
 * <p/>
 *
 */
public class ILogger {

    /**
     * 获取IM Logger
     */
    public static final int IM_MODULE = 1;

    /**
     * 获取HTTP Logger
     */
    public static final int HTTP_MODULE = 2;

    /**
     * 获取Utility Logger
     */
    public static final int UTIL_MODULE = 3;

    /**
     * 获取Framework Logger
     */
    public static final int FRAME_WORK_MODULE = 4;

    /**
     * 获取FetchPic Logger
     */
    public static final int FETCH_PIC = 5;

    /**
     * IM module name
     */
    private static final String IM = "IM";

    /**
     * HTTP module name
     */
    private static final String HTTP = "HTTP";

    /**
     * UTIL module name
     */
    private static final String UTIL = "UTIL";

    /**
     * FRAME WORK module name
     */
    private static final String FRAME_WORK = "FRAME_WORK";

    /**
     * FETCH PIC module name
     */
    private static final String FETCH_PIC_MODULE = "FETCH_IMG";

    /**
     * Flag indicate Logger has init
     */
    private static boolean isConfigured = false;

    /**
     * Native Logger
     */
    private static NativeLogger nativeLogger = null;

    /**
     * <b>Function:</b> disable log file output <br>
     */
    private static void disableLogFile() {
        // Before init there are no appenders to remove, so this only warns and changes nothing.
        // The same rule holds for the three methods below.
        if (!ILogger.isConfigured()) {
            ILogger.getLogger("internal").warn("logger not initialized,can't remove log file");
        }else {
            Log4jConfigure.logConfigurator.removeFileAppender();
        }
    }

    /**
     * <b>Function:</b> disable log cat output <br>
     */
    public static void disableLogcat() {
        if (!ILogger.isConfigured()) {
            ILogger.getLogger("internal").warn("logger not initialized,can't remove log cat");
        }else {
            Log4jConfigure.logConfigurator.removeLogCatAppender();
        }
    }

    /**
     * <b>Function:</b> Enable low file output <br>
     */
    private static void enableLogFile() {
        if (!ILogger.isConfigured()) {
            ILogger.getLogger("internal").warn("logger not initialized,can't add log file");
        }else {
            Log4jConfigure.logConfigurator.configureFileAppender();
        }
    }

    /**
     * <b>Function:</b> Enable low logcat output <br>
     */
    public static void enableLogcat() {
        if (!ILogger.isConfigured()) {
            ILogger.getLogger("internal").warn("logger not initialized,can't add log cat");
        }else {
            Log4jConfigure.logConfigurator.configureLogCatAppender();
        }
    }

    /**
     * <b>Function:</b> Flush all log into file <br>
     */
    public static void forceFlushToFile() {


        // The appender is found by the name "JMFileAppender". instanceof is also false when no
        // appender has that name, so that case warns instead of flushing.
        Appender appender = Logger.getRootLogger().getAppender(LogFileAppender.NAME);
        if (appender instanceof LogFileAppender) {
            ((LogFileAppender) appender).forceFlush();
        } else {
            ILogger.getLogger("Ilogger").warn("cant find file append with name JMFileAppender");
        }
    }

    /**
     * <b>Functioin:</b> 根据模块获取相应的Logger <br>
     * If Logger has not init yet, will use NativeLogger
     * instead. {@link #init(Log4jConfigure.Builder)}
     *
     * @param moduleName The module name as the log's TAG
     * @return Logger instance<br/>
     */
    public static Logger getLogger(String moduleName) {
        // Until init has run, every module shares one NativeLogger. Each call retags it with
        // moduleName and logs a warning first.
        if (!isConfigured) {
            if (nativeLogger == null) nativeLogger = new NativeLogger();
            nativeLogger.setTag(moduleName);
            nativeLogger.warn("logger not init, use native log implement");
            return nativeLogger;
        } else {
            // After init, log4j hands back the same named Logger for a given moduleName.
            return Logger.getLogger(moduleName);
        }
    }

    /**
     * 初始化Logger
     *
     * @param builder The config file instance;
     * @see Log4jConfigure#configure(Log4jConfigure.Builder)
     * Please init Logger in your Application!
     */
    public static void init(Log4jConfigure.Builder builder) {
        // Only the first call applies its builder. Later calls, and their builders, are ignored.
        if (!isConfigured) {
            Log4jConfigure.configure(builder);
            isConfigured = true;
        }
    }

    /**
     * <b>Functioin:</b> Check logger has init or not <br>
     *
     * @return true if logger has init,otherwise false;<br/>
     */
    public static boolean isConfigured() {
        return isConfigured;
    }

    /**
     * <b>Functioin:</b> 根据模块获取相应的Logger <br>
     *
     * @param moduleType The module type. {@link #IM_MODULE} -IM；<br/>
     *                   {@link #HTTP_MODULE} -HTTP 等 <br/>
     * @return Logger实例;如果非内置类型将会抛出异常<br/>
     */
    public static Logger getLogger(int moduleType) {
        // Each built-in type maps to a fixed tag name. For example, FETCH_PIC logs under
        // "FETCH_IMG".
        switch (moduleType) {
            case IM_MODULE:
                return getLogger(IM);
            case HTTP_MODULE:
                return getLogger(HTTP);
            case UTIL_MODULE:
                return getLogger(UTIL);
            case FRAME_WORK_MODULE:
                return getLogger(FRAME_WORK);
            case FETCH_PIC:
                return getLogger(FETCH_PIC_MODULE);
            // Any other int throws here, not falling back to a default logger.
            default:
                throw new IllegalArgumentException(
                        "unsupported module type: " + moduleType + ",please use build-in module type!");
        }
    }
}
