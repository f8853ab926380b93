/*
 * Base callback for one HTTP request whose reply arrives either as stream items, through an RxJava
 * 1 or RxJava 2 subscriber built by the inner holders, or as a JSON string passed to
 * dealWithJsonBody. The subscribers record the outcome in responseCode and forward each item to
 * onOrigin and then onReceiveData. On error they log the failing URL and may show a toast. The
 * JSON path lets the client's interceptor stop the body, report an error, or let it be parsed into
 * Model using the type argument resolved at construction. Both paths dereference client, so it
 * must be set before any reply arrives.
 */
package com.dalvatra.lib.net.response;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.dalvatra.lib.log.ILogger;
import com.dalvatra.lib.net.NetClient;
import com.dalvatra.lib.net.R;
import com.dalvatra.lib.net.callback.IResponseInterceptor;
import com.dalvatra.lib.net.model.ErrorModel;
import com.dalvatra.lib.net.model.HttpInterface;
import com.dalvatra.lib.util.ClassUtil;

import io.reactivex.Flowable;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Objects;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.HttpException;

import rx.Observable;

public abstract class IBaseResponse<Model, SubscriberModel> {
    /**
     * Values of responseCode: SUCCESS after an item arrives, FAILED after an error, and NONE until
     * either happens; completing while still NONE triggers onNone.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int NONE = 3;

    /**
     * Static, so every construction overwrites it with its own subclass's simple name, and all
     * instances see the most recent one.
     */
    public static String TAG;

    public NetClient client;

    public HttpInterface httpInterface;

    public int responseCode;

    public boolean showToast;

    /**
     * First resolved type argument, the one for Model; parse uses it as the target of JSON
     * decoding.
     */
    private Type type;

    public RxVersion1Holder rxVersion1;

    public RxVersion2Holder rxVersion2;

    public IBaseResponse() {
        this(true);
    }

    public IBaseResponse(boolean showToast) {
        commonInit(showToast);
    }

    /**
     * Stores the request in the RxJava 1 holder so dealWithJsonBody can pass it to the interceptor
     * later; the subscriber itself still comes from createSubscriber.
     */
    public IBaseResponse(Observable<SubscriberModel> request, boolean showToast) {
        this(showToast);

        RxVersion1Holder holder = requireRxJavaVersion1();
        holder.attachRequest(request);
    }

    public IBaseResponse(Flowable<SubscriberModel> request, boolean showToast) {
        this(showToast);

        RxVersion2Holder holder = requireRxJavaVersion2();
        holder.attachRequest(request);
    }

    private void commonInit(boolean showToast) {
        // requireNonNull makes construction fail with a NullPointerException when the lookup
        // returns null; only the first element is kept.
        type = Objects.requireNonNull(
                ClassUtil.INSTANCE.findActualArgumentsType(getClass(), IBaseResponse.class))[0];
        TAG = getClass().getSimpleName();

        responseCode = NONE;
        this.showToast = showToast;
    }

    public abstract void onReceiveData(SubscriberModel body);

    public abstract void onFailed(ErrorModel errorModel, Throwable throwable);

    public abstract void onSuccess(Model model);

    public void onNone() {

    }

    public void onOrigin(SubscriberModel body) {

    }

    public NetClient getClient() {
        return client;
    }

    public HttpInterface getHttpInterface() {
        return httpInterface;
    }

    public void setClient(NetClient client) {
        this.client = client;
    }

    public void setHttpInterface(HttpInterface httpInterface) {
        this.httpInterface = httpInterface;
    }

    public boolean isShowToast() {
        return showToast;
    }

    /**
     * Outcomes in order: a missing interceptor or a full interception ends with no callback at
     * all. A parsed error is handed to the interceptor with the attached request, RxJava 2 checked
     * before RxJava 1, and reaches onFailed only when the interceptor returns non-null. With no
     * request attached, the error goes straight to onFailed. Otherwise the body is parsed, and a
     * null result fails with "parse model null".
     */
    public void dealWithJsonBody(String body) {
        IResponseInterceptor interceptor = client.getInterceptor();
        if (interceptor == null) {
            ILogger.getLogger(ILogger.HTTP_MODULE).warn("missing ResponseInterceptor,cannot parse message");
            return;
        }

        boolean intercepted = interceptor.intercept(body);
        if (intercepted) {
            ILogger.getLogger(ILogger.HTTP_MODULE).warn("intercept all response");
            return;
        }

        ErrorModel errorModel = interceptor.parseError(body);
        if (errorModel != null) {
            //如果请求来自于RxJava2版本
            if (rxVersion2 != null && rxVersion2.request != null) {
                ErrorModel errorResult = interceptor.intercept(rxVersion2.request, this, errorModel);
                if (errorResult != null) {
                    onFailed(errorModel,
                            new Throwable(errorModel.getErrorMsg()));
                }
                return;
            }

            //如果请求来自于RxJava1版本
            if (rxVersion1 != null && rxVersion1.request != null) {
                ErrorModel errorResult = interceptor.intercept(rxVersion1.request, this, errorModel);
                if (errorResult != null) {
                    onFailed(errorModel,
                            new Throwable(errorModel.getErrorMsg()));
                }
                return;
            }

            onFailed(errorModel, new Throwable(errorModel.getErrorMsg()));
            return;
        }

        Model modelResult = parse(body);
        if (modelResult != null) {
            onSuccess(modelResult);
            return;
        }

        onFailed(null, new Exception("parse model null"));
    }

    /**
     * Returns null when no type was resolved, the body unchanged when Model is String, and
     * otherwise Gson's decoding of the body into the resolved type.
     */
    public Model parse(String body) {
        if (type == null) {
            return null;
        }

        if (type == String.class) {
            return (Model) body;
        }

        return GsonUtils.fromJson(body, type);
    }

    /**
     * Forwards to the abstract callback, so code outside the subclass can report a result.
     */
    public void onFailedDelegate(ErrorModel errorModel, Throwable e) {
        onFailed(errorModel, e);
    }

    public void onSuccessDelegate(Model model) {
        onSuccess(model);
    }

    public class RxVersion1Holder {
        public Observable<SubscriberModel> request;

        public void attachRequest(Observable<SubscriberModel> request) {
            this.request = request;
        }

        /**
         * Each call builds a new subscriber bound to this response; its callbacks update the outer
         * object's shared responseCode.
         */
        public rx.Subscriber<SubscriberModel> createSubscriber() {
            return new rx.Subscriber<SubscriberModel>() {
                @Override
                public void onCompleted() {
                    // Still NONE only when neither onNext nor onError ran, that is, when the
                    // stream completed empty.
                    if (responseCode == NONE) {
                        ILogger.getLogger(ILogger.HTTP_MODULE).debug("not success and failed callback!");
                        onNone();
                    }

                    unsubscribeIfNeeded();
                }

                @Override
                public void onError(Throwable e) {
                    responseCode = FAILED;
                    debugThrowable(e);
                    onFailed(null, e);

                    unsubscribeIfNeeded();
                }

                @Override
                public void onNext(SubscriberModel body) {
                    responseCode = SUCCESS;
                    onOrigin(body);
                    onReceiveData(body);
                }

                private void unsubscribeIfNeeded() {
                    ILogger.getLogger(ILogger.HTTP_MODULE).info("subscription done,unsubscribe");
                    if (!isUnsubscribed()) {
                        unsubscribe();
                    }
                }
            };
        }

    }

    public class RxVersion2Holder {
        public Flowable<SubscriberModel> request;

        public Subscription subscription;

        public void attachRequest(Flowable<SubscriberModel> request) {
            this.request = request;
        }

        public Subscriber<SubscriberModel> createSubscriber() {
            return new Subscriber<SubscriberModel>() {
                @Override
                public void onSubscribe(Subscription s) {
                    // Stored on the holder so getSubscription can expose it while the request
                    // runs.
                    IBaseResponse.RxVersion2Holder.this.subscription = s;
                    // Only one item is ever requested, so a Flowable emitting several values
                    // delivers just the first to onNext.
                    s.request(1L);
                }

                @Override
                public void onNext(SubscriberModel body) {
                    responseCode = SUCCESS;
                    onOrigin(body);
                    onReceiveData(body);
                }

                @Override
                public void onError(Throwable e) {
                    responseCode = FAILED;
                    debugThrowable(e);
                    onFailed(null, e);

                    cancelSubscription();
                }

                @Override
                public void onComplete() {
                    if (responseCode == NONE) {
                        ILogger.getLogger(ILogger.HTTP_MODULE).debug("not success and failed callback!");
                        onNone();
                    }

                    cancelSubscription();
                }

                private void cancelSubscription() {
                    ILogger.getLogger(ILogger.HTTP_MODULE).info("subscription done,cancel");
                    // The holder's field is cleared after cancelling, so getSubscription returns
                    // null once the request has ended.
                    subscription.cancel();
                    subscription = null;
                }
            };
        }

        public Subscription getSubscription() {
            return subscription;
        }
    }

    /**
     * Uses the full endpoint URL when httpInterface is set and the client's base URL otherwise.
     * The warning is always logged, but the toast is shown only when showToast is true.
     */
    private void debugThrowable(Throwable e) {
        String failedUrl;

        if (httpInterface != null) {
            failedUrl = client.getFullUrl(httpInterface);
        } else {
            failedUrl = client.getBaseUrl();
        }

        String msg = "http failed: " + failedUrl;
        if (e == null) {
            ILogger.getLogger(ILogger.HTTP_MODULE).warn(msg);
        } else {
            ILogger.getLogger(ILogger.HTTP_MODULE).warn(msg, e);
        }

        if (!showToast) {
            return;
        }

        if (e == null) {
            ToastUtils.showShort(R.string.no_error);
            return;
        }

        // Class names are matched by substring in order, before the instanceof test. For example,
        // java.net.SocketTimeoutException contains TimeoutException and gets the timeout toast,
        // and java.net.UnknownHostException gets the connect toast. A retrofit2.HttpException
        // matches none of the names and falls through to parseHttpException.
        String exceptionName = e.getClass().getName();
        if (exceptionName.contains("TimeoutException")) {
            ToastUtils.showShort(R.string.timeout_error);
        } else if (exceptionName.contains("NetworkError")
                || exceptionName.contains("ConnectException")
                || exceptionName.contains("UnknownHostException")) {
            ToastUtils.showShort(R.string.connect_error);
        } else if (exceptionName.contains("HttpResponseException")) {
            ToastUtils.showShort(R.string.server_error);
        } else {
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;

                parseHttpException(httpException);
            } else {
                // Any other exception shows the failing URL, followed by the common error text
                // filled with the exception message.
                ToastUtils.showShort("url->" + failedUrl + "\n" + String.format(Utils.getApp().getString(R.string.common_error), e.getMessage()));
            }
        }
    }

    /**
     * Picks the toast by status range: 404 fills the 4xx text with 404, and 503 fills the 5xx text
     * with 503. Any other code, such as 302, gets the common error text with the exception
     * message.
     */
    private void parseHttpException(HttpException httpException) {
        int code = httpException.code();

        String message;
        if (code >= 400 && code < 500) {
            message = String.format(Locale.getDefault(), Utils.getApp().getString(R.string.code_4xx_error), code);
            ToastUtils.showShort(message);
        } else if (code >= 500 && code < 600) {
            message = String.format(Locale.getDefault(), Utils.getApp().getString(R.string.code_5xx_error), code);
            ToastUtils.showShort(message);
        } else {
            ToastUtils.showShort(String.format(Utils.getApp().getString(R.string.common_error), httpException.getMessage()));
        }
    }

    /**
     * Creates the holder lazily; repeated calls return the same instance, so an attached request
     * survives later calls.
     */
    public RxVersion1Holder requireRxJavaVersion1() {
        if (rxVersion1 == null) {
            rxVersion1 = new RxVersion1Holder();
        }
        return rxVersion1;
    }

    public RxVersion2Holder requireRxJavaVersion2() {
        if (rxVersion2 == null) {
            rxVersion2 = new RxVersion2Holder();
        }
        return rxVersion2;
    }
}
