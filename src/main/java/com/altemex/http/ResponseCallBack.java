/*
 * Serializable callback that receives either a typed result or an error string.
 */
package com.altemex.http;

import java.io.Serializable;

/**
 * 请求回调接口
 */
public interface ResponseCallBack<T> extends Serializable {

    void onResponse(T result);

    void onError(String errorInfo);
}
