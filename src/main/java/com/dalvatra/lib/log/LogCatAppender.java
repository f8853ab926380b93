/*
 * Log4j appender that forwards each event to Android's Log, with the logger name as tag; it is
 * registered under NAME, which Log4jConfigure checks so it adds the appender once and can remove
 * it.
 */
package com.dalvatra.lib.log;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * 输出到logcat，tag为Logger名，级别与log4j对应（FATAL用Log.wtf）
 */
class LogCatAppender extends AppenderSkeleton {

    static final String NAME = "JMLogCatAppender";

    LogCatAppender() {
        setName(NAME);
    }

    @Override
    protected void append(LoggingEvent event) {
        String tag = event.getLoggerName();
        // No layout is required, so with none set the plain rendered message is logged; a layout
        // set on the appender formats the event instead.
        String message = layout != null ? layout.format(event) : event.getRenderedMessage();
        ThrowableInformation info = event.getThrowableInformation();
        Throwable t = info != null ? info.getThrowable() : null;
        int level = event.getLevel().toInt();
        // Levels map by threshold, so a custom level between WARN and ERROR logs through Log.w.
        if (level >= Level.FATAL_INT) {
            Log.wtf(tag, message, t);
        } else if (level >= Level.ERROR_INT) {
            Log.e(tag, message, t);
        } else if (level >= Level.WARN_INT) {
            Log.w(tag, message, t);
        } else if (level >= Level.INFO_INT) {
            Log.i(tag, message, t);
        } else if (level >= Level.DEBUG_INT) {
            Log.d(tag, message, t);
        } else {
            Log.v(tag, message, t);
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }
}
