/*
 * Listener whose onResponse does nothing, so subclasses override only what they need. finish is
 * true only for the final callback of a request.
 */
package com.quavozo.app.soup.api.socket;

import support.vx.soup.ResponseListener;

public class SocketApiResponseListener<T> implements ResponseListener<SocketApiRequest, SocketApiResponse<T>> {
    @Override
    public void onResponse(SocketApiRequest request, SocketApiResponse<T> response, boolean finish) {
    }
}
