/*
 * Holds one request's URL, method code, body and listeners, and hands itself to NetworkManager
 * when request() is called. The manager reads the request back through the NetworkRequestBase
 * getters, and each call gets a fresh NetworkResponse and its own copy of the listener list.
 */
package com.tencent.ibg.library.network;

import com.loopj.android.http.RequestParams;
import com.tencent.ibg.library.exception.NetworkException;
import com.tencent.ibg.library.network.impl.NetworkManager;

import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 网络请求：设置好地址、类型和请求体后调用request()交给NetworkManager发送
 */
public class NetworkRequest extends NetworkRequestBase<INetworkBaseEvent> {

    private String mUrl;
    /**
     * Method code as listed in NetworkRequestBase; the default 0 is GET.
     */
    private int mRequestType = 0;
    private RequestParams mRequestParams;
    private HttpEntity mEntity;
    private Vector<INetworkBaseEvent> mHandlers = new Vector<INetworkBaseEvent>();

    public NetworkRequest(String url) {
        mUrl = url;
    }

    public void setRequestType(int requestType) {
        mRequestType = requestType;
    }

    public void setEntity(HttpEntity entity) {
        mEntity = entity;
    }

    public void addINetworkManagerEventHandler(INetworkBaseEvent handler) {
        // Adding a listener that is already in the list does nothing, so each listener is held
        // once.
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeINetworkManagerEventHandler(INetworkBaseEvent handler) {
        mHandlers.remove(handler);
    }

    /**
     * 发送请求，须在主线程调用
     *
     * @return 请求标识
     * @throws NetworkException 非主线程调用或无法创建任务时抛出
     */
    public int request() throws NetworkException {
        // The listener list is copied here, so listeners added or removed after this call only
        // affect later requests; each call also starts from a new, empty NetworkResponse.
        return NetworkManager.addNetworkRequest(this, new NetworkResponse(),
                new Vector<INetworkBaseEvent>(mHandlers), null);
    }

    @Override
    public int getRequestType() {
        return mRequestType;
    }

    @Override
    public String getRequestURL() {
        return mUrl;
    }

    @Override
    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    @Override
    public Header[] getAllHeaders() {
        // Always null: this request adds no headers of its own.
        return null;
    }

    @Override
    public HttpEntity getEntity() {
        return mEntity;
    }
}
