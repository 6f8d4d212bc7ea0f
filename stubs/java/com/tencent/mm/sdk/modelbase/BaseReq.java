package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base: not the vendor's code; written from this app's
 * callers. A request the app sends to WeChat (IWXAPI.sendReq).
 */
public abstract class BaseReq {
}
