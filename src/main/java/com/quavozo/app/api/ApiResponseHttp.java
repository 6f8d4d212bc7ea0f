/*
 * Plain holder for a reply's status code, content length and typed entity, filled either through
 * the full constructor or through the setters.
 */
package com.quavozo.app.api;

public class ApiResponseHttp<T> {

    private int mStatusCode;
    /**
     * A long, unlike the int length in ApiResponse.
     */
    private long mContentLength;
    private T mEntity;

    /**
     * Leaves the status at 0, the length at 0 and the entity null.
     */
    public ApiResponseHttp() {}

    public ApiResponseHttp(int statusCode, long contentLength, T entity) {
        mStatusCode = statusCode;
        mContentLength = contentLength;
        mEntity = entity;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void setContentLength(long contentLength) {
        mContentLength = contentLength;
    }

    public T getEntity() {
        return mEntity;
    }

    public void setEntity(T entity) {
        mEntity = entity;
    }

}
