/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, not served): app data that WeChat shows.
 */
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
