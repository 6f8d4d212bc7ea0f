/*
 * Disk handler that delegates parsing and response creation to a ResultCreator. Its nested Empty
 * variant skips the cache entirely.
 */
package com.quavozo.app.soup.api.http;

import support.vx.soup.ResponseListener;

public class HttpApiRequestHandlerDiskImpl<T> extends HttpApiRequestHandlerDisk<T> {
	private ResultCreator<T> mCreator;

	public HttpApiRequestHandlerDiskImpl(int maxStale, ResultCreator<T> creator) {
		super(maxStale);
		mCreator = creator;
	}

	@Override
	public T parseResponse(byte[] data, long length, int responseCode) throws Exception {
		return mCreator.parseResponse(data, length, responseCode);
	}

	@Override
	public HttpApiResponse<T> newHttpApiResponse() {
		return mCreator.newHttpApiResponse();
	}

	/**
	 * Empty never performs a lookup: it sends a non-final DISK response and returns false, so the
	 * dispatcher always moves on to the network. A maxStale of 0 is passed because the header is
	 * never built.
	 */
	public static class Empty<T> extends HttpApiRequestHandlerDiskImpl<T> {

		public Empty(ResultCreator<T> creator) {
			super(0, creator);
		}

		@Override
		public boolean handleRequest(HttpApiRequest request, ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
			boolean isEnd = false;
			HttpApiResponse<T> response = newHttpApiResponse();
			response.setFrom(HttpApiResponse.HARespFrom.DISK);
			listener.onResponse(request, response, isEnd);
			return isEnd;
		}
	}
}
