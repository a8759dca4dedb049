/*
 * Global listener handed the current Wi-Fi and mobile connection states when connectivity changes.
 */
package com.tencent.ibg.library.network;

import android.net.NetworkInfo;

import com.tencent.ibg.library.event.IGlobalEvent;

/**
 * 网络状态变化的全局事件
 */
public interface INetworkStateChangeEvent extends IGlobalEvent {

    public void onNetworkStateChanged(NetworkInfo.State wifiState, NetworkInfo.State mobileState);
}
