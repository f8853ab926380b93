/*
 * Builds and holds named HTTP clients, each configured by init from a Builder that turns timeouts,
 * cookie jar, user agent, logging and interceptors into one OkHttpClient and a Retrofit with both
 * RxJava 1 and RxJava 2 call adapters. Requests enter through the rxJava1Api or rxJava2Api
 * members. These resolve an HttpInterface to an absolute URL via getFullUrl and pick a service
 * method by request type and parameter kind. They then hand the stream to a response object, which
 * is attached, given this client, and subscribed on an io thread with results observed on the
 * Android main thread. File downloads use a separate lazily built client held in static fields and
 * send a Range header so a partial file can resume. The static helpers and deprecated fields all
 * route to the instance stored under "default", which must have had init called before any
 * request.
 */
package com.dalvatra.lib.net;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.dalvatra.lib.net.callback.IResponseInterceptor;
import com.dalvatra.lib.net.cookie.NetCookieJar;
import com.dalvatra.lib.net.cookie.PersistentCookieJar;
import com.dalvatra.lib.net.cookie.cache.CookieCache;
import com.dalvatra.lib.net.cookie.persistence.SharedPrefsCookiePersistor;
import com.dalvatra.lib.net.enums.NetRequestEnum;
import com.dalvatra.lib.net.interceptor.DownloadInterceptor;
import com.dalvatra.lib.net.interceptor.HttpEventListener;
import com.dalvatra.lib.net.interceptor.HttpLoggingInterceptor2;
import com.dalvatra.lib.net.interceptor.HttpLoggingInterceptor2.LogLevel;
import com.dalvatra.lib.net.interceptor.UserAgentInterceptor;
import com.dalvatra.lib.net.model.FileDownloadModel;
import com.dalvatra.lib.net.model.HttpInterface;
import com.dalvatra.lib.net.response.BaseRawResponse;
import com.dalvatra.lib.net.response.BaseResponse;
import com.dalvatra.lib.net.response.DownLoadResponse;
import com.dalvatra.lib.net.response.IBaseResponse;
import com.dalvatra.lib.net.response.IFileDownloadResponse;
import com.dalvatra.lib.net.rxjava.version1.ObservableHttpService;
import com.dalvatra.lib.net.rxjava.version1.RxJava1DownloadApi;
import com.dalvatra.lib.net.rxjava.version2.ApiService;
import com.dalvatra.lib.net.rxjava.version2.RxJava2DownloadApi;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

/**
 * Instances come only from getInstance(flag). The private constructor leaves the Retrofit
 * services, cookie jar and base URL unset, so init must run before any request or cookie call.
 */
public final class NetClient {
    /**
     * Maps a flag to its client. It must be declared before the two static fields below: their
     * initializers call getInstance during class initialization, which runs in textual order, and
     * would otherwise find this map still null.
     */
    private static final Map<String, NetClient> instanceMap = new HashMap<>();
    @Deprecated
    public static RxJava2Api apiRxJava2 = getInstance().rxJava2Api;
    @Deprecated
    public static RxJava1Api apiRxJava1 = getInstance().rxJava1Api;
    /**
     * Download services are static and built on first use, so every NetClient shares one download
     * client that ignores the per-instance timeouts, cookies and user agent.
     */
    private static RxJava1DownloadApi fileApiVersion1;
    private static RxJava2DownloadApi fileApiVersion2;
    /**
     * Retrofit services created in init from this instance's OkHttpClient. They stay null until
     * then, so the request methods that call them throw a NullPointerException if init has not
     * run.
     */
    private ObservableHttpService webApiVersion1;
    private ApiService webApiVersion2;
    /**
     * Timeout default in milliseconds (20 seconds). It is also used for all three timeouts of the
     * download client.
     */
    private static final int DEFAULT = 20000;
    private long connectTimeout = DEFAULT;
    /**
     * Read and write timeouts in milliseconds, copied from the Builder; init replaces a negative
     * value with connectTimeout.
     */
    private long readTimeout;
    private long writeTimeout;
    private String baseUrl;
    /**
     * Set by init, either from the Builder or as a new persistent jar; clear and getCookies read
     * it.
     */
    private NetCookieJar cookieJar;
    /**
     * When set and returning a non-empty host, getBaseUrl prefers it over baseUrl. This lets the
     * host change per request without rebuilding Retrofit.
     */
    private Builder.HostUrlCallback volatileCallback;
    private String userAgent;
    /**
     * Not used inside this class beyond its getter and setter; response objects can reach it
     * through the client passed to them by setClient.
     */
    private IResponseInterceptor mInterceptor;
    /**
     * Facades bound to this instance, whose methods read this instance's Retrofit services and
     * base URL.
     */
    public RxJava2Api rxJava2Api = new RxJava2Api();
    @Deprecated
    public RxJava1Api rxJava1Api = new RxJava1Api();
    /**
     * User agent sent when the Builder's customUA value is null or empty.
     */
    public static final String UA = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.100 Safari/537.36";
    /**
     * Collects settings for init. Defaults are a 20-second connect timeout, read and write
     * timeouts of -1 meaning follow the connect timeout, BODY logging and an HttpEventListener.
     * Interceptors added here go straight into the wrapped OkHttpClient.Builder, so they are
     * already in place when init adds its own.
     */
    public static class Builder {

        public static Builder newBuilder() {
            return new Builder();
        }

        private long connectTimeout = DEFAULT;
        /**
         * -1 is a sentinel: init copies connectTimeout into any negative read or write timeout.
         * Example: connectTimeout(15000) with no readTimeout call gives a read timeout of 15000
         * ms.
         */
        private long readTimeout = -1;
        private long writeTimeout = -1;
        /**
         * Passed to Retrofit as its base URL and used as the prefix for relative request paths.
         * Retrofit rejects a null value, so it must be set before init.
         */
        private String hostUrl;
        private HostUrlCallback volatileCallback;
        private LogLevel logLevel = LogLevel.BODY;
        private String userAgent;
        private EventListener eventListener = new HttpEventListener();
        private NetCookieJar cookieJar;
        /**
         * The same OkHttpClient.Builder that init finishes. The timeouts, cookie jar and event
         * listener that init sets replace any set directly through getOKHttpBuilder.
         */
        private final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

        @Deprecated
        public Builder timeOut(long timeOut) {
            this.connectTimeout = timeOut;
            return this;
        }

        public Builder customUA(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder hostUrl(String url) {
            this.hostUrl = url;
            return this;
        }

        /**
         * Accepts an HttpEventListener but stores it as a plain OkHttp EventListener, replacing
         * the default one.
         */
        public Builder eventListener(HttpEventListener listener) {
            this.eventListener = listener;
            return this;
        }

        /**
         * A null jar, the default, makes init create a PersistentCookieJar instead.
         */
        public Builder cookieJar(NetCookieJar cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        public Builder logLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * All three timeout setters take milliseconds, the unit init passes to OkHttp.
         */
        public Builder connectTimeout(long length) {
            connectTimeout = length;
            return this;
        }

        public Builder readTimeout(long length) {
            readTimeout = length;
            return this;
        }

        public Builder writeTimeout(long length) {
            writeTimeout = length;
            return this;
        }

        /**
         * Supplies a host at request time; getBaseUrl asks it on every call, so its answer may
         * change between requests.
         */
        public interface HostUrlCallback {
            String getHostUrl();
        }

        public Builder volatileHttpCallBack(HostUrlCallback volatileCallback) {
            this.volatileCallback = volatileCallback;
            return this;
        }

        /**
         * Exposes the builder init will use, for settings this class has no method for; see
         * httpBuilder for the settings init overrides.
         */
        public OkHttpClient.Builder getOKHttpBuilder() {
            return httpBuilder;
        }

        /**
         * Adds an application interceptor, which OkHttp runs once per call around redirects and
         * retries, unlike a network interceptor, which runs for each network request.
         */
        public Builder interceptor(Interceptor intercept) {
            this.httpBuilder.addInterceptor(intercept);
            return this;
        }

        /**
         * Network interceptors added here come before the user-agent and logging interceptors that
         * init adds. They therefore run first, and the logger sees their changes to the request.
         */
        public Builder networkInterceptor(Interceptor intercept) {
            this.httpBuilder.addNetworkInterceptor(intercept);
            return this;
        }
    }

    /**
     * Empties the jar set by init. It throws a NullPointerException if init has not run, since
     * cookieJar is still null then.
     */
    public void clear() {
        cookieJar.clear();
    }

    /**
     * Request entry points that return RxJava 1 Observables and Subscriptions. Each path resolves
     * the URL, picks a service call, then subscribes through postRequest; unsubscribing the
     * returned Subscription stops delivery.
     */
    public class RxJava1Api {

        /**
         * Variant whose streams emit the Retrofit Response wrapper, keeping status code and
         * headers, handled by a BaseRawResponse.
         */
        public RawRequest rawRequest = new RawRequest();

        public class RawRequest {
            /**
             * Treats the HttpInterface URL as a format template filled with data before resolving
             * it. Example: the template "user/%d/info" with data 42 gives "user/42/info", then the
             * base URL is prepended unless isFullUrl is true.
             */
            public Observable<Response<String>> getObservable(HttpInterface httpInterface, Map<String, String> params, Object... data) {
                String url = String.format(Locale.getDefault(), httpInterface.getUrl(), data);
                return getObservable(getFullUrl(url, httpInterface.isFullUrl()),
                        httpInterface.getRequestMethod(), params);
            }

            /**
             * Order matters: the response object gets the observable and this client before
             * subscription. subscribeOn then moves the HTTP work to the io scheduler, and
             * observeOn delivers results to the subscriber on the main thread.
             */
            public <T> Subscription postRequest(Observable<Response<String>> observable, final BaseRawResponse<T> iBase) {
                iBase.requireRxJavaVersion1().attachRequest(observable);
                iBase.setClient(NetClient.this);
                return observable.subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(iBase.requireRxJavaVersion1().createSubscriber());
            }

            /**
             * setHttpInterface comes first so the response object knows which endpoint it handles
             * before postRequest subscribes.
             */
            public <T> Subscription request(HttpInterface httpInterface, Map<String, String> params, final BaseRawResponse<T> iBase, Object... data) {
                iBase.setHttpInterface(httpInterface);
                return postRequest(getObservable(httpInterface, params, data), iBase);
            }

            /**
             * The body overload is chosen at compile time by the Object parameter type, so even a
             * Map passed here is sent as a POST body rather than as parameters. Any request method
             * other than POST throws IllegalArgumentException.
             */
            public <T> Subscription requestWithBody(HttpInterface httpInterface, Object params, final BaseRawResponse<T> iBase) {
                iBase.setHttpInterface(httpInterface);
                return postRequest(getObservable(httpInterface, params), iBase);
            }

            /**
             * Used when there is no template data. For such a call Java picks this fixed-arity
             * overload over the varargs one, so the URL is taken as is, without formatting.
             */
            public <T> Subscription request(HttpInterface httpInterface, Map<String, String> params, final BaseRawResponse<T> iBase) {
                iBase.setHttpInterface(httpInterface);
                return postRequest(getObservable(httpInterface, params), iBase);
            }

            /**
             * Resolves the URL without formatting, so any placeholders in a template stay in the
             * path.
             */
            public Observable<Response<String>> getObservable(HttpInterface httpInterface, Map<String, String> params) {
                return getObservable(getFullUrl(httpInterface), httpInterface.getRequestMethod(), params);
            }

            public Observable<Response<String>> getObservable(HttpInterface httpInterface, Object params) {
                return getObservable(getFullUrl(httpInterface), httpInterface.getRequestMethod(), params);
            }

            /**
             * Dispatches on the request type: GET and POST each have a call with parameters and
             * one without, chosen by whether params is null, so an empty map still takes the
             * parameter version. Any other type throws UnsupportedOperationException.
             */
            public Observable<Response<String>> getObservable(String url, NetRequestEnum type, Map<String, String> params) {
                switch (type) {
                    case GET:
                        if (params != null) {
                            return webApiVersion1.executeGetRaw(url, params);
                        }
                        return webApiVersion1.executeGetRaw(url);
                    case POST:
                        if (params != null) {
                            return webApiVersion1.executePostRaw(url, params);
                        }
                        return webApiVersion1.executePostRaw(url);
                    default:
                        throw new UnsupportedOperationException("only support get/post request!");
                }
            }

            /**
             * Custom bodies are only sent by POST; any other type fails before a service call is
             * made.
             */
            public Observable<Response<String>> getObservable(String url, NetRequestEnum type, Object params) {
                if (type != NetRequestEnum.POST) {
                    throw new IllegalArgumentException("custom body request only support post");
                }
                return webApiVersion1.executePostRaw(url, params);
            }


        }

        /**
         * Same template formatting as the raw variant, but the stream emits only the body as a
         * String.
         */
        public Observable<String> getObservable(HttpInterface httpInterface, Map<String, String> params, Object... data) {
            String url = String.format(Locale.getDefault(), httpInterface.getUrl(), data);
            return getObservable(getFullUrl(url, httpInterface.isFullUrl()),
                    httpInterface.getRequestMethod(), params);
        }

        /**
         * SubscriberModel is the element type the response object consumes. The flow matches the
         * raw postRequest: attach, set client, work on io, deliver on the main thread.
         */
        public <T, SubscriberModel> Subscription postRequest(Observable<SubscriberModel> observable, final IBaseResponse<T, SubscriberModel> iBase) {
            iBase.requireRxJavaVersion1().attachRequest(observable);
            iBase.setClient(NetClient.this);
            return observable.subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(iBase.requireRxJavaVersion1().createSubscriber());
        }

        public <T> Subscription request(HttpInterface httpInterface, Map<String, String> params, final BaseResponse<T> iBase, Object... data) {
            iBase.setHttpInterface(httpInterface);
            return postRequest(getObservable(httpInterface, params, data), iBase);
        }

        public <T> Subscription requestWithBody(HttpInterface httpInterface, Object params, final BaseResponse<T> iBase) {
            iBase.setHttpInterface(httpInterface);
            return postRequest(getObservable(httpInterface, params), iBase);
        }

        public <T> Subscription request(HttpInterface httpInterface, Map<String, String> params, final BaseResponse<T> iBase) {
            iBase.setHttpInterface(httpInterface);
            return postRequest(getObservable(httpInterface, params), iBase);
        }

        /**
         * Resumes from downloadModel's completed size, or from byte 0 when it is null, via an HTTP
         * Range header. Example: 1024 completed bytes gives "bytes=1024-", asking for everything
         * from offset 1024 on. Locale.US keeps the digits ASCII.
         */
        public Subscription download(String url, final DownLoadResponse downLoadResponse, FileDownloadModel downloadModel) {
            long start = (downloadModel == null) ? 0 : downloadModel.getCompletedSize();
            final String range = String.format(Locale.US, "bytes=%d-", start);
            // Builds the shared download service the first time any client downloads with RxJava
            // 1.
            if (fileApiVersion1 == null) {
                fileApiVersion1 = getFileApiVersion1();
            }
            return fileApiVersion1.download(range, url)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .map(new Func1<ResponseBody, File>() {
                        @Override
                        public File call(ResponseBody responseBody) {
                            return downLoadResponse.saveToFile(responseBody);
                        }
                    })
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(downLoadResponse);
        }

        /**
         * Downloads from byte 0, since a null model gives a start offset of 0.
         */
        public Subscription download(String url, final DownLoadResponse downLoadResponse) {
            return download(url, downLoadResponse, null);
        }

        /**
         * Same resume-and-save pipeline, but both the start offset and the subscriber come from
         * the IFileDownloadResponse itself.
         */
        public Subscription download(String url, final IFileDownloadResponse downLoadResponse) {
            long start = downLoadResponse.getCompletedSize();
            final String range = String.format(Locale.US, "bytes=%d-", start);
            if (fileApiVersion1 == null) {
                fileApiVersion1 = getFileApiVersion1();
            }
            return fileApiVersion1.download(range, url)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .map(new Func1<ResponseBody, File>() {
                        @Override
                        public File call(ResponseBody responseBody) {
                            return downLoadResponse.saveToFile(responseBody);
                        }
                    })
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(downLoadResponse.getSubscriberVersion1());
        }

        public Observable<String> getObservable(HttpInterface httpInterface, Map<String, String> params) {
            return getObservable(getFullUrl(httpInterface),
                    httpInterface.getRequestMethod(), params);
        }

        public Observable<String> getObservable(HttpInterface httpInterface, Object params) {
            return getObservable(getFullUrl(httpInterface),
                    httpInterface.getRequestMethod(), params);
        }

        /**
         * RequestBody overload: lets the caller set the body's content type, and allows PUT as
         * well as POST.
         */
        public Observable<String> getObservable(HttpInterface httpInterface, RequestBody params) {
            return getObservable(getFullUrl(httpInterface),
                    httpInterface.getRequestMethod(), params);
        }

        public Observable<String> getObservable(String url, NetRequestEnum type, Map<String, String> params) {
            switch (type) {
                case GET:
                    if (params != null) {
                        return webApiVersion1.executeGet(url, params);
                    }
                    return webApiVersion1.executeGet(url);
                case POST:
                    if (params != null) {
                        return webApiVersion1.executePost(url, params);
                    }
                    return webApiVersion1.executePost(url);
                default:
                    throw new UnsupportedOperationException("only support get/post request!");
            }
        }

        public Observable<String> getObservable(String url, NetRequestEnum type, Object params) {
            if (type != NetRequestEnum.POST) {
                throw new IllegalArgumentException("custom body request only support post");
            }
            return webApiVersion1.executePost(url, params);
        }

        /**
         * Only POST and PUT carry a RequestBody here; GET and any other type throw
         * IllegalArgumentException.
         */
        public Observable<String> getObservable(String url, NetRequestEnum type, RequestBody params) {
            switch (type) {
                case POST:
                    return webApiVersion1.executePost(url, params);
                case PUT:
                    return webApiVersion1.executePut(url, params);
                default:
                    throw new IllegalArgumentException("upload request body only support post and put");
            }

        }
    }

    /**
     * RxJava 2 counterpart of RxJava1Api, built on Flowable. Its request and download methods
     * return void, so no Disposable comes back to the caller.
     */
    public class RxJava2Api {
        public RawRequest rawRequest = new RawRequest();

        public class RawRequest {
            public Flowable<Response<String>> getFlowable(HttpInterface httpInterface, Map<String, String> params, Object... data) {
                String url = String.format(Locale.getDefault(), httpInterface.getUrl(), data);
                return getFlowable(getFullUrl(url, httpInterface.isFullUrl()),
                        httpInterface.getRequestMethod(), params);
            }

            /**
             * Same attach, setClient, io-subscribe and main-thread-observe order as the RxJava 1
             * version. In RxJava 2, subscribe with a Subscriber returns void.
             */
            public <T> void postRequest(Flowable<Response<String>> flowable, final BaseRawResponse<T> iBase) {
                iBase.requireRxJavaVersion2().attachRequest(flowable);
                iBase.setClient(NetClient.this);
                flowable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(iBase.requireRxJavaVersion2().createSubscriber());
            }

            public <T> void request(HttpInterface httpInterface, Map<String, String> params, final BaseRawResponse<T> iBase, Object... data) {
                iBase.setHttpInterface(httpInterface);
                postRequest(getFlowable(httpInterface, params, data), iBase);
            }

            public <T> void requestWithBody(HttpInterface httpInterface, Object params, final BaseRawResponse<T> iBase) {
                iBase.setHttpInterface(httpInterface);
                postRequest(getFlowable(httpInterface, params), iBase);
            }

            public <T> void request(HttpInterface httpInterface, Map<String, String> params, final BaseRawResponse<T> iBase) {
                iBase.setHttpInterface(httpInterface);
                postRequest(getFlowable(httpInterface, params), iBase);
            }

            public Flowable<Response<String>> getFlowable(HttpInterface httpInterface, Map<String, String> params) {
                return getFlowable(getFullUrl(httpInterface), httpInterface.getRequestMethod(), params);
            }

            public Flowable<Response<String>> getFlowable(HttpInterface httpInterface, Object params) {
                return getFlowable(getFullUrl(httpInterface), httpInterface.getRequestMethod(), params);
            }

            /**
             * Same dispatch as the RxJava 1 raw variant: a null params picks the parameterless
             * call, and types other than GET and POST throw.
             */
            public Flowable<Response<String>> getFlowable(String url, NetRequestEnum type, Map<String, String> params) {
                switch (type) {
                    case GET:
                        if (params != null) {
                            return webApiVersion2.executeGetRaw(url, params);
                        }
                        return webApiVersion2.executeGetRaw(url);
                    case POST:
                        if (params != null) {
                            return webApiVersion2.executePostRaw(url, params);
                        }
                        return webApiVersion2.executePostRaw(url);
                    default:
                        throw new UnsupportedOperationException("only support get/post request!");
                }
            }

            public Flowable<Response<String>> getFlowable(String url, NetRequestEnum type, Object params) {
                if (type != NetRequestEnum.POST) {
                    throw new IllegalArgumentException("custom body request only support post");
                }
                return webApiVersion2.executePostRaw(url, params);
            }

        }

        public Flowable<String> getFlowable(HttpInterface httpInterface, Map<String, String> params, Object... data) {
            String url = String.format(Locale.getDefault(), httpInterface.getUrl(), data);
            return getFlowable(getFullUrl(url, httpInterface.isFullUrl()),
                    httpInterface.getRequestMethod(), params);
        }

        public <T, SubscriberModel> void postRequest(Flowable<SubscriberModel> flowable, final IBaseResponse<T, SubscriberModel> iBase) {
            iBase.requireRxJavaVersion2().attachRequest(flowable);
            iBase.setClient(NetClient.this);
            flowable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(iBase.requireRxJavaVersion2().createSubscriber());
        }

        public <T> void request(HttpInterface httpInterface, Map<String, String> params, final BaseResponse<T> iBase, Object... data) {
            iBase.setHttpInterface(httpInterface);
            postRequest(getFlowable(httpInterface, params, data), iBase);
        }

        public <T> void requestWithBody(HttpInterface httpInterface, Object params, final BaseResponse<T> iBase) {
            iBase.setHttpInterface(httpInterface);
            postRequest(getFlowable(httpInterface, params), iBase);
        }

        /**
         * Only the RxJava 2 facade has this entry point. It sends a caller-built RequestBody by
         * POST or PUT, according to the interface's request method.
         */
        public <T> void requestWithRequestBody(HttpInterface httpInterface, RequestBody params, final BaseResponse<T> iBase) {
            iBase.setHttpInterface(httpInterface);
            postRequest(getFlowable(httpInterface, params), iBase);
        }

        public <T> void request(HttpInterface httpInterface, Map<String, String> params, final BaseResponse<T> iBase) {
            iBase.setHttpInterface(httpInterface);
            postRequest(getFlowable(httpInterface, params), iBase);
        }

        /**
         * Same Range-header resume as the RxJava 1 path. Because RxJava 2's Function.apply may
         * throw, an exception from saveToFile reaches the subscriber as onError.
         */
        public void download(String url, final IFileDownloadResponse downLoadResponse) {
            long start = downLoadResponse.getCompletedSize();
            final String range = String.format(Locale.US, "bytes=%d-", start);
            if (fileApiVersion2 == null) {
                fileApiVersion2 = getFileApiVersion2();
            }
            fileApiVersion2.download(range, url)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<ResponseBody, File>() {
                        @Override
                        public File apply(ResponseBody responseBody) throws Exception {
                            return downLoadResponse.saveToFile(responseBody);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(downLoadResponse.getSubscriberVersion2());
        }

        public Flowable<String> getFlowable(HttpInterface httpInterface, Map<String, String> params) {
            return getFlowable(getFullUrl(httpInterface),
                    httpInterface.getRequestMethod(), params);
        }

        public Flowable<String> getFlowable(HttpInterface httpInterface, Object params) {
            return getFlowable(getFullUrl(httpInterface),
                    httpInterface.getRequestMethod(), params);
        }

        public Flowable<String> getFlowable(HttpInterface httpInterface, RequestBody params) {
            return getFlowable(getFullUrl(httpInterface),
                    httpInterface.getRequestMethod(), params);
        }

        public Flowable<String> getFlowable(String url, NetRequestEnum type, Map<String, String> params) {
            switch (type) {
                case GET:
                    if (params != null) {
                        return webApiVersion2.executeGet(url, params);
                    }
                    return webApiVersion2.executeGet(url);
                case POST:
                    if (params != null) {
                        return webApiVersion2.executePost(url, params);
                    }
                    return webApiVersion2.executePost(url);
                default:
                    throw new UnsupportedOperationException("only support get/post request!");
            }
        }

        public Flowable<String> getFlowable(String url, NetRequestEnum type, Object params) {
            if (type != NetRequestEnum.POST) {
                throw new IllegalArgumentException("custom body request only support post");
            }
            return webApiVersion2.executePost(url, params);
        }

        public Flowable<String> getFlowable(String url, NetRequestEnum type, RequestBody params) {
            switch (type) {
                case POST:
                    return webApiVersion2.executePost(url, params);
                case PUT:
                    return webApiVersion2.executePut(url, params);
                default:
                    throw new IllegalArgumentException("upload request body only support post and put");
            }

        }
    }

    /**
     * Must run before any request. It copies the Builder's settings, resolves the timeout and
     * cookie-jar defaults, builds the OkHttpClient and a single Retrofit for both facades, then
     * creates the two services. Calling it again replaces the client and services.
     */
    public void init(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;

        if (this.readTimeout < 0) { //未单独设置超时时间
            this.readTimeout = this.connectTimeout;
        }
        if (this.writeTimeout < 0) {
            this.writeTimeout = this.connectTimeout;
        }
        this.baseUrl = builder.hostUrl;
        this.volatileCallback = builder.volatileCallback;
        // With no jar in the Builder, it builds a PersistentCookieJar from an in-memory
        // CookieCache and a SharedPrefsCookiePersistor on the application context.
        if (builder.cookieJar == null) {
            this.cookieJar = new PersistentCookieJar(new CookieCache(),
                    new SharedPrefsCookiePersistor(Utils.getApp().getApplicationContext()));
        } else {
            this.cookieJar = builder.cookieJar;
        }

        // TextUtils.isEmpty treats null and "" alike, so either falls back to UA.
        if (TextUtils.isEmpty(builder.userAgent)) {
            userAgent = UA;
        } else {
            userAgent = builder.userAgent;
        }

        // Each OkHttpClient.Builder setter replaces its value, so these settings override the same
        // ones made earlier through getOKHttpBuilder.
        OkHttpClient.Builder httpBuilder = builder.getOKHttpBuilder()
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .cookieJar(this.cookieJar)
                .eventListener(builder.eventListener);

        HttpLoggingInterceptor2 loggingInterceptor = new HttpLoggingInterceptor2();
        loggingInterceptor.setLevel(builder.logLevel);
        // Added first, so it runs before the logging interceptor, and the logger records the
        // request after the user-agent interceptor has handled it.
        httpBuilder.addNetworkInterceptor(new UserAgentInterceptor(userAgent));
        httpBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient httpClient = httpBuilder.build();

        // Scalars is registered before Gson because Retrofit tries converters in order and Gson
        // would accept any type, so String bodies and results stay plain text. Both call adapter
        // factories are added so one Retrofit serves the Observable-based and the Flowable-based
        // services.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.baseUrl)
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // Both services share the one OkHttpClient, and so share its cookie jar, timeouts and
        // interceptors.
        this.webApiVersion1 = retrofit.create(ObservableHttpService.class);
        this.webApiVersion2 = retrofit.create(ApiService.class);

    }

    private NetClient() {

    }

    /**
     * Returns the client stored under "default", creating an uninitialised one if it is absent.
     */
    @Deprecated
    public static NetClient getInstance() {
        return getInstance("default");
    }

    /**
     * Returns the cookies the jar would send to url, through the same loadForRequest call OkHttp
     * makes.
     */
    public List<Cookie> getCookies(HttpUrl url) {
        return cookieJar.loadForRequest(url);
    }

    public void setInterceptor(IResponseInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    public IResponseInterceptor getInterceptor() {
        return mInterceptor;
    }

    /**
     * Replaces only this field. The OkHttpClient built by init keeps the jar it was given, so the
     * new jar affects getCookies and clear but not requests, and a later init overwrites it.
     */
    public void setCookieJar(NetCookieJar jar) {
        cookieJar = jar;
    }

    /**
     * The next getInstance call with the same flag creates a new, uninitialised client.
     */
    public static void release(String netClientFlag) {
        instanceMap.remove(netClientFlag);
    }

    public static void releaseAll() {
        instanceMap.clear();
    }

    /**
     * Builds the RxJava 1 download service with fixed 20-second timeouts. It uses header-level
     * logging as an application interceptor and DownloadInterceptor as a network interceptor, with
     * only the scalars converter. It has no cookie jar or user-agent interceptor from any
     * NetClient.
     */
    private static RxJava1DownloadApi getFileApiVersion1() {
        HttpLoggingInterceptor2 loggingInterceptor = new HttpLoggingInterceptor2();
        loggingInterceptor.setLevel(LogLevel.HEADERS);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(DEFAULT, TimeUnit.MILLISECONDS)
                .connectTimeout(DEFAULT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT, TimeUnit.MILLISECONDS)
                .addInterceptor(loggingInterceptor)
                .addNetworkInterceptor(new DownloadInterceptor())
                .build();
        // Retrofit requires a base URL; downloads pass a full @Url, so any base does.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(RxJava1DownloadApi.class);
    }

    /**
     * Same client settings as getFileApiVersion1, but with the RxJava 2 call adapter, so the
     * service returns Flowables.
     */
    private static RxJava2DownloadApi getFileApiVersion2() {
        HttpLoggingInterceptor2 loggingInterceptor = new HttpLoggingInterceptor2();
        loggingInterceptor.setLevel(LogLevel.HEADERS);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(DEFAULT, TimeUnit.MILLISECONDS)
                .connectTimeout(DEFAULT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT, TimeUnit.MILLISECONDS)
                .addInterceptor(loggingInterceptor)
                .addNetworkInterceptor(new DownloadInterceptor())
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(RxJava2DownloadApi.class);
    }

    /**
     * The callback's host wins when it returns non-empty text; otherwise the Builder's baseUrl is
     * used. The callback is queried twice, and if its second answer is empty the result falls back
     * to baseUrl.
     */
    public String getBaseUrl() {
        if (volatileCallback != null && !TextUtils.isEmpty(volatileCallback.getHostUrl())) {
            String url = volatileCallback.getHostUrl();
            return TextUtils.isEmpty(url) ? baseUrl : url;
        }
        return baseUrl;
    }

    /**
     * The static shortcuts below all use the "default" instance and its RxJava 1 facade, so that
     * instance must have been initialised.
     */
    public static Observable<String> getObservable(HttpInterface httpInterface, Map<String, String> params, Object... data) {
        return getInstance().rxJava1Api.getObservable(httpInterface, params, data);
    }

    public static Observable<String> getObservable(HttpInterface httpInterface, Map<String, String> params) {
        return getInstance().rxJava1Api.getObservable(httpInterface, params);
    }

    public static Observable<String> getObservable(String url, NetRequestEnum type, Map<String, String> params) {
        return getInstance().rxJava1Api.getObservable(url, type, params);
    }

    public static <T> Subscription request(HttpInterface httpInterface, Map<String, String> params, final BaseResponse<T> iBase, Object... data) {
        return getInstance().rxJava1Api.request(httpInterface, params, iBase, data);
    }

    public static <T> Subscription request(HttpInterface httpInterface, Map<String, String> params, final BaseResponse<T> iBase) {
        return getInstance().rxJava1Api.request(httpInterface, params, iBase);
    }

    public static Subscription download(String url, final DownLoadResponse downLoadResponse) {
        return getInstance().rxJava1Api.download(url, downLoadResponse);
    }

    public static Subscription download(String url, final DownLoadResponse downLoadResponse, FileDownloadModel downloadModel) {
        return getInstance().rxJava1Api.download(url, downLoadResponse, downloadModel);
    }

    public static Subscription download(String url, final IFileDownloadResponse downLoadResponse) {
        return getInstance().rxJava1Api.download(url, downLoadResponse);
    }

    public static <T, SubscriberModel> Subscription postRequest(Observable<SubscriberModel> observable, final IBaseResponse<T, SubscriberModel> iBase) {
        return getInstance().rxJava1Api.postRequest(observable, iBase);
    }

    /**
     * Static holder for the raw shortcut; it is a different class from the inner RawRequest
     * classes of the facades.
     */
    public static class RawRequest {
        public static <T> Subscription request(HttpInterface httpInterface, Map<String, String> params, final BaseRawResponse<T> iBase) {
            return getInstance().rxJava1Api.rawRequest.request(httpInterface, params, iBase);
        }
    }

    /**
     * Uses the interface URL as is, without template formatting.
     */
    public String getFullUrl(HttpInterface httpInterface) {
        String url = httpInterface.getUrl();
        return getFullUrl(url, httpInterface.isFullUrl());
    }

    /**
     * Treats url as relative, so the base URL is always prepended.
     */
    public String getFullUrl(String url) {
        return getFullUrl(url, false);
    }

    /**
     * A full URL is returned untouched; otherwise the base URL is joined by plain concatenation,
     * with no slash added or removed. Example: base "host/api/" with "user/list" gives
     * "host/api/user/list", while base "host/api" would give "host/apiuser/list".
     */
    private String getFullUrl(String url, boolean isFullUrl) {
        if (isFullUrl) {
            return url;
        }
        return String.format("%s%s", getBaseUrl(), url);
    }

    /**
     * Lazily creates and caches one client per flag. A new client is not initialised, so the
     * caller must call init on it before use. Repeated calls with the same flag return the same
     * object until release or releaseAll.
     */
    public static NetClient getInstance(String netClientFlag) {
        NetClient client = instanceMap.get(netClientFlag);
        if (client == null) {
            client = new NetClient();
            instanceMap.put(netClientFlag, client);
        }
        return client;
    }
}
