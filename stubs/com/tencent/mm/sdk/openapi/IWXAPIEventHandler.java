/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, not served): receives what WeChat sends.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
