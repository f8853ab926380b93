package com.dalvatra.lib.net.callback;

import com.dalvatra.lib.net.model.ErrorModel;
import com.dalvatra.lib.net.response.IBaseResponse;

import io.reactivex.Flowable;

import rx.Observable;

/**
 * 统一处理服务端返回的json，由{@link IBaseResponse#dealWithJsonBody(String)}调用。
 * <p>
 * Order of use: {@link #intercept(String)} first, then {@link #parseError(String)}, and only for a
 * non-null error model one of the two request overloads, chosen by the Rx version that sent the
 * request.
 */
public interface IResponseInterceptor {

    /**
     * The server reported an error for a request sent through RxJava2. The request is handed over
     * so it can be retried or replaced.
     *
     * @return the error to report through onFailed, or null when the interceptor takes the
     * response over and no failure callback should fire.
     */
    <T, Model> ErrorModel intercept(Flowable<T> request, IBaseResponse<Model, T> response, ErrorModel errorModel);

    /**
     * Same as the Flowable overload, for a request sent through RxJava1.
     */
    <T, Model> ErrorModel intercept(Observable<T> request, IBaseResponse<Model, T> response, ErrorModel errorModel);

    /**
     * @return true to consume the body, so no success or failure callback fires for it.
     */
    boolean intercept(String json);

    /**
     * @return the server error the body carries, or null when the body is a normal result to parse.
     */
    ErrorModel parseError(String json);
}
