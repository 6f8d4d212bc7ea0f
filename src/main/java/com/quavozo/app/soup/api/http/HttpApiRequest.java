/*
 * Mutable description of one HTTP API call, holding URL, headers, parameters, method and a
 * multipart flag. The dispatcher and the handlers read these values, so the setters should be
 * called before the request is dispatched.
 */
package com.quavozo.app.soup.api.http;

import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.KeyValuePair;
import support.vx.soup.SimpleRequest;

public abstract class HttpApiRequest extends SimpleRequest {
	private String mUrlPrefix;
	private String mUrl;
	private List<KeyValuePair> mHeaders;
	private List<KeyValuePair> mParams;
	private String mMethod;
	private boolean mMultiPart;

	public HttpApiRequest(Available available) {
		super(available);
	}

	public void setUrlPrefix(String urlPrefix) {
		mUrlPrefix = urlPrefix;
	}

	public String getUrlPrefix() {
		return mUrlPrefix;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * The disk handler appends a Cache-Control pair to the list returned here, so a list that
	 * rejects add would make the disk lookup throw.
	 */
	public void setHeaders(List<KeyValuePair> headers) {
		this.mHeaders = headers;
	}

	public List<KeyValuePair> getHeaders() {
		return mHeaders;
	}

	public void setParams(List<KeyValuePair> params) {
		mParams = params;
	}

	public List<KeyValuePair> getParams() {
		return mParams;
	}

	/**
	 * A null or empty method is treated as GET by the disk handler; any value other than GET or
	 * POST makes it throw IllegalArgumentException.
	 */
	public void setMethod(String method) {
		mMethod = method;
	}

	public String getMethod() {
		return mMethod;
	}

	/**
	 * Multipart is accepted only together with POST; the disk handler throws for a multipart GET.
	 */
	public void setMultiPart(boolean multiPart) {
		this.mMultiPart = multiPart;
	}

	public boolean isMultiPart() {
		return mMultiPart;
	}
}
