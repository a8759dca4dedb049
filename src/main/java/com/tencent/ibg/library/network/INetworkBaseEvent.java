/*
 * Callbacks a request's listeners get for its start, finish, success and failure; each receives
 * the request and the NetworkResponse that holds its token, data, error and state.
 */
package com.tencent.ibg.library.network;

import com.tencent.ibg.library.event.IEvent;

/**
 * 网络请求的事件回调：开始、结束、成功、失败
 */
public interface INetworkBaseEvent extends IEvent {

    public void onStart(NetworkRequestBase<?> request, NetworkResponse response);

    public void onFinish(NetworkRequestBase<?> request, NetworkResponse response);

    public void onSuccess(NetworkRequestBase<?> request, NetworkResponse response);

    public void onFailure(NetworkRequestBase<?> request, NetworkResponse response);
}
