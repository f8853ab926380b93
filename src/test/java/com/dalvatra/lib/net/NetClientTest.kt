/*
 * Exercises NetClient against an HttpServer bound to a free local port. Its handlers serve a 64
 * KiB byte pattern, stream that pattern in two halves, set a cookie, echo cookies back and answer
 * JSON. Each test starts requests through NetClient or a DownLoadResponse, then polls with await,
 * which idles Robolectric's paused main looper so main-thread deliveries run. The server records
 * Range headers and is gated by latches, so a test decides when bytes leave the server compared
 * with what the client has already reported. Teardown releases the named NetClient instances that
 * the cookie and logging tests create.
 */
package com.dalvatra.lib.net

import android.os.Looper
import com.dalvatra.lib.net.callback.FileDownloadListener
import com.dalvatra.lib.net.cookie.PersistentCookieJar
import com.dalvatra.lib.net.cookie.cache.CookieCache
import com.dalvatra.lib.net.cookie.persistence.SharedPrefsCookiePersistor
import com.dalvatra.lib.net.enums.NetRequestEnum
import com.dalvatra.lib.net.interceptor.HttpLoggingInterceptor2.LogLevel
import com.dalvatra.lib.net.model.FileDownloadModel
import com.dalvatra.lib.net.response.DownLoadResponse
import com.dalvatra.lib.net.response.IFileDownloadResponse
import com.dalvatra.lib.util.DiskCacheUtil
import com.sun.net.httpserver.HttpServer
import okhttp3.HttpUrl
import okhttp3.ResponseBody
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Logger
import org.apache.log4j.spi.LoggingEvent
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class NetClientTest {
    /**
     * Read from Robolectric on every access rather than stored, so it gives the application of the
     * test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Byte values cycle through 0..250, so a copy that starts at the wrong offset yields different
     * bytes and fails the array comparisons. For example, offset 4096 sits at 80 in the cycle.
     */
    private val content = ByteArray(64 * 1024) { (it % 251).toByte() }
    /**
     * Range headers seen by /file.bin, in arrival order, with null when a request sent none. It is
     * a copy-on-write list because server threads add to it while the test thread reads it.
     */
    private val ranges = CopyOnWriteArrayList<String?>()
    /**
     * Lets /slow.bin send its second half. stopServer also counts it down, so a handler still
     * waiting never sits out its 10 seconds after the test.
     */
    private val release = CountDownLatch(1)
    /**
     * Counted down when the /slow.bin handler returns, whether its writes succeeded or threw.
     */
    private val served = CountDownLatch(1)
    /**
     * A count of zero lets /file.bin answer at once; a test that wants the response held assigns a
     * fresh latch of one before starting the request.
     */
    private var held = CountDownLatch(0)
    private lateinit var server: HttpServer
    /**
     * Only valid after startServer, since the port is the one the system picked for the bind to
     * port 0.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @Before
    fun startServer() {
        // Port 0 asks the system for any free port, and backlog 0 takes the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers "bytes=N-" with the content from N on, once held lets go.
        server.createContext("/file.bin") { ex ->
            held.await(10, TimeUnit.SECONDS)
            // The header is recorded even when absent, so a request without Range adds null to
            // ranges.
            val range = ex.requestHeaders.getFirst("Range").also { ranges.add(it) }
            // "bytes=4096-" becomes 4096 and a missing header becomes 0; "bytes=0-" also gives 0
            // and so a plain 200.
            val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            // A start of 4096 answers 206 with length 65536 - 4096 = 61440; a start of 0 answers
            // 200 with the whole 65536.
            ex.sendResponseHeaders(if (from > 0) 206 else 200, (content.size - from).toLong())
            ex.responseBody.use { it.write(content, from, content.size - from) }
        }
        // Sends half, then the rest once the test lets go.
        server.createContext("/slow.bin") { ex ->
            ex.sendResponseHeaders(200, content.size.toLong())
            // The client may close the connection after a cancel, making the writes throw;
            // runCatching swallows that so served is still counted down below.
            runCatching {
                // Flushing pushes the first 32768 bytes to the client now, so it can report half
                // the size while the handler waits.
                ex.responseBody.apply { write(content, 0, content.size / 2); flush() }
                release.await(10, TimeUnit.SECONDS)
                // The second half starts at offset 32768 and is 32768 bytes long; closing the
                // stream through use ends the exchange.
                ex.responseBody.use { it.write(content, content.size / 2, content.size / 2) }
            }
            served.countDown()
        }
        server.createContext("/login") { ex ->
            ex.responseHeaders.add("Set-Cookie", "sid=s1; Max-Age=3600; Path=/")
            // A length of -1 tells HttpServer that no body follows, so close alone finishes the
            // exchange.
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        // Answers with the Cookie header it received.
        server.createContext("/echo") { ex ->
            val body = (ex.requestHeaders.getFirst("Cookie") ?: "").toByteArray()
            // When no Cookie header arrived, the body is empty and its length is 0.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.createContext("/json") { ex ->
            val body = """{"hero":{"level":3}}""".toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        // A pooled executor lets a handler blocked on a latch run beside other requests instead of
        // stalling them.
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    @After
    fun stopServer() {
        // Freed before stopping so the /slow.bin handler doesn't stay blocked past the test.
        release.countDown()
        // A delay of 0 closes the server without waiting for exchanges in progress.
        server.stop(0)
        // The names match the getInstance calls of the cookie test and of both levels in the
        // logging test.
        listOf("cookies", LogLevel.BODY.name, LogLevel.BASIC.name).forEach { NetClient.release(it) }
    }

    /**
     * Polls for up to 10 seconds; each round idles the main looper, then returns the first
     * non-null result of value. A timeout throws AssertionError, so the test fails rather than
     * hangs.
     */
    private fun <T> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Callbacks posted to the main thread only run when Robolectric's paused main looper
            // is idled, so without this the polled value would never change.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("no answer in time")
    }

    /** The game's listener: keeps each event, and whether one came off the main thread. */
    private class Events(private val cache: Boolean) : FileDownloadListener {
        /**
         * Events in order as text, such as "progress 32768/65536 false", or "failed" followed by
         * the throwable.
         */
        val all = CopyOnWriteArrayList<String>()
        /**
         * Set on success and polled by await, so a non-null value means the download finished.
         */
        var file: File? = null
        /**
         * Stays true once any callback has run on a thread other than the main looper's.
         */
        var offMain = false

        private fun add(event: String) {
            if (Looper.myLooper() != Looper.getMainLooper()) offMain = true
            all.add(event)
        }

        override fun onFileDownLoadStart() = add("start")
        override fun onProgress(current: Long, total: Long, done: Boolean) = add("progress $current/$total $done")
        override fun onFileDownLoadSuccess(file: File) = add("success").also { this.file = file }
        override fun onFileDownLoadFailed(throwable: Throwable?) = add("failed $throwable")
        override fun onFileDownLoadCancel() = add("cancel")
        /**
         * Answers the constructor flag; only the first test passes true and checks for the cached
         * copy.
         */
        override fun isAutoCacheFile() = cache
    }

    @Test
    fun downloadWritesTheFileReportsOnTheMainThreadAndCachesIt() {
        // The cache folder is taken once per process; this test's app is the process here.
        DiskCacheUtil::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val url = "$base/file.bin"
        val target = File(app.cacheDir, "file.bin")
        val events = Events(cache = true)
        // observeOn schedules its first delivery on subscribing; once the main thread has run it,
        // the result is scheduled behind the progress, as when the main thread isn't busy.
        held = CountDownLatch(1)
        // No FileDownloadModel is passed, and the server is expected to see "bytes=0-", a download
        // from the start.
        NetClient.download(url, DownLoadResponse(url, target, events))
        shadowOf(Looper.getMainLooper()).idle()
        held.countDown()
        assertEquals(target, await { events.file })

        assertEquals(listOf("bytes=0-"), ranges)
        assertEquals("start", events.all.first())
        // The last two events must be the full-size progress with done true and then success, so
        // the result arrived after every progress report.
        assertEquals(listOf("progress ${content.size}/${content.size} true", "success"), events.all.takeLast(2))
        // More than one progress event means there was at least one intermediate report besides
        // the final one.
        assertTrue(events.all.count { it.startsWith("progress") } > 1)
        assertFalse(events.offMain)
        assertArrayEquals(content, target.readBytes())
        // The cache key is the lowercase hex MD5 of the URL, two digits per byte, and the copy
        // lives under cacheDir/disk_cache.
        val key = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        assertArrayEquals(content, File(app.cacheDir, "disk_cache/$key").readBytes())
    }

    @Test
    fun downloadResumesFromTheCompletedSize() {
        // The Range header is sent in ASCII digits whatever the device's language.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.forLanguageTag("fa"))
        try {
            resumeBothForms()
        } finally {
            // Restored in finally so a failed assertion doesn't leave later tests on the changed
            // locale.
            Locale.setDefault(locale)
        }
    }

    /**
     * The target already holds the first 4096 bytes, and FileDownloadModel(4096) gives that as the
     * completed size. The file matches content only if the remaining 61440 bytes are appended
     * after them.
     */
    private fun resumeBothForms() {
        val url = "$base/file.bin"
        val target = File(app.cacheDir, "part.bin").apply { writeBytes(content.copyOf(4096)) }
        val events = Events(cache = false)
        NetClient.download(url, DownLoadResponse(url, target, events, true), FileDownloadModel(4096))
        await { events.file }
        assertArrayEquals(content, target.readBytes())

        // The RxJava 2 form takes the completed size from the IFileDownloadResponse.
        val target2 = File(app.cacheDir, "part2.bin").apply { writeBytes(content.copyOf(1000)) }
        val saved = AtomicReference<Any>()
        // The subscriber requests one item and stores either the file or the error in saved, so
        // await ends in both cases and an error fails the assertEquals.
        NetClient.getInstance().rxJava2Api.download(url, object : IFileDownloadResponse {
            override fun getCompletedSize() = 1000L
            // Appends the 206 body to the 1000 bytes already written, giving 1000 + 64536 = 65536.
            override fun saveToFile(body: ResponseBody) = target2.apply { appendBytes(body.bytes()) }
            override fun getSubscriberVersion1() = throw UnsupportedOperationException()
            override fun getSubscriberVersion2() = object : Subscriber<File> {
                override fun onSubscribe(s: Subscription) = s.request(1)
                override fun onNext(file: File) = saved.set(file)
                override fun onError(t: Throwable) = saved.set(t)
                override fun onComplete() {}
            }
        })
        assertEquals(target2, await { saved.get() })
        assertArrayEquals(content, target2.readBytes())
        // Both forms resumed from their completed sizes, in the order they ran.
        assertEquals(listOf("bytes=4096-", "bytes=1000-"), ranges)
    }

    @Test
    fun startDownloadAgainDownloadsTheFileAgain() {
        val url = "$base/file.bin"
        val target = File(app.cacheDir, "again.bin")
        val events = Events(cache = false)
        val response = DownLoadResponse(url, target, events)
        // The same response object is started twice; the second run must produce another success
        // and a new file.
        response.startDownload()
        await { events.file }
        // Deleting the file means the final comparison only passes if the second run wrote it
        // again.
        target.delete()
        response.startDownload()
        // Returns null until two successes are recorded, so await keeps polling.
        await { events.all.count { it == "success" }.takeIf { it == 2 } }
        assertArrayEquals(content, target.readBytes())
    }

    @Test
    fun cancelDownloadStopsTheDownloadAndSaysSo() {
        val url = "$base/slow.bin"
        val target = File(app.cacheDir, "slow.bin")
        val events = Events(cache = false)
        val response = DownLoadResponse(url, target, events)
        // Half of 65536 is 32768, so the awaited "progress 32768/65536 false" is the report of the
        // flushed first half.
        NetClient.download(url, response)
        // Half is read and reported; the download waits for the rest.
        await { events.all.firstOrNull { it == "progress ${content.size / 2}/${content.size} false" } }

        response.cancelDownload()
        // Checked without idling the looper, so the cancel event must be recorded during the
        // cancelDownload call itself.
        assertEquals("cancel", events.all.last())
        // The number of events at cancel time; nothing may be added after it.
        val seen = events.all.size
        release.countDown()
        served.await(10, TimeUnit.SECONDS)
        val until = System.currentTimeMillis() + 500
        // Keeps idling the main looper for half a second, so any late delivery would show up in
        // the event list.
        while (System.currentTimeMillis() < until) shadowOf(Looper.getMainLooper()).idle()
        // The event list is the failure message, showing whatever arrived after the cancel.
        assertEquals(events.all.toString(), seen, events.all.size)
        assertFalse(response.isInDownload)
    }

    @Test
    fun defaultCookieJarSendsBackKeepsAndClearsCookies() {
        // A named instance built with only a host URL, so it runs with whatever cookie jar
        // NetClient sets up by default.
        val client = NetClient.getInstance("cookies").apply { init(NetClient.Builder.newBuilder().hostUrl("$base/")) }
        // The null cast picks the overload that takes a Map; blockingFirst waits for the body,
        // which the assertions compare as text.
        val get = { path: String ->
            client.rxJava2Api.getFlowable("$base$path", NetRequestEnum.GET, null as Map<String, String>?).blockingFirst()
        }
        // Lists, as name=value, the cookies that a separate jar loads from the client's
        // SharedPreferences for a request to /echo.
        val storedCookies = {
            PersistentCookieJar(CookieCache(), SharedPrefsCookiePersistor(app))
                .loadForRequest(HttpUrl.get("$base/echo")).map { "${it.name()}=${it.value()}" }
        }
        get("/login")
        // /echo answers with the Cookie header it received, so "sid=s1" shows the login cookie was
        // sent back.
        assertEquals("sid=s1", get("/echo"))
        // A new jar over the same preferences has it too.
        assertEquals(listOf("sid=s1"), storedCookies())

        // After clear, the next request carries no Cookie header, so /echo answers an empty body,
        // and the persisted cookies are gone too.
        client.clear()
        assertEquals("", get("/echo"))
        assertEquals(emptyList<String>(), storedCookies())
    }

    @Test
    fun httpLoggingLogsAtTheLevelSetAndPrettyPrintsJson() {
        val lines = CopyOnWriteArrayList<String>()
        // An appender that keeps each rendered message; it needs no layout because only the
        // message text is read.
        val capture = object : AppenderSkeleton() {
            override fun append(event: LoggingEvent) { lines.add(event.renderedMessage) }
            override fun close() {}
            override fun requiresLayout() = false
        }
        // Each level gets its own named instance, so the BODY and BASIC clients don't share setup;
        // both names are released in stopServer.
        val get = { level: LogLevel ->
            NetClient.getInstance(level.name)
                .apply { init(NetClient.Builder.newBuilder().hostUrl("$base/").logLevel(level)) }
                .rxJava2Api.getFlowable("$base/json", NetRequestEnum.GET, null as Map<String, String>?).blockingFirst()
        }
        // Removed in finally so the capture doesn't keep collecting in later tests.
        Logger.getLogger("HTTP").addAppender(capture)
        try {
            assertEquals("""{"hero":{"level":3}}""", get(LogLevel.BODY))
            // The captured lines are the failure message, so a failing run shows what was logged.
            assertTrue(lines.joinToString(), lines.any { it.startsWith("[HTTP REQUEST START] --> GET $base/json") })
            // The body is logged pretty-printed with four spaces per level, so the nested field is
            // indented eight spaces and its closing brace four.
            assertTrue(lines.joinToString(), lines.any { "\"hero\": {\n        \"level\": 3\n    }" in it })

            lines.clear()
            get(LogLevel.BASIC)
            assertTrue(lines.joinToString(), lines.any { it.startsWith("[HTTP REQUEST START] --> GET $base/json") })
            // At BASIC, neither the body nor headers such as Content-Type are logged, only the
            // request line.
            assertFalse(lines.joinToString(), lines.any { "hero" in it || "Content-Type" in it })
        } finally {
            Logger.getLogger("HTTP").removeAppender(capture)
        }
    }
}
