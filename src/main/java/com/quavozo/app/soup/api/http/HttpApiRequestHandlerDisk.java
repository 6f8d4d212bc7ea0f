/*
 * Tries to answer a request from the HTTP cache instead of the network by adding a Cache-Control
 * header that asks for a cached copy only, within a staleness bound. GET goes through HttpGetUtil.
 * On status 200 the body is read with progress updates and parsed by the subclass into a final
 * DISK response. Any other status gives a non-final response, so the dispatcher moves on to the
 * network. POST and multipart POST skip the lookup and always return false. The returned boolean
 * tells the dispatcher whether the request ended here.
 */
package com.quavozo.app.soup.api.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.lang.KeyValuePair;
import support.vx.lang.Logx;
import support.vx.lang.ObjectWrapper;
import support.vx.lang.ProgressInfo;
import support.vx.soup.RequestHandler;
import support.vx.soup.ResponseListener;
import support.vx.util.AvailableUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.IoUtil;
import support.vx.util.http.HttpGetUtil;
import support.vx.util.http.HttpResponseListener;

public abstract class HttpApiRequestHandlerDisk<T> implements RequestHandler<HttpApiRequest, HttpApiResponse<T>> {
	/**
	 * Staleness bound written into the Max-Stale directive; in HTTP this is a count of seconds a
	 * cached copy may be past expiry.
	 */
	private final int mMaxStale;

	public HttpApiRequestHandlerDisk(int maxStale) {
		mMaxStale = maxStale;
	}

	@Override
	public boolean handleRequest(final HttpApiRequest request, final ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
		List<KeyValuePair> requestHeaders = request.getHeaders();
		if (requestHeaders == null) {
			requestHeaders = new ArrayList<KeyValuePair>();
		}
		// When the request already has a header list, this adds to that same list, so each disk
		// lookup of a reused request leaves one more entry in it.
		requestHeaders.add(KeyValuePair.create("Cache-Control", "Only-If-Cached;Max-Stale=" + mMaxStale, false));

		String method = request.getMethod();
		if (EmptyUtil.isEmpty(method)) {
			method = "GET";
		}

		boolean isEnd;
		if ("GET".equalsIgnoreCase(method)) {
			if (request.isMultiPart()) {
				throw new IllegalArgumentException("GET方法不支持 multi part");
			}

			isEnd = get(requestHeaders, request, listener);
		} else if ("POST".equalsIgnoreCase(method)) {
			if (request.isMultiPart()) {
				isEnd = postMultiPart(requestHeaders, request, listener);
			} else {
				isEnd = post(requestHeaders, request, listener);
			}
		} else {
			throw new IllegalArgumentException("不支持的http method " + method);
		}

		return isEnd;
	}

	//GET
	private boolean get(List<KeyValuePair> requestHeaders, final HttpApiRequest request, final ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
		// The flag is a wrapper because the anonymous listener cannot assign a local variable. The
		// value returned reflects the callback only if HttpGetUtil.get calls the listener before
		// it returns.
		final ObjectWrapper<Boolean> isEnd = new ObjectWrapper<Boolean>();
		isEnd.set(false);

		HttpGetUtil.get(request.getUrl(), requestHeaders, request.getParams(), new HttpResponseListener() {
			@Override
			public void onResponse(Map<String, List<String>> headers, int responseCode, InputStream is, long length, Available available) throws Exception {
				if (AvailableUtil.isAvailable(request)) {
					if (responseCode == HttpURLConnection.HTTP_OK) {
						// Each progress update is forwarded as a non-final DISK response carrying
						// an HttpApiProgressInfo tagged RESPONSE with the current counts.
						ProgressInfo info = new ProgressInfo() {
							@Override
							protected void onUpdate() {
								super.onUpdate();
								HttpApiResponse<T> response = newHttpApiResponse();
								response.setProgressInfo(new HttpApiProgressInfo(HttpApiProgressInfo.ProgressFrom.RESPONSE, getMax(), getProgress()));
								response.setFrom(HttpApiResponse.HARespFrom.DISK);
								listener.onResponse(request, response, false);
							}
						};
						info.setMax(length);

						byte[] bytes;
						// A positive length means the body size is known, so exactly that many
						// bytes are read. A zero or negative length, such as an unknown content
						// length, falls back to reading until the stream ends.
						if (length > 0) {
							bytes = IoUtil.read(is, length, available, info);
						} else {
							bytes = IoUtil.readAll(is, available, info);
						}
						// Checked again because the read may be long. If the request became
						// unavailable, no final response is sent and isEnd stays false.
						if (AvailableUtil.isAvailable(request)) {
							HttpApiResponse<T> response = newHttpApiResponse();
							response.setFrom(HttpApiResponse.HARespFrom.DISK);

							T result = parseResponse(bytes, length, responseCode);
							response.setResult(result);

							listener.onResponse(request, response, true);
							isEnd.set(true);
						}

					} else {
						// A non-200 status is a cache miss for this tier: the listener gets a
						// non-final response and false is returned, so the network step runs.
						HttpApiResponse<T> response = newHttpApiResponse();
						response.setFrom(HttpApiResponse.HARespFrom.DISK);
						listener.onResponse(request, response, false);
					}
				}
			}

			@Override
			public void onException(final Exception e, Available available) {
				if (AvailableUtil.isAvailable(request)) {
					Logx.e(new Logx.DelayMessage() {
						@Override
						public String getDelayMessage() {
							e.printStackTrace();
							return e.toString();
						}
					});

					// An exception ends the request here with a final response carrying it, so the
					// dispatcher does not queue a network attempt.
					HttpApiResponse<T> response = newHttpApiResponse();
					response.setException(e);
					response.setFrom(HttpApiResponse.HARespFrom.DISK);
					listener.onResponse(request, response, true);
					isEnd.set(true);
				}
			}
		}, request);

		return isEnd.get();
	}

	//POST
	private boolean post(List<KeyValuePair> requestHeaders, HttpApiRequest request, ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
		boolean isEnd = false;
		HttpApiResponse<T> response = newHttpApiResponse();
		response.setFrom(HttpApiResponse.HARespFrom.DISK);
		listener.onResponse(request, response, false);

		return isEnd;
	}

	private boolean postMultiPart(List<KeyValuePair> requestHeaders, HttpApiRequest request, ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
		boolean isEnd = false;
		HttpApiResponse<T> response = newHttpApiResponse();
		response.setFrom(HttpApiResponse.HARespFrom.DISK);
		listener.onResponse(request, response, false);
		return isEnd;
	}

	/**
	 * Builds the result object from the raw body. An exception thrown here reaches the HttpGetUtil
	 * listener machinery, not the dispatcher.
	 */
	public abstract T parseResponse(byte[] data, long length, int responseCode) throws Exception;

	/**
	 * Callers set fields on the returned object, so each call should give a fresh instance.
	 */
	public abstract HttpApiResponse<T> newHttpApiResponse();
}
