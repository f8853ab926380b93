/*
 * Response handler for requests whose result arrives as a plain String. Each received string is
 * handed to dealWithJsonBody, and the constructors forward to IBaseResponse unchanged.
 */
package com.dalvatra.lib.net.response;

import io.reactivex.Flowable;

import rx.Observable;

/**
 * Base response
 *
 * <p>
 * 用来解析字符串类型数据<br>
 * 实际上应该继承这个类，而不是{@link IBaseResponse}
 *
 * @param <T> 返回的data的类型
 */
public abstract class BaseResponse<T> extends IBaseResponse<T, String> {

    @Override
    public void onReceiveData(String s) {
        // The received string goes to the base class's JSON handling as is, with no extra checks
        // at this level.
        dealWithJsonBody(s);
    }

    public BaseResponse(Observable<String> request, boolean showToast) {
        super(request, showToast);
    }

    public BaseResponse(Flowable<String> request, boolean showToast) {
        super(request, showToast);
    }

    public BaseResponse() {
        super();
    }

    public BaseResponse(boolean showToast) {
        super(showToast);
    }

}
