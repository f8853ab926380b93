/*
 * Logs each OkHttp request and its response through the HTTP module logger, with the detail set by
 * the volatile level. At NONE the request is passed on untouched. Otherwise the request line,
 * headers and body are gathered into one message and logged before proceeding. The response line,
 * headers and body are then logged as a second message. Bodies are read from copies or from the
 * buffered source, so the caller still gets the full response. isPlaintext and isEncoded decide
 * whether a body is printed, and formatJson pretty-prints JSON response text.
 */
package com.dalvatra.lib.net.interceptor;

import android.nfc.FormatException;
import android.util.Log;

import com.dalvatra.lib.log.ILogger;
import com.dalvatra.lib.util.TextUtil;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An OkHttp interceptor which logs request and response information.
 */
public class HttpLoggingInterceptor2 implements Interceptor {
    /**
     * Indent width passed to JSONObject.toString and JSONArray.toString when formatJson
     * pretty-prints a body.
     */
    private static final int INDENT_SPACES = 4;
    /**
     * Used when a body's content type is missing or has no charset parameter.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 取得level 等级
     *
     * @return Log level currently in use.
     */
    public LogLevel getLevel() {
        // Returns the volatile field, so it may differ from the level a request already in
        // progress copied at its start.
        return level;
    }

    //日志级别
    private volatile LogLevel level = LogLevel.NONE;

    /**
     * 这个方法是Json格式化的,可直接抽出使用
     */
    private String formatJson(String jsonString) {
        // The JSON text is wrapped between two dashed lines, each on its own line, so it stands
        // out inside the response log message.
        StringBuilder logMsg = new StringBuilder("<--------------------------------------->");
        logMsg.append("\n");
        // Null, empty or whitespace-only input is rejected before any parsing.
        if (jsonString == null || jsonString.trim().length() == 0) {
            throw new UnsupportedOperationException("JSON empty.");
        }

        try {
            // Only the first character is checked, with no trimming, so text with leading
            // whitespace falls through to the error branch.
            if (jsonString.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonString);
                String message = jsonObject.toString(INDENT_SPACES);
                logMsg.append(message);
            } else if (jsonString.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonString);
                String message = jsonArray.toString(INDENT_SPACES);
                logMsg.append(message);
            } else {
                // This exception is caught just below and rethrown as
                // UnsupportedOperationException, so callers only ever see that type.
                throw new FormatException("JSON should start with { or [, but found " + jsonString);
            }
        } catch (Exception e) {
            throw new UnsupportedOperationException("Parse JSON error. JSON string:" + jsonString, e);
        }
        logMsg.append("\n");
        logMsg.append("<--------------------------------------->");
        return logMsg.toString();
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        // Copied once, so a setLevel call from another thread can't change the level partway
        // through logging one request.
        LogLevel level = this.level;
        //进来打印请求信息

        Request request = chain.request();
        if (level == LogLevel.NONE) {
            return chain.proceed(request);
        }
        StringBuilder logBody = new StringBuilder();
        // BODY implies HEADERS: at BODY both flags are true, at HEADERS only logHeaders, and at
        // BASIC neither.
        boolean logBodies = level == LogLevel.BODY;
        boolean logHeaders = logBodies || level == LogLevel.HEADERS;

        okhttp3.RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // OkHttp gives a null connection to application interceptors, so HTTP/1.1 is printed in
        // that case.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage = "--> " + request.method() + ' ' + request.url() + ' ' + protocol;
        // At BASIC the size is appended to the start line instead; an unknown length prints as
        // "-1-byte body".
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logBody.append(requestStartMessage);
        if (logHeaders) {
            // Body-derived headers are written first from the RequestBody, since they may not be
            // in request.headers() yet.
            if (hasRequestBody) {
                // Request body headers are only present when installed as a network interceptor. Force
                // them to be included (when available) so there values are known.
                if (requestBody.contentType() != null) {
                    logBody.append("\nContent-Type: " + requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    logBody.append("\nContent-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    logBody.append("\n" + name + ": " + headers.value(i));
                }
            }

            // The body is skipped unless the level is BODY and a body exists.
            if (!logBodies || !hasRequestBody) {
                logBody.append("\n--> END " + request.method());
            } else if (isEncoded(request.headers())) {
                logBody.append("\n--> END " + request.method() + " (encoded body omitted)");
            } else {
                // The body is written into a separate Buffer for logging; the request passed to
                // chain.proceed is still the unchanged original.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // Uses the charset parameter of the content type when present, otherwise
                    // UTF-8.
                    charset = contentType.charset(UTF8);
                }
                logBody.append("\n");
                // Text bodies are printed; binary ones only report the declared length from
                // contentLength().
                if (isPlaintext(buffer)) {
                    logBody.append("\n" + buffer.readString(charset));
                    String message = "--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)";
                    logBody.append("\n");
                    logBody.append(message);
                } else {
                    String message = "--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)";
                    logBody.append("\n");
                    logBody.append(message);
                }
            }
        }

        // The whole request part goes out as a single log entry, so its lines stay together.
        ILogger.getLogger(ILogger.HTTP_MODULE).info("[HTTP REQUEST START] " + logBody.toString());

        //响应体
        logBody = new StringBuilder();
        long startNs = System.nanoTime();
        Response response;
        try {
            // Timing covers only chain.proceed, that is, the later interceptors and the network
            // round trip.
            response = chain.proceed(request);
        } catch (Exception e) {
            // A failed call is logged with its stack trace and then rethrown unchanged, so callers
            // still receive the original exception.
            logBody.append("<-- HTTP FAILED: " + Log.getStackTraceString(e));
            ILogger.getLogger(ILogger.HTTP_MODULE).info("[HTTP REQUEST END]" + logBody.toString());
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        // -1 means the length is unknown; it is reported as "unknown-length" in the BASIC summary.
        long contentLength = responseBody.contentLength();
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        logBody.append("<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url() + " (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "") + ')');
        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logBody.append("\n" + headers.name(i) + ": " + headers.value(i));
            }
            // HttpHeaders.hasBody is false for responses that can't carry a body, such as replies
            // to HEAD, so those end without reading anything.
            if (!logBodies || !HttpHeaders.hasBody(response)) {
                logBody.append("\n");
                logBody.append("<-- END HTTP");
            } else if (isEncoded(response.headers())) {
                logBody.append("\n");
                logBody.append("<-- END HTTP (encoded body omitted)");
            } else {
                BufferedSource source = responseBody.source();
                // Pulls the entire body into the source's internal buffer without consuming it, so
                // the application can still read every byte afterwards.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();
                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        charset = contentType.charset(UTF8);
                    } catch (UnsupportedCharsetException e) {
                        logBody.append("\n\n");
                        logBody.append("Couldn't decode the response body; charset is likely malformed.");
                        logBody.append("\n");
                        logBody.append("<-- END HTTP");
                        ILogger.getLogger(ILogger.HTTP_MODULE).info("[HTTP REQUEST END]" + logBody.toString());
                        return response;
                    }
                }

                // If the first bytes look binary, only the buffered byte count is logged and the
                // body text is never decoded.
                if (!isPlaintext(buffer)) {
                    logBody.append("\n\n");
                    logBody.append("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    ILogger.getLogger(ILogger.HTTP_MODULE).info("[HTTP REQUEST END]" + logBody.toString());
                    return response;
                }

                // Reads from a clone because readString consumes bytes. Reading buffer directly
                // would empty the body the caller later reads. An unknown length of -1 still reads
                // and prints.
                if (contentLength != 0) {
                    String result = buffer.clone().readString(charset);
                    // Text that TextUtil.isJson accepts is re-indented by formatJson. Other text
                    // is printed as received.
                    if (TextUtil.isJson(result)) {
                        result = formatJson(result);
                    }
                    logBody.append("\n");
                    logBody.append(result);
                }
                logBody.append("\n");
                logBody.append("<-- END HTTP (");
                // This is the size of the bytes actually buffered, which can differ from the
                // Content-Length header.
                logBody.append(buffer.size());
                logBody.append("-byte body)");
            }
        }

        ILogger.getLogger(ILogger.HTTP_MODULE).info("[HTTP REQUEST END]" + logBody.toString());
        return response;
    }

    /**
     * Set the log Level for this interception.
     *
     * @param level The Log Level.
     * @return This interceptor.
     */
    public HttpLoggingInterceptor2 setLevel(LogLevel level) {
        // Null is refused so that intercept never compares against a null level; use NONE to turn
        // logging off. Returns this for chaining.
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    /**
     * An HTTP request/response body full of text. Useful for debugging both JSON and XML. But it
     * does not work for things like multipart file uploads, pre-compressed data, etc.
     */
    public static boolean isPlaintext(Buffer buffer) {
        // Samples at most the first 64 bytes and up to 16 code points of them. Any ISO control
        // character that is not whitespace marks the body as binary. For example, "{\"a\":1}\n"
        // passes because '\n' is whitespace, while a leading 0x00 byte fails.
        try {
            Buffer prefix = new Buffer();
            // Same as min(size, 64), so a short or empty buffer is copied whole; an empty one
            // exhausts at once and counts as plain text.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // The source buffer is never read, only copied, so callers can still read every byte
            // afterwards.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // A multi-byte UTF-8 sequence cut off at the end of the prefix is treated as binary.
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean isEncoded(Headers headers) {
        // A missing header or "identity" in any letter case means the body is unencoded; any other
        // value, such as gzip, counts as encoded.
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * 请求或者响应的log等级
     */
    public enum LogLevel {
        /**
         * No logs. 没有log输出
         */
        NONE,

        /**
         * Logs request and response lines. 输出请求和响应的行
         * <p>
         * 示例:<p>
         * {@code
         * <p>
         * --> POST / HTTP/1.1 (3-byte body)
         * <p>
         * <-- HTTP/1.1 200 OK (22ms, 6-byte body)
         * <p>
         * }
         */
        BASIC,

        /**
         * Logs request and response lines and their respective headers.
         * 输出请求和响应头的信息
         * <p>
         * 示例:<p>
         * {@code
         * <p>
         * --> POST / HTTP/1.1
         * <p>
         * Host: example.com
         * <p>
         * Content-Type: plain/text
         * <p>
         * Content-Length: 3
         * <p>
         * --> END POST
         * <p>
         * <p>
         * <-- HTTP/1.1 200 OK (22ms)
         * <p>
         * Content-Type: plain/text
         * <p>
         * Content-Length: 6
         * <p>
         * <-- END HTTP
         * <p>
         * }
         */
        HEADERS,

        /**
         * Logs request and response lines and their respective headers and bodies (if present).
         * 记录请求和响应行：及其各自的标题和主体(如果存在)。
         * <p>
         * 示例:<p>
         * {@code
         * <p>
         * --> POST / HTTP/1.1
         * <p>
         * Host: example.com
         * <p>
         * Content-Type: plain/text
         * <p>
         * Content-Length: 3
         * <p>
         * <p>
         * Hi?
         * <p>
         * --> END POST
         * <p>
         * <p>
         * <-- HTTP/1.1 200 OK (22ms)
         * <p>
         * Content-Type: plain/text
         * <p>
         * Content-Length: 6
         * <p>
         * Hello!
         * <p>
         * <-- END HTTP
         * <p>
         * }
         */
        BODY
    }
}
