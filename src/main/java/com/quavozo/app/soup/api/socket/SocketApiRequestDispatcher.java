/*
 * Dispatches a request in two stages. First it synchronously hands the listener a blank MEMORY
 * response so callers can show defaults at once. Then it posts a runnable to MainData's network
 * queue, and that runnable runs the network handler on the same request and listener.
 */
package com.quavozo.app.soup.api.socket;

import com.quavozo.app.MainData;

import support.vx.soup.RequestDispatcher;
import support.vx.soup.ResponseListener;

public class SocketApiRequestDispatcher<T> implements RequestDispatcher<SocketApiRequest, SocketApiResponse<T>> {
    private SocketApiRequestHandlerNetwork<T> mHandlerNetwork;

    public SocketApiRequestDispatcher(SocketApiRequestHandlerNetwork<T> handlerNetwork) {
        mHandlerNetwork = handlerNetwork;
    }

    @Override
    public void dispatchRequest(final SocketApiRequest request, final ResponseListener<SocketApiRequest, SocketApiResponse<T>> listener) {
        // 先回调一次以获得默认值
        SocketApiResponse<T> response = mHandlerNetwork.newSocketApiResponse();
        response.setFrom(SocketApiResponse.SARespFrom.MEMORY);
        // finish is false here, so listeners must still expect the network stage.
        listener.onResponse(request, response, false);
        // 再通过网络获取
        MainData data = (MainData) MainData.getInstance();
        data.postNetworkRunnable(new Runnable() {
            @Override
            public void run() {
                // Nothing is delivered if the request became unavailable before the runnable ran.
                // A blank finished NETWORK response is sent only when the handler returns false,
                // that is, when the handler did not report an outcome itself.
                if (request.isAvailable() && !mHandlerNetwork.handleRequest(request, listener)) {
                    SocketApiResponse<T> response = mHandlerNetwork.newSocketApiResponse();
                    response.setFrom(SocketApiResponse.SARespFrom.NETWORK);
                    listener.onResponse(request, response, true);
                }
            }
        });
    }
}
