/*
 * Mutable envelope passed to listeners. The handler and dispatcher set at most one of progress,
 * result or exception on each instance, and a blank instance serves as the default. Every instance
 * also records where it came from.
 */
package com.quavozo.app.soup.api.socket;

import support.vx.soup.Response;

public class SocketApiResponse<T> implements Response {
    public T getResult() {
        return mResult;
    }

    public void setResult(T result) {
        mResult = result;
    }

    public SocketApiProgressInfo getProgressInfo() {
        return mProgressInfo;
    }

    public void setProgressInfo(SocketApiProgressInfo progressInfo) {
        mProgressInfo = progressInfo;
    }

    public SARespFrom getFrom() {
        return mFrom;
    }

    public void setFrom(SARespFrom from) {
        mFrom = from;
    }

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    /**
     * MEMORY marks the immediate default the dispatcher emits before any I/O; NETWORK marks
     * everything from the background run, including progress callbacks and errors.
     */
    public enum SARespFrom {
        MEMORY, NETWORK
    }

    private T mResult;
    private SocketApiProgressInfo mProgressInfo;
    private SARespFrom mFrom;
    private Exception mException;
}
