/*
 * Retrofit service for RxJava 1 in which every call takes a full URL through @Url, which Retrofit
 * uses in place of the base URL. The plain methods emit the body as a String. The Raw variants
 * emit the whole Response, which keeps the status code, headers and error body.
 */
package com.dalvatra.lib.net.rxjava.version1;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface ObservableHttpService {
    /**
     * 执行Get请求，返回一个Observable
     *
     * @param url 指定完整URL
     * @return 返回一个Observable，可以用于RxJava响应式操作
     */
    @GET
    Observable<String> executeGet(@Url String url);

    /**
     * 执行Get请求,返回一个Observable,携带参数
     *
     * @param url     url
     * @param fieldMap 参数map
     * @return Observable
     */
    @GET
    Observable<String> executeGet(@Url String url, @QueryMap Map<String, String> fieldMap);

    /**
     * 执行Get请求，返回一个Observable,这个observable可以携带Response验证errorbody
     *
     * @param url 指定完整URL
     * @return 返回一个Observable，可以用于RxJava响应式操作
     */
    @GET
    Observable<Response<String>> executeGetRaw(@Url String url);


    /**
     * Query map entries are appended to the URL as query parameters.
     */
    @GET
    Observable<Response<String>> executeGetRaw(@Url String url, @QueryMap Map<String, String> fieldMap);

    /**
     * 执行Post请求，返回一个可订阅的Observable
     *
     * @param url 指定url
     * @return 可被订阅的Observable
     */
    @POST
    Observable<String> executePost(@Url String url);

    /**
     * The object is serialized by whichever converter the Retrofit instance was built with.
     */
    @POST
    Observable<String> executePost(@Url String url,@Body Object obj);

    /**
     * A RequestBody is sent as given, with its own content type.
     */
    @POST
    Observable<String> executePost(@Url String url,@Body RequestBody requestBody);

    /**
     * 执行Post请求，返回一个可订阅的Observable
     *
     * @param url 指定url
     * @param fieldMap Post的参数集合
     * @return 可被订阅的Observable
     */
    @FormUrlEncoded
    @POST
    Observable<String> executePost(@Url String url, @FieldMap Map<String, String> fieldMap);

    @POST
    Observable<Response<String>> executePostRaw(@Url String url);

    /**
     * Form-encoded: each map entry becomes a field of the request body.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<String>> executePostRaw(@Url String url, @FieldMap Map<String, String> fieldMap);

    @POST
    Observable<Response<String>> executePostRaw(@Url String url,@Body Object obj);

    /**
     * PUT counterpart of the RequestBody POST, with the body sent as given.
     */
    @PUT
    Observable<String> executePut(@Url String url,@Body RequestBody requestBody);

}
