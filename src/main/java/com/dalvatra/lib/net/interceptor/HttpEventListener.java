package com.dalvatra.lib.net.interceptor;

import com.dalvatra.lib.log.ILogger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * 记录请求的开始、结束和失败，每条带上url和距callStart的毫秒数。
 * <p>
 * One instance serves every call of the client, so start times are kept per call and dropped when
 * the call ends or fails.
 */
public class HttpEventListener extends EventListener {

    private final Map<Call, Long> callStartNanos = new ConcurrentHashMap<>();

    private void log(Call call, String event) {
        Long start = callStartNanos.get(call);
        long elapsedMs = start == null ? 0 : (System.nanoTime() - start) / 1000000L;
        ILogger.getLogger(ILogger.HTTP_MODULE).debug(
                String.format("[%s ms] %s %s", elapsedMs, event, call.request().url()));
    }

    @Override
    public void callStart(Call call) {
        callStartNanos.put(call, System.nanoTime());
        log(call, "callStart");
    }

    @Override
    public void callEnd(Call call) {
        log(call, "callEnd");
        callStartNanos.remove(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        log(call, "callFailed " + ioe);
        callStartNanos.remove(call);
    }
}
