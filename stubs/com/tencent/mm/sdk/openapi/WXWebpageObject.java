/*
 * Stand-in for the WeChat open SDK (an outside share service that is not rebuilt), written from
 * the calls in MySnsActivity. See IWXAPI.java for what sendReq does.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;
}
