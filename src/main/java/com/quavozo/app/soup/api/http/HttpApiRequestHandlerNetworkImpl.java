/*
 * Concrete handler that forwards parsing and response creation to a supplied ResultCreator, so
 * callers need no subclass of their own.
 */
package com.quavozo.app.soup.api.http;

public class HttpApiRequestHandlerNetworkImpl<T> extends HttpApiRequestHandlerNetwork<T> {

    /**
     * Both overrides call it without a null check.
     */
    private ResultCreator<T> mCreator;

    public HttpApiRequestHandlerNetworkImpl(boolean noCache, ResultCreator<T> creator) {
        super(noCache);
        this.mCreator = creator;
    }

    @Override
    public T parseResponse(byte[] data, long length, int httpResponseCode) throws Exception {
        T result = mCreator.parseResponse(data, length, httpResponseCode);
        return result;
    }

    @Override
    public HttpApiResponse<T> newHttpApiResponse() {
        return mCreator.newHttpApiResponse();
    }
}
