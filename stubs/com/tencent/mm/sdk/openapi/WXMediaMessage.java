/*
 * Stand-in for the WeChat open SDK (an outside share service that is not rebuilt), written from
 * the calls in MySnsActivity. See IWXAPI.java for what sendReq does.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
