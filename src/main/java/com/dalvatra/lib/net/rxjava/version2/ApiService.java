/*
 * Declares generic Retrofit calls where each caller passes the full URL through @Url, so one
 * instance can reach any endpoint. Each call returns an RxJava Flowable carrying either the body
 * as a String or the whole Response.
 */
package com.dalvatra.lib.net.rxjava.version2;

import io.reactivex.Flowable;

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

public interface ApiService {
    @GET
    Flowable<String> executeGet(@Url String url);

    @GET
    Flowable<String> executeGet(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Raw variants wrap the body in Response, so callers can read the status and headers, and
     * non-2xx replies arrive as values instead of errors.
     */
    @GET
    Flowable<Response<String>> executeGetRaw(@Url String url);

    @GET
    Flowable<Response<String>> executeGetRaw(@Url String url, @QueryMap Map<String, String> params);

    @POST
    Flowable<String> executePost(@Url String url);

    /**
     * Passing a RequestBody resolves to the more specific overload below, which sends it
     * unconverted.
     */
    @POST
    Flowable<String> executePost(@Url String url, @Body Object body);

    /**
     * The map entries are sent as form fields in the request body.
     */
    @FormUrlEncoded
    @POST
    Flowable<String> executePost(@Url String url, @FieldMap Map<String, String> params);

    @POST
    Flowable<String> executePost(@Url String url, @Body RequestBody body);

    @POST
    Flowable<Response<String>> executePostRaw(@Url String url);

    @POST
    Flowable<Response<String>> executePostRaw(@Url String url, @Body Object body);

    @POST
    @FormUrlEncoded
    Flowable<Response<String>> executePostRaw(@Url String url, @FieldMap Map<String, String> params);

    @PUT
    Flowable<String> executePut(@Url String url, @Body RequestBody body);

}
