/*
 * Receives one request outcome: a typed result or the exception.
 */
package com.lib.commonlib.http;

/**
 * 网络请求回调
 */
public interface HttpRequestCallback<T> {

    void onResult(T result);

    void onError(Exception e);
}
