/*
 * Robolectric tests of the logger. The first checks three things: lines reach the log file, the
 * file rolls to a .1 copy past 5 MB, and logcat output follows enableLogcat and disableLogcat. The
 * second checks the logcat command that SystemLogCapture builds, and that it logs an error and
 * still calls back when there is no logcat.
 */
package com.dalvatra.lib.log

import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Logger
import org.apache.log4j.spi.LoggingEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The app's start (GameApplication -> SdkInitializer) has already run ILogger.init with
 * filesDir/log4j/ + "voyage-log", 5 MB a file, logcat off, once for this JVM.
 */
@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun linesGoToTheBuildersFileRolledAtItsSizeAndLogcatSwitchesOnAndOff() {
        val logger = ILogger.getLogger("LoggerTest")
        val file = File((Logger.getRootLogger().getAppender(LogFileAppender.NAME) as LogFileAppender).file)
        assertEquals("log4j/voyage-log", "${file.parentFile!!.name}/${file.name}")

        // nanoTime makes the line unique, so text left from an earlier run cannot satisfy the
        // check.
        val line = "a line ${System.nanoTime()}"
        logger.info(line)
        ILogger.forceFlushToFile()
        assertTrue(file.readText().contains("[LoggerTest] $line"))

        // The old rolled copy is deleted first, so its length reflects this run only.
        val rolled = File("${file.path}.1").apply { delete() }
        val size = 5 * 1024 * 1024L
        val chunk = "x".repeat(1024)
        // 5121 lines of 1024 characters exceed 5 MB and force a roll. The full file moves to .1,
        // and the new file holds only what came after.
        repeat((size / 1024).toInt() + 1) { logger.debug(chunk) }
        ILogger.forceFlushToFile()
        assertTrue(rolled.length() >= size)
        assertTrue(file.length() < size)

        ILogger.enableLogcat()
        logger.info("to logcat")
        ILogger.disableLogcat()
        logger.info("not to logcat")
        // Only the line logged while logcat was enabled reaches ShadowLog.
        assertEquals(listOf("to logcat"), ShadowLog.getLogsForTag("LoggerTest").map { it.msg })
    }

    @Test
    fun captureBuildsTheLogcatCommandAndCallsBackWhereThereIsNoLogcat() {
        val lines = CopyOnWriteArrayList<String>()
        // Collects the messages of the CaptureSystemLog logger; the copy-on-write list lets
        // appends and the test's read proceed without a lock.
        val capture = object : AppenderSkeleton() {
            override fun append(event: LoggingEvent) { lines.add(event.renderedMessage) }
            override fun close() {}
            override fun requiresLayout() = false
        }
        Logger.getLogger("CaptureSystemLog").addAppender(capture)
        try {
            val done = CountDownLatch(1)
            val dst = File(RuntimeEnvironment.getApplication().cacheDir, "logcat.txt").path
            SystemLogCapture().captureLogcat(SystemLogCapture.EVENTS or SystemLogCapture.SYSTEM or SystemLogCapture.CRASH, dst) {
                done.countDown()
            }
            // The callback must run within 10 seconds, or the test fails.
            assertTrue(done.await(10, TimeUnit.SECONDS))
            assertEquals(
                listOf("capture system log: logcat -b events -b system -b crash -d", "capture system log error!"),
                lines.filter { it.startsWith("capture system log") }
            )
        } finally {
            // The appender is removed even on failure, so it does not collect logs during later
            // tests.
            Logger.getLogger("CaptureSystemLog").removeAppender(capture)
        }
    }
}
