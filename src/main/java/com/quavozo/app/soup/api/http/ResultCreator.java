/*
 * Pluggable parser and response factory used by HttpApiRequestHandlerNetworkImpl.
 */
package com.quavozo.app.soup.api.http;

public interface ResultCreator<T> {
    T parseResponse(byte[] data, long length, int httpResponseCode) throws Exception;

    HttpApiResponse<T> newHttpApiResponse();

}
