/*
 * Strategy that SocketApiRequestHandlerNetworkImpl forwards to for building blank responses and
 * turning a decoded response frame into a typed result.
 */
package com.quavozo.app.soup.api.socket;

public interface ResultCreator<T> {
    SocketApiResponse<T> newSocketApiResponse();

    T parseResponse(byte[] responseContent, byte[] responseFlag, int responseVersion, int responseCommand, int responseStatusCode, int responseContentLength) throws Exception;
}
