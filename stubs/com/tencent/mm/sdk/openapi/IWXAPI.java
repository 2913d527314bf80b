/*
 * Stand-in for the WeChat open SDK (an outside share service that is not rebuilt), written from
 * the calls in MySnsActivity. There is no WeChat client here: sendReq hands the message's title,
 * description and web page link on with an ACTION_SEND text/plain intent (a chooser).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IWXAPI {
    private final Context context;
    private String appId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        this.appId = appId;
        return appId != null && appId.length() > 0;
    }

    public boolean sendReq(SendMessageToWX.Req req) {
        if (req == null || req.message == null) {
            return false;
        }
        WXMediaMessage msg = req.message;
        StringBuilder text = new StringBuilder();
        if (msg.description != null) {
            text.append(msg.description);
        }
        if (msg.mediaObject != null && msg.mediaObject.webpageUrl != null) {
            text.append(text.length() > 0 ? "\n" : "").append(msg.mediaObject.webpageUrl);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, msg.title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, req.scene == 1 ? "WeChat Moments" : "WeChat");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        return true;
    }
}
