/*
 * Adapter that fills both abstract hooks of SocketApiRequestHandlerNetwork by forwarding each call
 * unchanged to a ResultCreator. A request type can therefore be handled by supplying a creator
 * instead of subclassing the handler.
 */
package com.quavozo.app.soup.api.socket;

public class SocketApiRequestHandlerNetworkImpl<T> extends SocketApiRequestHandlerNetwork<T> {
    public SocketApiRequestHandlerNetworkImpl(ResultCreator<T> creator) {
        // Not null-checked; a null creator fails on the dispatcher's first newSocketApiResponse
        // call.
        mCreator = creator;
    }

    @Override
    public SocketApiResponse<T> newSocketApiResponse() {
        return mCreator.newSocketApiResponse();
    }

    @Override
    public T parseResponse(byte[] responseContent, byte[] responseFlag, int responseVersion, int responseCommand, int responseStatusCode, int responseContentLength) throws Exception {
        return mCreator.parseResponse(responseContent, responseFlag, responseVersion, responseCommand, responseStatusCode, responseContentLength);
    }

    private ResultCreator<T> mCreator;
}
