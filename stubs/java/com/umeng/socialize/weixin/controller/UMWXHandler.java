package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Stand-in for the UMeng share SDK's WeChat handler: not the vendor's code; written from this
 * app's callers. Nothing is shared; whether the WeChat client is installed is asked of the WeChat
 * stand-in (not installed unless a test says so).
 */
public class UMWXHandler {

    private final Context mContext;
    private final String mAppId;

    public UMWXHandler(Context context, String appId, String appSecret) {
        mContext = context;
        mAppId = appId;
    }

    public boolean isClientInstalled() {
        return WXAPIFactory.createWXAPI(mContext, mAppId).isWXAppInstalled();
    }
}
