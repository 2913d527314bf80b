/*
 * Stand-in for the Umeng social share SDK (an outside share service that is not rebuilt),
 * written from the calls in MySnsActivity. See controller/UMSocialService.java.
 */
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
