/*
 * Memory tier of the dispatcher with no cache behind it: handleRequest only sends an empty
 * non-final MEMORY response and returns false, so every request goes on to disk.
 */
package com.quavozo.app.soup.api.http;

import support.vx.soup.RequestHandler;
import support.vx.soup.ResponseListener;

public abstract class HttpApiRequestHandlerMemory<T> implements RequestHandler<HttpApiRequest, HttpApiResponse<T>> {

	@Override
	public boolean handleRequest(HttpApiRequest request, ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
		boolean isEnd = false;
		HttpApiResponse<T> response = newHttpApiResponse();
		response.setFrom(HttpApiResponse.HARespFrom.MEMORY);
		listener.onResponse(request, response, isEnd);
		return isEnd;
	}

	public abstract HttpApiResponse<T> newHttpApiResponse();
}
