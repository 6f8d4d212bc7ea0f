/*
 * Carries one message to a listener: a parsed result, a progress update or an exception, plus
 * where the message came from. Fields that were never set stay null.
 */
package com.quavozo.app.soup.api.http;

import support.vx.soup.Response;

public class HttpApiResponse<T> implements Response {

    /**
     * Origin of a response; the network handler sets NETWORK on everything it sends.
     */
    public enum HARespFrom{
        MEMORY,
        DISK,
        NETWORK
    }

    private T mResult;
    /**
     * The network handler sets this only on progress updates.
     */
    private HttpApiProgressInfo mProgressInfo;
    private HARespFrom mFrom;
    private Exception mException;

    public T getResult() {
        return mResult;
    }

    public void setResult(T result) {
        this.mResult = result;
    }

    public HttpApiProgressInfo getProgressInfo() {
        return mProgressInfo;
    }

    public void setProgressInfo(HttpApiProgressInfo progressInfo) {
        this.mProgressInfo = progressInfo;
    }

    public HARespFrom getFrom() {
        return mFrom;
    }

    public void setFrom(HARespFrom from) {
        this.mFrom = from;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        this.mException = exception;
    }
}
