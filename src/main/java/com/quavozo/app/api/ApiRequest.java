/*
 * Base request that wraps the caller's Available through AvailableUtil; isAvailable forwards to
 * that wrapper, and getAvailable hands out the request itself.
 */
package com.quavozo.app.api;

import android.util.Log;

import support.vx.lang.Available;
import support.vx.util.AvailableUtil;
import support.vx.util.ClassUtil;

public abstract class ApiRequest<T> implements Available {

    private Available mAvailable;

    public ApiRequest(Available available) {
        mAvailable = AvailableUtil.createAvailable(available);
        Log.i("ApiRequest=", "" + (mAvailable == available));
        // needStaticMemberObject runs only when createAvailable returned the caller's object
        // unchanged.
        if (mAvailable == available) {
            ClassUtil.needStaticMemberObject(available);
        }
    }

    public Available getAvailable() {
        return this;
    }

    @Override
    public boolean isAvailable() {
        return AvailableUtil.isAvailable(mAvailable);
    }

    public abstract void execute();
}
