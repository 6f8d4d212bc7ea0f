/*
 * Runs onExecute on a background thread after first sending a starting response, not marked as the
 * end, on the calling thread. Work is skipped if the request is no longer available, and an
 * exception from onExecute is reported as a final response carrying that exception.
 */
package com.quavozo.app.api;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public abstract class ApiRequestLocalImpl<T> extends ApiRequestLocal<ApiResponseLocal<T>> {

    public ApiRequestLocalImpl(Available available) {
        super(available);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void execute() {
        // First response, on the calling thread: a fresh response with no progress or exception,
        // not marked as the end.
        onResponse(newApiResponseLocal(), null, null, false);

        SupportData supportData = SupportData.getInstance();
        supportData.postBackgroundRunnable(new Runnable() {

            @Override
            public void run() {
                // A request that became unavailable before the background job ran does no work.
                if (!isAvailable()) {
                    return;
                }
                try {
                    onExecute();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure becomes the end response with the exception; on success, any end
                    // response has to come from onExecute.
                    onResponse(newApiResponseLocal(), null, e, true);
                }
            }
        });
    }

    protected abstract ApiResponseLocal<T> newApiResponseLocal();

    protected abstract void onExecute() throws Exception;

    protected abstract void onResponse(ApiResponseLocal<T> response, ProgressInfo progressInfo,
                                       Exception exception, boolean end);
}
