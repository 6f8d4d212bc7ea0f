/*
 * Runs a request through three tiers, stopping at the first handler that returns true. The memory
 * handler runs on the caller's thread, the disk handler on a background runnable, and the network
 * handler on a network runnable. Each later step checks isAvailable again, so a request that
 * became unavailable in the meantime is dropped. It also asks memory again, so a result that
 * appears in memory between steps is used. Disk and network steps lock on an interned string per
 * URL, so same-URL lookups within a tier run one at a time.
 */
package com.quavozo.app.soup.api.http;

import com.quavozo.app.MainData;

import support.vx.lang.StringPool;
import support.vx.soup.RequestDispatcher;
import support.vx.soup.ResponseListener;

public class HttpApiRequestDispatcher<T> implements  RequestDispatcher<HttpApiRequest, HttpApiResponse<T>> {

	private final HttpApiRequestHandlerMemory<T> mHandlerMemory;
	private final HttpApiRequestHandlerDisk<T> mHandlerDisk;
	private final HttpApiRequestHandlerNetwork<T> mHandlerNetwork;

	public HttpApiRequestDispatcher(HttpApiRequestHandlerMemory<T> handlerMemory, HttpApiRequestHandlerDisk<T> handlerDisk, HttpApiRequestHandlerNetwork<T> handlerNetwork) {
		mHandlerMemory = handlerMemory;
		mHandlerDisk = handlerDisk;
		mHandlerNetwork = handlerNetwork;
	}

	@Override
	public void dispatchRequest(final HttpApiRequest request, final ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
		if (!mHandlerMemory.handleRequest(request, listener)) {
			((MainData) MainData.getInstance()).postBackgroundRunnable(new Runnable() {
				@Override
				public void run() {
					if(request.isAvailable()){
						doDisk(request, listener);
					}
				}
			});
		}
	}

	private void doDisk(final HttpApiRequest request, final ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
		// Same-URL requests share a lock only if StringPool.intern returns one instance per
		// distinct key. The "disk#" prefix keeps this lock separate from the network lock for the
		// same URL.
		String diskId = StringPool.intern("disk#" + request.getUrl());
		synchronized (diskId) {
			// Availability is checked again after the handlers because a disk read can take long.
			// The network step is queued only when neither memory nor disk ended the request.
			if(request.isAvailable() && !mHandlerMemory.handleRequest(request, listener) && !mHandlerDisk.handleRequest(request, listener) && request.isAvailable()) {
				((MainData) MainData.getInstance()).postNetworkRunnable(new Runnable() {
					@Override
					public void run() {
						if(request.isAvailable()){
							doNetwork(request, listener);
						}
					}
				});
			}
		}
	}

	private void doNetwork(final HttpApiRequest request, final ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
		String networkId = StringPool.intern("network#" + request.getUrl());
		synchronized (networkId) {
			// When neither memory nor the network handler ends the request, the listener still
			// receives a final, empty NETWORK response, so it gets an end call.
			if(request.isAvailable() && !mHandlerMemory.handleRequest(request, listener) && !mHandlerNetwork.handleRequest(request, listener)) {
				HttpApiResponse<T> response = mHandlerNetwork.newHttpApiResponse();
				response.setFrom(HttpApiResponse.HARespFrom.NETWORK);
				listener.onResponse(request, response, true);
			}
		}
	}
}
