/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, not served): a request between
 * the app and WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
