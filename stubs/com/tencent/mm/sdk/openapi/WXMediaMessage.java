/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi, not served): a message with its media.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
