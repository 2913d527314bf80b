/*
 * Stand-in for the Umeng social share SDK (an outside share service that is not rebuilt),
 * written from the calls in MySnsActivity. See controller/UMSocialService.java.
 */
package com.umeng.socialize.bean;

/** Share settings; the app only passes an instance through to UMSocialService.setConfig. */
public class SocializeConfig {
}
