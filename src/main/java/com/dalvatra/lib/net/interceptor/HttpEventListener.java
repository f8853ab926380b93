package com.dalvatra.lib.net.interceptor;

import com.dalvatra.lib.log.ILogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 记录请求各阶段的事件，每条带上url和距callStart的毫秒数。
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
    public void dnsStart(Call call, String domainName) {
        log(call, "dnsStart " + domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        log(call, "dnsEnd " + inetAddressList);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        log(call, "connectStart " + inetSocketAddress + " " + proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        log(call, "secureConnectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        log(call, "secureConnectEnd " + (handshake == null ? "" : handshake.tlsVersion()));
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        log(call, "connectEnd " + protocol);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        log(call, "connectFailed " + inetSocketAddress + " " + ioe);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        log(call, "connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        log(call, "connectionReleased");
    }

    @Override
    public void requestHeadersStart(Call call) {
        log(call, "requestHeadersStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        log(call, "requestHeadersEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        log(call, "requestBodyStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        log(call, "requestBodyEnd " + byteCount + " bytes");
    }

    @Override
    public void requestFailed(Call call, IOException ioe) {
        log(call, "requestFailed " + ioe);
    }

    @Override
    public void responseHeadersStart(Call call) {
        log(call, "responseHeadersStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        log(call, "responseHeadersEnd " + response.code());
    }

    @Override
    public void responseBodyStart(Call call) {
        log(call, "responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        log(call, "responseBodyEnd " + byteCount + " bytes");
    }

    @Override
    public void responseFailed(Call call, IOException ioe) {
        log(call, "responseFailed " + ioe);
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
