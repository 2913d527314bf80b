/*
 * Stand-in for the Umeng social share SDK (an outside share service that is not rebuilt),
 * written from the calls in MySnsActivity. See controller/UMSocialService.java.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {

    public interface DirectShareListener {
        void onOauthComplete(String usid, SHARE_MEDIA platform);

        void onAuthenticated(SHARE_MEDIA platform);
    }
}
