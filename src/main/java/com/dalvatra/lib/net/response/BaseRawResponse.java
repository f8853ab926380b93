/*
 * Response handler that receives the whole Retrofit Response<String> and passes only its body text
 * on for JSON handling. The constructors forward the request stream and toast flag to
 * IBaseResponse unchanged.
 */
package com.dalvatra.lib.net.response;

import io.reactivex.Flowable;

import retrofit2.Response;

import rx.Observable;

/**
 * Base response未经data格式化的返回
 *
 * @param <T> 返回的data的类型
 */
public abstract class BaseRawResponse<T> extends IBaseResponse<T, Response<String>> {

    @Override
    public void onReceiveData(Response<String> response) {
        // Only response.body() is used; the status code and headers of the Retrofit response are
        // ignored here.
        dealWithJsonBody(response.body());
    }

    public BaseRawResponse(Observable<Response<String>> request, boolean showToast) {
        super(request, showToast);
    }

    public BaseRawResponse(Flowable<Response<String>> request, boolean showToast) {
        super(request, showToast);
    }


    public BaseRawResponse() {
        super();
    }

    public BaseRawResponse(boolean showToast) {
        super(showToast);
    }

}
