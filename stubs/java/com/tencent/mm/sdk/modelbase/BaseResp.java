package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base: not the vendor's code; written from this app's
 * callers. errCode 0 is success, -1 failure, -2 cancelled; getType() 5 marks a payment response.
 */
public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
