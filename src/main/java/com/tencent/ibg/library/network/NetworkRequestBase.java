/*
 * Read-only description of what a sender needs from a request: method code, URL, form params,
 * headers and body. Subclasses supply the values, and T names the listener type they work with.
 */
package com.tencent.ibg.library.network;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 网络请求基类：请求类型(0 GET, 1 POST, 2 PUT)、地址、参数、请求头和请求体
 *
 * @param <T> 请求的事件监听器类型
 */
public abstract class NetworkRequestBase<T> {

    public abstract int getRequestType();

    public abstract String getRequestURL();

    public abstract RequestParams getRequestParams();

    public abstract Header[] getAllHeaders();

    /** The body to send; null sends the request params instead. */
    public abstract HttpEntity getEntity();
}
