/*
 * Delivers a request's outcome: the result on success, or an error code and message on failure.
 */
package com.rentario.net;

/*请求结果回调,在主线程执行*/
public interface ResponseCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String msg);
}
