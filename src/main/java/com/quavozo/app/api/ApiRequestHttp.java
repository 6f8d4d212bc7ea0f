/*
 * HTTP base request: it wraps the caller's Available through AvailableUtil, answers isAvailable
 * through that wrapper, and getAvailable returns the request itself.
 */
package com.quavozo.app.api;

import support.vx.lang.Available;
import support.vx.util.AvailableUtil;
import support.vx.util.ClassUtil;

public abstract class ApiRequestHttp<T> implements Available {

    private Available mAvailable;

    public ApiRequestHttp(Available available) {
        mAvailable = AvailableUtil.createAvailable(available);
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
