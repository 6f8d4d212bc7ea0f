/*
 * Progress snapshot for an HTTP exchange: a ProgressInfo with max and progress counts, tagged with
 * whether those bytes belong to the outgoing request or the incoming response.
 */
package com.quavozo.app.soup.api.http;

import support.vx.lang.ProgressInfo;

public class HttpApiProgressInfo extends ProgressInfo {
	public enum ProgressFrom {REQUEST, RESPONSE}

	private ProgressFrom mFrom;

	public HttpApiProgressInfo(ProgressFrom from) {
		mFrom = from;
	}

	public HttpApiProgressInfo(ProgressFrom from, long max, long progress) {
		super(max, progress);
		mFrom = from;
	}

	public ProgressFrom getFrom(){
		return mFrom;
	}
	
	@Override
	public String toString() {
		return "HttpApiProgressInfo [from:" + mFrom + ", " + getProgress() + "/" + getMax() + "]";
	}

}
