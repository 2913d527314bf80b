/*
 * Stand-in for the Umeng social share SDK (an outside share service that is not rebuilt),
 * written from the calls in MySnsActivity. No account or OAuth is involved: directShare hands
 * the share text on to whatever app takes an ACTION_SEND text/plain intent (a chooser), then
 * reports back through the listener that the platform is ready (onAuthenticated).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
    private final String appKey;
    private SocializeConfig config;
    private String shareContent;

    UMSocialService(String appKey) {
        this.appKey = appKey;
    }

    public void setConfig(SocializeConfig config) {
        this.config = config;
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public void directShare(Context context, SHARE_MEDIA platform,
            SocializeListeners.DirectShareListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareContent);
        send.putExtra(Intent.EXTRA_SUBJECT, platform.name());
        Intent chooser = Intent.createChooser(send, platform.name());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        if (listener != null) {
            listener.onAuthenticated(platform);
        }
    }
}
