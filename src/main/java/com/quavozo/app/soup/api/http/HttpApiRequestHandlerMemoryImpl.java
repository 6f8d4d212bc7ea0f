/*
 * Memory handler whose responses come from a ResultCreator; it inherits the non-ending
 * handleRequest.
 */
package com.quavozo.app.soup.api.http;

import support.vx.soup.ResponseListener;

public class HttpApiRequestHandlerMemoryImpl<T> extends HttpApiRequestHandlerMemory<T> {
	private ResultCreator<T> mCreator;

	public HttpApiRequestHandlerMemoryImpl(ResultCreator<T> creator) {
		mCreator = creator;
	}

	@Override
	public HttpApiResponse<T> newHttpApiResponse() {
		return mCreator.newHttpApiResponse();
	}

	/**
	 * Empty repeats the inherited behaviour: it sends a non-final MEMORY response and returns
	 * false.
	 */
	public static class Empty<T> extends HttpApiRequestHandlerMemoryImpl<T> {

		public Empty(ResultCreator<T> creator) {
			super(creator);
		}

		/**
		 * The dispatcher consults memory up to three times per request (initially, then before
		 * disk and before network), so a listener can receive up to three of these empty MEMORY
		 * responses.
		 */
		@Override
		public boolean handleRequest(HttpApiRequest request, ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
			boolean isEnd = false;
			HttpApiResponse<T> response = newHttpApiResponse();
			response.setFrom(HttpApiResponse.HARespFrom.MEMORY);
			listener.onResponse(request, response, isEnd);
			return isEnd;
		}
	}
}
